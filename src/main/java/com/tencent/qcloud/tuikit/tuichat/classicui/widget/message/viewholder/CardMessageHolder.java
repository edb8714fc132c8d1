/*
 * Shows a contact-card message as an avatar and a name, both read from a CardMessageBean, and
 * makes the content frame open the "FriendProfileActivity" screen through TUICore when tapped. The
 * constructor looks up the avatar and name views once per holder. layoutVariableViews runs on
 * every bind, so it sets the text, the image and the click listener again each time the holder is
 * reused for another message.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.viewholder;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.util3.AppUtils;

import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.classicui.widget.message.MessageContentHolder;
import com.tencent.qcloud.tuikit.timcommon.component.gatherimage.ShadeImageView;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CardMessageBean;

public class CardMessageHolder extends MessageContentHolder {
	public static final String TAG = "CardMessageHolder";
	/**
	 * Avatar view found by R.id.face in the inflated card layout and reused across binds.
	 */
	private ShadeImageView ivFace;
	private TextView tvName;

	public CardMessageHolder(View itemView) {
		super(itemView);
		ivFace = itemView.findViewById(R.id.face);
		tvName = itemView.findViewById(R.id.name);
	}

	@Override
	public int getVariableLayout() {
		return R.layout.custom_message_card_layout;
	}

	@Override
	public void layoutVariableViews(final TUIMessageBean msg, int position) {
		// 获取 CardMessageBean（如果类型不匹配，name=headUrl=userId=uniqueId 均为空字符串，避免空指针）
		String name = "", headUrl = "", userId = "", uniqueId = "";
		if (msg instanceof CardMessageBean) {
			CardMessageBean cardMessageBean = (CardMessageBean) msg;
			name = cardMessageBean.getName();
			headUrl = cardMessageBean.getHeadUrl();
			userId = cardMessageBean.getUserId();
			uniqueId = cardMessageBean.getUniqueId();
		}

		// ====================== 加载头像并显示名称 ======================
		if (!msg.isSelf()) {
			// The avatar is requested with the size argument 500, and the name goes through
			// AppUtils.decryptText before display; both sides of the chat get the same treatment.
			GlideEngine.loadUserIcon(ivFace, headUrl, 500);
			tvName.setText(AppUtils.decryptText(name));
		} else {
			GlideEngine.loadUserIcon(ivFace, headUrl, 500);
			tvName.setText(AppUtils.decryptText(name));
		}

		// ====================== 名片点击：打开资料页 ======================
		msgContentFrame.setClickable(true); // 保证消息内容区域可点击
		// Final copies are needed because the anonymous listener can only capture effectively
		// final variables, and userId and uniqueId are reassigned above.
		final String finalUserId = userId;
		final String finalUniqueId = uniqueId;
		msgContentFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("chatId", finalUserId);
				bundle.putString("add_key", "uniqueId");
				// In a group chat add_value carries the group id instead of the card's unique id,
				// and ProfileType_FROM is 22 rather than 4; custom_id always holds the card's
				// unique id.
				bundle.putString("add_value",
						msg.isGroup() ? msg.getGroupId() : finalUniqueId);
				bundle.putString("custom_id", finalUniqueId);
				bundle.putInt("ProfileType_FROM",
						msg.isGroup() ? 22 : 4);
				TUICore.startActivity("FriendProfileActivity", bundle);
			}
		});
	}
}
