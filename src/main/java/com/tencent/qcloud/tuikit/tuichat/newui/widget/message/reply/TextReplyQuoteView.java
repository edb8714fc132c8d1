/*
 * Shows the text of a quoted message inside a reply bubble: onDrawReplyQuote runs the quote bean's
 * text through AppUtils.decryptText and hands the result to FaceManager.handlerEmojiText for the
 * single text view, while setSelf passes one of two theme attributes to i_2.t depending on whether
 * the quote sits in the user's own message.
 */
package com.tencent.qcloud.tuikit.tuichat.newui.widget.message.reply;

import android.content.Context;
import android.widget.TextView;

import cn.com.chinatelecom.account.api.c.i_2;

import com.tencent.qcloud.tuikit.timcommon.bean.TUIReplyQuoteBean;
import com.tencent.qcloud.tuikit.timcommon.component.face.FaceManager;
import com.tencent.qcloud.tuikit.timcommon.newui.widget.message.TUIReplyQuoteView;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TextReplyQuoteBean;

import app.util3.AppUtils;

public class TextReplyQuoteView extends TUIReplyQuoteView {
    protected TextView textView;

    public TextReplyQuoteView(Context context) {
        super(context);
        textView = findViewById(R.id.text_quote_tv);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.chat_reply_quote_text_layout;
    }

    @Override
    public void onDrawReplyQuote(TUIReplyQuoteBean quoteData) {
        // Quote beans of any other type are ignored, so the text view keeps whatever it showed
        // before.
        if (quoteData instanceof TextReplyQuoteBean) {
            TextReplyQuoteBean text = (TextReplyQuoteBean) quoteData;
            String msg = AppUtils.decryptText(text.getText());
            FaceManager.handlerEmojiText(textView, msg, false);
        }
    }

    @Override
    public void setSelf(boolean isSelf) {
        // The two branches differ only in the attribute passed: the other-reply text color for
        // others' messages and the self-reply text color for the user's own.
        if (!isSelf) {
            i_2.t(textView.getContext(), R.attr.chat_other_reply_quote_text_color,
                    textView.getResources(), textView);
        } else {
            i_2.t(textView.getContext(), R.attr.chat_self_reply_quote_text_color,
                    textView.getResources(), textView);
        }
    }
}
