// Replaces the chat UI kit's chat helpers: chat types and image paths.
package com.tencent.qcloud.tuikit.tuichat.util;

import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;

import java.io.File;

public class TUIChatUtils {
    public static boolean isC2CChat(int chatType) {
        return chatType == V2TIMConversation.V2TIM_C2C;
    }

    public static boolean isGroupChat(int chatType) {
        return chatType == V2TIMConversation.V2TIM_GROUP;
    }

    /** Topic ids of a community group contain "@TOPIC#". */
    public static boolean isTopicGroup(String groupId) {
        return groupId != null && groupId.contains("@TOPIC#");
    }

    /** The local path of the sent original image, when this device still has it. */
    public static String getOriginImagePath(ImageMessageBean bean) {
        if (bean == null || bean.getV2TIMMessage() == null || bean.getV2TIMMessage().getImageElem() == null) return null;
        String path = bean.getV2TIMMessage().getImageElem().getPath();
        return !TextUtils.isEmpty(path) && new File(path).exists() ? path : null;
    }
}
