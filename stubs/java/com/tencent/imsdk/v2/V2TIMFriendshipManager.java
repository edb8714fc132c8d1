// Replaces the IM SDK (com.tencent.imsdk): friends, friend requests, remarks and the blacklist over the in-process IMServer.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMFriendshipManager {
    private final IMServer server = IMServer.get();

    V2TIMFriendshipManager() {
    }

    public void addFriendListener(V2TIMFriendshipListener listener) {
        if (listener != null) {
            server.friendListeners.addIfAbsent(listener);
        }
    }

    public void removeFriendListener(V2TIMFriendshipListener listener) {
        server.friendListeners.remove(listener);
    }

    public void getFriendList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        server.call(callback, me -> server.getFriendList(me));
    }

    /** Profiles of any users, with whether each is a friend. */
    public void getFriendsInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        server.call(callback, me -> server.getFriendsInfo(me, userIDList));
    }

    /** Sets the remark of a friend (userID and friendRemark of info). */
    public void setFriendInfo(V2TIMFriendInfo info, V2TIMCallback callback) {
        server.callVoid(callback, me -> server.setFriendInfo(me, info));
    }

    /**
     * Adds at once when the user allows anyone, else files a request (result code 30539);
     * fails with 30515 (user in my blacklist), 30525 (I am in theirs) or 30516 (user denies all).
     */
    public void addFriend(V2TIMFriendAddApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        server.call(callback, me -> server.addFriend(me, application));
    }

    /** Friendships are always mutual here, so deleteType makes no difference. */
    public void deleteFromFriendList(List<String> userIDList, int deleteType, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        server.call(callback, me -> server.deleteFromFriendList(me, userIDList));
    }

    public void getFriendApplicationList(V2TIMValueCallback<V2TIMFriendApplicationResult> callback) {
        server.call(callback, me -> server.getFriendApplicationList(me));
    }

    public void acceptFriendApplication(V2TIMFriendApplication application, int responseType,
                                        V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        // responseType is ignored in this stub, whereas the SDK uses it to choose between
        // V2TIM_FRIEND_ACCEPT_AGREE and V2TIM_FRIEND_ACCEPT_AGREE_AND_ADD.
        server.call(callback, me -> server.acceptFriendApplication(me, application));
    }

    public void refuseFriendApplication(V2TIMFriendApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        server.call(callback, me -> server.refuseFriendApplication(me, application));
    }

    public void deleteFriendApplication(V2TIMFriendApplication application, V2TIMCallback callback) {
        server.callVoid(callback, me -> server.deleteFriendApplication(me, application));
    }

    public void setFriendApplicationRead(V2TIMCallback callback) {
        server.callVoid(callback, me -> server.setFriendApplicationRead(me));
    }

    /** Blocking also ends the friendship and drops pending requests between the two. */
    public void addToBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        server.call(callback, me -> server.addToBlackList(me, userIDList));
    }

    public void deleteFromBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        server.call(callback, me -> server.deleteFromBlackList(me, userIDList));
    }

    public void getBlackList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        server.call(callback, me -> server.getBlackList(me));
    }
}
