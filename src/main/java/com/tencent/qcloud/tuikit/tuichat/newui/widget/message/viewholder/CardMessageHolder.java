/*
 * Binds a contact-card message into a chat bubble. layoutVariableViews reads the name, avatar URL,
 * unique id and user id from a CardMessageBean and loads the avatar. It then sets the name text
 * and colors the name, label and divider from the current theme. Finally it installs a click
 * listener that opens a profile screen through TUICore. A message that is not a CardMessageBean
 * keeps empty strings, so the avatar gets an empty URL and a click only shows a toast.
 */
package com.tencent.qcloud.tuikit.tuichat.newui.widget.message.viewholder;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.component.gatherimage.ShadeImageView;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.timcommon.newui.widget.message.MessageContentHolder;
import com.tencent.qcloud.tuikit.timcommon.telegram.WQChatStyle;
import com.tencent.qcloud.tuikit.timcommon.telegram.WQTelegramTheme;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CardMessageBean;

import app.util3.AppUtils;

public class CardMessageHolder extends MessageContentHolder {
    public static final String TAG = "CardMessageHolder";
    private ShadeImageView ivFace;
    private TextView tvName;

    private View line;
    private TextView label;



    public CardMessageHolder(View itemView) {
        super(itemView);
        ivFace = itemView.findViewById(R.id.face);
        tvName = itemView.findViewById(R.id.name);

        line = itemView.findViewById(R.id.line);
        label = itemView.findViewById(R.id.label);
    }

    @Override
    public int getTelegramMetaPlacement() {
        return 1;
    }

    @Override
    public int getVariableLayout() {
        return R.layout.custom_message_card_layout_new;
    }

    @Override
    public void layoutVariableViews(final TUIMessageBean message, int position) {
        // Defaults are empty strings rather than null, so a non-card message reaches the click
        // handler with an empty user id and takes the toast branch.
        String userName = "";
        String userCode = "";
        String icon = "";
        String userId = "";
        if(message instanceof CardMessageBean){
            CardMessageBean cardMessageBean = (CardMessageBean) message;
            userName = cardMessageBean.getName();
            icon = cardMessageBean.getHeadUrl();
            userCode = cardMessageBean.getUniqueId();
            userId = cardMessageBean.getUserId();
        }

        GlideEngine.loadUserIcon(ivFace,icon,500);
        tvName.setText(AppUtils.decryptText(userName));

        // Sent cards in the telegram layout use the outgoing palette; others use the incoming theme colors.
        final Context ctx = itemView.getContext();
        // A self message outside the telegram layout is not treated as outgoing and gets the
        // incoming colors.
        final boolean isOut = message.isSelf() && isTelegramLayout();
        WQChatStyle.Palette p = WQChatStyle.currentPalette(ctx);
        int meta = isOut ? p.selfBubbleMeta : WQTelegramTheme.incomingMeta(ctx);
        tvName.setTextColor(isOut ? p.selfBubbleText : WQTelegramTheme.incomingText(ctx));
        label.setTextColor(meta);
        // On outgoing bubbles the divider is the meta color with alpha set to 64 of 255, about a
        // quarter opacity; for example, 0xFF8899AA becomes 0x408899AA.
        line.setBackgroundColor(isOut
                ? ColorUtils.setAlphaComponent(meta, 64)
                : WQTelegramTheme.hairline(ctx));

        msgContentFrame.setClickable(true);
        // The anonymous listener can only capture effectively final variables, and userId and
        // userCode are reassigned above, so they are copied into final locals first.
        final String finalUserId = userId;
        final String finalUserCode = userCode;
        // The listener is replaced on every bind, so a recycled holder opens the profile for its
        // current message.
        msgContentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty covers both null and empty ids, so either case shows a toast
                // instead of opening a profile.
                if(TextUtils.isEmpty(finalUserId)){
                    ToastUtil.toastShortMessage("未找到用户");
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putString("chatId", finalUserId);
                    bundle.putString("add_key", "uniqueId");
                    // Group messages send the group id as add_value and profile type 22.
                    // One-to-one messages send the card's unique id and type 4. custom_id carries
                    // the unique id in both cases.
                    bundle.putString("add_value",message.isGroup()? message.getGroupId() :finalUserCode);
                    bundle.putString("custom_id", finalUserCode);
                    bundle.putInt("ProfileType_FROM",message.isGroup()? 22 : 4);
                    TUICore.startActivity("FriendProfileNewUIActivity", bundle);
                }
            }
        });
    }

}
