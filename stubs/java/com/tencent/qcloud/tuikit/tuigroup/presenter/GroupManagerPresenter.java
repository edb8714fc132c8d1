// Replaces the chat UI kit's group management presenter: owner, administrators, notice and the link policy.
package com.tencent.qcloud.tuikit.tuigroup.presenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chen.apilibrary.bean.BaseRequestBean;
import com.chen.apilibrary.bean.BaseResponseData;
import com.chen.apilibrary.http.HttpClient;
import com.chen.apilibrary.http.HttpInterface;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupMemberInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupManagerPresenter {
    private void members(String groupId, int filter, IUIKitCallback<List<GroupMemberInfo>> callback) {
        V2TIMManager.getGroupManager().getGroupMemberList(groupId, filter, 0, new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
            @Override
            public void onSuccess(V2TIMGroupMemberInfoResult result) {
                List<GroupMemberInfo> members = new ArrayList<>();
                for (V2TIMGroupMemberFullInfo member : result.getMemberInfoList()) {
                    members.add(new GroupMemberInfo().covertTIMGroupMemberInfo(member));
                }
                GroupInfoPresenter.main.post(() -> callback.onSuccess(members));
            }

            @Override
            public void onError(int code, String desc) {
                GroupInfoPresenter.main.post(() -> callback.onError("TUIGroup", code, desc));
            }
        });
    }

    public void loadGroupOwner(String groupId, IUIKitCallback<GroupMemberInfo> callback) {
        members(groupId, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_OWNER, new IUIKitCallback<List<GroupMemberInfo>>() {
            @Override
            public void onSuccess(List<GroupMemberInfo> data) {
                if (data.isEmpty()) callback.onError("TUIGroup", -1, "no owner");
                else callback.onSuccess(data.get(0));
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                callback.onError(module, errCode, errMsg);
            }
        });
    }

    public void loadGroupManager(String groupId, IUIKitCallback<List<GroupMemberInfo>> callback) {
        members(groupId, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ADMIN, callback);
    }

    public void modifyGroupNotification(String groupId, String notification, IUIKitCallback<Void> callback) {
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.setGroupID(groupId);
        info.setNotification(notification);
        V2TIMManager.getGroupManager().setGroupInfo(info, GroupInfoPresenter.done(callback, null));
    }

    /** Asks the app server whether members may post links and user ids in the group (value 1). */
    public void getLinkable(String groupAppId, IUIKitCallback<Boolean> callback) {
        BaseRequestBean bean = new BaseRequestBean();
        bean.addParams("appid", groupAppId);
        HttpClient.getGroupLinkable(bean, new HttpInterface() {
            @Override
            public void onSuccess(int requestCode, BaseResponseData response) {
                JSONObject data = JSON.parseObject(JSON.toJSONString(response.getData()));
                Object value = data == null ? null : data.get("value");
                callback.onSuccess(value != null && "1".equals(String.valueOf(value).trim()));
            }

            @Override
            public void onFailure(int requestCode, String failMsg) {
                callback.onError("TUIGroup", -1, failMsg);
            }

            @Override
            public void onComplete() {
            }
        }, 1);
    }
}
