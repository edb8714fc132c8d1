/*
 * Defers one announcement change to either of two group chat fragments, passing along the time,
 * layout, text, count and two extra strings captured at construction. Storing the fragment and
 * layout as BaseFragment and LinearLayout lets one class serve both the classicui and newui
 * variants.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page;

import android.widget.LinearLayout;

import com.tencent.qcloud.tuikit.timcommon.component.fragments.BaseFragment;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.ChatView;

public final class GroupChatRunnable
        implements Runnable {
    public final int kind;
    public final BaseFragment fragment;
    public final long time;
    public final LinearLayout layout;
    public final String text;
    public final int count;
    public final String extra1;
    public final String extra2;

    public GroupChatRunnable(BaseFragment fragment, long time, LinearLayout layout,
            String text, int count, String extra1, String extra2, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.time = time;
        this.layout = layout;
        this.text = text;
        this.count = count;
        this.extra1 = extra1;
        this.extra2 = extra2;
    }

    @Override
    public final void run() {
        // Kind 0 goes to the classicui fragment through its static helper; any other kind casts
        // the fragment and layout to the newui types and calls onAnnouncementChanged directly, so
        // they must match that kind.
        switch (kind) {
            case 0:
                TUIGroupChatFragment.invokeOnAnnouncementChanged((TUIGroupChatFragment) fragment, time, (ChatView) layout, text, count, extra1, extra2);
                return;
            default:
                ((com.tencent.qcloud.tuikit.tuichat.newui.page.TUIGroupChatFragment) fragment).onAnnouncementChanged(time, (com.tencent.qcloud.tuikit.tuichat.newui.widget.ChatView) layout, text, count, extra1, extra2);
                return;
        }
    }
}
