/*
 * Callbacks the conversation list raises to its host for item taps, integer-coded swipe actions
 * and list changes; swipe handling is optional.
 */
package com.tencent.qcloud.tuikit.tuiconversation.newui.interfaces;

import android.view.View;

import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

import java.util.List;

public interface OnConversationAdapterListener {
    void onItemClick(View view, int position, ConversationInfo conversationInfo);
    default void onSwipeAction(int action, ConversationInfo conversationInfo) {}
    void onConversationChanged(List<ConversationInfo> list);
}
