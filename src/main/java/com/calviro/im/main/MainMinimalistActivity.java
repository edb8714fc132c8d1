/*
 * Builds the minimalist main screen and keeps its tab bar and pages in step. addTab fills two
 * parallel lists, tabItems for the bar and fragments for the pager, so index i in each names the
 * same page. A horizontal TabRecyclerView with scrolling off shows the tabs, and showTab moves the
 * ViewPager2, whose swiping is off, to the matching page. Two local broadcast receivers and a
 * friendship listener are registered in onCreate and removed in onDestroy. A weak static reference
 * to the running instance lets finishMainActivity close it from anywhere.
 */
package com.calviro.im.main;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import app.common2.TaskCallback;
import app.main.support.ClearIntentOrFinish;
import app.main.support.FriendApplicationListener;
import app.main.support.LoginSessionKey;
import app.main.support.RecentCallsReceiver;
import app.main.support.TabAdapter;
import app.main.support.TabItem;
import app.main.support.TabSpacingDecoration;
import app.route.RouteDispatcher;

import com.calviro.im.profile.ProfileMinimalistFragment;
import com.linkoo.chat.R;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.tuicontact.newui.pages.TUIContactNewUIFragment;
import com.tencent.qcloud.tuikit.tuiconversation.newui.pages.TUIConversationNewUIFragmentContainer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen of the minimalist interface style: conversations, contacts and profile pages
 * under a bottom tab bar, with the unread and friend-request badges.
 */
public class MainMinimalistActivity extends BaseLightActivity {
    /**
     * Weak so these statics never keep a destroyed activity alive; onCreate sets both to the same
     * reference, and onDestroy clears them together.
     */
    public static WeakReference instanceRef;
    public static WeakReference minimalistRef;

    public TabRecyclerView tabLayout;
    public TabAdapter tabAdapter;
    /**
     * Filled in the same order as fragments by addTab; showTab relies on that order to turn a tab
     * into a page index.
     */
    public final List<TabItem> tabItems = new ArrayList<>();
    public TabItem selectedTab;
    public TabItem unreadTab;
    public TabItem contactTab;
    public TabItem recentCallsTab;
    public final ArrayList fragments = new ArrayList();
    public FragmentAdapter fragmentAdapter;
    public ViewPager2 viewPager;
    public TaskCallback callback;
    public RecentCallsReceiver unreadReceiver;
    public RecentCallsReceiver recentCallsReceiver;
    public final FriendApplicationListener friendListener = new FriendApplicationListener(this, 1);

    /**
     * Does nothing when no instance was created or it has already been collected.
     */
    public static void finishMainActivity() {
        WeakReference ref = instanceRef;
        Activity activity = ref == null ? null : (Activity) ref.get();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceRef = new WeakReference(this);
        minimalistRef = instanceRef;
        setContentView(R.layout.main_activity);
        callback = new TaskCallback(this, -1);

        // titleRes keeps each tab's rank (conversations 100, contacts 80, profile 0), as the
        // recent-calls tab added later expects.
        unreadTab = addTab(100, R.string.tab_conversation_tab_text, R.drawable.ic_tab_msg, new TUIConversationNewUIFragmentContainer());
        // Only the conversation and contacts tabs show a badge; the profile tab never gets one.
        unreadTab.showBadge = true;
        contactTab = addTab(80, R.string.tab_contact_tab_text, R.drawable.ic_tab_contacts, new TUIContactNewUIFragment());
        contactTab.showBadge = true;
        addTab(0, R.string.tab_profile_tab_text, R.drawable.ic_tab_me, new ProfileMinimalistFragment());

        viewPager = findViewById(R.id.view_pager);
        fragmentAdapter = new FragmentAdapter(this, LoginSessionKey.currentSessionKey());
        // The adapter gets this very list, not a copy, so the three pages added above are already
        // in it when setAdapter runs.
        fragmentAdapter.fragments = fragments;
        // With swiping off, the page changes only through showTab.
        viewPager.setUserInputEnabled(false);
        // A limit of 4 exceeds the three pages, so every page stays alive once created instead of
        // being rebuilt on each tab switch.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(fragmentAdapter);

        tabLayout = findViewById(R.id.tab_list);
        tabLayout.scrollEnabled = false;
        tabLayout.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tabLayout.addItemDecoration(new TabSpacingDecoration(this));
        tabAdapter = new TabAdapter(this);
        tabLayout.setAdapter(tabAdapter);
        // Must come after tabAdapter is set, because showTab calls notifyDataSetChanged on it.
        showTab(unreadTab);

        unreadReceiver = new RecentCallsReceiver(this, 0);
        LocalBroadcastManager.getInstance(this).registerReceiver(unreadReceiver, new IntentFilter("conversation_unread_count_action"));
        recentCallsReceiver = new RecentCallsReceiver(this, 1);
        LocalBroadcastManager.getInstance(this).registerReceiver(recentCallsReceiver, new IntentFilter("recent_calls_enable_action"));
        V2TIMManager.getFriendshipManager().addFriendListener(friendListener);
        // One fetch at start, so the contacts badge does not have to wait for a listener event.
        updateFriendApplicationCount();
    }

    private TabItem addTab(int rank, int title, int icon, Fragment fragment) {
        TabItem tab = new TabItem();
        tab.titleRes = rank;
        tab.titleText = title;
        tab.iconRes = icon;
        tab.selectedIconRes = icon;
        tab.fragment = fragment;
        tabItems.add(tab);
        fragments.add(fragment);
        return tab;
    }

    /**
     * Shows the page of this tab and marks the tab as selected.
     */
    public void showTab(TabItem tab) {
        // A tab that addTab never added gives -1 and the call is ignored, leaving the selection as
        // it was; contactTab gives 1, the contacts page.
        int index = tabItems.indexOf(tab);
        if (index < 0) return;
        selectedTab = tab;
        // false jumps to the page without a scroll animation.
        viewPager.setCurrentItem(index, false);
        // Rebinds every tab so both the old and the new selection redraw.
        tabAdapter.notifyDataSetChanged();
    }

    public void refreshUi() {
        tabAdapter.notifyDataSetChanged();
    }

    /**
     * Asks for the friend requests; the answer sets the contacts tab's badge.
     */
    public void updateFriendApplicationCount() {
        V2TIMManager.getFriendshipManager().getFriendApplicationList(new android.support.v4.media.c_2(this, 7));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push that MainActivity handed over (its "ext") opens its screen once; a logged-out session closes this one.
        if (getIntent() != null) RouteDispatcher.dispatchIntent(getIntent(), new ClearIntentOrFinish(this, 0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unreadReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(recentCallsReceiver);
        V2TIMManager.getFriendshipManager().removeFriendListener(friendListener);
        // Clears the statics only if they still point at this activity, so a newer instance
        // registered before this onDestroy keeps its reference.
        if (instanceRef != null && instanceRef.get() == this) {
            instanceRef = null;
            minimalistRef = null;
        }
    }
}
