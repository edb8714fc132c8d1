// Replaces the chat UI kit's message adapter (classic style), which the new-style adapter serves; the tree calls only its row refresh.
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.message;

import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;

public class MessageAdapter extends com.tencent.qcloud.tuikit.tuichat.newui.widget.message.MessageAdapter {
    /** Redraws the row of a changed message. */
    public static void b(MessageAdapter adapter, int position, TUIMessageBean bean) {
        adapter.notifyItemChanged(position);
    }
}
