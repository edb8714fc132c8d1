/*
 * Updates the main activity's tab bar in one of two ways chosen by mode. Mode 0 copies an unread
 * count from the intent into the unread tab and redraws that tab if it is listed. Any other mode
 * adds or removes the recent-calls tab: when enabled it asks TUICore for the calls fragment and
 * inserts the tab in TabOrderComparator order, with its fragment at the same index; when disabled
 * it removes both. tabItems, fragments and both adapters are kept index-aligned, so each insert or
 * removal touches all four.
 */
package app.main.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.util.TabOrderComparator;

import com.linkoo.chat.R;
import com.calviro.im.main.MainMinimalistActivity;
import com.tencent.qcloud.tuicore.TUICore;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public final class RecentCallsReceiver extends BroadcastReceiver {
    public final int mode;
    public final MainMinimalistActivity activity;

    public RecentCallsReceiver(MainMinimalistActivity activity, int n) {
        this.activity = activity;
        this.mode = n;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        switch (this.mode) {
            case 0: {
                // A missing extra sets the count to 0.
                long longExtra2 = intent.getLongExtra("unread_count_extra", 0L);
                MainMinimalistActivity main = this.activity;
                main.unreadTab.unreadCount = longExtra2;
                // When the unread tab is not listed, only the stored count changes.
                int index = main.tabItems.indexOf(main.unreadTab);
                if (index != -1) {
                    main.tabAdapter.notifyItemChanged(index);
                }
                return;
            }
            default: {
                if (intent != null) {
                    // A missing extra counts as enabled.
                    boolean booleanExtra = intent.getBooleanExtra("minimalist_recent_calls_enable", true);
                    MainMinimalistActivity main = this.activity;
                    if (booleanExtra) {
                        TabItem tabItem = main.recentCallsTab;
                        // An existing tab that is still listed means nothing to do; a tab object
                        // that is no longer listed is rebuilt.
                        if (tabItem != null) {
                            if (main.tabItems.contains(tabItem)) {
                                return;
                            }
                        }
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put("TUICallingRecentCallsFragmentUIStyle", "MinimalistStyle");
                        // If the factory returns null or something other than a Fragment, no tab
                        // is added and recentCallsTab stays as it was.
                        Object createObject = TUICore.createObject("TUICallingObjectFactory", "TUICallingRecentCallsFragment", hashMap);
                        if (createObject instanceof Fragment) {
                            TabItem callsTab = new TabItem();
                            main.recentCallsTab = callsTab;
                            callsTab.titleRes = 95;
                            callsTab.titleText = R.string.appkit_recent_calls_tab_name;
                            callsTab.iconRes = R.drawable.demo_minimalist_recent_calls_not_selected;
                            callsTab.selectedIconRes = R.drawable.demo_minimalist_recent_calls_selected;
                            callsTab.fragment = main.fragmentAdapter.findExistingFragment((Fragment) createObject);
                            final TabItem item = main.recentCallsTab;
                            if (item != null) {
                                main.tabItems.add(item);
                                // Sorting before indexOf puts the fragment at the tab's sorted
                                // position: if the sorted tabs are A, calls, B, the fragment goes
                                // in at index 1.
                                final Comparator comparator = new TabOrderComparator(3);
                                Collections.sort(main.tabItems, comparator);
                                int index2 = main.tabItems.indexOf(item);
                                main.fragments.add(index2, item.fragment);
                                main.tabAdapter.notifyItemInserted(index2);
                                // Positions after the insert shift, so every tab is rebound.
                                main.tabAdapter.notifyItemRangeChanged(0, main.tabItems.size());
                                main.fragmentAdapter.notifyItemInserted(index2);
                            }
                        }
                    } else {
                        final TabItem item2 = main.recentCallsTab;
                        if (item2 != null) {
                            // The index is taken before removal, so both adapters are notified
                            // with the old position.
                            final int index3 = main.tabItems.indexOf(item2);
                            if (index3 != -1) {
                                main.tabItems.remove(item2);
                                main.tabAdapter.notifyItemRemoved(index3);
                                main.tabAdapter.notifyItemRangeChanged(0, main.tabItems.size());
                                main.fragments.remove(item2.fragment);
                                main.fragmentAdapter.notifyItemRemoved(index3);
                            }
                        }
                        // Cleared even when the tab was not listed, so the next enable builds a
                        // fresh tab.
                        main.recentCallsTab = null;
                    }
                }
            }
        }
    }
}
