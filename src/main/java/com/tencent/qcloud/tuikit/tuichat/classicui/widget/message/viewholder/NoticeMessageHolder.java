/*
 * Binds a platform notice message by handing the holder's item view, its content frame and the
 * message to NoticeCardBinder, which fills in the views.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.viewholder;

import android.view.View;

import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.classicui.widget.message.MessageContentHolder;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.NoticeMessageBean;
import com.tencent.qcloud.tuikit.tuichat.util.NoticeCardBinder;

public final class NoticeMessageHolder extends MessageContentHolder {
    public NoticeMessageHolder(final View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.custom_message_platform_notice;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        // The cast requires a NoticeMessageBean; any other message type throws ClassCastException
        // here.
        NoticeCardBinder.bind(itemView, msgContentFrame, (NoticeMessageBean) msg);
    }
}
