// Replaces the chat UI kit's chat view (classic style); it is the new-style chat view.
package com.tencent.qcloud.tuikit.tuichat.classicui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ChatView extends com.tencent.qcloud.tuikit.tuichat.newui.widget.ChatView {
    public ChatView(Context context) {
        super(context);
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Scrolls the messages to the newest. */
    public static void a(ChatView view) {
        com.tencent.qcloud.tuikit.tuichat.newui.widget.ChatView.a(view);
    }

    /** A tap on the messages hides the keyboard. */
    public static void b(ChatView view, View clicked) {
        com.tencent.qcloud.tuikit.tuichat.newui.widget.ChatView.b(view, clicked);
    }
}
