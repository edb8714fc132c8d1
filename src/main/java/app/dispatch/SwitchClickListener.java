/*
 * Routes a row or button click to one of seven behaviours, chosen by the mode given at
 * construction. Mode 0 confirms an account deletion, 1 picks or edits a server id, 2 and 3 switch
 * main tabs, 4 handles quick-login consent, 5 selects a language, and any other value selects a
 * theme. Each branch casts target and data to the types it expects and reaches its owning activity
 * through an adapter or callback field. Most branches write the new selection onto both the
 * activity and its adapter before refreshing the list, so the redraw and the stored state agree. A
 * mode paired with objects of the wrong type fails with ClassCastException at its first cast.
 */
package app.dispatch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.c_2;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.callback.RequestContext;
import app.callbacks.ReturnCallback;
import app.common2.TaskCallback;
import app.login.state.LoginUiState;
import app.main.support.MainTabAdapter;
import app.main.support.TabAdapter;
import app.main.support.TabItem;
import app.main.support.TabItem2;
import app.main.support.WalletTabs;
import app.privacy.PrivacyCancelClickListener;
import app.privacy.PrivacyConfirmClickListener;
import app.privacy.PrivacyTextBuilder;
import app.ui2.LanguageSelectAdapter;
import app.ui2.StyleItem;
import app.value.Unit;

import com.chen.apilibrary.bean.ServerIdBean;
import com.chen.database.entity.User;
import com.linkoo.chat.R;
import com.netease.nis.quicklogin.listener.LoginListener;
import com.netease.nis.quicklogin.ui.CmccLoginActivity;
import com.calviro.im.login.LanguageSelectActivity;
import com.calviro.im.login.ThemeSelectActivity;
import com.calviro.im.login.ThemeSelectAdapter;
import com.calviro.im.login.account.AccountAdapter;
import com.calviro.im.login.account.AccountListActivity;
import com.calviro.im.login.newui.ServerIdAddActivityNew;
import com.calviro.im.login.newui.ServerIdSelectActivityNew;
import com.calviro.im.login.newui.ServerIdSelectAdapterNew;
import com.calviro.im.main.MainActivity;
import com.calviro.im.main.MainMinimalistActivity;
import com.calviro.im.profile.ProfileMinamalistLayout;
import com.tencent.qcloud.tuicore.TUIThemeManager;
import com.tencent.qcloud.tuicore.util.TUIBuild;
import com.tencent.qcloud.tuikit.timcommon.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

import java.lang.ref.Reference;

public final class SwitchClickListener implements View.OnClickListener {
    /**
     * Picks the switch branch; target and data are untyped and must match the casts that branch
     * performs.
     */
    public final int mode;
    public final Object target;
    public final Object data;

