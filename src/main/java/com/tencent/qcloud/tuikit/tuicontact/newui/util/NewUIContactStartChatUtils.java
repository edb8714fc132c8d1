/*
 * Helpers that open the chat screen for a contact. Chat type 1 is treated as a one-to-one chat and
 * 2 as a group chat. startChatActivity packs the id, name and type into a Bundle and asks TUICore
 * to start the matching activity by name.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.TUICore;

public class NewUIContactStartChatUtils {
    /**
     * 获取当前登录用户id
     */
    public static String getLoginUser() {
        return V2TIMManager.getInstance().getLoginUser();
    }

    /**
     * 判断当前跳转是否是单聊
     */
    public static boolean isC2CChat(int chatType) {
        return chatType == 1;
    }

    /**
     * 判断当前跳转是否是群聊
     */
    public static boolean isGroupChat(int chatType) {
        return chatType == 2;
    }

    /**
     * 跳转到聊天页面
     */
    public static void startChatActivity(String chatId, int chatType, String chatName, String groupType) {
        // A null or empty chatId starts nothing.
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("chatId", chatId);
        bundle.putString("chatName", chatName);
        bundle.putInt("chatType", chatType);

        // A chatType other than 1 or 2 builds the bundle but starts no activity, and groupType is
        // only added for group chats.
        if (isC2CChat(chatType)) {
            TUICore.startActivity("TUIC2CChatNewActivity", bundle);
        } else if (isGroupChat(chatType)) {
            bundle.putString("groupType", groupType);
            TUICore.startActivity("TUIGroupChatNewActivity", bundle);
        }
    }
}
