/*
 * Shows a message carrying a name and a URL as plain text on a transparent, unpadded bubble;
 * tapping the content frame opens a ServerUrlDialog with the same two values. Both values go
 * through AppUtils.decryptText once at bind time, and the click listener reuses those results
 * instead of reading the message again.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.viewholder;

import android.view.View;
import android.widget.TextView;

import app.util3.AppUtils;

import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.classicui.widget.message.MessageContentHolder;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ServerUrlMessageBean;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.ServerUrlDialog;

public class ServerUrlMessageHolder extends MessageContentHolder {
	public static final String TAG = "ServerUrlMessageHolder";
	private TextView tvName;
	private TextView tvUrl;

	public ServerUrlMessageHolder(View itemView) {
		super(itemView);
		tvName = itemView.findViewById(R.id.tvName);
		tvUrl = itemView.findViewById(R.id.tvUrl);
	}

	/**
	 * Static entry point that only forwards to the instance's private showDialog.
	 */
	public static void openServerUrlDialog(ServerUrlMessageHolder serverUrlMessageHolder, String finalName, String finalUrl) {
		serverUrlMessageHolder.showDialog(finalName, finalUrl);
	}

	private void showDialog(String finalName, String finalUrl) {
		// Each tap builds a new dialog from the item view's context with the tipDialog style; init
		// receives false followed by the name and the URL before show is called.
		final ServerUrlDialog incallDialog = new ServerUrlDialog(itemView.getContext(), R.style.tipDialog); //创建Dialog并设置样式主题
		incallDialog.init(false, finalName, finalUrl);

		incallDialog.show();
	}

	@Override
	public int getVariableLayout() {
		return R.layout.custom_message_server_url_layout;
	}

	@Override
	public void layoutVariableViews(final TUIMessageBean msg, int position) {
		// Padding and background are reset on every bind so that the card layout, and not the
		// default bubble, defines the look.
		msgArea.setPadding(0, 0, 0, 0);
		msgArea.setBackgroundColor(itemView.getResources().getColor(R.color.transparent));

		// 获取 name 和 url
		String name = "", url = "";
		if (msg instanceof ServerUrlMessageBean) {
			ServerUrlMessageBean serverUrlMessageBean = (ServerUrlMessageBean) msg;
			name = serverUrlMessageBean.getName();
			url = serverUrlMessageBean.getUrl();
		}
		final String finalName = AppUtils.decryptText(name);
		final String finalUrl = AppUtils.decryptText(url);
		tvName.setText(finalName);
		tvUrl.setText(finalUrl);

		// ====================== 点击事件绑定在消息内容容器上 ======================
		msgContentFrame.setClickable(true);
		msgContentFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openServerUrlDialog(ServerUrlMessageHolder.this, finalName, finalUrl);
			}
		});
	}
}
