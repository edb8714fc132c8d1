// Replaces the chat UI kit's channel button bar (new style): a link button opens the page, a chat button opens the chat.
package com.tencent.qcloud.tuikit.tuichat.newui.widget.custom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tuicore.TUICore;

public class OfficialAccountCustomBottomView extends LinearLayout {
    public interface OnActionClickListener {
        void onActionClick(int type, String value);
    }

    private OnActionClickListener listener;

    public OfficialAccountCustomBottomView(Context context) {
        this(context, null);
    }

    public OfficialAccountCustomBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.listener = listener;
    }

    /** Type 1 opens a link, type 2 a one-to-one chat; other types go to the listener. */
    public void onDynamicButtonClick(int type, String value, View view) {
        if (type == 1 && !TextUtils.isEmpty(value)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } else if (type == 2 && !TextUtils.isEmpty(value)) {
            Bundle param = new Bundle();
            param.putString("chatId", value);
            param.putInt("chatType", V2TIMConversation.V2TIM_C2C);
            TUICore.startActivity("TUIC2CChatNewActivity", param);
        } else if (listener != null) {
            listener.onActionClick(type, value);
        }
    }
}
