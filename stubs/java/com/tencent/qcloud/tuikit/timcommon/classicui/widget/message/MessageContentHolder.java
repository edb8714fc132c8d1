// Replaces the chat UI kit's message row holder (classic style); it lays out rows as the new style does.
package com.tencent.qcloud.tuikit.timcommon.classicui.widget.message;

import android.view.View;

public abstract class MessageContentHolder extends com.tencent.qcloud.tuikit.timcommon.newui.widget.message.MessageContentHolder {
    public MessageContentHolder(View itemView) {
        super(itemView);
    }
}
