// Replaces the chat UI kit's base view of a quoted message inside a reply.
package com.tencent.qcloud.tuikit.timcommon.newui.widget.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.tencent.qcloud.tuikit.timcommon.bean.TUIReplyQuoteBean;

public abstract class TUIReplyQuoteView extends FrameLayout {
    public TUIReplyQuoteView(Context context) {
        super(context);
        int layout = getLayoutResourceId();
        if (layout != 0) LayoutInflater.from(context).inflate(layout, this, true);
    }

    public abstract int getLayoutResourceId();

    public abstract void onDrawReplyQuote(TUIReplyQuoteBean quoteBean);

    public void setSelf(boolean isSelf) {}
}
