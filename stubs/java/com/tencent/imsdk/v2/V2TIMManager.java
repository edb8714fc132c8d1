// Replaces the IM SDK (com.tencent.imsdk): the entry point; session, users, groups and simple sends over the in-process IMServer.
package com.tencent.imsdk.v2;

import android.content.Context;

import com.tencent.imsdk.common.IMLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGINING = 2;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    public static final String GROUP_TYPE_WORK = "Work";
    public static final String GROUP_TYPE_PUBLIC = "Public";
    public static final String GROUP_TYPE_MEETING = "Meeting";
    public static final String GROUP_TYPE_AVCHATROOM = "AVChatRoom";
    public static final String GROUP_TYPE_COMMUNITY = "Community";

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();
    private static final V2TIMGroupManager GROUP_MANAGER = new V2TIMGroupManager();
    private static final V2TIMFriendshipManager FRIENDSHIP_MANAGER = new V2TIMFriendshipManager();
    private static final V2TIMConversationManager CONVERSATION_MANAGER = new V2TIMConversationManager();

    private final IMServer server = IMServer.get();

    V2TIMManager() {
    }

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    public static V2TIMGroupManager getGroupManager() {
        return GROUP_MANAGER;
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return FRIENDSHIP_MANAGER;
    }

    public static V2TIMConversationManager getConversationManager() {
        return CONVERSATION_MANAGER;
    }

    /** Keeps the app context for stored files and starts the log in log/tencent/imsdk. */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config) {
        if (context == null) {
            return false;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // sdkAppID is only logged and config is ignored here, while the SDK uses both to set up
        // its service.
        server.context = app;
        File base = app.getExternalFilesDir(null);
        IMLog.setLogDir(new File(base != null ? base : app.getFilesDir(), "log/tencent/imsdk"));
        IMLog.i("V2TIMManager", "initSDK sdkAppID=" + sdkAppID);
        return true;
    }

    public void unInitSDK() {
        server.logout(null);
    }

    public void addIMSDKListener(V2TIMSDKListener listener) {
        if (listener != null) {
            server.sdkListeners.addIfAbsent(listener);
        }
    }

    public void removeIMSDKListener(V2TIMSDKListener listener) {
        server.sdkListeners.remove(listener);
    }

    /** Any non-empty signature is accepted; an empty one fails. */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        IMLog.i("V2TIMManager", "login " + userID);
        server.login(userID, userSig, callback);
    }

    public void logout(V2TIMCallback callback) {
        IMLog.i("V2TIMManager", "logout " + server.loginUser());
        server.logout(callback);
    }

    /** The logged-in user, "" when nobody is logged in. */
    public String getLoginUser() {
        String user = server.loginUser();
        return user == null ? "" : user;
    }

    public int getLoginStatus() {
        return server.loginStatus();
    }

    /** Seconds. */
    public long getServerTime() {
        return IMServer.now();
    }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<? super List<V2TIMUserFullInfo>> callback) {
        server.call(callback, me -> server.getUsersInfo(userIDList));
    }

    /** Changes only the fields set on info; listeners hear onSelfInfoUpdated. */
    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        server.callVoid(callback, me -> server.setSelfInfo(me, info));
    }

    public void addGroupListener(V2TIMGroupListener listener) {
        if (listener != null) {
            server.groupListeners.addIfAbsent(listener);
        }
    }

    public void removeGroupListener(V2TIMGroupListener listener) {
        server.groupListeners.remove(listener);
    }

    public void createGroup(String groupType, String groupID, String groupName, V2TIMValueCallback<String> callback) {
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.groupType = groupType;
        info.groupID = groupID;
        info.groupName = groupName;
        server.call(callback, me -> server.createGroup(me, info, null));
    }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        server.callVoid(callback, me -> server.joinGroup(me, groupID, message));
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        server.callVoid(callback, me -> server.quitGroup(me, groupID));
    }

    public void dismissGroup(String groupID, V2TIMCallback callback) {
        server.callVoid(callback, me -> server.dismissGroup(me, groupID));
    }

    public String sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMMessage msg = MESSAGE_MANAGER.createTextMessage(text);
        return MESSAGE_MANAGER.sendMessage(msg, userID, null, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null, callback);
    }

    /** Supports "setBuildInfo" (the device's build JSON), which the service keeps. */
    public void callExperimentalAPI(String api, Object param, V2TIMValueCallback<Object> callback) {
        // Only setBuildInfo is understood here, and every other api name fails with
        // ERR_INVALID_PARAMETERS, although the SDK accepts several more.
        if ("setBuildInfo".equals(api) && param != null) {
            server.buildInfo = param instanceof byte[] ? new String((byte[]) param, StandardCharsets.UTF_8) : param.toString();
            if (callback != null) {
                IMServer.post(() -> callback.onSuccess(null));
            }
        } else if (callback != null) {
            IMServer.post(() -> callback.onError(IMServer.ERR_INVALID_PARAMETERS, "unsupported api: " + api));
        }
    }
}
