// Replaces the chat UI kit's tips bean: group events and recalled messages, shown as a line of text.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupTipsElem;
import com.tencent.imsdk.v2.V2TIMMessage;

public class TipsMessageBean extends TextMessageBean {
    @Override
    public void onProcessMessage(V2TIMMessage message) {
        // These tip texts are fixed English strings here, while the kit builds them from its
        // localized string resources.
        String text;
        if (message.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED) {
            text = (message.isSelf() ? "You" : String.valueOf(getNickName())) + " recalled a message";
        } else {
            text = tipsText(message.getGroupTipsElem());
        }
        setText(text);
        setExtra(text);
    }

    private static String names(V2TIMGroupTipsElem elem) {
        StringBuilder builder = new StringBuilder();
        if (elem.getMemberList() != null) {
            for (V2TIMGroupMemberInfo member : elem.getMemberList()) {
                if (builder.length() > 0) builder.append(", ");
                String name = member.getNickName();
                builder.append(name == null || name.isEmpty() ? member.getUserID() : name);
            }
        }
        return builder.toString();
    }

    private static String tipsText(V2TIMGroupTipsElem elem) {
        if (elem == null) return "";
        switch (elem.getType()) {
            case V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_JOIN: return names(elem) + " joined the group";
            case V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_INVITE: return names(elem) + " was invited to the group";
            case V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_QUIT: return names(elem) + " left the group";
            case V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_KICKED: return names(elem) + " was removed from the group";
            case V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_SET_ADMIN: return names(elem) + " became an administrator";
            case V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_CANCEL_ADMIN: return names(elem) + " is no longer an administrator";
            case V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_GROUP_INFO_CHANGE:
                for (V2TIMGroupChangeInfo change : elem.getGroupChangeInfoList()) {
                    if (change.getType() == V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_NAME) {
                        return "The group was renamed to " + change.getValue();
                    }
                    if (change.getType() == V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_SHUT_UP_ALL) {
                        return change.getBoolValue() ? "All members were muted" : "All members may speak again";
                    }
                }
                return "The group profile was changed";
            case V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_MEMBER_INFO_CHANGE:
                if (!elem.getMemberChangeInfoList().isEmpty()) {
                    return names(elem) + (elem.getMemberChangeInfoList().get(0).getMuteTime() != 0 ? " was muted" : " may speak again");
                }
            default: return "Group members were changed";
        }
    }
}
