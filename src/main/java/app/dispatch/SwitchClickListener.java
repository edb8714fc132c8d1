package app.dispatch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.c_2;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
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

/**
 * One listener serves several lists and screens: mode picks the branch, target holds the adapter
 * or activity acted on, and data holds the clicked item. Casts follow mode, so a mismatched target
 * or data throws ClassCastException on click. Every mode outside 0 to 5 runs the theme branch.
 */
public final class SwitchClickListener implements View.OnClickListener {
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
        int $mode = mode;
        Object $data = data;
        Object room = target;
        switch ($mode) {
            case 0: {
                // Deletion only asks for confirmation here; without a listener on the adapter the
                // click does nothing. The listener's target must be an AccountListActivity.
                AccountAdapter o = (AccountAdapter) room;
                TaskCallback w = o.listener;
                if (w != null) {
                    User b = (User) $data;
                    Context q = (AccountListActivity) w.target;
                    new TUIKitDialog(q).builder().setCancelable(true).setCancelOutside(true)
                            .setTitle("\u786e\u5b9a\u5220\u9664\u8be5\u8d26\u53f7\u5417\uff1f")
                            .setDialogWidth(0.75F)
                            .setPositiveButton(q.getString(R.string.sure), new MultiActionClickListener(q, b, 0))
                            .setNegativeButton(q.getString(R.string.cancel), new ShortcutClickListener(0)).show();
                }
                return;
            }
            case 1: {
                ServerIdBean re = (ServerIdBean) $data;
                ServerIdSelectAdapterNew q = (ServerIdSelectAdapterNew) room;
                // In edit mode a tap opens the editor for that server id instead of selecting it.
                if (q.editMode) {
                    Context v = view.getContext();
                    Intent d = new Intent(v, ServerIdAddActivityNew.class);
                    // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, required when the view's context
                    // is not an activity.
                    d.addFlags(268435456);
                    d.putExtra("KEY_SERVER_ID_BEAN", re);
                    v.startActivity(d);
                } else {
                    TaskCallback f = q.itemClickListener;
                    if (f != null) {
                        ServerIdSelectActivityNew ef = (ServerIdSelectActivityNew) f.target;
                        // Both the activity and its adapter keep the selected id; the adapter copy
                        // drives the highlighted row after notifyDataSetChanged.
                        String serverId = ef.selectedServerId = re.serverId;
                        ServerIdSelectAdapterNew ee = ef.adapter;
                        ee.selectedServerId = serverId;
                        ee.notifyDataSetChanged();
                        // The screen returns and finishes only when a static select callback is
                        // set; otherwise the selection is shown and the screen stays open.
                        ReturnCallback re2 = ServerIdSelectActivityNew.selectCallback;
                        if (re2 != null) {
                            re2.onReturn(ef.selectedServerId);
                            ef.finish();
                        }
                    }
                }
                return;
            }
            case 2: {
                TabItem2 item = (TabItem2) $data;
                MainActivity r1 = ((MainTabAdapter) room).activity;
                // The trade tab opens its own activity instead of switching the visible tab.
                if (item == r1.tradeTab) {
                    WalletTabs.openTradeActivity(r1);
                } else {
                    MainActivity host = r1.tabSwitcher.activity;
                    host.selectTab(item);
                }
                return;
            }
            case 3: {
                TaskCallback cb = ((TabAdapter) room).activity.callback;
                TabItem k2 = (TabItem) $data;
                MainMinimalistActivity host = (MainMinimalistActivity) cb.target;
                host.showTab(k2);
                return;
            }
            case 4: {
                CmccLoginActivity re = (CmccLoginActivity) room;
                // When re.N is checked, agreement is stored and login proceeds through a
                // performClick on the RelativeLayout passed as data; otherwise agreement is
                // cleared and consent is requested.
                if (re.N.isChecked()) {
                    if (re.S.getLoadingVisible()) {
                        View u = re.K;
                        if (u != null) {
                            u.setVisibility(View.VISIBLE);
                        }
                    }
                    CmccLoginActivity.p(re, 4, 1);
                    // Agreement is set before the performClick below, so anything reading the
                    // state during that click already sees it.
                    LoginUiState st = re.L.a;
                    if (st != null) {
                        st.agreed = true;
                    }
                    ((RelativeLayout) $data).performClick();
                } else {
                    if (re.K != null) {
                        re.K.setVisibility(View.GONE);
                    }
                    LoginUiState p3 = re.L.a;
                    if (p3 != null) {
                        p3.agreed = false;
                    }
                    CmccLoginActivity.p(re, 4, 0);
                    LoginListener st2 = re.S.getLoginListener();
                    // If the protocol layout or its privacy text view is absent, only a toast is
                    // shown instead of a dialog.
                    View protocolLayout = (LinearLayout) re.findViewById(com.netease.nis.quicklogin.R.id.yd_ll_protocol);
                    TextView privacyText;
                    if (protocolLayout != null) {
                        privacyText = (TextView) protocolLayout.findViewById(com.netease.nis.quicklogin.R.id.yd_tv_privacy);
                    } else {
                        privacyText = null;
                    }
                    if (privacyText != null) {
                        try {
                            // Ask the user to accept the privacy terms unless the listener handles it
                            if (st2 == null || !st2.onDisagreePrivacy(privacyText, re.L)) {
                                // A configured privacy dialog text wins; an empty one falls back
                                // to text built by PrivacyTextBuilder.
                                Dialog af = new AlertDialog.Builder(re)
                                        .setMessage(TextUtils.isEmpty(re.S.getPrivacyDialogText())
                                                ? PrivacyTextBuilder.build(0, re.S, "\u8bf7\u60a8\u4ed4\u7ec6\u9605\u8bfb",
                                                "\uff0c\u70b9\u51fb\u201c\u786e\u8ba4\u201d\uff0c\u8868\u793a\u60a8\u5df2\u7ecf\u9605\u8bfb\u5e76\u540c\u610f\u4ee5\u4e0a\u534f\u8bae",
                                                true) : re.S.getPrivacyDialogText())
                                        .setPositiveButton("\u786e\u8ba4", new PrivacyConfirmClickListener(this, 1))
                                        .setNegativeButton("\u53d6\u6d88", new PrivacyCancelClickListener(0)).create();
                                // show() is skipped while the activity is finishing.
                                if (!re.isFinishing()) {
                                    af.show();
                                }
                                Window msm = af.getWindow();
                                WindowManager.LayoutParams mw = msm.getAttributes();
                                WindowManager windowManager = (WindowManager) re.getSystemService("window");
                                DisplayMetrics metrics = new DisplayMetrics();
                                windowManager.getDefaultDisplay().getMetrics(metrics);
                                // The dialog spans 95% of the screen width, e.g. a 1080 px wide
                                // screen gives 1026 px.
                                mw.width = (int) (metrics.widthPixels * 0.95);
                                mw.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                                msm.setAttributes(mw);
                                ((TextView) af.findViewById(android.R.id.message))
                                        .setMovementMethod(LinkMovementMethod.getInstance());
                                // The message uses LinkMovementMethod so its links respond to
                                // taps; its size is in sp (unit 2) and defaults to 13 when the
                                // configured size is 0.
                                float mPrivacyDialogTextSize = 13.0F;
                                float a7f;
                                if (re.S.getPrivacyDialogTextSize() != 0.0F) {
                                    a7f = re.S.getPrivacyDialogTextSize();
                                } else {
                                    a7f = mPrivacyDialogTextSize;
                                }
                                ((TextView) af.findViewById(android.R.id.message)).setTextSize(2, a7f);
                            }
                        } catch (Exception s) {
                            s.printStackTrace();
                        }
                    } else {
                        Toast.makeText(re.getApplicationContext(), com.netease.nis.quicklogin.R.string.yd_privacy_agree,
                                Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            case 5: {
                LanguageSelectActivity owner = ((LanguageSelectAdapter) room).activity;
                RequestContext re = owner.requestContext;
                // data is a key into owner.languages; the mapped value is the language code
                // compared and stored.
                String e = (String) owner.languages.get((String) $data);
                LanguageSelectActivity q1 = (LanguageSelectActivity) re.target;
                // Choosing the current language again does nothing.
                if (!TextUtils.equals(q1.currentLanguage, e)) {
                    q1.currentLanguage = e;
                    // Only "zh" highlights row 0; every other code highlights row 1, so the list
                    // holds two entries.
                    int $src = !TextUtils.equals(e, "zh") ? 1 : 0;
                    LanguageSelectAdapter ue = q1.adapter;
                    ue.selectedIndex = $src;
                    ue.notifyDataSetChanged();
                    // The title is reloaded after changeLanguage so it is read in the new
                    // language.
                    TUIThemeManager.getInstance().changeLanguage(q1, q1.currentLanguage);
                    q1.titleBar.setTitle(q1.getResources().getString(R.string.demo_language_title),
                            ITitleBarLayout.Position.MIDDLE);
                    Intent mintent = new Intent();
                    mintent.setAction("demoLanguageChangedAction");
                    mintent.putExtra("language", q1.currentLanguage);
                    // Listeners of "demoLanguageChangedAction" get the new code in the "language"
                    // extra.
                    LocalBroadcastManager.getInstance(q1).sendBroadcast(mintent);
                }
                return;
            }
            default: {
                RequestContext mjall = ((ThemeSelectAdapter) room).requestContext;
                int u7 = ((StyleItem) $data).kind;
                ThemeSelectActivity k1 = (ThemeSelectActivity) mjall.target;
                // Tapping the style already selected skips the theme change and broadcast; it only
                // notifies the callback and closes the screen.
                if (k1.selectedStyle == u7) {
                    c_2 mdi = ThemeSelectActivity.callback;
                    if (mdi != null) {
                        ProfileMinamalistLayout.onThemeSelected((ProfileMinamalistLayout) mdi.target, Unit.INSTANCE);
                        Reference ref = ThemeSelectActivity.activityRef;
                        if (ref != null && ref.get() != null) {
                            ((ThemeSelectActivity) ThemeSelectActivity.activityRef.get()).finish();
                        }
                    }
                } else {
                    k1.selectedStyle = u7;
                    ThemeSelectAdapter ka = k1.adapter;
                    ka.selectedStyle = u7;
                    ka.notifyDataSetChanged();
                    TUIThemeManager.getInstance().changeTheme(k1, k1.selectedStyle);
                    // Light colors are the default; style 1 and style 2 replace them, and any
                    // other value keeps light.
                    int getcolor14 = k1.getResources().getColor(R.color.core_header_start_color_light);
                    int getcolor15 = k1.getResources().getColor(R.color.core_title_bar_text_bg_light);
                    int t2 = k1.selectedStyle;
                    int t19;
                    if (t2 == 1) {
                        getcolor14 = k1.getResources().getColor(R.color.core_header_start_color_lively);
                        getcolor15 = k1.getResources().getColor(R.color.core_title_bar_text_bg_lively);
                        t19 = R.drawable.core_title_bar_back_lively;
                    } else if (t2 == 2) {
                        getcolor14 = k1.getResources().getColor(R.color.core_header_start_color_serious);
                        getcolor15 = k1.getResources().getColor(R.color.core_title_bar_text_bg_serious);
                        t19 = R.drawable.core_title_bar_back_serious;
                    } else {
                        t19 = R.drawable.core_title_bar_back_light;
                    }
                    // Window.setStatusBarColor exists only from API 21.
                    if (TUIBuild.getVersionInt() >= 21) {
                        k1.getWindow().setStatusBarColor(getcolor14);
                    }
                    k1.titleBar.setBackgroundColor(getcolor14);
                    k1.titleBar.getMiddleTitle().setTextColor(getcolor15);
                    k1.titleBar.getLeftIcon().setBackgroundResource(t19);
                    Intent mintent = new Intent();
                    mintent.setAction("demoThemeChangedAction");
                    // Other screens learn of the theme change through this local broadcast, which
                    // carries no extras.
                    LocalBroadcastManager.getInstance(k1).sendBroadcast(mintent);
                    // After a change the callback is notified and the screen closed just as on
                    // reselecting; the activity finished is the one held in activityRef.
                    c_2 mdi = ThemeSelectActivity.callback;
                    if (mdi != null) {
                        ProfileMinamalistLayout.onThemeSelected((ProfileMinamalistLayout) mdi.target, Unit.INSTANCE);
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
