/*
 * Relays one announcement notification to either of two group chat fragments. It captures the
 * text, layout, time, count and extra value at construction and adds the event's key, subKey and
 * param when it fires. The fragment and layout are typed as BaseFragment and LinearLayout so one
 * class fits both UI variants.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page;

import android.widget.LinearLayout;

import com.tencent.qcloud.tuicore.interfaces.ITUINotification;
import com.tencent.qcloud.tuikit.timcommon.component.fragments.BaseFragment;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.ChatView;

import java.util.Map;

public final class GroupChatNotifier implements ITUINotification {
    public final int kind;
    public final BaseFragment fragment;
    public final String text;
    public final LinearLayout layout;
    public final long time;
    public final int count;
    public final String extra;

    public GroupChatNotifier(BaseFragment fragment, String text, LinearLayout layout,
            long time, int count, String extra, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.text = text;
        this.layout = layout;
        this.time = time;
        this.count = count;
        this.extra = extra;
    }

    @Override
    public final void onNotifyEvent(String key, String subKey, Map param) {
        // Kind 0 uses the classicui TUIGroupChatFragment and ChatView through a static call; any
        // other kind casts to the newui types and calls the instance method.
        switch (this.kind) {
            case 0:
                TUIGroupChatFragment.invokeOnAnnouncementEvent((TUIGroupChatFragment) fragment, text, (ChatView) layout, time, count, extra, key, subKey, param);
                break;
            // The fragment and layout must really be the newui types here, or the casts fail.
            default:
                ((com.tencent.qcloud.tuikit.tuichat.newui.page.TUIGroupChatFragment) fragment).onAnnouncementEvent(text, (com.tencent.qcloud.tuikit.tuichat.newui.widget.ChatView) layout, time, count, extra, key, subKey, param);
                break;
        }
    }
}