    public SwitchClickListener(Object target, Object data, int mode) {
        this.mode = mode;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                AccountAdapter adapter = (AccountAdapter) target;
                TaskCallback listener = adapter.listener;
                if (listener != null) {
                    User user = (User) data;
                    Context context = (AccountListActivity) listener.target;
                    // Builds a cancelable confirmation dialog. The positive button hands the
                    // context and user to MultiActionClickListener with variant 0, and the
                    // negative button uses ShortcutClickListener. Without an adapter listener the
                    // tap does nothing.
                    new TUIKitDialog(context).builder().setCancelable(true).setCancelOutside(true)
                            .setTitle("\u786e\u5b9a\u5220\u9664\u8be5\u8d26\u53f7\u5417\uff1f")
                            .setDialogWidth(0.75F)
                            .setPositiveButton(context.getString(R.string.sure), new MultiActionClickListener(context, user, 0))
                            .setNegativeButton(context.getString(R.string.cancel), new ShortcutClickListener(0)).show();
                }
                return;
            }
            case 1: {
                ServerIdBean serverIdBean = (ServerIdBean) data;
                ServerIdSelectAdapterNew adapter = (ServerIdSelectAdapterNew) target;
                // In edit mode the tap opens the editor for this entry instead of selecting it;
                // the bean travels as the KEY_SERVER_ID_BEAN extra.
                if (adapter.editMode) {
                    Context context = view.getContext();
                    Intent intent = new Intent(context, ServerIdAddActivityNew.class);
                    // FLAG_ACTIVITY_NEW_TASK is required when the view's context
                    // is not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("KEY_SERVER_ID_BEAN", serverIdBean);
                    context.startActivity(intent);
                } else {
                    TaskCallback listener = adapter.itemClickListener;
                    if (listener != null) {
                        ServerIdSelectActivityNew activity = (ServerIdSelectActivityNew) listener.target;
                        // The chosen id is stored on both the activity and its adapter, so
                        // notifyDataSetChanged redraws with the new row marked.
                        String serverId = activity.selectedServerId = serverIdBean.serverId;
                        ServerIdSelectAdapterNew activityAdapter = activity.adapter;
                        activityAdapter.selectedServerId = serverId;
                        activityAdapter.notifyDataSetChanged();
                        ReturnCallback selectCallback = ServerIdSelectActivityNew.selectCallback;
                        // Only when the static selectCallback is set is the chosen id returned and
                        // the screen finished; otherwise the selection is just shown.
                        if (selectCallback != null) {
                            selectCallback.onReturn(activity.selectedServerId);
                            activity.finish();
                        }
                    }
                }
                return;
            }
            case 2: {
                TabItem2 item = (TabItem2) data;
                MainActivity activity = ((MainTabAdapter) target).activity;
                // The trade tab is matched by identity and opens a separate screen through
                // WalletTabs instead of being selected as a tab.
                if (item == activity.tradeTab) {
                    WalletTabs.openTradeActivity(activity);
                } else {
                    // Any other tab is selected on the activity held by the tab switcher.
                    MainActivity host = activity.tabSwitcher.activity;
                    host.selectTab(item);
                }
                return;
            }
            case 3: {
                TaskCallback callback = ((TabAdapter) target).activity.callback;
                TabItem tab = (TabItem) data;
                // The host that shows the tab is the callback's target, reached through the
                // adapter's activity rather than taken from it directly.
                MainMinimalistActivity host = (MainMinimalistActivity) callback.target;
                host.showTab(tab);
                return;
            }
            case 4: {
                CmccLoginActivity loginActivity = (CmccLoginActivity) target;
                // When loginActivity.N is checked, agreement is stored and login proceeds through a
                // performClick on the RelativeLayout passed as data; otherwise agreement is
                // cleared and consent is requested.
                if (loginActivity.N.isChecked()) {
                    // The loading view is made visible only when the UI config asks for it and the
                    // view exists.
                    if (loginActivity.S.getLoadingVisible()) {
                        View loadingView = loginActivity.K;
                        if (loadingView != null) {
                            loadingView.setVisibility(View.VISIBLE);
                        }
                    }
                    CmccLoginActivity.p(loginActivity, 4, 1);
                    LoginUiState uiState = loginActivity.L.a;
                    if (uiState != null) {
                        uiState.agreed = true;
                    }
                    ((RelativeLayout) data).performClick();
                } else {
                    if (loginActivity.K != null) {
                        loginActivity.K.setVisibility(View.GONE);
                    }
                    LoginUiState uiState = loginActivity.L.a;
                    if (uiState != null) {
                        uiState.agreed = false;
                    }
                    CmccLoginActivity.p(loginActivity, 4, 0);
                    LoginListener loginListener = loginActivity.S.getLoginListener();
                    // The consent dialog is built only when both the protocol row and its privacy
                    // text view are found; otherwise a long toast asks the user to agree.
                    View protocolLayout = (LinearLayout) loginActivity.findViewById(com.netease.nis.quicklogin.R.id.yd_ll_protocol);
                    TextView privacyText;
                    if (protocolLayout != null) {
                        privacyText = (TextView) protocolLayout.findViewById(com.netease.nis.quicklogin.R.id.yd_tv_privacy);
                    } else {
                        privacyText = null;
                    }
                    if (privacyText != null) {
                        try {
                            // Ask the user to accept the privacy terms unless the listener handles it
                            if (loginListener == null || !loginListener.onDisagreePrivacy(privacyText, loginActivity.L)) {
                                // The message is the configured privacy dialog text when one is
                                // set; otherwise it is built by PrivacyTextBuilder from the UI
                                // config. The positive button goes to PrivacyConfirmClickListener
                                // with this listener, the negative to PrivacyCancelClickListener.
                                Dialog dialog = new AlertDialog.Builder(loginActivity)
                                        .setMessage(TextUtils.isEmpty(loginActivity.S.getPrivacyDialogText())
                                                ? PrivacyTextBuilder.build(0, loginActivity.S, "\u8bf7\u60a8\u4ed4\u7ec6\u9605\u8bfb",
                                                "\uff0c\u70b9\u51fb\u201c\u786e\u8ba4\u201d\uff0c\u8868\u793a\u60a8\u5df2\u7ecf\u9605\u8bfb\u5e76\u540c\u610f\u4ee5\u4e0a\u534f\u8bae",
                                                true) : loginActivity.S.getPrivacyDialogText())
                                        .setPositiveButton("\u786e\u8ba4", new PrivacyConfirmClickListener(this, 1))
                                        .setNegativeButton("\u53d6\u6d88", new PrivacyCancelClickListener(0)).create();
                                // The dialog is not shown once the activity is finishing, though
                                // its window is still sized below.
                                if (!loginActivity.isFinishing()) {
                                    dialog.show();
                                }
                                Window window = dialog.getWindow();
                                WindowManager.LayoutParams params = window.getAttributes();
                                WindowManager windowManager = (WindowManager) loginActivity.getSystemService("window");
                                DisplayMetrics metrics = new DisplayMetrics();
                                windowManager.getDefaultDisplay().getMetrics(metrics);
                                // Width is 95 percent of the display, truncated to int, e.g. a
                                // 1080 px wide screen gives 1026 px; the dialog is centred both
                                // ways.
                                params.width = (int) (metrics.widthPixels * 0.95);
                                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                                window.setAttributes(params);
                                ((TextView) dialog.findViewById(android.R.id.message))
                                        .setMovementMethod(LinkMovementMethod.getInstance());
                                // The message gets LinkMovementMethod so links in it respond to
                                // taps. A configured text size of 0 counts as unset and falls back
                                // to 13 sp; any other value is applied in sp as given.
                                float mPrivacyDialogTextSize = 13.0F;
                                float textSize;
                                if (loginActivity.S.getPrivacyDialogTextSize() != 0.0F) {
                                    textSize = loginActivity.S.getPrivacyDialogTextSize();
                                } else {
                                    textSize = mPrivacyDialogTextSize;
                                }
                                ((TextView) dialog.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                            }
                        } catch (Exception e) {
                            // Any exception while building, showing or styling the dialog is
                            // printed and the click ends there.
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(loginActivity.getApplicationContext(), com.netease.nis.quicklogin.R.string.yd_privacy_agree,
                                Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            case 5: {
                LanguageSelectActivity owner = ((LanguageSelectAdapter) target).activity;
                RequestContext requestContext = owner.requestContext;
                // The tapped key is mapped to a language code through the owner's languages map; a
                // missing key yields null.
                String language = (String) owner.languages.get((String) data);
                LanguageSelectActivity activity = (LanguageSelectActivity) requestContext.target;
                // Tapping the language already in use does nothing, so no theme change or
                // broadcast happens.
                if (!TextUtils.equals(activity.currentLanguage, language)) {
                    activity.currentLanguage = language;
                    // The row index is 0 for "zh" and 1 for any other code, so only those two rows
                    // can be marked as selected.
                    int selectedIndex = !TextUtils.equals(language, "zh") ? 1 : 0;
                    LanguageSelectAdapter adapter = activity.adapter;
                    adapter.selectedIndex = selectedIndex;
                    adapter.notifyDataSetChanged();
                    // The language is applied first and the title is then re-read from the
                    // activity's resources.
                    TUIThemeManager.getInstance().changeLanguage(activity, activity.currentLanguage);
                    activity.titleBar.setTitle(activity.getResources().getString(R.string.demo_language_title),
                            ITitleBarLayout.Position.MIDDLE);
                    Intent intent = new Intent();
                    // Other screens learn of the change through a local broadcast that carries the
                    // new code under "language".
                    intent.setAction("demoLanguageChangedAction");
                    intent.putExtra("language", activity.currentLanguage);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
                return;
            }
            default: {
                RequestContext requestContext = ((ThemeSelectAdapter) target).requestContext;
                int style = ((StyleItem) data).kind;
                ThemeSelectActivity activity = (ThemeSelectActivity) requestContext.target;
                // Tapping the already selected theme only runs the profile callback and closes the
                // screen. A different theme is applied first, and the same callback and close
                // follow.
                if (activity.selectedStyle == style) {
                    c_2 callback = ThemeSelectActivity.callback;
                    if (callback != null) {
                        // The layout passed on is the callback's target. The screen closed is the
                        // one held in the static activityRef, checked for a null reference and a
                        // cleared referent.
                        ProfileMinamalistLayout.onThemeSelected((ProfileMinamalistLayout) callback.target, Unit.INSTANCE);
                        Reference ref = ThemeSelectActivity.activityRef;
                        if (ref != null && ref.get() != null) {
                            ((ThemeSelectActivity) ThemeSelectActivity.activityRef.get()).finish();
                        }
                    }
                } else {
                    // The style is stored on the activity and the adapter before changeTheme, so
                    // the list redraw and the applied theme use the same value.
                    activity.selectedStyle = style;
                    ThemeSelectAdapter adapter = activity.adapter;
                    adapter.selectedStyle = style;
                    adapter.notifyDataSetChanged();
                    TUIThemeManager.getInstance().changeTheme(activity, activity.selectedStyle);
                    // Colours start from the light set. Style 1 switches to the lively set and
                    // style 2 to the serious set, and any other value keeps light with the light
                    // back icon. For example, style 2 gives the serious header colour, title
                    // colour and back icon.
                    int headerColor = activity.getResources().getColor(R.color.core_header_start_color_light);
                    int titleTextColor = activity.getResources().getColor(R.color.core_title_bar_text_bg_light);
                    int selectedStyle = activity.selectedStyle;
                    int backIcon;
                    if (selectedStyle == 1) {
                        headerColor = activity.getResources().getColor(R.color.core_header_start_color_lively);
                        titleTextColor = activity.getResources().getColor(R.color.core_title_bar_text_bg_lively);
                        backIcon = R.drawable.core_title_bar_back_lively;
                    } else if (selectedStyle == 2) {
                        headerColor = activity.getResources().getColor(R.color.core_header_start_color_serious);
                        titleTextColor = activity.getResources().getColor(R.color.core_title_bar_text_bg_serious);
                        backIcon = R.drawable.core_title_bar_back_serious;
                    } else {
                        backIcon = R.drawable.core_title_bar_back_light;
                    }
                    // The status bar colour is set only on API 21 and above, where
                    // setStatusBarColor exists; the title bar is recoloured on every version.
                    if (TUIBuild.getVersionInt() >= 21) {
                        activity.getWindow().setStatusBarColor(headerColor);
                    }
                    activity.titleBar.setBackgroundColor(headerColor);
                    activity.titleBar.getMiddleTitle().setTextColor(titleTextColor);
                    activity.titleBar.getLeftIcon().setBackgroundResource(backIcon);
                    // The theme broadcast carries no extras; receivers learn only that the theme
                    // changed.
                    Intent intent = new Intent();
                    intent.setAction("demoThemeChangedAction");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    c_2 callback = ThemeSelectActivity.callback;
                    if (callback != null) {
                        ProfileMinamalistLayout.onThemeSelected((ProfileMinamalistLayout) callback.target, Unit.INSTANCE);
                        Reference ref = ThemeSelectActivity.activityRef;
                        if (ref != null && ref.get() != null) {
                            ((ThemeSelectActivity) ThemeSelectActivity.activityRef.get()).finish();
                        }
                    }
                }
                return;
            }
        }
    }
}
