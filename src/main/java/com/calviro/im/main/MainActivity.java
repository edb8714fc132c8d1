/*
 * Runs the app's main tabbed screen: it builds conversation, contact and profile tabs, backs them
 * with a ViewPager2 of fragments and a horizontal tab RecyclerView, and rebuilds the title bar for
 * the selected tab and the connection state. A separate trade tab has no page; while
 * profileTabHidden is set it is inserted into the tab strip, so getTabAt and toAdapterPosition
 * convert between strip positions and indexes into tabs. onCreate captures the login session key,
 * and checkSessionReady later compares it with the current key before onResume and onNewIntent do
 * any work. When the session has changed, the activity hides its window and recreates itself.
 * Listeners and receivers registered in onCreate are removed in onDestroy, and the friend listener
 * is added on resume and removed on pause.
 */
package com.calviro.im.main;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import app.callback.RequestContext;
import app.callbacks.MiscTask;
import app.callbacks.MultiActionClickListener;
import app.connection.TaskDispatcher;
import app.ui.dialog.DeviceBindDialog;
import app.ui.dialog.UpdateDialog;
import offlinepush.ExchangeTask;
import app.ui.layout.ViewUtils;
import app.network.WalletManager;
import app.notice.NoticeHelper;
import app.push.ResultDispatcher;
import app.route.DemoLog;
import app.route.RouteDispatcher;
import app.main.support.ActivityAliveCheck;
import app.main.support.ConversationSyncListener;
import app.main.support.FinishCallbackImpl;
import app.main.support.FriendApplicationListener;
import app.main.support.LoadingResponseHandler;
import app.main.support.LoginSessionKey;
import app.main.support.MainActivityTask;
import app.main.support.MainAdapterObserver;
import app.main.support.MainDataCallback;
import app.main.support.MainStateReceiver;
import app.main.support.MainTabAdapter;
import app.main.support.MenuClickListener;
import app.main.support.MessageSoundTask;
import app.main.support.RtcDemoClickListener;
import app.main.support.SoundPlayer;
import app.main.support.TabItem2;
import app.main.support.TabSpacingDecoration2;
import app.main.support.TuiNotificationListener;
import app.main.support.WalletPayState;
import app.main.support.WalletTabs;
import app.main.support.WindowAlphaListener;
import app.ui2.SessionRestorer;
import app.update.AppConfig;
import app.update.UpdateTask;
import app.util.TabOrderComparator;
import app.verify.VerificationCodeSender;

