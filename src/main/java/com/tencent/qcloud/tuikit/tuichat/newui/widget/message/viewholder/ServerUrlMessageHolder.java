/*
 * Shows a chat message that carries a server name and URL, and opens a dialog when it is tapped.
 * The constructor caches three text views. layoutVariableViews reads the encrypted name and URL
 * from a ServerUrlMessageBean and decrypts the non-empty ones through AppUtils. It then fills in
 * fallback labels, colors the text from the current chat palette and attaches a click listener to
 * the content frame. The static onServerUrlClick forwards to the instance handler, which shows a
 * toast when the URL is empty and opens a ServerUrlDialog otherwise.
 */
package com.tencent.qcloud.tuikit.tuichat.newui.widget.message.viewholder;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import app.callbacks.ServerUrlClickListener;

import com.tencent.qcloud.tuicore.util.ScreenUtil;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.newui.widget.message.MessageContentHolder;
import com.tencent.qcloud.tuikit.timcommon.telegram.WQChatStyle;
import com.tencent.qcloud.tuikit.timcommon.telegram.WQTelegramTheme;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ServerUrlMessageBean;

import app.util3.AppUtils;

public class ServerUrlMessageHolder extends MessageContentHolder {
    public static final String TAG = ServerUrlMessageHolder.class.getSimpleName();

    private TextView tvName, tvUrl, tvHint;

    public ServerUrlMessageHolder(View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tvName);
        tvUrl  = itemView.findViewById(R.id.tvUrl);
        tvHint = itemView.findViewById(R.id.tvHint);
    }

    @Override
    public int getVariableLayout() { return R.layout.custom_message_server_url_layout_new; }
    @Override
    public int getTelegramMetaPlacement() { return 1; }

    @Override
    public void layoutVariableViews(final TUIMessageBean msg, final int position) {
        // Empty defaults keep both values non-null when msg is not a ServerUrlMessageBean, so the
        // view shows the fallback labels and a tap finds an empty URL.
        String enName = "", enUrl = "";
        if (msg instanceof ServerUrlMessageBean) {
            enName = ((ServerUrlMessageBean) msg).getName();
            enUrl  = ((ServerUrlMessageBean) msg).getUrl();
        }

        // TextUtils.isEmpty also treats null as empty, so decryptText is only called on real
        // content and a missing field becomes "".
        final String name = TextUtils.isEmpty(enName) ? "" : AppUtils.decryptText(enName);
        final String url  = TextUtils.isEmpty(enUrl)  ? "" : AppUtils.decryptText(enUrl);

        // The fallbacks change only what is displayed; the url given to the listener stays empty.
        tvName.setText(TextUtils.isEmpty(name) ? "服务器线路" : name);
        tvUrl.setText(TextUtils.isEmpty(url) ? "（线路地址缺失）" : url);

        Context ctx = itemView.getContext();
        // Own messages use the self-bubble palette only in the Telegram layout; otherwise they get
        // the incoming colors.
        boolean isTgSelf = msg.isSelf() && isTelegramLayout();
        WQChatStyle.Palette p = WQChatStyle.currentPalette(ctx);
        int textColor = isTgSelf ? p.selfBubbleText : WQTelegramTheme.incomingText(ctx);
        int metaColor = isTgSelf ? p.selfBubbleMeta : WQTelegramTheme.incomingMeta(ctx);

        tvName.setTextColor(textColor);
        tvUrl.setTextColor(textColor);
        tvHint.setTextColor(metaColor);

        // 半透明胶囊底
        GradientDrawable capsule = new GradientDrawable();
        capsule.setCornerRadius(ScreenUtil.dip2px(10));
        // An alpha of 36 out of 255 makes the fill about 14% opaque, tinted with the meta color.
        capsule.setColor(ColorUtils.setAlphaComponent(metaColor, 36));
        tvUrl.setBackground(capsule);

        // The listener is replaced on every bind so it holds this message's decrypted values, not
        // those of an earlier bind.
        msgContentFrame.setClickable(true);
        msgContentFrame.setOnClickListener(new ServerUrlClickListener(this, url, name, 1));
    }

    /**
     * Static entry point that takes the holder explicitly and delegates to its private handler.
     */
    public static void onServerUrlClick(ServerUrlMessageHolder caller, String url, String name, View v) {
        caller.handleServerUrlClick(url, name, v);
    }

    private void handleServerUrlClick(String url, String name, View v) {
        if (TextUtils.isEmpty(url)) {
            ToastUtil.toastShortMessage("线路地址缺失");
            return;
        }
        showDialog(name, url);
    }

    /**
     * A new dialog is built on every click, using the tipDialog style and the holder's current
     * context.
     */
    private void showDialog(String name, String url) {
        Context context = itemView.getContext();
        com.tencent.qcloud.tuikit.tuichat.newui.widget.ServerUrlDialog serverUrlDialog =
                new com.tencent.qcloud.tuikit.tuichat.newui.widget.ServerUrlDialog(
                        context,
                        com.tencent.qcloud.tuikit.tuichat.R.style.tipDialog
                );
        serverUrlDialog.init(false, name, url);
        serverUrlDialog.show();
    }
}
