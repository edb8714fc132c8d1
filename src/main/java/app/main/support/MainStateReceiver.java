/*
 * Reacts to broadcasts that change the main activity's tab bar. In mode 0 it copies the unread
 * count from the intent onto the conversation tab and refreshes that tab. In any other mode it
 * adds or removes a recent-calls tab according to the recent_calls_enable flag, keeping the
 * activity's tabs list, fragments list and both adapters in step.
 */
package app.main.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.linkoo.chat.R;
import com.calviro.im.main.MainActivity;
import com.tencent.qcloud.tuicore.TUICore;

import java.util.Collections;
import java.util.HashMap;

import app.util.TabOrderComparator;

public final class MainStateReceiver extends BroadcastReceiver {
  // 0: unread count update, otherwise recent calls tab toggle
  public final int mode;
  public final MainActivity activity;

  public MainStateReceiver(final MainActivity activity, final int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public final void onReceive(final Context context, final Intent intent) {
    if (this.mode == 0) {
      // A missing extra yields 0, so the count resets rather than keeping its old value.
      this.activity.conversationTab.unreadCount = intent.getLongExtra("unread_count_extra", 0L);
      this.activity.notifyTabChanged(this.activity.conversationTab);
      return;
    }

    if (intent == null) return;

    final boolean enable = intent.getBooleanExtra("recent_calls_enable", false);
    if (enable) {
      // Adding runs only when no recent-calls tab exists or it is no longer in tabs, so repeated
      // enable broadcasts do not insert duplicates.
      if (this.activity.recentCallsTab == null || !this.activity.tabs.contains(this.activity.recentCallsTab)) {
        final HashMap<String, Object> param = new HashMap<>();
        param.put("TUICallingRecentCallsFragmentUIStyle", "ClassicStyle");
        final Object obj = TUICore.createObject(
                "TUICallingObjectFactory",
                "TUICallingRecentCallsFragment", param);
        // If the calling component returns no Fragment, nothing changes and recentCallsTab stays
        // as it was.
        if (obj instanceof Fragment) {
          this.activity.recentCallsTab = new TabItem2();
          this.activity.recentCallsTab.tabType = 95;
          this.activity.recentCallsTab.titleResId = R.string.appkit_recent_calls_tab_name;
          this.activity.recentCallsTab.normalIconAttr = R.attr.demo_main_tab_recent_calls_normal_bg;
          this.activity.recentCallsTab.selectedIconAttr = R.attr.demo_main_tab_recent_calls_selected_bg;
          this.activity.recentCallsTab.fragment = this.activity.fragmentAdapter.findExistingFragment((Fragment) obj);
          final TabItem2 recentCallsTab = this.activity.recentCallsTab;
          if (recentCallsTab != null) {
            this.activity.tabs.add(recentCallsTab);
            // Sorting before indexOf gives the tab's display position, and the same index then
            // inserts its fragment, so fragments stays aligned with tabs; e.g. a tab sorted to
            // index 2 puts its fragment at 2.
            Collections.sort(this.activity.tabs, new TabOrderComparator(1));
            final int pos = this.activity.tabs.indexOf(recentCallsTab);
            this.activity.fragments.add(pos, recentCallsTab.fragment);
            this.activity.tabAdapter.notifyDataSetChanged();
            this.activity.fragmentAdapter.notifyItemInserted(pos);
          }
        }
      }
    } else {
      final TabItem2 recentCallsTab = this.activity.recentCallsTab;
      if (recentCallsTab != null) {
        final int pos = this.activity.tabs.indexOf(recentCallsTab);
        // Only a tab still present in tabs is removed from the lists, but recentCallsTab is
        // cleared in every disable case.
        if (pos != -1) {
          this.activity.tabs.remove(recentCallsTab);
          this.activity.tabAdapter.notifyDataSetChanged();
          this.activity.fragments.remove(recentCallsTab.fragment);
          this.activity.fragmentAdapter.notifyItemRemoved(pos);
        }
      }
      this.activity.recentCallsTab = null;
    }
  }
}