import com.alibaba.fastjson.JSON;
import com.chen.apilibrary.bean.VersionBean;
import com.chen.apilibrary.http.HttpClient;
import com.linkoo.chat.R;
import com.orhanobut.hawk.Hawk;
import com.calviro.im.DemoApplication;
import com.calviro.im.profile.newui.ProfileFragment;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.TUIThemeManager;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.telegram.WQTelegramTheme;
import com.tencent.qcloud.tuikit.timcommon.util.ScreenUtil;
import com.tencent.qcloud.tuikit.timcommon.util.WQConnectionStatus;
import com.tencent.qcloud.tuikit.tuichat.newui.widget.a_2;
import com.tencent.qcloud.tuikit.tuicontact.newui.pages.TUIContactNewUIFragment;
import com.tencent.qcloud.tuikit.tuiconversation.newui.pages.TUIConversationNewUIFragmentContainer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseLightActivity {
    /**
     * Static but weak, so finishInstance can reach the live instance without keeping a destroyed
     * activity in memory.
     */
    public static WeakReference activityRef;
    /**
     * Set once recreate() has been requested. It stops a second recreate and makes
     * checkSessionReady return false until the new instance exists.
     */
    public boolean recreating;
    /**
     * User id taken from SessionRestorer when onCreate ran without a valid session.
     * checkSessionReady consumes it on its first check, whether or not it matches the logged-in
     * user.
     */
    public String pendingLoginUser;
    public MainStateReceiver unreadReceiver;
    public MainStateReceiver recentCallsReceiver;
    /**
     * Passed to WQConnectionStatus.currentLine by updateTitle to pick the subtitle line.
     */
    public boolean connected;
    public boolean initialized;

    public View titleBar;
    public View navigationBar;
    public View searchView;
    public ImageView leftIcon;
    public View leftGroup;
    public ImageView rightIcon;
    public View rightGroup;
    public TextView titleText;
    public View subtitleLayout;
    public TextView subtitleText;
    public View subtitleSpinner;
    public TabItem2 conversationTab;
    public TabItem2 contactTab;
    public TabItem2 recentCallsTab;
    public TabItem2 profileTab;
    public final TabItem2 tradeTab = new TabItem2();

    /**
     * Holds the page tabs in sorted order. Index i here is page i of viewPager and entry i of
     * fragments; tradeTab is never in this list.
     */
    public ArrayList tabs;
    public FragmentAdapter fragmentAdapter;
    public ViewPager2 viewPager;

    public ArrayList fragments;
    public TabRecyclerView tabList;
    public MainTabAdapter tabAdapter;

    /**
     * Tab last passed to selectTab. onSaveInstanceState stores its index, and
     * refreshTitleIfSelected checks it.
     */
    public TabItem2 currentTab;

    /**
     * While true, the tab strip shows tradeTab at the profile tab's position, and the profile tab
     * and every later tab move one position right.
     */
    public boolean profileTabHidden;
    /**
     * Cleared whenever checkSessionReady finds that the session key has changed.
     */
    public final HashMap tabStates = new HashMap<>();
    /**
     * Session key captured in onCreate (or replaced once a pending login matches). It is compared
     * with LoginSessionKey.currentSessionKey() to detect an account switch.
     */
    public LoginSessionKey sessionState;
    public PopupWindow popupWindow;
    /**
     * Incremented on every refreshConversations call, so each wallet request carries a new token
     * to MainDataCallback.
     */
    public int requestCounter;
    /**
     * Its second field holds the update dialog, which onDestroy dismisses and clears.
     */
    public TaskDispatcher versionChecker;
    public FinishCallbackImpl tabSwitcher;
    public com.tencent.qcloud.tuicore.permission.c_2 permissionListener;
    public TuiNotificationListener messageEventListener;
    public final a_2 connectionListener = new a_2(this, 1);
    /**
     * Runnable that onDestroy removes from titleText's queue.
     */
    public final MainActivityTask titleRefresher = new MainActivityTask(this, 0);
    public final ConversationSyncListener conversationListener = new ConversationSyncListener(this);
    public final FriendApplicationListener friendListener = new FriendApplicationListener(this, 0);

    /**
     * Publishes one WalletPayState per strip position to WalletTabs. Because it walks getTabAt,
     * the list includes tradeTab when it is shown. A theme attribute that resolves to 0 falls back
     * to the raw value. A tab without showBadge reports 0 unread. The last flag marks the trade
     * tab. Nothing is published before tabAdapter exists.
     */
    public static void updateTabThemes(final MainActivity mainActivity) {
        if (mainActivity.tabAdapter == null) {
            return;
        }
        final ArrayList apiTabs = new ArrayList();
        for (int i = 0; i < mainActivity.tabAdapter.getItemCount(); i++) {
            TabItem2 tab = mainActivity.getTabAt(i);
            TabItem2 tabByAdapterPos = tab;
            int normalIcon = TUIThemeManager.getAttrResId(mainActivity, tabByAdapterPos.normalIconAttr);
            if (normalIcon == 0) {
                normalIcon = tabByAdapterPos.normalIconAttr;
            }
            int selectedIcon = TUIThemeManager.getAttrResId(mainActivity, tabByAdapterPos.selectedIconAttr);
            if (selectedIcon == 0) {
                selectedIcon = tabByAdapterPos.selectedIconAttr;
            }
            apiTabs.add(new WalletPayState(tabByAdapterPos.titleResId, normalIcon, selectedIcon, tabByAdapterPos.showBadge ? tabByAdapterPos.unreadCount : 0L, tabByAdapterPos == mainActivity.tradeTab));
        }
        WalletTabs.updateTabs(apiTabs);
    }

    /**
     * Does nothing when no instance has been created yet or the referenced one has been collected.
     */
    public static void finishInstance() {
        if (activityRef != null && activityRef.get() != null) {
            ((MainActivity) activityRef.get()).superFinish();
        }
    }

    /**
     * Animates the window alpha from its current value to the given value over 300 ms.
     * WindowAlphaListener receives each animated value.
     */
    public final void backgroundAlpha(final float from) {
        ValueAnimator animator = ValueAnimator.ofFloat(getWindow().getAttributes().alpha, from);
        animator.setDuration(300L);
        animator.addUpdateListener(new WindowAlphaListener(this));
        animator.start();
    }

    /**
     * The title is always the conversation title, and only the subtitle follows the connection
     * line. Waiting for network shows text without the spinner. Connecting and updating show the
     * spinner. Any other line clears the subtitle, which hides its layout.
     */
    public final void updateTitle() {
        titleText.setText(getResources().getString(R.string.conversation_title));
        WQConnectionStatus status = WQConnectionStatus.get(this);
        switch (status.currentLine(connected)) {
            case WAITING_FOR_NETWORK:
                this.setSubtitle(getString(R.string.wq_status_waiting_network), false);
                return;
            case CONNECTING:
                this.setSubtitle(getString(R.string.wq_status_connecting), true);
                return;
            case UPDATING:
                this.setSubtitle(getString(R.string.wq_status_updating), true);
                return;
            default:
                this.setSubtitle(null, false);
                return;
        }
    }

    /**
     * Returns true only when the window may show normal content for the current login. A finishing
     * activity or a pending recreate gives false. With no valid session, the window stays visible
     * only while a pending login is in an active restore state. A pending user that matches the
     * logged-in user adopts the current key, shows the window and, if resumed, runs the same
     * loading steps as onResume, then returns true. Otherwise, a key that no longer matches the
     * captured one triggers a single recreate.
     */
    public final boolean checkSessionReady() {
        if (isFinishing() || isDestroyed()) {
            return false;
        }
        if (recreating) {
            return false;
        }
        final LoginSessionKey currentSessionKey = LoginSessionKey.currentSessionKey();
        if (!currentSessionKey.valid) {
            final boolean showDecor = this.pendingLoginUser != null && SessionRestorer.isActiveState(SessionRestorer.state);
            this.getWindow().getDecorView().setVisibility(showDecor ? View.VISIBLE : View.INVISIBLE);
            return false;
        }
        if (pendingLoginUser != null && !sessionState.valid) {
            final String s = pendingLoginUser;
            final boolean sameUser = TextUtils.equals(s, TUILogin.getLoginUser());
            // Cleared before the comparison result is used, so a mismatching pending user is
            // dropped and the session test below decides.
            pendingLoginUser = null;
            if (sameUser) {
                sessionState = currentSessionKey;
                this.getWindow().getDecorView().setVisibility(View.VISIBLE);
                this.refreshTitleIfSelected();
                // The loading steps run only if already resumed; otherwise the next onResume runs
                // them, because this method returns true there.
                if (this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    this.refreshConversations();
                    NoticeHelper.loadConfig(null);
                    V2TIMManager.getFriendshipManager().addFriendListener(friendListener);
                    this.loadFriendApplications();
                    this.handleOfflinePush();
                }
                return true;
            }
        }
        if (!this.sessionState.matchesSession(currentSessionKey)) {
            this.tabStates.clear();
            if (this.recreating) {
                return false;
            }
            this.recreating = true;
            this.getWindow().getDecorView().setVisibility(View.INVISIBLE);
            this.recreate();
            return false;
        }
        this.getWindow().getDecorView().setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Routes the current intent's push payload. A nonzero callbackMode passes only the "ext"
     * string to RouteDispatcher.dispatch. Mode 0 with any uiStyle other than 1 hands the whole
     * intent to RouteDispatcher.dispatchIntent.
     */
    public final void handleOfflinePush() {
        final Intent intent = this.getIntent();
        if (intent == null) {
            DemoLog.logDebug("MainActivity", "handleOfflinePush intent is null");
            return;
        }
        final ExchangeTask instance = ExchangeTask.getInstance();
        // In mode 0 with layout mode 1, the push intent is handed to MainMinimalistActivity with
        // all its extras. This activity then finishes.
        if (instance.callbackMode == 0) {
            final int layoutMode = VerificationCodeSender.uiStyle;
            if (layoutMode == 1) {
                final Intent intent2 = new Intent((Context) this, (Class) MainMinimalistActivity.class);
                intent2.putExtras(intent);
                // "ext" is set again after putExtras, so the forwarded intent keeps this intent's
                // "ext" value.
                intent2.putExtra("ext", intent.getStringExtra("ext"));
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent2);
                super.finish();
            } else {
                final FinishCallbackImpl callback = new FinishCallbackImpl(this);
                RouteDispatcher.dispatchIntent(intent, callback);
            }
        } else {
            final String stringExtra = intent.getStringExtra("ext");
            final RequestContext callback2 = new RequestContext(this, 8);
            RouteDispatcher.dispatch(stringExtra, callback2);
        }
    }

    /**
     * Host type 1 shows a left button with a 40 x 32 dp icon and labels the profile tab as
     * settings. Any other host type hides the left group and uses the profile label. Either way,
     * the profile tab's strip item is refreshed so the new label appears.
     */
    public final void configureTitleBar() {
        if (TUIConfig.getTUIHostType() != 1) {
            leftGroup.setVisibility(View.GONE);
            profileTab.titleResId = R.string.tab_profile_tab_text;
            notifyTabChanged(profileTab);
            return;
        }
        leftGroup.setVisibility(View.VISIBLE);
        int size = ScreenUtil.dip2px(40.0F);
        int realHeigth = ScreenUtil.dip2px(32.0F);
        leftIcon.setBackgroundResource(R.drawable.title_bar_left_icon);
        ViewGroup.LayoutParams layoutParams = leftIcon.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = realHeigth;
        leftIcon.setLayoutParams(layoutParams);
        leftGroup.setOnClickListener(new RtcDemoClickListener(this));
        profileTab.titleResId = R.string.minimalist_tab_settings_tab_text;
        notifyTabChanged(profileTab);
    }

    /**
     * Converts the tab's index into a strip position before notifying. Tabs outside tabs, such as
     * tradeTab, are ignored.
     */
    public final void notifyTabChanged(TabItem2 tab) {
        int pos = tabs.indexOf(tab);
        if (pos == -1) {
            return;
        }
        tabAdapter.notifyItemChanged(toAdapterPosition(pos));
    }

    /**
     * Callable from any thread: off the main thread it reposts itself through MainActivityTask and
     * returns. The stored sound setting is reduced to a name through
     * SoundPlayer.getValidSoundName. Playback work goes to SoundPlayer's handler along with the
     * current elapsed-realtime stamp.
     */
    public final void playNewMessageSound() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new MainActivityTask(this, 2));
            return;
        }
        if (isFinishing() || isDestroyed()) {
            return;
        }
        final Context context = getApplicationContext();
        final long elapsedId = SystemClock.elapsedRealtime();
        final String sound_uri = Hawk.get("wuquan_new_message_sound", null);
        String sound_name = SoundPlayer.getValidSoundName(sound_uri);
        SoundPlayer.getHandler().post(new MessageSoundTask(context, elapsedId, sound_name));
    }

    public final void loadFriendApplications() {
        V2TIMManager.getFriendshipManager().getFriendApplicationList(new android.support.v4.media.c_2(this, 5));
    }

    /**
     * Server types other than 3 make no request. For them, if the trade tab was shown, the flag is
     * cleared and the whole strip is refreshed, because every position after the profile slot
     * shifts back by one.
     */
    public final void refreshConversations() {
        final int token = ++this.requestCounter;
        if (WalletManager.getServerType() != 3) {
            if (profileTabHidden) {
                profileTabHidden = false;
                tabAdapter.notifyDataSetChanged();
            }
            return;
        }
        WalletManager.getInstance().request(new ResultDispatcher(9), new ActivityAliveCheck(this, 1), new MainDataCallback(this, token, 1));
    }

    public final void showDefaultTitleBar() {
        updateTitle();
        searchView.setVisibility(View.VISIBLE);
        leftGroup.setVisibility(View.GONE);
        rightGroup.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(R.drawable.ic_plus);
        configureTitleBar();
    }

    /**
     * Returns early while subtitleLayout is still null. A non-empty text lifts both the title and
     * the subtitle 8 dp so the two lines fit in the bar, and an empty or null text resets both to
     * 0. The spinner follows the flag, whatever the text.
     */
    public final void setSubtitle(final String text, final boolean someFlag) {

        if (this.subtitleLayout == null) {
            return;
        }
        final boolean empty = TextUtils.isEmpty(text);
        this.subtitleText.setText(text);
        this.subtitleSpinner.setVisibility(someFlag ? View.VISIBLE : View.GONE);
        this.subtitleLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
        final float translationY = empty ? 0.0f : (-ScreenUtil.getPxByDp(8.0f));
        this.titleText.setTranslationY(translationY);
        this.subtitleLayout.setTranslationY(translationY);
    }


    /**
     * Ignores null and any tab that is not in tabs, so tradeTab can never be selected here. The
     * tab index is used directly as the page index, since pages were built in the same order. The
     * page switch has no animation, and both the new and the previous tab's strip items are
     * refreshed.
     */
    public final void selectTab(TabItem2 tab) {
        if (tab == null) {
            return;
        }
        int index = tabs.indexOf(tab);
        if (index == -1) {
            return;
        }
        tabAdapter.notifyItemChanged(toAdapterPosition(index));
        viewPager.setCurrentItem(index, false);

        getWindow().setStatusBarColor(WQTelegramTheme.bar(this));
        navigationBar.setBackgroundResource(TUIThemeManager.getAttrResId(this, R.attr.demo_navigate_bar_bg));
        navigationBar.setBackgroundColor(WQTelegramTheme.bar(this));

        // Every branch starts from a visible title bar with the search view hidden. Only the
        // conversation branch shows search again, through showDefaultTitleBar.
        titleBar.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.GONE);
        titleText.setMaxWidth(Integer.MAX_VALUE);
        if (tab == conversationTab) {
            showDefaultTitleBar();
        } else if (tab == contactTab) {
            titleText.setText(getResources().getString(R.string.contact_title));
            setSubtitle(null, false);
            leftGroup.setVisibility(View.GONE);
            rightGroup.setVisibility(View.VISIBLE);
            // A drawable id is looked up as a theme attribute; if that resolves to 0, the drawable
            // itself is used.
            int plusIcon = TUIThemeManager.getAttrResId(this, R.drawable.ic_plus);
            rightIcon.setImageResource(plusIcon != 0 ? plusIcon : R.drawable.ic_plus);
            configureTitleBar();
        } else if (tab == profileTab) {
            leftGroup.setVisibility(View.GONE);
            rightGroup.setVisibility(View.GONE);
            titleText.setText(getResources().getString(R.string.profile));
            setSubtitle(null, false);
            configureTitleBar();
        } else if (tab == recentCallsTab) {
            titleBar.setVisibility(View.GONE);
            getWindow().setStatusBarColor(WQTelegramTheme.bar(this));
        }
        TabItem2 oldTab = currentTab;
        currentTab = tab;
        int oldIndex = tabs.indexOf(oldTab);
        // Nothing more to refresh on the first selection, when currentTab was still null.
        if (oldIndex == -1) {
            return;
        }
        tabAdapter.notifyItemChanged(toAdapterPosition(oldIndex));
    }

    // While profileTabHidden is set, the trade tab occupies the profile tab's slot and later tabs shift by one.
    public final TabItem2 getTabAt(int adapterPos) {
        // Example: with the profile tab at index 2 and the flag set, position 2 returns tradeTab,
        // position 3 returns tabs[2], and positions 0 and 1 map straight through.
        int profileTabIndex = tabs.indexOf(profileTab);
        if (profileTabHidden && adapterPos == profileTabIndex) {
            return tradeTab;
        }
        int logicalIndex = adapterPos;
        if (profileTabHidden && profileTabIndex >= 0 && adapterPos > profileTabIndex) {
            logicalIndex = adapterPos - 1;
        }
        return (TabItem2) tabs.get(logicalIndex);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        DemoLog.logInfo("MainActivity", "onCreate");
        sessionState = LoginSessionKey.currentSessionKey();
        pendingLoginUser = null;
        if (!sessionState.valid
                && SessionRestorer.isActiveState(SessionRestorer.state)
                && SessionRestorer.inMainUi) {
            pendingLoginUser = SessionRestorer.userId;
        }
        if (savedInstanceState != null
                && !sessionState.matchesAccount(savedInstanceState.getString("wuquan.mainPageSessionOwner"))) {
            savedInstanceState = null;
        }
        super.onCreate(savedInstanceState);
        // The window stays invisible until a valid session or a pending login exists.
        // checkSessionReady later makes it visible.
        getWindow().getDecorView().setVisibility(sessionState.valid || pendingLoginUser != null ? View.VISIBLE : View.INVISIBLE);
        V2TIMManager.getConversationManager().addConversationListener(this.conversationListener);
        WQConnectionStatus.get(this).addListener(this.connectionListener);
        MainActivity.activityRef = new WeakReference(this);
        this.setContentView(R.layout.main_activity);


        titleBar = findViewById(R.id.main_title_bar);
        titleText = findViewById(R.id.main_title_text);
        subtitleLayout = findViewById(R.id.main_title_subtitle_layout);
        subtitleText = findViewById(R.id.main_title_subtitle);
        subtitleSpinner = findViewById(R.id.main_title_subtitle_spinner);
        leftGroup = findViewById(R.id.main_title_left_group);
        leftIcon = findViewById(R.id.main_title_left_icon);
        rightGroup = findViewById(R.id.main_title_right_group);
        rightIcon = findViewById(R.id.main_title_right_icon);

        searchView = findViewById(R.id.main_title_search);
        searchView.setOnClickListener(new MultiActionClickListener(this, 20));
        navigationBar = findViewById(R.id.main_navigation_bar);

        rightGroup.setOnClickListener(new MenuClickListener(this, 1));

        tabs = new ArrayList();

        conversationTab = new TabItem2();
        conversationTab.normalIconAttr = R.drawable.ic_tab_msg;
        conversationTab.selectedIconAttr = R.drawable.ic_tab_msg;
        conversationTab.titleResId = R.string.tab_conversation_tab_text;
        conversationTab.fragment = new TUIConversationNewUIFragmentContainer();
        conversationTab.showBadge = true;
        conversationTab.tabType = 100;
        tabs.add(conversationTab);

        tradeTab.normalIconAttr = R.drawable.ic_tab_trade;
        tradeTab.selectedIconAttr = R.drawable.ic_tab_trade;
        tradeTab.titleResId = R.string.wallet_trade_tab;
        tradeTab.showBadge = true;

        contactTab = new TabItem2();
        contactTab.normalIconAttr = R.drawable.ic_tab_contacts;
        contactTab.selectedIconAttr = R.drawable.ic_tab_contacts;
        contactTab.titleResId = R.string.tab_contact_tab_text;
        contactTab.fragment = new TUIContactNewUIFragment();
        contactTab.tabType = 80;
        contactTab.showBadge = true;
        tabs.add(contactTab);

        profileTab = new TabItem2();
        profileTab.normalIconAttr = R.drawable.ic_tab_me;
        profileTab.selectedIconAttr = R.drawable.ic_tab_me;
        profileTab.titleResId = R.string.tab_profile_tab_text;
        profileTab.fragment = new ProfileFragment();
        tabs.add(profileTab);

        // Sorting decides page order, and every index-based lookup below depends on it.
        Collections.sort(tabs, new TabOrderComparator(2));

        tabList = findViewById(R.id.tab_list);
        tabList.scrollEnabled = false;
        tabList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tabList.addItemDecoration(new TabSpacingDecoration2(this));
        tabAdapter = new MainTabAdapter(this);
        tabList.setAdapter(tabAdapter);
        tabAdapter.registerAdapterDataObserver(new MainAdapterObserver(this));

        fragments = new ArrayList();
        for (Object tabItem : tabs) {
            fragments.add(((TabItem2) tabItem).fragment);
        }
        viewPager = findViewById(R.id.view_pager);
        // Each new fragment is swapped for an instance the adapter already holds, if it finds one,
        // and the result is written back to both fragments and each tab's fragment field. This
        // keeps each tab, its page and its fragment the same object.
        fragmentAdapter = new FragmentAdapter(this, sessionState);
        fragmentAdapter.fragments = fragments;
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = (Fragment) fragments.get(i);
                fragments.set(i, fragmentAdapter.findExistingFragment(fragment));
            }
        }
        for (int i = 0; i < tabs.size(); i++) {
            TabItem2 tabItem = (TabItem2) tabs.get(i);
            tabItem.fragment = (Fragment) fragmentAdapter.fragments.get(i);
        }
        viewPager.setUserInputEnabled(false);
        // With a limit of 5, every page stays alive offscreen.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(fragmentAdapter);
        // Conversation is selected first. A saved tab index replaces it below, but only if it lies
        // within tabs.
        selectTab(conversationTab);

        tabSwitcher = new FinishCallbackImpl(this);
        showDefaultTitleBar();

        messageEventListener = new TuiNotificationListener(this);
        TUICore.registerEvent("eventReceiveMessage", "eventConversationID", messageEventListener);

        if (savedInstanceState != null) {
            int savedIndex = savedInstanceState.getInt("wq_main_selected_tab", -1);
            if (savedIndex >= 0 && savedIndex < tabs.size()) {
                TabItem2 savedTab = (TabItem2) tabs.get(savedIndex);
                selectTab(savedTab);
            }
        }


        permissionListener = new com.tencent.qcloud.tuicore.permission.c_2(this, 2);
        LoginSessionKey.registerLoginListeners(permissionListener);
        unreadReceiver = new MainStateReceiver(this, 0);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("conversation_unread_count_action");
        LocalBroadcastManager.getInstance(this).registerReceiver(unreadReceiver, intentFilter);

        recentCallsReceiver = new MainStateReceiver(this, 1);
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("recent_calls_enable_action");
        LocalBroadcastManager.getInstance(this).registerReceiver(recentCallsReceiver, intentFilter2);

        TaskDispatcher checker = new TaskDispatcher(this);
        this.versionChecker = checker;
        int checkMode = AppConfig.value;
        // A cached version result is reused while it is younger than the check interval; otherwise the server is asked.
        VersionBean cachedVersion = JSON.parseObject((String) Hawk.get("last_check_version"), VersionBean.class);
        boolean cacheFresh = false;
        if (cachedVersion != null) {
            long lastCheckTime = cachedVersion.getLastCheckTime();
            long elapsed = System.currentTimeMillis() - lastCheckTime;
            cacheFresh = lastCheckTime > 0L && elapsed >= 0L && elapsed < AppConfig.checkInterval;
        }
        if (cacheFresh) {
            checker.showUpgradeIfNeeded(cachedVersion);
        } else {
            UpdateTask updateTask = new UpdateTask(checker, 0);
            HttpClient.getLastVersionQuietly(new TaskDispatcher((Object) this, (Object) updateTask, 13), 1);
        }


        // The application-wide flag is cleared before the dialog is built, so later onCreate calls
        // skip this step.
        if (DemoApplication.instance.initialized) {

            DemoApplication.instance.initialized = false;

            DeviceBindDialog dialog = new DeviceBindDialog(this, R.style.Dialog);
            dialog.activity = this;

            HttpClient.getCurrUserInfoQuietly(new LoadingResponseHandler(dialog, 0), 1);
        }
        Hawk.put("KEY_APP_FIRST_OPEN", false);
    }

    @Override
    public final void onDestroy() {
        DemoLog.logInfo("MainActivity", "onDestroy");
        // Publishing an empty list removes this activity's tabs from WalletTabs.
        List previousTabs = WalletTabs.tabs;
        WalletTabs.updateTabs(Collections.emptyList());
        if (permissionListener != null) {
            TUICore.unRegisterEvent(permissionListener);
            permissionListener = null;
        }
        if (messageEventListener != null) {
            TUICore.unRegisterEvent("eventReceiveMessage", "eventConversationID", messageEventListener);
            messageEventListener = null;
        }

        SoundPlayer.getHandler().post(new MiscTask(1));

        if (this.versionChecker != null) {
            // An update dialog still showing is dismissed before the activity goes away, and the
            // reference is dropped.
            UpdateDialog updateDialog = (UpdateDialog) this.versionChecker.second;
            if (updateDialog != null && updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
            this.versionChecker.second = null;
        }
        V2TIMManager.getConversationManager().removeConversationListener(conversationListener);
        WQConnectionStatus.get(this).removeListener(this.connectionListener);
        if (this.titleText != null) {
            this.titleText.removeCallbacks(this.titleRefresher);
        }
        super.onDestroy();
        // The local broadcast receivers are unregistered after super.onDestroy. Each is nulled so
        // it is never unregistered twice.
        if (unreadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(unreadReceiver);
            unreadReceiver = null;
        }
        if (recentCallsReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(recentCallsReceiver);
            recentCallsReceiver = null;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity directly, and the key event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            super.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DemoLog.logInfo("MainActivity", "onNewIntent");
        // Replacing the intent lets handleOfflinePush and onResume read this intent's extras.
        setIntent(intent);

        if (!checkSessionReady()) {
            return;
        }

        if (intent.getBooleanExtra("wqShowConversationList", false) && conversationTab != null) {
            selectTab(conversationTab);
        }
        // "wq_main_tab" is a strip position, so it is mapped through getTabAt. The trade tab's
        // position is ignored because it has no page. The extra is removed so a later pass over
        // the same intent does not apply it again.
        int intExtraTab = intent.getIntExtra("wq_main_tab", -1);
        intent.removeExtra("wq_main_tab");
        if (intExtraTab >= 0) {
            if (tabAdapter != null && intExtraTab < tabAdapter.getItemCount()) {
                TabItem2 logicalTab = getTabAt(intExtraTab);

                if (logicalTab != tradeTab) {
                    tabSwitcher.activity.selectTab(logicalTab);
                }
            }
        }
        if (intent.hasExtra("wq_main_open_trade")) {
            intent.removeExtra("wq_main_open_trade");

            // The trade screen opens only while the trade tab is shown; otherwise the extra is
            // just consumed.
            if (profileTabHidden) {
                WalletTabs.openTradeActivity(this);
            }

        }



        // Progress dialog failures are swallowed so that the recreate still happens. The
        // recreating flag limits this to one recreate.
        if (intent.getBooleanExtra("applyChange", false)) {
            try {
                ViewUtils.showProgressDialog(this, "切换中...", false);
            } catch (Exception e) {
            }

            if (!recreating) {
                recreating = true;
                getWindow().getDecorView().setVisibility(View.INVISIBLE);
                recreate();
            }
        }

    }

    @Override
    public final void onPause() {
        DemoLog.logInfo("MainActivity", "onPause");
        super.onPause();
        // Balances the addFriendListener calls made when the activity resumes.
        V2TIMManager.getFriendshipManager().removeFriendListener(friendListener);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        // Same rule as onCreate: saved view state is applied only when both the session and the
        // saved owner match. Otherwise super gets an empty bundle.
        boolean shouldRestore = sessionState.matchesSession(LoginSessionKey.currentSessionKey()) && sessionState.matchesAccount(savedInstanceState.getString("wuquan.mainPageSessionOwner"));
        if (shouldRestore) {
            super.onRestoreInstanceState(savedInstanceState);
        } else {
            Bundle emptyState = new Bundle();
            super.onRestoreInstanceState(emptyState);
        }
    }

    @Override
    public final void onResume() {
        DemoLog.logInfo("MainActivity", "onResume");
        super.onResume();
        // When not ready, a pending login retries the restore and refreshes the title. Without a
        // pending login, a login status of 3 still lets push routing run, unless a recreate is
        // under way.
        if (!checkSessionReady()) {
            if (pendingLoginUser != null) {
                SessionRestorer.retryIfFailed();
                refreshTitleIfSelected();
            } else if (!recreating && V2TIMManager.getInstance().getLoginStatus() == 3) {
                handleOfflinePush();
            }
            return;
        }
        refreshConversations();
        NoticeHelper.loadConfig(null);
        V2TIMManager.getFriendshipManager().addFriendListener(this.friendListener);
        this.loadFriendApplications();
        // For host type 1 the intent chooses the tab. An empty type means chat. The community type
        // and any unknown type leave the selection unchanged.
        if (TUIConfig.getTUIHostType() == 1) {
            Intent intent = getIntent();
            if (intent != null) {
                String imDemoItemType = intent.getStringExtra("imDemoItemTypeKey");
                if (TextUtils.isEmpty(imDemoItemType)) {
                    imDemoItemType = "imDemoItemTypeChat";
                }
                if (TextUtils.equals(imDemoItemType, "imDemoItemTypeChat")) {
                    selectTab(conversationTab);
                } else if (!TextUtils.equals(imDemoItemType, "imDemoItemTypeCommunity")) {
                    if (TextUtils.equals(imDemoItemType, "imDemoItemTypeContact")) {
                        selectTab(contactTab);
                    } else if (TextUtils.equals(imDemoItemType, "imDemoItemTypeRecentCalls")) {
                        selectTab(recentCallsTab);
                    } else if (TextUtils.equals(imDemoItemType, "imDemoItemTypeProfile")) {
                        selectTab(profileTab);
                    }
                }
            }
        }


        this.handleOfflinePush();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The owner key is null when the session is invalid; matchesAccount receives that value on
        // restore.
        final String key = sessionState.valid ? sessionState.key : null;

        outState.putString("wuquan.mainPageSessionOwner", key);

        // This is a logical tab index, or -1 when no tab is selected; onCreate ignores values
        // outside tabs.
        int selectedIndex = tabs.indexOf(currentTab);
        outState.putInt("wq_main_selected_tab", selectedIndex);

        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        DemoLog.logInfo("MainActivity", "onStart");
        super.onStart();
    }

    @Override
    public final void onStop() {
        DemoLog.logInfo("MainActivity", "onStop");
        super.onStop();
    }

    // Inverse of getTabAt: tabs from the profile tab on move one slot right while the trade tab is shown.
    public final int toAdapterPosition(int tabIndex) {
        // Example: with the profile tab at index 2 and the flag set, index 1 stays 1 and index 2
        // becomes 3, leaving position 2 for tradeTab.
        int profileTabIndex = tabs.indexOf(profileTab);
        boolean shiftProfileTab = profileTabHidden;
        if (shiftProfileTab) {
            shiftProfileTab = profileTabIndex >= 0 ? tabIndex >= profileTabIndex : false;
        }
        return (!shiftProfileTab) ? tabIndex : tabIndex + 1;
    }

    public final void refreshTitleIfSelected() {
        // Only the conversation tab shows the connection-state subtitle, so other tabs keep their
        // own titles.
        if (currentTab == conversationTab && conversationTab != null && titleText != null) {
            updateTitle();
        }
    }

    /**
     * Lets the static finishInstance call Activity.finish on the instance it holds.
     */
    private void superFinish() {
        super.finish();
    }
}
