// Replaces the chat UI kit's message style settings (bubbles, font size and colours); 0 or null keeps the default.
package com.tencent.qcloud.tuikit.timcommon.newui.widget.message;

import android.graphics.drawable.Drawable;

public class MessageProperties {
    private static final MessageProperties instance = new MessageProperties();

    private int chatContextFontSize;
    private int leftChatContentFontColor;
    private int rightChatContentFontColor;
    private Drawable leftBubble;
    private Drawable rightBubble;

    public static MessageProperties getInstance() { return instance; }

    public int getChatContextFontSize() { return chatContextFontSize; }
    public void setChatContextFontSize(int size) { this.chatContextFontSize = size; }
    public int getLeftChatContentFontColor() { return leftChatContentFontColor; }
    public void setLeftChatContentFontColor(int color) { this.leftChatContentFontColor = color; }
    public int getRightChatContentFontColor() { return rightChatContentFontColor; }
    public void setRightChatContentFontColor(int color) { this.rightChatContentFontColor = color; }
    public Drawable getLeftBubble() { return leftBubble; }
    public void setLeftBubble(Drawable bubble) { this.leftBubble = bubble; }
    public Drawable getRightBubble() { return rightBubble; }
    public void setRightBubble(Drawable bubble) { this.rightBubble = bubble; }
}
