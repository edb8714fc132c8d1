package com.tencent.qcloud.tuikit.tuiconversation.newui.util;

import android.os.Bundle;

import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

import java.io.Serializable;

public class TUIConversationUtils {

    public static void startChatActivity(ConversationInfo info) {
        Bundle bundle = new Bundle();
        bundle.putInt("chatType", info.isGroup() ? 2 : 1);
        bundle.putString("chatId", info.getId());
        bundle.putString("chatName", info.getTitle());
        if (info.getDraft() != null) {
            bundle.putString("draftText", info.getDraft().getDraftText());
            bundle.putLong("draftTime", info.getDraft().getDraftTime());
        }
        bundle.putBoolean("isTopChat", info.isTop());
        bundle.putString("faceUrl", info.getIconPath());
        if (info.isGroup()) {
            bundle.putString("groupType", info.getGroupType());
            bundle.putSerializable("atInfoList", (Serializable) info.getGroupAtInfoList());
        }
        if (info.isGroup()) {
            TUICore.startActivity("TUIGroupChatNewActivity", bundle);
        } else {
            TUICore.startActivity("TUIC2CChatNewActivity", bundle);
        }
    }

}
