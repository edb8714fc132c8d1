// Replaces the chat UI kit's contact presenter: friends, blocked users, groups and group members for the contact lists.
package com.tencent.qcloud.tuikit.tuicontact.presenter;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMFriendshipListener;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.interfaces.IContactListView;
import com.tencent.qcloud.tuikit.tuicontact.util.TUIContactLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads friends, blocked users, joined groups or group members into ContactItemBeans and hands
 * them to the attached view on the main thread. The last load type and group ID are remembered, so
 * friendship-listener events and blacklist removals repeat that same load. A failed load delivers
 * an empty list. Group members arrive in pages chained by next sequence until it is zero or
 * repeats.
 */
public class ContactPresenter {
    public static final int FRIEND_LIST = 1;
    public static final int BLACK_LIST = 2;
    public static final int GROUP_LIST = 3;
    public static final int CONTACT_LIST = 4;
    public static final int GROUP_MEMBER_LIST = 5;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IContactListView contactListView;
    private int loadedType = -1;
    private String loadedGroupId;
    private V2TIMFriendshipListener friendshipListener;

    public void setContactListView(IContactListView view) {
        this.contactListView = view;
    }

    public void detachContactListView() {
        this.contactListView = null;
        if (friendshipListener != null) {
            V2TIMManager.getFriendshipManager().removeFriendListener(friendshipListener);
            friendshipListener = null;
        }
    }

    /**
     * Only the first listen call registers a listener. The blackList flag of that call decides
     * whether friend adds and deletes trigger reloads, and detachContactListView unregisters the
     * listener.
     */
    private void listen(boolean blackList) {
        if (friendshipListener != null) return;
        friendshipListener = new V2TIMFriendshipListener() {
            @Override
            public void onFriendListAdded(List<V2TIMFriendInfo> users) {
                if (!blackList) reload();
            }

            @Override
            public void onFriendListDeleted(List<String> userList) {
                if (!blackList) reload();
            }

            @Override
            public void onFriendInfoChanged(List<V2TIMFriendInfo> infoList) {
                reload();
            }

            @Override
            public void onBlackListAdd(List<V2TIMFriendInfo> infoList) {
                reload();
            }

            @Override
            public void onBlackListDeleted(List<String> userList) {
                reload();
            }

            @Override
            public void onFriendApplicationListAdded(List<V2TIMFriendApplication> applicationList) {
                if (contactListView != null) mainHandler.post(() -> {
                    if (contactListView != null) contactListView.onFriendApplicationChanged();
                });
            }

            @Override
            public void onFriendApplicationListDeleted(List<String> userIDList) {
                if (contactListView != null) mainHandler.post(() -> {
                    if (contactListView != null) contactListView.onFriendApplicationChanged();
                });
            }
        };
        V2TIMManager.getFriendshipManager().addFriendListener(friendshipListener);
    }

    public void setFriendListListener() {
        listen(false);
    }

    public void setBlackListListener() {
        listen(true);
    }

    private void reload() {
        mainHandler.post(() -> {
            if (loadedType == GROUP_MEMBER_LIST) loadGroupMemberList(loadedGroupId);
            else if (loadedType > 0) loadDataSource(loadedType);
        });
    }

    private void deliver(List<ContactItemBean> beans) {
        mainHandler.post(() -> {
            if (contactListView != null) contactListView.onDataSourceChanged(beans);
        });
    }

    private <T> V2TIMValueCallback<T> loaded(java.util.function.Function<T, List<ContactItemBean>> convert) {
        return new V2TIMValueCallback<T>() {
            @Override
            public void onSuccess(T data) {
                deliver(convert.apply(data));
            }

            @Override
            public void onError(int code, String desc) {
                TUIContactLog.e("ContactPresenter", "load failed " + code + " " + desc);
                deliver(new ArrayList<>());
            }
        };
    }

    public void loadDataSource(int type) {
        loadedType = type;
        switch (type) {
            case BLACK_LIST:
                V2TIMManager.getFriendshipManager().getBlackList(this.<List<V2TIMFriendInfo>>loaded(list -> {
                    List<ContactItemBean> beans = new ArrayList<>();
                    for (V2TIMFriendInfo info : list) {
                        ContactItemBean bean = new ContactItemBean().covertTIMFriend(info);
                        bean.setBlackList(true);
                        beans.add(bean);
                    }
                    return beans;
                }));
                break;
            case GROUP_LIST:
                V2TIMManager.getGroupManager().getJoinedGroupList(this.<List<V2TIMGroupInfo>>loaded(list -> {
                    List<ContactItemBean> beans = new ArrayList<>();
                    for (V2TIMGroupInfo info : list) beans.add(new ContactItemBean().covertTIMGroup(info));
                    return beans;
                }));
                break;
            // FRIEND_LIST, CONTACT_LIST and any other type, GROUP_MEMBER_LIST included, load the
            // friend list here.
            default:
                V2TIMManager.getFriendshipManager().getFriendList(this.<List<V2TIMFriendInfo>>loaded(list -> {
                    List<ContactItemBean> beans = new ArrayList<>();
                    for (V2TIMFriendInfo info : list) {
                        ContactItemBean bean = new ContactItemBean().covertTIMFriend(info);
                        bean.setFriend(true);
                        beans.add(bean);
                    }
                    return beans;
                }));
                break;
        }
    }

    public void loadGroupMemberList(String groupId) {
        loadedType = GROUP_MEMBER_LIST;
        loadedGroupId = groupId;
        List<ContactItemBean> beans = new ArrayList<>();
        loadMembers(groupId, 0, beans);
    }

    private void loadMembers(String groupId, long seq, List<ContactItemBean> beans) {
        V2TIMManager.getGroupManager().getGroupMemberList(groupId, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ALL, seq,
                new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
                    @Override
                    public void onSuccess(V2TIMGroupMemberInfoResult result) {
                        for (V2TIMGroupMemberFullInfo member : result.getMemberInfoList()) {
                            beans.add(new ContactItemBean().covertTIMGroupMember(member));
                        }
                        if (result.getNextSeq() != 0 && result.getNextSeq() != seq) loadMembers(groupId, result.getNextSeq(), beans);
                        else deliver(beans);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        // A failed page still delivers the members gathered so far.
                        deliver(beans);
                    }
                });
    }

    public void deleteFromBlackList(List<String> userIds) {
        deleteFromBlackList(userIds, null);
    }

    public void deleteFromBlackList(List<String> userIds, IUIKitCallback<Void> callback) {
        V2TIMManager.getFriendshipManager().deleteFromBlackList(userIds, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> results) {
                mainHandler.post(() -> {
                    if (loadedType == BLACK_LIST) loadDataSource(BLACK_LIST);
                    if (callback != null) callback.onSuccess(null);
                });
            }

            @Override
            public void onError(int code, String desc) {
                mainHandler.post(() -> {
                    if (callback != null) callback.onError("TUIContact", code, desc);
                });
            }
        });
    }
}
