// Replaces the chat UI kit's group info presenter: loads a group and its members, and applies the changes made on the group page.
package com.tencent.qcloud.tuikit.tuigroup.presenter;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationOperationResult;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupMemberInfo;
import com.tencent.qcloud.tuikit.tuigroup.interfaces.IGroupMemberLayout;
import com.tencent.qcloud.tuikit.tuiconversation.TUIConversationService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupInfoPresenter {
    static final Handler main = new Handler(Looper.getMainLooper());
    private final IGroupMemberLayout layout;
    private GroupInfo groupInfo;
    private String nickName = "";

    public GroupInfoPresenter(IGroupMemberLayout layout) {
        this.layout = layout;
    }

    static V2TIMCallback done(IUIKitCallback<Void> callback, Runnable onSuccess) {
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
                main.post(() -> {
                    if (onSuccess != null) onSuccess.run();
                    if (callback != null) callback.onSuccess(null);
                });
            }

            @Override
            public void onError(int code, String desc) {
                main.post(() -> {
                    if (callback != null) callback.onError("TUIGroup", code, desc);
                });
            }
        };
    }

    public String getNickName() {
        return nickName;
    }

    /** Loads the group and its members, then shows them. */
    public void loadGroupInfoOnlyMember(String groupId) {
        V2TIMManager.getGroupManager().getGroupsInfo(Collections.singletonList(groupId),
                new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
                    @Override
                    public void onSuccess(List<V2TIMGroupInfoResult> results) {
                        if (results.isEmpty() || results.get(0).getGroupInfo() == null) return;
                        GroupInfo info = new GroupInfo().covertTIMGroupDetailInfo(results.get(0).getGroupInfo());
                        info.setTopChat(TUIConversationService.getInstance().isTopConversation("group_" + groupId));
                        getGroupMembers(info, new IUIKitCallback<GroupInfo>() {
                            @Override
                            public void onSuccess(GroupInfo data) {
                                if (layout != null) layout.onGroupInfoChanged(data);
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String desc) {
                    }
                });
    }

    public void getGroupMembers(GroupInfo info, IUIKitCallback<GroupInfo> callback) {
        this.groupInfo = info;
        V2TIMManager.getGroupManager().getGroupMemberList(info.getId(), V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ALL, 0,
                new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
                    @Override
                    public void onSuccess(V2TIMGroupMemberInfoResult result) {
                        List<GroupMemberInfo> members = new ArrayList<>();
                        String me = V2TIMManager.getInstance().getLoginUser();
                        for (V2TIMGroupMemberFullInfo member : result.getMemberInfoList()) {
                            GroupMemberInfo bean = new GroupMemberInfo().covertTIMGroupMemberInfo(member);
                            members.add(bean);
                            if (member.getUserID() != null && member.getUserID().equals(me)) {
                                nickName = member.getNameCard() == null ? "" : member.getNameCard();
                            }
                        }
                        info.setMemberDetails(members);
                        if (info.getMemberCount() < members.size()) info.setMemberCount(members.size());
                        main.post(() -> callback.onSuccess(info));
                    }

                    @Override
                    public void onError(int code, String desc) {
                        main.post(() -> callback.onError("TUIGroup", code, desc));
                    }
                });
    }

    private V2TIMGroupInfo change() {
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.setGroupID(groupInfo.getId());
        return info;
    }

    public void modifyGroupFaceUrl(String groupId, String url, IUIKitCallback<Void> callback) {
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.setGroupID(groupId);
        info.setFaceUrl(url);
        V2TIMManager.getGroupManager().setGroupInfo(info, done(callback, () -> {
            if (groupInfo != null) groupInfo.setFaceUrl(url);
        }));
    }

    /** Types: 1 name, 2 notice, 3 join type, 4 invite type, 17 own name card. */
    public void modifyGroupInfo(Object value, int type) {
        if (groupInfo == null) return;
        Runnable applied = () -> {
            switch (type) {
                case 1: groupInfo.setGroupName(value.toString()); break;
                case 2: groupInfo.setNotice(value.toString()); break;
                case 3: groupInfo.setJoinType((Integer) value); break;
                case 4: groupInfo.setInviteType((Integer) value); break;
                case 17: nickName = value.toString(); break;
                default: break;
            }
            if (layout != null) layout.onGroupInfoModified(value, type);
        };
        if (type == 17) {
            V2TIMGroupMemberFullInfo member = new V2TIMGroupMemberFullInfo();
            member.setUserID(V2TIMManager.getInstance().getLoginUser());
            member.setNameCard(value.toString());
            V2TIMManager.getGroupManager().setGroupMemberInfo(groupInfo.getId(), member, done(null, applied));
            return;
        }
        V2TIMGroupInfo info = change();
        switch (type) {
            case 1: info.setGroupName(value.toString()); break;
            case 2: info.setNotification(value.toString()); break;
            case 3: info.setGroupAddOpt((Integer) value); break;
            case 4: info.setGroupApproveOpt((Integer) value); break;
            default: return;
        }
        V2TIMManager.getGroupManager().setGroupInfo(info, done(null, applied));
    }

    public void setCustomSetting(String groupId, String key, String value, IUIKitCallback<Void> callback) {
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.setGroupID(groupId);
        Map<String, byte[]> custom = new HashMap<>();
        custom.put(key, value.getBytes(StandardCharsets.UTF_8));
        info.setCustomInfo(custom);
        V2TIMManager.getGroupManager().setGroupInfo(info, done(callback, null));
    }

    public void deleteGroup(IUIKitCallback<Void> callback) {
        if (groupInfo == null) return;
        String groupId = groupInfo.getId();
        V2TIMManager.getInstance().dismissGroup(groupId, done(callback, () -> notifyLeft(groupId)));
    }

    public void quitGroup(IUIKitCallback<Void> callback) {
        if (groupInfo == null) return;
        String groupId = groupInfo.getId();
        V2TIMManager.getInstance().quitGroup(groupId, done(callback, () -> notifyLeft(groupId)));
    }

    private static void notifyLeft(String groupId) {
        Map<String, Object> param = new HashMap<>();
        param.put("groupId", groupId);
        TUICore.notifyEvent("eventGroup", "eventExitGroup", param);
    }

    public void setGroupNotDisturb(GroupInfo info, boolean quiet, IUIKitCallback<Void> callback) {
        V2TIMManager.getMessageManager().setGroupReceiveMessageOpt(info.getId(), quiet ? 2 : 0,
                done(callback, () -> info.setMessageReceiveOption(quiet)));
    }

    public void setGroupFold(GroupInfo info, boolean fold, IUIKitCallback<Void> callback) {
        V2TIMManager.getConversationManager().markConversation(Collections.singletonList("group_" + info.getId()),
                V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_FOLD, fold,
                new V2TIMValueCallback<List<V2TIMConversationOperationResult>>() {
                    @Override
                    public void onSuccess(List<V2TIMConversationOperationResult> results) {
                        main.post(() -> {
                            info.setFolded(fold);
                            if (callback != null) callback.onSuccess(null);
                        });
                    }

                    @Override
                    public void onError(int code, String desc) {
                        main.post(() -> {
                            if (callback != null) callback.onError("TUIGroup", code, desc);
                        });
                    }
                });
    }

    public void setTopConversation(String groupId, boolean top, IUIKitCallback<Void> callback) {
        TUIConversationService.getInstance().setTopConversation("group_" + groupId, top, done(callback, () -> {
            if (groupInfo != null && groupId.equals(groupInfo.getId())) groupInfo.setTopChat(top);
        }));
    }
}
