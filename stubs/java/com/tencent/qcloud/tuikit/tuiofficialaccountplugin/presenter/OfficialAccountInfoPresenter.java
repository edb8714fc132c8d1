// Replaces the chat UI kit's official account presenter. An official account is an IM account: its profile gives the
// channel's name, picture, introduction and custom fields ("owner", "channelId"); following it is being its friend.
package com.tencent.qcloud.tuikit.tuiofficialaccountplugin.presenter;

import com.google.gson.JsonObject;
import com.tencent.imsdk.v2.V2TIMFriendAddApplication;
import com.tencent.imsdk.v2.V2TIMFriendInfoResult;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuiofficialaccountplugin.bean.OfficialAccountInfo;
import com.tencent.qcloud.tuikit.tuiofficialaccountplugin.interfaces.IOfficialAccountInfoView;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class OfficialAccountInfoPresenter {
    private IOfficialAccountInfoView view;
    private boolean subscribed;

    public void setView(IOfficialAccountInfoView view) {
        this.view = view;
    }

    public boolean isCurrentlySubscribed() {
        return subscribed;
    }

    public void onDestroy() {
        view = null;
    }

    public void loadOfficialAccountInfo(String accountId) {
        V2TIMManager.getInstance().getUsersInfo(Collections.singletonList(accountId), new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> users) {
                // Only an account that the service marks as a channel is one.
                if (users.isEmpty() || users.get(0).getCustomInfo() == null || !users.get(0).getCustomInfo().containsKey("channelId")) {
                    if (view != null) view.onLoadFailed(-1, "no such official account");
                    return;
                }
                V2TIMUserFullInfo user = users.get(0);
                OfficialAccountInfo info = new OfficialAccountInfo();
                info.setOfficialAccount(accountId);
                info.setName(user.getNickName() == null || user.getNickName().isEmpty() ? accountId : user.getNickName());
                info.setFaceUrl(user.getFaceUrl());
                info.setIntroduction(user.getSelfSignature());
                JsonObject custom = new JsonObject();
                if (user.getCustomInfo() != null) {
                    for (Map.Entry<String, byte[]> entry : user.getCustomInfo().entrySet()) {
                        custom.addProperty(entry.getKey(), entry.getValue() == null ? ""
                                : new String(entry.getValue(), StandardCharsets.UTF_8));
                    }
                }
                info.setOwnerAccount(custom.has("owner") ? custom.get("owner").getAsString() : null);
                info.setCustomString(custom.toString());
                loadSubscription(accountId, info);
            }

            @Override
            public void onError(int code, String desc) {
                if (view != null) view.onLoadFailed(code, desc);
            }
        });
    }

    private void loadSubscription(String accountId, OfficialAccountInfo info) {
        V2TIMManager.getFriendshipManager().getFriendsInfo(Collections.singletonList(accountId),
                new V2TIMValueCallback<List<V2TIMFriendInfoResult>>() {
                    @Override
                    public void onSuccess(List<V2TIMFriendInfoResult> results) {
                        subscribed = !results.isEmpty() && results.get(0).getRelation() != V2TIMFriendInfoResult.V2TIM_FRIEND_RELATION_TYPE_NONE;
                        if (view != null) {
                            view.onOfficialAccountInfoLoaded(info);
                            view.onSubscriptionStatusChanged(subscribed);
                        }
                    }

                    @Override
                    public void onError(int code, String desc) {
                        if (view != null) view.onOfficialAccountInfoLoaded(info);
                    }
                });
    }

    public void subscribeOfficialAccount(String accountId) {
        V2TIMFriendAddApplication application = new V2TIMFriendAddApplication(accountId);
        application.setAddSource("official_account");
        V2TIMManager.getFriendshipManager().addFriend(application, new V2TIMValueCallback<V2TIMFriendOperationResult>() {
            @Override
            public void onSuccess(V2TIMFriendOperationResult result) {
                subscribed = result.getResultCode() == 0;
                if (view == null) return;
                if (subscribed) view.onSubscriptionStatusChanged(true);
                else view.onSubscriptionFailed(result.getResultCode(), result.getResultInfo());
            }

            @Override
            public void onError(int code, String desc) {
                if (view != null) view.onSubscriptionFailed(code, desc);
            }
        });
    }

    public void unsubscribeOfficialAccount(String accountId) {
        V2TIMManager.getFriendshipManager().deleteFromFriendList(Collections.singletonList(accountId), 2,
                new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
                    @Override
                    public void onSuccess(List<V2TIMFriendOperationResult> results) {
                        subscribed = false;
                        if (view != null) view.onSubscriptionStatusChanged(false);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        if (view != null) view.onSubscriptionFailed(code, desc);
                    }
                });
    }
}
