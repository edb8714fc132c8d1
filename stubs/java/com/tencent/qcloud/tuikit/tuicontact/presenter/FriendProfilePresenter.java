// Replaces the chat UI kit's profile presenter: a user's profile, friendship, blocking, notifications and group requests.
package com.tencent.qcloud.tuikit.tuicontact.presenter;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendInfoResult;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMReceiveMessageOptInfo;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactGroupApplyInfo;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.bean.FriendApplicationBean;
import com.tencent.qcloud.tuikit.tuicontact.interfaces.IFriendProfileLayout;
import com.tencent.qcloud.tuikit.tuiconversation.TUIConversationService;

import java.util.Collections;
import java.util.List;

public class FriendProfilePresenter {
    private final NewFriendPresenter requests = new NewFriendPresenter();
    private IFriendProfileLayout layout;

    public void setFriendProfileLayout(IFriendProfileLayout layout) {
        this.layout = layout;
    }

    /** Fills the bean with the user's profile, the friendship, the block and pin state, then shows it. */
    public void getUsersInfo(String userId, ContactItemBean bean) {
        bean.setId(userId);
        List<String> ids = Collections.singletonList(userId);
        V2TIMManager.getInstance().getUsersInfo(ids, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> users) {
                if (!users.isEmpty()) bean.covertTIMUser(users.get(0));
                friendship(userId, bean);
            }

            @Override
            public void onError(int code, String desc) {
                friendship(userId, bean);
            }
        });
    }

    private void friendship(String userId, ContactItemBean bean) {
        V2TIMManager.getFriendshipManager().getFriendsInfo(Collections.singletonList(userId),
                new V2TIMValueCallback<List<V2TIMFriendInfoResult>>() {
                    @Override
                    public void onSuccess(List<V2TIMFriendInfoResult> results) {
                        if (!results.isEmpty()) {
                            V2TIMFriendInfoResult result = results.get(0);
                            bean.setFriend(result.getRelation() == V2TIMFriendInfoResult.V2TIM_FRIEND_RELATION_TYPE_BOTH_WAY);
                            if (result.getFriendInfo() != null) bean.setRemark(result.getFriendInfo().getFriendRemark());
                        }
                        blackList(userId, bean);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        blackList(userId, bean);
                    }
                });
    }

    private void blackList(String userId, ContactItemBean bean) {
        V2TIMManager.getFriendshipManager().getBlackList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfo> list) {
                for (V2TIMFriendInfo info : list) {
                    if (userId.equals(info.getUserID())) bean.setBlackList(true);
                }
                show(bean);
            }

            @Override
            public void onError(int code, String desc) {
                show(bean);
            }
        });
    }

    private void show(ContactItemBean bean) {
        bean.setTop(isTopConversation(bean.getId()));
        Callbacks.post(() -> {
            if (layout != null) layout.onDataSourceChanged(bean);
        });
    }

    public void acceptFriendApplication(FriendApplicationBean bean, int responseType, IUIKitCallback<Void> callback) {
        requests.acceptFriendApplication(bean, responseType, callback);
    }

    public void refuseFriendApplication(FriendApplicationBean bean, IUIKitCallback<Void> callback) {
        requests.refuseFriendApplication(bean, callback);
    }

    public void acceptJoinGroupApply(ContactGroupApplyInfo info, IUIKitCallback<Void> callback) {
        V2TIMManager.getGroupManager().acceptGroupApplication(info.getTimGroupApplication(), "", Callbacks.done(callback));
    }

    public void refuseJoinGroupApply(ContactGroupApplyInfo info, String reason, IUIKitCallback<Void> callback) {
        V2TIMManager.getGroupManager().refuseGroupApplication(info.getTimGroupApplication(), reason, Callbacks.done(callback));
    }

    public void joinGroup(String groupId, String message, IUIKitCallback<Void> callback) {
        V2TIMManager.getInstance().joinGroup(groupId, message, Callbacks.done(callback));
    }

    public void addToBlackList(List<String> userIds, IUIKitCallback<Void> callback) {
        V2TIMManager.getFriendshipManager().addToBlackList(userIds, Callbacks.<List<V2TIMFriendOperationResult>>value(callback));
    }

    public void deleteFromBlackList(List<String> userIds, IUIKitCallback<Void> callback) {
        V2TIMManager.getFriendshipManager().deleteFromBlackList(userIds, Callbacks.<List<V2TIMFriendOperationResult>>value(callback));
    }

    /** Deletes both ways (type 2). */
    public void deleteFriend(List<String> userIds, IUIKitCallback<Void> callback) {
        V2TIMManager.getFriendshipManager().deleteFromFriendList(userIds, 2, Callbacks.<List<V2TIMFriendOperationResult>>value(callback));
    }

    public boolean isTopConversation(String userId) {
        return TUIConversationService.getInstance().isTopConversation(userId);
    }

    public void setConversationTop(String userId, boolean top) {
        TUIConversationService.getInstance().setTopConversation(userId, top, null);
    }

    /** True when messages arrive without notification (option 2). */
    public void getC2CReceiveMessageOpt(List<String> userIds, IUIKitCallback<Boolean> callback) {
        V2TIMManager.getMessageManager().getC2CReceiveMessageOpt(userIds, new V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>>() {
            @Override
            public void onSuccess(List<V2TIMReceiveMessageOptInfo> infos) {
                boolean quiet = !infos.isEmpty() && infos.get(0).getC2CReceiveMessageOpt() == 2;
                Callbacks.post(() -> callback.onSuccess(quiet));
            }

            @Override
            public void onError(int code, String desc) {
                Callbacks.post(() -> callback.onError("TUIContact", code, desc));
            }
        });
    }

    public void setC2CReceiveMessageOpt(List<String> userIds, boolean quiet) {
        V2TIMManager.getMessageManager().setC2CReceiveMessageOpt(userIds, quiet ? 2 : 0, new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }
}
