// Replaces the chat UI kit's custom conversation row holder: shows the title alone.
package com.tencent.qcloud.tuikit.tuiconversation.newui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

public class ConversationCustomHolder extends ConversationBaseHolder {
    private final TextView titleText;

    public ConversationCustomHolder(View itemView) {
        super(itemView);
        titleText = new TextView(itemView.getContext());
        titleText.setPadding(48, 24, 48, 24);
        if (itemView instanceof ViewGroup) {
            ((ViewGroup) itemView).removeAllViews();
            ((ViewGroup) itemView).addView(titleText);
        }
    }

    @Override
    public void layoutViews(ConversationInfo info, int position) {
        titleText.setText(info == null ? "" : info.getTitle());
    }
}
