// Replaces the chat UI kit's channel message row: the message text, with its link opened in the browser.
package com.tencent.qcloud.tuikit.tuiofficialaccountplugin.minimalistui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.newui.widget.message.MessageContentHolder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OfficialAccountMessageHolder extends MessageContentHolder {
    private static final Pattern LINK = Pattern.compile("https?://\\S+");
    private TextView text;

    public OfficialAccountMessageHolder(View itemView) {
        super(itemView);
        text = new TextView(itemView.getContext());
        msgContentFrame.addView(text);
    }

    @Override
    public int getVariableLayout() {
        return 0;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        String content = msg.getExtra();
        text.setText(content);
        Matcher matcher = LINK.matcher(content == null ? "" : content);
        String link = matcher.find() ? matcher.group() : null;
        text.setOnClickListener(link == null ? null : v -> a(this, link, v));
    }

    /** Opens the message's link. */
    public static void a(OfficialAccountMessageHolder holder, String url, View view) {
        if (TextUtils.isEmpty(url)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        view.getContext().startActivity(intent);
    }

    /** Shows the row again after its message changed. */
    public static void b(OfficialAccountMessageHolder holder) {
        if (holder.currentMessage != null) holder.layoutVariableViews(holder.currentMessage, holder.currentPosition);
    }
}
