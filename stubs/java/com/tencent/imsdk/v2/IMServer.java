// Replaces the IM SDK (com.tencent.imsdk): the in-process IM service; it holds every user's state for the process and delivers events to the logged-in user's listeners.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.common.IMLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * One service per process. Managers call it for the logged-in user; operations run at once under
 * the server's lock, and results and events are posted to the main thread, results first. Events
 * reach the registered listeners only when they concern the logged-in user; everything else is
 * kept and shows up when that user logs in.
 */
public final class IMServer {
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_FILE_NOT_FOUND = 6019;
    static final int ERR_MESSAGE_NOT_FOUND = 6023;
    static final int ERR_USER_SIG_INVALID = 70001;
    static final int ERR_USER_NOT_FOUND = 20003;
    static final int ERR_IN_PEER_BLACKLIST = 20007;
    static final int ERR_NO_PERMISSION = 10007;
    static final int ERR_NOT_MEMBER = 10007;
    static final int ERR_GROUP_NOT_FOUND = 10010;
    static final int ERR_ALREADY_MEMBER = 10013;
    static final int ERR_JOIN_FORBIDDEN = 10014;
    static final int ERR_MUTED = 10017;
    static final int ERR_CONVERSATION_NOT_FOUND = 6024;
    /** Friend request codes, as the app's own friend API reports them. */
    static final int ERR_PEER_IN_MY_BLACKLIST = 30515;
    static final int ERR_PEER_DENIES_ALL = 30516;
    static final int ERR_IN_PEER_BLACKLIST_FRIEND = 30525;
    static final int ERR_ALREADY_FRIEND = 30010;
    static final int ERR_NOT_FRIEND = 31704;
    static final int FRIEND_PENDING = 30539;

    static final long PERMANENT_MUTE = 4294967295L;
    private static final int MEMBER = V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER;
    private static final int ADMIN = V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN;
    private static final int OWNER = V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_SUPER;

    private static final IMServer INSTANCE = new IMServer();

    final CopyOnWriteArrayList<V2TIMSDKListener> sdkListeners = new CopyOnWriteArrayList<>();
    final CopyOnWriteArrayList<V2TIMGroupListener> groupListeners = new CopyOnWriteArrayList<>();
    final CopyOnWriteArrayList<V2TIMFriendshipListener> friendListeners = new CopyOnWriteArrayList<>();
    final CopyOnWriteArrayList<V2TIMConversationListener> conversationListeners = new CopyOnWriteArrayList<>();
    final CopyOnWriteArrayList<V2TIMAdvancedMsgListener> messageListeners = new CopyOnWriteArrayList<>();

    /**
     * All accounts, friendships, blacklists, conversations, groups and stored messages live only
     * in this process's memory and are gone when it exits. The IM service instead keeps them on
     * its servers, shared by all of a user's devices.
     */
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Group> groups = new HashMap<>();
    private final Map<String, V2TIMMessage> messages = new HashMap<>();
    private final List<Runnable> pending = new ArrayList<>();
    private String loginUser;
    private int loginStatus = V2TIMManager.V2TIM_STATUS_LOGOUT;
    private long counter;
    Context context;
    String buildInfo;

    interface Op<T> {
        T run(String me);
    }

    static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    private static final class Friend {
        String remark;
        long addTime;
    }

    private static final class Conv {
        String id;
        int type;
        String peer;
        int unread;
        boolean pinned;
        long marks;
        String draft;
        long draftTime;
        long orderKey;
        long readSeq;
        boolean fresh = true;
        /** Set once the conversation had a message, a pin or a draft; a plain lookup doesn't list it. */
        boolean listed;
        V2TIMMessage last;
        final List<V2TIMMessage> msgs = new ArrayList<>();
    }

    private static final class User {
        final V2TIMUserFullInfo profile = new V2TIMUserFullInfo();
        final LinkedHashMap<String, Friend> friends = new LinkedHashMap<>();
        final LinkedHashSet<String> blacklist = new LinkedHashSet<>();
        final List<V2TIMFriendApplication> applications = new ArrayList<>();
        final LinkedHashMap<String, Conv> convs = new LinkedHashMap<>();
        final Map<String, Integer> c2cOpt = new HashMap<>();
        long applicationsRead;
        long groupApplicationsRead;
    }

    private static final class Member {
        String userID;
        int role;
        String nameCard;
        long joinTime;
        long muteUntil;
        int recvOpt;
    }

    private static final class Group {
        final V2TIMGroupInfo info = new V2TIMGroupInfo();
        final LinkedHashMap<String, Member> members = new LinkedHashMap<>();
        final List<V2TIMGroupApplication> applications = new ArrayList<>();
    }

    private IMServer() {
    }

    public static IMServer get() {
        return INSTANCE;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    // ---- execution and delivery ----

    /** Runs op for the logged-in user and posts its result, then the events it raised. */
    <T> void call(V2TIMValueCallback<? super T> cb, Op<T> op) {
        run(true, cb, op);
    }

    void callVoid(V2TIMCallback cb, Op<?> op) {
        run(true, cb == null ? null : new V2TIMValueCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                cb.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                cb.onError(code, desc);
            }
        }, op);
    }

    private <T> void run(boolean needLogin, V2TIMValueCallback<? super T> cb, Op<T> op) {
        // An operation finishes at once in the calling thread, under this object's lock, and sends
        // no request anywhere, so only the callbacks arrive later. The IM service answers over the
        // network, so its latency and failed requests never come up here.
        T result = null;
        Failure failure = null;
        List<Runnable> events;
        synchronized (this) {
            pending.clear();
            try {
                if (needLogin && loginUser == null) {
                    throw new Failure(ERR_NOT_LOGGED_IN, "not logged in");
                }
                result = op.run(loginUser);
            } catch (Failure f) {
                failure = f;
                pending.clear();
            } catch (RuntimeException e) {
                // A missing or malformed argument (say a null list) fails like an invalid parameter.
                IMLog.e("IMServer", "operation failed: " + e);
                failure = new Failure(ERR_INVALID_PARAMETERS, "invalid parameter: " + e.getMessage());
                pending.clear();
            }
            events = new ArrayList<>(pending);
            pending.clear();
        }
        if (cb != null) {
            final T value = result;
            final Failure error = failure;
            post(() -> {
                if (error != null) {
                    cb.onError(error.code, error.getMessage());
                } else {
                    cb.onSuccess(value);
                }
            });
        }
        for (Runnable r : events) {
            post(r);
        }
    }

    /** Queues an event for user's listeners when user is the one logged in. */
    private <L> void emit(String user, List<L> listeners, Consumer<L> event) {
        if (user != null && user.equals(loginUser)) {
            pending.add(() -> {
                for (L l : listeners) {
                    event.accept(l);
                }
            });
        }
    }

    private static Failure fail(int code, String desc) {
        return new Failure(code, desc);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    // ---- session ----

    synchronized String loginUser() {
        return loginUser;
    }

    synchronized int loginStatus() {
        return loginStatus;
    }

    void login(String userID, String userSig, V2TIMCallback cb) {
        if (empty(userID) || empty(userSig)) {
            if (cb != null) {
                post(() -> cb.onError(empty(userID) ? ERR_INVALID_PARAMETERS : ERR_USER_SIG_INVALID,
                        empty(userID) ? "userID is empty" : "userSig is empty"));
            }
            return;
        }
        if (!validUserSig(userID, userSig)) {
            if (cb != null) {
                post(() -> cb.onError(ERR_USER_SIG_INVALID, "userSig is invalid or expired"));
            }
            return;
        }
        synchronized (this) {
            if (userID.equals(loginUser)) {
                if (cb != null) {
                    post(cb::onSuccess);
                }
                return;
            }
            loginUser = null;
            loginStatus = V2TIMManager.V2TIM_STATUS_LOGINING;
        }
        post(() -> {
            for (V2TIMSDKListener l : sdkListeners) {
                l.onConnecting();
            }
        });
        // Login completes on the main thread's next turns without making any connection. The SDK
        // instead connects to the IM service and calls onConnectSuccess only after the server has
        // answered.
        post(() -> {
            synchronized (this) {
                user(userID, true);
                loginUser = userID;
                loginStatus = V2TIMManager.V2TIM_STATUS_LOGINED;
            }
            for (V2TIMSDKListener l : sdkListeners) {
                l.onConnectSuccess();
            }
            if (cb != null) {
                cb.onSuccess();
            }
            for (V2TIMConversationListener l : conversationListeners) {
                l.onSyncServerStart();
            }
            for (V2TIMConversationListener l : conversationListeners) {
                l.onSyncServerFinish();
            }
        });
    }

    void logout(V2TIMCallback cb) {
        synchronized (this) {
            loginUser = null;
            loginStatus = V2TIMManager.V2TIM_STATUS_LOGOUT;
        }
        if (cb != null) {
            post(cb::onSuccess);
        }
    }

    // ---- UserSig: signed with the app's secret key by the app's own server, checked at login ----

    private final byte[] secretKey = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    private final Map<String, Long> sigsValidFrom = new HashMap<>();

    /**
     * Service side, as the app's server signs with the secret key: a UserSig for userID, good for
     * lifetimeSeconds: "issuedAt.expiresAt.signature" (milliseconds; HMAC-SHA256 of userID and both times).
     */
    public String genUserSig(String userID, long lifetimeSeconds) {
        // The signing key is a random value made once per process, not the app's fixed secret key
        // from the IM console. A UserSig from here is therefore good only in this process, and
        // none survives a restart. The text "issuedAt.expiresAt.signature" also differs from the
        // service's UserSig format. A lifetime of 86400 seconds gives expiresAt = issuedAt +
        // 86,400,000 ms.
        long issued = System.currentTimeMillis();
        long expires = issued + lifetimeSeconds * 1000L;
        return issued + "." + expires + "." + sign(userID + "|" + issued + "|" + expires);
    }

    /**
     * The UserSig is verified locally, against this process's key and the sigsValidFrom cut-off.
     * The IM service verifies it on its own servers.
     */
    private synchronized boolean validUserSig(String userID, String sig) {
        String[] parts = sig.split("\\.");
        if (parts.length != 3) return false;
        try {
            long issued = Long.parseLong(parts[0]);
            long expires = Long.parseLong(parts[1]);
            Long from = sigsValidFrom.get(userID);
            return parts[2].equals(sign(userID + "|" + issued + "|" + expires))
                    && expires > System.currentTimeMillis() && (from == null || issued >= from);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private String sign(String text) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(secretKey, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Service side: every UserSig of userID issued until now is no longer good; when userID is logged
     * in, its listeners hear onUserSigExpired and the session ends.
     */
    public void expireUserSigs(String userID) {
        synchronized (this) {
            sigsValidFrom.put(userID, System.currentTimeMillis() + 1);
        }
        endSession(userID, V2TIMSDKListener::onUserSigExpired);
    }

    /** Service side: makes an account known before its first login, as an account import does. */
    public synchronized void importAccount(String userID, String nickName, String faceUrl) {
        // A direct call in this process does what the IM service offers through its server-side
        // REST API, which the app's own server calls. Like the other service-side methods here, it
        // needs no logged-in user.
        if (empty(userID)) {
            return;
        }
        User u = user(userID, true);
        if (nickName != null) {
            u.profile.nickName = nickName;
        }
        if (faceUrl != null) {
            u.profile.faceUrl = faceUrl;
        }
    }

    /** Service side: who may add userID as a friend (V2TIMUserFullInfo.V2TIM_FRIEND_*), as a profile import sets it. */
    public synchronized void setAllowType(String userID, int allowType) {
        if (!empty(userID)) {
            user(userID, true).profile.allowType = allowType;
        }
    }

    /** Service side: ends the session of userID; its listeners hear onKickedOffline. */
    public void kickOffline(String userID) {
        endSession(userID, V2TIMSDKListener::onKickedOffline);
    }

    /** Ends the session when userID is the one logged in, and tells its listeners. */
    private void endSession(String userID, java.util.function.Consumer<V2TIMSDKListener> tell) {
        synchronized (this) {
            if (userID == null || !userID.equals(loginUser)) {
                return;
            }
            loginUser = null;
            loginStatus = V2TIMManager.V2TIM_STATUS_LOGOUT;
        }
        post(() -> {
            for (V2TIMSDKListener l : sdkListeners) {
                tell.accept(l);
            }
        });
    }

    /**
     * The device's network went away or came back: the logged-in session's connection fails, or it connects again
     * (after a second) and syncs the conversations (for two seconds), as over a real network.
     */
    public void networkChanged(boolean up) {
        // Reconnection plays out on fixed timers: onConnectSuccess comes 1000 ms and
        // onSyncServerFinish 3000 ms after this call, whatever the device's network really does.
        // loginStatus is left unchanged. The SDK itself watches the network and reconnects on its
        // own.
        if (loginUser == null) {
            return;
        }
        post(() -> sdkListeners.forEach(l -> {
            if (up) l.onConnecting(); else l.onConnectFailed(ERR_NOT_LOGGED_IN, "network unavailable");
        }));
        if (up) {
            Handler main = new Handler(Looper.getMainLooper());
            main.postDelayed(() -> {
                sdkListeners.forEach(V2TIMSDKListener::onConnectSuccess);
                conversationListeners.forEach(V2TIMConversationListener::onSyncServerStart);
            }, 1000);
            main.postDelayed(() -> conversationListeners.forEach(V2TIMConversationListener::onSyncServerFinish), 3000);
        }
    }

    /** Service side: a friend request from one user to another; returns 0, FRIEND_PENDING or an error code. */
    public int addFriend(String from, String to, String wording, String source) {
        int[] code = new int[1];
        run(false, null, me -> {
            code[0] = requestFriend(from, to, wording, source, null);
            return null;
        });
        return code[0];
    }

    /** Service side: creates a group owned by ownerID with the given members; returns its id, or null. */
    public String createGroup(String ownerID, String groupType, String groupID, String groupName, List<String> memberIDs) {
        String[] id = new String[1];
        if (empty(ownerID)) {
            return null;
        }
        run(false, null, me -> {
            V2TIMGroupInfo info = new V2TIMGroupInfo();
            info.groupType = groupType;
            info.groupID = groupID;
            info.groupName = groupName;
            List<V2TIMCreateGroupMemberInfo> members = new ArrayList<>();
            for (String m : memberIDs == null ? Collections.<String>emptyList() : memberIDs) {
                V2TIMCreateGroupMemberInfo c = new V2TIMCreateGroupMemberInfo();
                c.userID = m;
                members.add(c);
            }
            user(ownerID, true);
            id[0] = createGroup(ownerID, info, members);
            return null;
        });
        return id[0];
    }

    /**
     * Service side: sends msg (made with a V2TIMMessageManager create method) from a user to a
     * user or a group, as a server-side send does; returns 0 or an error code.
     */
    public int sendMessage(String fromUserID, String receiver, String groupID, V2TIMMessage msg) {
        int[] code = new int[1];
        run(false, null, me -> {
            try {
                if (empty(fromUserID)) {
                    throw fail(ERR_INVALID_PARAMETERS, "no sender");
                }
                user(fromUserID, true);
                V2TIMMessage sent = send(fromUserID, msg, receiver, groupID, false, null);
                // Sent by the service, the message reaches the sender's own client too, as one from another device.
                emit(fromUserID, messageListeners, l -> l.onRecvNewMessage(sent));
            } catch (Failure f) {
                code[0] = f.code;
            }
            return null;
        });
        return code[0];
    }

    /** Service side: sets (or with null removes) one custom-info key of a user's profile. */
    public void setUserCustomInfo(String userID, String key, byte[] value) {
        run(false, null, me -> {
            if (empty(userID)) {
                return null;
            }
            User u = user(userID, true);
            if (value == null) {
                u.profile.customInfo.remove(key);
            } else {
                u.profile.customInfo.put(key, value);
            }
            profileChanged(userID);
            return null;
        });
    }

    /** Service side: sets (or with null removes) one custom-info key of a group. */
    public void setGroupCustomInfo(String groupID, String key, byte[] value) {
        run(false, null, me -> {
            Group g = group(groupID);
            Map<String, byte[]> custom = new HashMap<>();
            custom.put(key, value);
            V2TIMGroupInfo change = new V2TIMGroupInfo();
            change.setCustomInfo(custom);
            applyGroupInfo(null, g, change);
            return null;
        });
    }

    /** Service side: the group whose ID or custom "group_appid" is idOrAppId, or null. */
    public synchronized String findGroup(String idOrAppId) {
        if (empty(idOrAppId)) {
            return null;
        }
        if (groups.containsKey(idOrAppId)) {
            return idOrAppId;
        }
        for (Group g : groups.values()) {
            byte[] appid = g.info.customInfo.get("group_appid");
            if (appid != null && idOrAppId.equals(new String(appid, StandardCharsets.UTF_8))) {
                return g.info.groupID;
            }
        }
        return null;
    }

    /** Service side: one custom-info value of a group as text, or null. */
    public synchronized String groupCustomInfo(String groupID, String key) {
        Group g = groupID == null ? null : groups.get(groupID);
        byte[] v = g == null ? null : g.info.customInfo.get(key);
        return v == null ? null : new String(v, StandardCharsets.UTF_8);
    }

    /** Service side: the owner of a group, or null. */
    public synchronized String groupOwner(String groupID) {
        Group g = groupID == null ? null : groups.get(groupID);
        return g == null ? null : g.info.owner;
    }

    /** Service side: the group's owner adds the users to the group (add) or removes them, as an invite or a kick does. */
    public void changeGroupMembers(String groupID, List<String> userIDs, boolean add) {
        run(false, null, me -> add ? invite(groupOwner(groupID), groupID, userIDs) : kick(groupOwner(groupID), groupID, userIDs));
    }

    /** Service side: whether userID is a member of the group, as a member lookup does. */
    public synchronized boolean isGroupMember(String groupID, String userID) {
        Group g = groupID == null ? null : groups.get(groupID);
        return g != null && userID != null && g.members.containsKey(userID);
    }

    /** Service side: whether the two users are friends of each other, as a friendship check does. */
    public synchronized boolean isFriend(String a, String b) {
        return a != null && b != null && users.get(a) != null && users.get(b) != null
                && users.get(a).friends.containsKey(b) && users.get(b).friends.containsKey(a);
    }

    // ---- users ----

    private User user(String id, boolean create) {
        User u = users.get(id);
        if (u == null && create) {
            u = new User();
            u.profile.userID = id;
            users.put(id, u);
        }
        return u;
    }

    private User known(String id) {
        User u = id == null ? null : users.get(id);
        if (u == null) {
            throw fail(ERR_USER_NOT_FOUND, "user not found: " + id);
        }
        return u;
    }

    List<V2TIMUserFullInfo> getUsersInfo(List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            throw fail(ERR_INVALID_PARAMETERS, "userIDList is empty");
        }
        List<V2TIMUserFullInfo> list = new ArrayList<>();
        for (String id : ids) {
            User u = id == null ? null : users.get(id);
            if (u != null) {
                list.add(u.profile.copy());
            }
        }
        return list;
    }

    Object setSelfInfo(String me, V2TIMUserFullInfo info) {
        if (info == null) {
            throw fail(ERR_INVALID_PARAMETERS, "info is null");
        }
        V2TIMUserFullInfo p = user(me, true).profile;
        if ((info.modified & V2TIMUserFullInfo.NICK) != 0) {
            p.nickName = info.nickName;
        }
        if ((info.modified & V2TIMUserFullInfo.FACE) != 0) {
            p.faceUrl = info.faceUrl;
        }
        if ((info.modified & V2TIMUserFullInfo.SIGNATURE) != 0) {
            p.selfSignature = info.selfSignature;
        }
        if ((info.modified & V2TIMUserFullInfo.ALLOW_TYPE) != 0) {
            if (info.allowType < 0 || info.allowType > 2) {
                throw fail(ERR_INVALID_PARAMETERS, "invalid allowType " + info.allowType);
            }
            p.allowType = info.allowType;
        }
        if ((info.modified & V2TIMUserFullInfo.GENDER) != 0) {
            p.gender = info.gender;
        }
        if ((info.modified & V2TIMUserFullInfo.BIRTHDAY) != 0) {
            p.birthday = info.birthday;
        }
        if ((info.modified & V2TIMUserFullInfo.CUSTOM) != 0) {
            for (Map.Entry<String, byte[]> e : info.customInfo.entrySet()) {
                if (e.getValue() == null) {
                    p.customInfo.remove(e.getKey());
                } else {
                    p.customInfo.put(e.getKey(), e.getValue());
                }
            }
        }
        profileChanged(me);
        return null;
    }

    private void profileChanged(String id) {
        V2TIMUserFullInfo copy = users.get(id).profile.copy();
        emit(id, sdkListeners, l -> l.onSelfInfoUpdated(copy));
        for (String friend : users.get(id).friends.keySet()) {
            List<V2TIMFriendInfo> info = Collections.singletonList(friendInfo(friend, id));
            emit(friend, friendListeners, l -> l.onFriendInfoChanged(info));
        }
    }

    synchronized String remarkOf(String userID) {
        User me = loginUser == null ? null : users.get(loginUser);
        Friend f = me == null || userID == null ? null : me.friends.get(userID);
        return f == null ? null : f.remark;
    }

    // ---- friends ----

    private V2TIMFriendInfo friendInfo(String owner, String id) {
        V2TIMFriendInfo info = new V2TIMFriendInfo();
        info.userID = id;
        Friend f = users.get(owner).friends.get(id);
        if (f != null) {
            info.friendRemark = f.remark;
            info.addTime = f.addTime;
        }
        User u = users.get(id);
        info.userProfile = u == null ? null : u.profile.copy();
        return info;
    }

    List<V2TIMFriendInfo> getFriendList(String me) {
        List<V2TIMFriendInfo> list = new ArrayList<>();
        for (String id : users.get(me).friends.keySet()) {
            list.add(friendInfo(me, id));
        }
        return list;
    }

    List<V2TIMFriendInfoResult> getFriendsInfo(String me, List<String> ids) {
        List<V2TIMFriendInfoResult> list = new ArrayList<>();
        for (String id : ids) {
            V2TIMFriendInfoResult r = new V2TIMFriendInfoResult();
            if (id == null || !users.containsKey(id)) {
                r.resultCode = ERR_USER_NOT_FOUND;
                r.resultInfo = "user not found";
            } else {
                r.relation = users.get(me).friends.containsKey(id)
                        ? V2TIMFriendInfoResult.V2TIM_FRIEND_RELATION_TYPE_BOTH_WAY
                        : V2TIMFriendInfoResult.V2TIM_FRIEND_RELATION_TYPE_NONE;
            }
            r.friendInfo = id == null ? null : friendInfo(me, id);
            list.add(r);
        }
        return list;
    }

    V2TIMFriendOperationResult addFriend(String me, V2TIMFriendAddApplication app) {
        if (app == null || empty(app.userID)) {
            throw fail(ERR_INVALID_PARAMETERS, "no user to add");
        }
        int code = requestFriend(me, app.userID, app.addWording, app.addSource, app.friendRemark);
        if (code != 0 && code != FRIEND_PENDING) {
            throw fail(code, code == ERR_PEER_IN_MY_BLACKLIST ? "Err_SNS_FriendAdd_Friend_Exist_In_Black_List"
                    : code == ERR_IN_PEER_BLACKLIST_FRIEND ? "you are in the user's blacklist"
                    : code == ERR_PEER_DENIES_ALL ? "the user accepts no friend requests"
                    : code == ERR_ALREADY_FRIEND ? "already friends" : "cannot add this user");
        }
        return new V2TIMFriendOperationResult(app.userID, code, code == 0 ? "added" : "waiting for approval");
    }

    private int requestFriend(String from, String to, String wording, String source, String remark) {
        User a = from == null ? null : users.get(from);
        User b = to == null ? null : users.get(to);
        if (a == null || b == null) {
            return ERR_USER_NOT_FOUND;
        }
        if (from.equals(to)) {
            return ERR_INVALID_PARAMETERS;
        }
        if (a.blacklist.contains(to)) {
            return ERR_PEER_IN_MY_BLACKLIST;
        }
        if (b.blacklist.contains(from)) {
            return ERR_IN_PEER_BLACKLIST_FRIEND;
        }
        if (a.friends.containsKey(to)) {
            return ERR_ALREADY_FRIEND;
        }
        if (b.profile.allowType == V2TIMUserFullInfo.V2TIM_FRIEND_DENY_ANY) {
            return ERR_PEER_DENIES_ALL;
        }
        // Auto-accepted, or the other user already asked for the same.
        if (b.profile.allowType == V2TIMUserFullInfo.V2TIM_FRIEND_ALLOW_ANY
                || application(a, to, V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_COME_IN) != null) {
            makeFriends(from, to, remark);
            return 0;
        }
        dropApplications(from, to, false);
        V2TIMFriendApplication in = newApplication(from, V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_COME_IN, wording, source);
        V2TIMFriendApplication out = newApplication(to, V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_SEND_OUT, wording, source);
        b.applications.add(0, in);
        a.applications.add(0, out);
        List<V2TIMFriendApplication> inList = Collections.singletonList(copy(in));
        List<V2TIMFriendApplication> outList = Collections.singletonList(copy(out));
        emit(to, friendListeners, l -> l.onFriendApplicationListAdded(inList));
        emit(from, friendListeners, l -> l.onFriendApplicationListAdded(outList));
        return FRIEND_PENDING;
    }

    private V2TIMFriendApplication newApplication(String other, int type, String wording, String source) {
        V2TIMFriendApplication app = new V2TIMFriendApplication();
        app.userID = other;
        app.type = type;
        app.addWording = wording;
        app.addSource = source;
        app.addTime = ++counter;
        return app;
    }

    private V2TIMFriendApplication copy(V2TIMFriendApplication app) {
        V2TIMFriendApplication c = new V2TIMFriendApplication();
        User u = users.get(app.userID);
        c.userID = app.userID;
        c.nickname = u == null ? null : u.profile.nickName;
        c.faceUrl = u == null ? null : u.profile.faceUrl;
        c.type = app.type;
        c.addWording = app.addWording;
        c.addSource = app.addSource;
        c.addTime = app.addTime;
        return c;
    }

    private V2TIMFriendApplication application(User owner, String other, int type) {
        for (V2TIMFriendApplication app : owner.applications) {
            if (app.userID.equals(other) && app.type == type) {
                return app;
            }
        }
        return null;
    }

    /** Removes the requests between two users from both lists. */
    private void dropApplications(String a, String b, boolean notify) {
        if (removeApplications(users.get(a), b) && notify) {
            emit(a, friendListeners, l -> l.onFriendApplicationListDeleted(Collections.singletonList(b)));
        }
        if (removeApplications(users.get(b), a) && notify) {
            emit(b, friendListeners, l -> l.onFriendApplicationListDeleted(Collections.singletonList(a)));
        }
    }

    private static boolean removeApplications(User owner, String other) {
        boolean removed = false;
        for (Iterator<V2TIMFriendApplication> it = owner.applications.iterator(); it.hasNext(); ) {
            if (it.next().userID.equals(other)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    private void makeFriends(String a, String b, String remarkOfB) {
        long time = now();
        Friend fb = new Friend();
        fb.remark = remarkOfB;
        fb.addTime = time;
        users.get(a).friends.put(b, fb);
        Friend fa = new Friend();
        fa.addTime = time;
        users.get(b).friends.put(a, fa);
        dropApplications(a, b, true);
        List<V2TIMFriendInfo> forA = Collections.singletonList(friendInfo(a, b));
        List<V2TIMFriendInfo> forB = Collections.singletonList(friendInfo(b, a));
        emit(a, friendListeners, l -> l.onFriendListAdded(forA));
        emit(b, friendListeners, l -> l.onFriendListAdded(forB));
    }

    private boolean unfriend(String a, String b) {
        if (users.get(a).friends.remove(b) == null) {
            return false;
        }
        users.get(b).friends.remove(a);
        emit(a, friendListeners, l -> l.onFriendListDeleted(Collections.singletonList(b)));
        emit(b, friendListeners, l -> l.onFriendListDeleted(Collections.singletonList(a)));
        return true;
    }

    V2TIMFriendApplicationResult getFriendApplicationList(String me) {
        User u = users.get(me);
        V2TIMFriendApplicationResult r = new V2TIMFriendApplicationResult();
        r.friendApplicationList = new ArrayList<>();
        for (V2TIMFriendApplication app : u.applications) {
            r.friendApplicationList.add(copy(app));
            if (app.type == V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_COME_IN && app.addTime > u.applicationsRead) {
                r.unreadCount++;
            }
        }
        return r;
    }

    V2TIMFriendOperationResult acceptFriendApplication(String me, V2TIMFriendApplication app) {
        if (app == null || application(users.get(me), app.userID, V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_COME_IN) == null) {
            throw fail(ERR_INVALID_PARAMETERS, "no such friend request");
        }
        makeFriends(me, app.userID, null);
        return new V2TIMFriendOperationResult(app.userID, 0, "added");
    }

    V2TIMFriendOperationResult refuseFriendApplication(String me, V2TIMFriendApplication app) {
        if (app == null || application(users.get(me), app.userID, V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_COME_IN) == null) {
            throw fail(ERR_INVALID_PARAMETERS, "no such friend request");
        }
        dropApplications(me, app.userID, true);
        return new V2TIMFriendOperationResult(app.userID, 0, "refused");
    }

    Object deleteFriendApplication(String me, V2TIMFriendApplication app) {
        if (app == null || !removeApplications(users.get(me), app.userID)) {
            throw fail(ERR_INVALID_PARAMETERS, "no such friend request");
        }
        emit(me, friendListeners, l -> l.onFriendApplicationListDeleted(Collections.singletonList(app.userID)));
        return null;
    }

    Object setFriendApplicationRead(String me) {
        users.get(me).applicationsRead = counter;
        emit(me, friendListeners, V2TIMFriendshipListener::onFriendApplicationListRead);
        return null;
    }

    List<V2TIMFriendOperationResult> deleteFromFriendList(String me, List<String> ids) {
        List<V2TIMFriendOperationResult> list = new ArrayList<>();
        for (String id : ids) {
            boolean done = id != null && users.containsKey(id) && unfriend(me, id);
            list.add(new V2TIMFriendOperationResult(id, done ? 0 : ERR_NOT_FRIEND, done ? "" : "not a friend"));
        }
        return list;
    }

    Object setFriendInfo(String me, V2TIMFriendInfo info) {
        Friend f = info == null || info.userID == null ? null : users.get(me).friends.get(info.userID);
        if (f == null) {
            throw fail(ERR_NOT_FRIEND, "not a friend");
        }
        f.remark = info.friendRemark;
        List<V2TIMFriendInfo> changed = Collections.singletonList(friendInfo(me, info.userID));
        emit(me, friendListeners, l -> l.onFriendInfoChanged(changed));
        Conv c = users.get(me).convs.get("c2c_" + info.userID);
        if (c != null) {
            convChanged(me, c);
        }
        return null;
    }

    List<V2TIMFriendOperationResult> addToBlackList(String me, List<String> ids) {
        List<V2TIMFriendOperationResult> list = new ArrayList<>();
        User u = users.get(me);
        for (String id : ids) {
            if (id == null || !users.containsKey(id) || id.equals(me)) {
                list.add(new V2TIMFriendOperationResult(id, ERR_USER_NOT_FOUND, "user not found"));
                continue;
            }
            unfriend(me, id);
            dropApplications(me, id, true);
            if (u.blacklist.add(id)) {
                List<V2TIMFriendInfo> info = Collections.singletonList(friendInfo(me, id));
                emit(me, friendListeners, l -> l.onBlackListAdd(info));
            }
            list.add(new V2TIMFriendOperationResult(id, 0, ""));
        }
        return list;
    }

    List<V2TIMFriendOperationResult> deleteFromBlackList(String me, List<String> ids) {
        List<V2TIMFriendOperationResult> list = new ArrayList<>();
        List<String> removed = new ArrayList<>();
        for (String id : ids) {
            boolean done = users.get(me).blacklist.remove(id);
            if (done) {
                removed.add(id);
            }
            list.add(new V2TIMFriendOperationResult(id, done ? 0 : ERR_INVALID_PARAMETERS, done ? "" : "not in blacklist"));
        }
        if (!removed.isEmpty()) {
            emit(me, friendListeners, l -> l.onBlackListDeleted(removed));
        }
        return list;
    }

    List<V2TIMFriendInfo> getBlackList(String me) {
        List<V2TIMFriendInfo> list = new ArrayList<>();
        for (String id : users.get(me).blacklist) {
            list.add(friendInfo(me, id));
        }
        return list;
    }

    // ---- conversations ----

    private static String c2cID(String userID) {
        return "c2c_" + userID;
    }

    private static String groupConvID(String groupID) {
        return "group_" + groupID;
    }

    private Conv conv(String owner, String id, boolean create) {
        User u = users.get(owner);
        Conv c = u.convs.get(id);
        if (c == null && create) {
            c = new Conv();
            c.id = id;
            if (id.startsWith("c2c_") && id.length() > 4) {
                c.type = V2TIMConversation.V2TIM_C2C;
                c.peer = id.substring(4);
            } else if (id.startsWith("group_") && id.length() > 6) {
                c.type = V2TIMConversation.V2TIM_GROUP;
                c.peer = id.substring(6);
            } else {
                throw fail(ERR_INVALID_PARAMETERS, "invalid conversationID " + id);
            }
            c.orderKey = ++counter;
            u.convs.put(id, c);
        }
        return c;
    }

    private Conv existing(String owner, String id) {
        Conv c = id == null ? null : users.get(owner).convs.get(id);
        if (c == null) {
            throw fail(ERR_CONVERSATION_NOT_FOUND, "conversation not found: " + id);
        }
        return c;
    }

    private V2TIMConversation snapshot(String owner, Conv c) {
        V2TIMConversation v = new V2TIMConversation();
        v.conversationID = c.id;
        v.type = c.type;
        if (c.type == V2TIMConversation.V2TIM_C2C) {
            v.userID = c.peer;
            User p = users.get(c.peer);
            Friend f = users.get(owner).friends.get(c.peer);
            v.showName = f != null && !empty(f.remark) ? f.remark
                    : p != null && !empty(p.profile.nickName) ? p.profile.nickName : c.peer;
            v.faceUrl = p == null ? null : p.profile.faceUrl;
            v.recvOpt = users.get(owner).c2cOpt.getOrDefault(c.peer, 0);
        } else {
            v.groupID = c.peer;
            Group g = groups.get(c.peer);
            v.showName = g == null || empty(g.info.groupName) ? c.peer : g.info.groupName;
            v.faceUrl = g == null ? null : g.info.faceUrl;
            v.groupType = g == null ? null : g.info.groupType;
            Member m = g == null ? null : g.members.get(owner);
            v.recvOpt = m == null ? 0 : m.recvOpt;
        }
        v.unreadCount = c.unread;
        v.lastMessage = c.last;
        v.pinned = c.pinned;
        v.markList = new ArrayList<>();
        for (long bit = 1; bit <= V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_HIDE; bit <<= 1) {
            if ((c.marks & bit) != 0) {
                v.markList.add(bit);
            }
        }
        v.draftText = c.draft;
        v.draftTimestamp = c.draftTime;
        v.orderKey = c.orderKey;
        return v;
    }

    private void convChanged(String owner, Conv c) {
        List<V2TIMConversation> list = Collections.singletonList(snapshot(owner, c));
        boolean fresh = c.fresh;
        c.fresh = false;
        if (fresh) {
            emit(owner, conversationListeners, l -> l.onNewConversation(list));
        } else {
            emit(owner, conversationListeners, l -> l.onConversationChanged(list));
        }
        long total = totalUnread(owner);
        emit(owner, conversationListeners, l -> l.onTotalUnreadMessageCountChanged(total));
    }

    long totalUnread(String me) {
        long total = 0;
        for (Conv c : users.get(me).convs.values()) {
            total += c.unread;
        }
        return total;
    }

    /** Visible conversations: pinned first, then the most recent; hidden ones until their next message. */
    V2TIMConversationResult getConversationList(String me, long nextSeq, int count) {
        List<Conv> all = new ArrayList<>();
        for (Conv c : users.get(me).convs.values()) {
            if (c.listed && (c.marks & V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_HIDE) == 0) {
                all.add(c);
            }
        }
        Collections.sort(all, (x, y) -> x.pinned != y.pinned ? (x.pinned ? -1 : 1) : Long.compare(y.orderKey, x.orderKey));
        int from = (int) Math.max(0, Math.min(nextSeq, all.size()));
        int to = count <= 0 ? all.size() : Math.min(all.size(), from + count);
        V2TIMConversationResult r = new V2TIMConversationResult();
        r.conversationList = new ArrayList<>();
        for (Conv c : all.subList(from, to)) {
            c.fresh = false;
            r.conversationList.add(snapshot(me, c));
        }
        r.nextSeq = to;
        r.finished = to >= all.size();
        return r;
    }

    V2TIMConversation getConversation(String me, String id) {
        Conv c = conv(me, id, true);
        return snapshot(me, c);
    }

    List<V2TIMConversation> getConversations(String me, List<String> ids) {
        List<V2TIMConversation> list = new ArrayList<>();
        for (String id : ids) {
            Conv c = id == null ? null : users.get(me).convs.get(id);
            if (c != null) {
                list.add(snapshot(me, c));
            }
        }
        return list;
    }

    Object deleteConversation(String me, String id) {
        existing(me, id);
        users.get(me).convs.remove(id);
        emit(me, conversationListeners, l -> l.onConversationDeleted(Collections.singletonList(id)));
        long total = totalUnread(me);
        emit(me, conversationListeners, l -> l.onTotalUnreadMessageCountChanged(total));
        return null;
    }

    Object pinConversation(String me, String id, boolean pin) {
        Conv c = conv(me, id, true);
        c.pinned = pin;
        c.listed = true;
        convChanged(me, c);
        return null;
    }

    List<V2TIMConversationOperationResult> markConversation(String me, List<String> ids, long markType, boolean enable) {
        List<V2TIMConversationOperationResult> list = new ArrayList<>();
        for (String id : ids) {
            Conv c = id == null ? null : users.get(me).convs.get(id);
            if (c == null) {
                list.add(new V2TIMConversationOperationResult(id, ERR_CONVERSATION_NOT_FOUND, "conversation not found"));
                continue;
            }
            c.marks = enable ? c.marks | markType : c.marks & ~markType;
            convChanged(me, c);
            list.add(new V2TIMConversationOperationResult(id, 0, ""));
        }
        return list;
    }

    Object setDraft(String me, String id, String text) {
        Conv c = conv(me, id, true);
        c.draft = empty(text) ? null : text;
        c.listed |= c.draft != null;
        c.draftTime = c.draft == null ? 0 : now();
        if (c.draft != null) {
            c.orderKey = ++counter;
        }
        convChanged(me, c);
        return null;
    }

    // ---- messages ----

    V2TIMMessage newMessage(int elemType, java.io.Serializable elem) {
        V2TIMMessage m = new V2TIMMessage();
        m.msgID = UUID.randomUUID().toString();
        m.timestamp = now();
        m.sender = loginUser();
        m.elemType = elemType;
        m.elem = elem;
        return m;
    }

    /** Sends msg from me; stores it in every receiver's conversation and tells those online. */
    V2TIMMessage send(String me, V2TIMMessage msg, String receiver, String groupID, boolean onlineOnly, V2TIMOfflinePushInfo push) {
        try {
            if (msg == null || msg.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_NONE || msg.seq != 0) {
                throw fail(ERR_INVALID_PARAMETERS, "message is empty or already sent");
            }
            if (!mediaStored(msg)) {
                throw fail(ERR_FILE_NOT_FOUND, "the message's file was not found");
            }
            User self = users.get(me);
            msg.sender = me;
            msg.nickName = self.profile.nickName;
            msg.faceUrl = self.profile.faceUrl;
            if (push != null) {
                msg.offlinePushInfo = push;
            }
            if (!empty(groupID)) {
                Group g = group(groupID);
                Member m = member(g, me);
                if (m.muteUntil > now()) {
                    throw fail(ERR_MUTED, "you are muted in this group");
                }
                if (g.info.allMuted && m.role == MEMBER) {
                    throw fail(ERR_MUTED, "all members are muted");
                }
                msg.groupID = groupID;
                msg.receiver = null;
                msg.nameCard = m.nameCard;
                msg.receiptTotal = g.members.size() - 1;
                stamp(msg);
                for (Member each : g.members.values()) {
                    if (each.userID.equals(me) || each.recvOpt != V2TIMMessage.V2TIM_NOT_RECEIVE_MESSAGE) {
                        deliver(each.userID, groupConvID(groupID), msg, onlineOnly);
                    }
                }
            } else {
                if (empty(receiver)) {
                    throw fail(ERR_INVALID_PARAMETERS, "no receiver");
                }
                User peer = known(receiver);
                if (peer.blacklist.contains(me)) {
                    throw fail(ERR_IN_PEER_BLACKLIST, "you are in the receiver's blacklist");
                }
                msg.receiver = receiver;
                msg.receiptTotal = 1;
                stamp(msg);
                deliver(me, c2cID(receiver), msg, onlineOnly);
                if (!receiver.equals(me) && peer.c2cOpt.getOrDefault(me, 0) != V2TIMMessage.V2TIM_NOT_RECEIVE_MESSAGE) {
                    deliver(receiver, c2cID(me), msg, onlineOnly);
                }
            }
        } catch (Failure f) {
            if (msg != null) {
                msg.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
            }
            throw f;
        }
        msg.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
        if (!onlineOnly) {
            messages.put(msg.msgID, msg);
        }
        return msg;
    }

    private void stamp(V2TIMMessage msg) {
        msg.seq = ++counter;
        msg.timestamp = now();
    }

    private void deliver(String owner, String convID, V2TIMMessage msg, boolean onlineOnly) {
        boolean mine = owner.equals(msg.sender);
        if (!onlineOnly) {
            Conv c = conv(owner, convID, true);
            c.msgs.add(msg);
            c.listed = true;
            c.last = msg;
            c.orderKey = msg.seq;
            c.marks &= ~V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_HIDE;
            if (mine) {
                c.readSeq = msg.seq;
            } else if (!msg.excludedFromUnreadCount) {
                c.unread++;
            }
            convChanged(owner, c);
        }
        if (!mine) {
            emit(owner, messageListeners, l -> l.onRecvNewMessage(msg));
        }
    }

    /** The conversation of owner that holds msg. */
    private Conv convOf(String owner, V2TIMMessage msg) {
        String id = msg.groupID != null ? groupConvID(msg.groupID)
                : c2cID(owner.equals(msg.sender) ? msg.receiver : msg.sender);
        return users.get(owner).convs.get(id);
    }

    private V2TIMMessage stored(V2TIMMessage msg) {
        V2TIMMessage m = msg == null ? null : messages.get(msg.msgID);
        if (m == null) {
            throw fail(ERR_MESSAGE_NOT_FOUND, "message not found");
        }
        return m;
    }

    /** Newest first for older pages, oldest first for newer pages. */
    List<V2TIMMessage> history(String me, String convID, int count, V2TIMMessage lastMsg, boolean newer) {
        Conv c = users.get(me).convs.get(convID);
        List<V2TIMMessage> list = new ArrayList<>();
        if (c == null) {
            return list;
        }
        int n = count <= 0 ? 20 : count;
        if (newer) {
            long after = lastMsg == null ? 0 : lastMsg.seq;
            for (int i = 0; i < c.msgs.size() && list.size() < n; i++) {
                if (c.msgs.get(i).seq > after) {
                    list.add(c.msgs.get(i));
                }
            }
        } else {
            long before = lastMsg == null ? Long.MAX_VALUE : lastMsg.seq;
            for (int i = c.msgs.size() - 1; i >= 0 && list.size() < n; i--) {
                if (c.msgs.get(i).seq < before) {
                    list.add(c.msgs.get(i));
                }
            }
        }
        return list;
    }

    List<V2TIMMessage> findMessages(String me, List<String> ids) {
        List<V2TIMMessage> list = new ArrayList<>();
        for (String id : ids) {
            V2TIMMessage m = id == null ? null : messages.get(id);
            Conv c = m == null ? null : convOf(me, m);
            if (c != null && c.msgs.contains(m)) {
                list.add(m);
            }
        }
        return list;
    }

    Object revoke(String me, V2TIMMessage msg) {
        V2TIMMessage m = stored(msg);
        List<String> owners = new ArrayList<>();
        if (m.groupID != null) {
            Group g = group(m.groupID);
            Member self = member(g, me);
            if (!me.equals(m.sender) && self.role == MEMBER) {
                throw fail(ERR_NO_PERMISSION, "only the sender or a group manager can revoke");
            }
            owners.addAll(g.members.keySet());
        } else {
            if (!me.equals(m.sender)) {
                throw fail(ERR_NO_PERMISSION, "only the sender can revoke");
            }
            owners.add(m.sender);
            owners.add(m.receiver);
        }
        m.status = V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED;
        for (String owner : owners) {
            Conv c = users.containsKey(owner) ? convOf(owner, m) : null;
            if (c == null || !c.msgs.contains(m)) {
                continue;
            }
            if (!owner.equals(m.sender) && c.readSeq < m.seq && c.unread > 0 && !m.excludedFromUnreadCount) {
                c.unread--;
            }
            if (!owner.equals(me)) {
                emit(owner, messageListeners, l -> l.onRecvMessageRevoked(m.msgID));
            }
            convChanged(owner, c);
        }
        return null;
    }

    Object deleteMessages(String me, List<V2TIMMessage> list) {
        for (V2TIMMessage msg : list) {
            V2TIMMessage m = stored(msg);
            Conv c = convOf(me, m);
            if (c != null && c.msgs.remove(m)) {
                c.last = c.msgs.isEmpty() ? null : c.msgs.get(c.msgs.size() - 1);
                convChanged(me, c);
            }
        }
        return null;
    }

    Object clearHistory(String me, String convID) {
        Conv c = users.get(me).convs.get(convID);
        if (c != null) {
            if (!c.msgs.isEmpty()) {
                c.readSeq = Math.max(c.readSeq, c.msgs.get(c.msgs.size() - 1).seq);
            }
            c.msgs.clear();
            c.last = null;
            c.unread = 0;
            convChanged(me, c);
        }
        return null;
    }

    /** Marks a conversation read; a C2C peer gets a read receipt. */
    Object markRead(String me, String convID) {
        Conv c = users.get(me).convs.get(convID);
        if (c == null) {
            return null;
        }
        if (!c.msgs.isEmpty()) {
            c.readSeq = Math.max(c.readSeq, c.msgs.get(c.msgs.size() - 1).seq);
        }
        c.unread = 0;
        c.marks &= ~V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_UNREAD;
        convChanged(me, c);
        if (c.type == V2TIMConversation.V2TIM_C2C) {
            V2TIMMessageReceipt r = new V2TIMMessageReceipt();
            r.userID = me;
            r.timestamp = now();
            r.peerRead = true;
            List<V2TIMMessageReceipt> receipts = Collections.singletonList(r);
            emit(c.peer, messageListeners, l -> l.onRecvC2CReadReceipt(receipts));
        }
        return null;
    }

    Object markAllRead(String me) {
        for (String id : new ArrayList<>(users.get(me).convs.keySet())) {
            if (users.get(me).convs.get(id).unread > 0) {
                markRead(me, id);
            }
        }
        return null;
    }

    synchronized boolean isRead(V2TIMMessage msg) {
        Conv c = loginUser == null ? null : convOf(loginUser, msg);
        return c != null && c.readSeq >= msg.seq;
    }

    synchronized boolean isPeerRead(V2TIMMessage msg) {
        if (msg.groupID != null || msg.receiver == null || msg.seq == 0) {
            return false;
        }
        User peer = users.get(msg.receiver);
        Conv c = peer == null ? null : peer.convs.get(c2cID(msg.sender));
        return c != null && c.readSeq >= msg.seq || msg.readers.contains(msg.receiver);
    }

    Object sendReadReceipts(String me, List<V2TIMMessage> list) {
        for (V2TIMMessage msg : list) {
            V2TIMMessage m = stored(msg);
            if (me.equals(m.sender) || !m.needReadReceipt || !m.readers.add(me)) {
                continue;
            }
            List<V2TIMMessageReceipt> receipts = Collections.singletonList(receipt(m));
            emit(m.sender, messageListeners, l -> l.onRecvMessageReadReceipts(receipts));
        }
        return null;
    }

    List<V2TIMMessageReceipt> getReadReceipts(List<V2TIMMessage> list) {
        List<V2TIMMessageReceipt> receipts = new ArrayList<>();
        for (V2TIMMessage msg : list) {
            receipts.add(receipt(stored(msg)));
        }
        return receipts;
    }

    private V2TIMMessageReceipt receipt(V2TIMMessage m) {
        V2TIMMessageReceipt r = new V2TIMMessageReceipt();
        r.msgID = m.msgID;
        r.groupID = m.groupID;
        r.userID = m.receiver;
        r.timestamp = now();
        r.readCount = m.readers.size();
        r.unreadCount = Math.max(0, m.receiptTotal - m.readers.size());
        r.peerRead = m.groupID == null && (m.readers.contains(m.receiver) || isPeerRead(m));
        return r;
    }

    Object setC2CReceiveOpt(String me, List<String> ids, int opt) {
        if (opt < 0 || opt > 2) {
            throw fail(ERR_INVALID_PARAMETERS, "invalid option " + opt);
        }
        for (String id : ids) {
            users.get(me).c2cOpt.put(id, opt);
            Conv c = users.get(me).convs.get(c2cID(id));
            if (c != null) {
                convChanged(me, c);
            }
        }
        return null;
    }

    List<V2TIMReceiveMessageOptInfo> getC2CReceiveOpt(String me, List<String> ids) {
        List<V2TIMReceiveMessageOptInfo> list = new ArrayList<>();
        for (String id : ids) {
            list.add(new V2TIMReceiveMessageOptInfo(id, users.get(me).c2cOpt.getOrDefault(id, 0)));
        }
        return list;
    }

    // ---- files ----

    private File storeDir() {
        // An upload only copies the file into this folder, under a random UUID name. The folder is
        // the app's files directory, or the JVM temp directory when no context is set. The IM
        // service stores uploaded media on its servers.
        File dir = context != null ? new File(context.getFilesDir(), "imserver")
                : new File(System.getProperty("java.io.tmpdir"), "imserver");
        dir.mkdirs();
        return dir;
    }

    /** Uploads a local file: copies it into the service's store; null when it can't be read. */
    synchronized String store(String path) {
        File src = path == null ? null : new File(path);
        if (src == null || !src.isFile()) {
            return null;
        }
        String uuid = UUID.randomUUID().toString();
        try {
            copy(src, new File(storeDir(), uuid));
            return uuid;
        } catch (IOException e) {
            return null;
        }
    }

    synchronized long sizeOf(String uuid) {
        return uuid == null ? 0 : new File(storeDir(), uuid).length();
    }

    synchronized int[] imageSize(String uuid) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        if (uuid != null) {
            BitmapFactory.decodeFile(new File(storeDir(), uuid).getPath(), o);
        }
        return new int[]{Math.max(0, o.outWidth), Math.max(0, o.outHeight)};
    }

    synchronized String urlOf(String uuid) {
        return uuid == null ? null : "file://" + new File(storeDir(), uuid).getAbsolutePath();
    }

    void download(String uuid, String path, V2TIMCallback cb) {
        // A download is a local file copy, finished before the callback is posted. The SDK fetches
        // the file from the IM service's servers instead.
        File src;
        synchronized (this) {
            src = uuid == null ? null : new File(storeDir(), uuid);
        }
        int code = 0;
        String desc = "";
        if (src == null || !src.isFile() || path == null) {
            code = ERR_FILE_NOT_FOUND;
            desc = "file not found";
        } else {
            try {
                File dst = new File(path);
                if (dst.getParentFile() != null) {
                    dst.getParentFile().mkdirs();
                }
                copy(src, dst);
            } catch (IOException e) {
                code = ERR_FILE_NOT_FOUND;
                desc = e.getMessage();
            }
        }
        if (cb != null) {
            int c = code;
            String d = desc;
            post(() -> {
                if (c == 0) {
                    cb.onSuccess();
                } else {
                    cb.onError(c, d);
                }
            });
        }
    }

    private static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }

    private static boolean mediaStored(V2TIMMessage m) {
        switch (m.elemType) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                return !m.getImageElem().imageList.isEmpty();
            case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND:
                return m.getSoundElem().uuid != null;
            case V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO:
                return m.getVideoElem().videoUUID != null;
            case V2TIMMessage.V2TIM_ELEM_TYPE_FILE:
                return m.getFileElem().uuid != null;
            default:
                return true;
        }
    }

    // ---- groups ----

    private Group group(String id) {
        Group g = id == null ? null : groups.get(id);
        if (g == null) {
            throw fail(ERR_GROUP_NOT_FOUND, "group not found: " + id);
        }
        return g;
    }

    private static Member member(Group g, String userID) {
        Member m = g.members.get(userID);
        if (m == null) {
            throw fail(ERR_NOT_MEMBER, "not a member of the group");
        }
        return m;
    }

    private static Member manager(Group g, String userID) {
        Member m = member(g, userID);
        if (m.role < ADMIN) {
            throw fail(ERR_NO_PERMISSION, "only the owner or an admin can do this");
        }
        return m;
    }

    private V2TIMGroupInfo groupInfo(String me, Group g) {
        V2TIMGroupInfo s = new V2TIMGroupInfo();
        V2TIMGroupInfo i = g.info;
        s.groupID = i.groupID;
        s.groupType = i.groupType;
        s.groupName = i.groupName;
        s.notification = i.notification;
        s.introduction = i.introduction;
        s.faceUrl = i.faceUrl;
        s.owner = i.owner;
        s.allMuted = i.allMuted;
        s.groupAddOpt = i.groupAddOpt;
        s.groupApproveOpt = i.groupApproveOpt;
        s.customInfo = new HashMap<>(i.customInfo);
        s.createTime = i.createTime;
        s.memberCount = g.members.size();
        Member m = me == null ? null : g.members.get(me);
        if (m != null) {
            s.role = m.role;
            s.recvOpt = m.recvOpt;
            s.joinTime = m.joinTime;
        }
        return s;
    }

    private V2TIMGroupMemberFullInfo memberInfo(String viewer, Group g, String userID) {
        V2TIMGroupMemberFullInfo info = new V2TIMGroupMemberFullInfo();
        info.userID = userID;
        User u = users.get(userID);
        if (u != null) {
            info.nickName = u.profile.nickName;
            info.faceUrl = u.profile.faceUrl;
        }
        Friend f = viewer == null || users.get(viewer) == null ? null : users.get(viewer).friends.get(userID);
        info.friendRemark = f == null ? null : f.remark;
        Member m = g == null ? null : g.members.get(userID);
        if (m != null) {
            info.nameCard = m.nameCard;
            info.role = m.role;
            info.muteUntil = m.muteUntil;
            info.joinTime = m.joinTime;
        }
        return info;
    }

    private List<V2TIMGroupMemberInfo> memberInfos(Group g, List<String> ids) {
        List<V2TIMGroupMemberInfo> list = new ArrayList<>();
        for (String id : ids) {
            list.add(memberInfo(null, g, id));
        }
        return list;
    }

    private Member addMember(Group g, String userID, int role) {
        Member m = new Member();
        m.userID = userID;
        m.role = role;
        m.joinTime = now();
        g.members.put(userID, m);
        return m;
    }

    /** Stores a group event in the history of the given members (not counted as unread). */
    private void tip(Group g, int type, String op, List<String> members, List<String> to, Consumer<V2TIMGroupTipsElem> fill) {
        V2TIMGroupTipsElem elem = new V2TIMGroupTipsElem();
        elem.type = type;
        elem.groupID = g.info.groupID;
        elem.opMember = op == null ? null : memberInfo(null, g, op);
        if (members != null) {
            elem.memberList.addAll(memberInfos(g, members));
        }
        elem.memberCount = g.members.size();
        if (fill != null) {
            fill.accept(elem);
        }
        V2TIMMessage m = newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS, elem);
        m.sender = op;
        if (elem.opMember != null) { // the operator's names and face, as a message that it sends carries them
            m.nickName = elem.opMember.nickName;
            m.faceUrl = elem.opMember.faceUrl;
            m.nameCard = elem.opMember.nameCard;
        }
        m.groupID = g.info.groupID;
        m.excludedFromUnreadCount = true;
        m.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
        stamp(m);
        messages.put(m.msgID, m);
        for (String id : to) {
            if (users.containsKey(id)) {
                deliver(id, groupConvID(g.info.groupID), m, false);
            }
        }
    }

    private List<String> memberIDs(Group g) {
        return new ArrayList<>(g.members.keySet());
    }

    private void toMembers(Group g, Consumer<V2TIMGroupListener> event) {
        for (String id : g.members.keySet()) {
            emit(id, groupListeners, event);
        }
    }

    String createGroup(String me, V2TIMGroupInfo info, List<V2TIMCreateGroupMemberInfo> initial) {
        if (info == null) {
            throw fail(ERR_INVALID_PARAMETERS, "group info is null");
        }
        String id = info.groupID;
        if (empty(id)) {
            do {
                id = "@G" + Long.toString(++counter + 100000, 36).toUpperCase();
            } while (groups.containsKey(id));
        } else if (groups.containsKey(id)) {
            throw fail(ERR_INVALID_PARAMETERS, "group ID in use: " + id);
        }
        Group g = new Group();
        V2TIMGroupInfo i = g.info;
        i.groupID = id;
        i.groupType = empty(info.groupType) ? V2TIMManager.GROUP_TYPE_WORK : info.groupType;
        i.groupName = empty(info.groupName) ? id : info.groupName;
        i.notification = info.notification;
        i.introduction = info.introduction;
        i.faceUrl = info.faceUrl;
        i.allMuted = info.allMuted;
        i.customInfo = new HashMap<>(info.customInfo);
        boolean work = V2TIMManager.GROUP_TYPE_WORK.equals(i.groupType);
        boolean open = V2TIMManager.GROUP_TYPE_MEETING.equals(i.groupType) || V2TIMManager.GROUP_TYPE_AVCHATROOM.equals(i.groupType)
                || V2TIMManager.GROUP_TYPE_COMMUNITY.equals(i.groupType);
        i.groupAddOpt = (info.modified & V2TIMGroupInfo.ADD_OPT) != 0 ? info.groupAddOpt
                : work ? V2TIMGroupInfo.V2TIM_GROUP_ADD_FORBID : open ? V2TIMGroupInfo.V2TIM_GROUP_ADD_ANY : V2TIMGroupInfo.V2TIM_GROUP_ADD_AUTH;
        i.groupApproveOpt = (info.modified & V2TIMGroupInfo.APPROVE_OPT) != 0 ? info.groupApproveOpt
                : work ? V2TIMGroupInfo.V2TIM_GROUP_ADD_ANY : V2TIMGroupInfo.V2TIM_GROUP_ADD_FORBID;
        i.owner = me;
        i.createTime = now();
        addMember(g, me, OWNER);
        List<String> invited = new ArrayList<>();
        if (initial != null) {
            for (V2TIMCreateGroupMemberInfo m : initial) {
                if (m != null && users.containsKey(m.userID) && !g.members.containsKey(m.userID)) {
                    addMember(g, m.userID, m.role == ADMIN ? ADMIN : MEMBER);
                    invited.add(m.userID);
                }
            }
        }
        groups.put(id, g);
        String gid = id;
        emit(me, groupListeners, l -> l.onGroupCreated(gid));
        if (invited.isEmpty()) {
            tip(g, V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_JOIN, me, Collections.singletonList(me), memberIDs(g), null);
        } else {
            V2TIMGroupMemberInfo op = memberInfo(null, g, me);
            List<V2TIMGroupMemberInfo> list = memberInfos(g, invited);
            for (String m : invited) {
                emit(m, groupListeners, l -> l.onMemberInvited(gid, op, list));
            }
            tip(g, V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_INVITE, me, invited, memberIDs(g), null);
        }
        return id;
    }

    List<V2TIMGroupInfo> getJoinedGroupList(String me) {
        List<V2TIMGroupInfo> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.containsKey(me)) {
                list.add(groupInfo(me, g));
            }
        }
        return list;
    }

    /** Every requested group gets a result; a missing group has an error code and a bare info. */
    List<V2TIMGroupInfoResult> getGroupsInfo(String me, List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            throw fail(ERR_INVALID_PARAMETERS, "groupIDList is empty");
        }
        List<V2TIMGroupInfoResult> list = new ArrayList<>();
        for (String id : ids) {
            Group g = id == null ? null : groups.get(id);
            if (g != null) {
                list.add(new V2TIMGroupInfoResult(0, "", groupInfo(me, g)));
            } else {
                V2TIMGroupInfo bare = new V2TIMGroupInfo();
                bare.groupID = id;
                list.add(new V2TIMGroupInfoResult(ERR_GROUP_NOT_FOUND, "group not found", bare));
            }
        }
        return list;
    }

    Object setGroupInfo(String me, V2TIMGroupInfo info) {
        Group g = group(info == null ? null : info.groupID);
        manager(g, me);
        applyGroupInfo(me, g, info);
        return null;
    }

    private void applyGroupInfo(String op, Group g, V2TIMGroupInfo info) {
        V2TIMGroupInfo i = g.info;
        List<V2TIMGroupChangeInfo> changes = new ArrayList<>();
        int f = info.modified;
        if ((f & V2TIMGroupInfo.NAME) != 0) {
            i.groupName = info.groupName;
            changes.add(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_NAME, null, info.groupName));
        }
        if ((f & V2TIMGroupInfo.INTRODUCTION) != 0) {
            i.introduction = info.introduction;
            changes.add(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_INTRODUCTION, null, info.introduction));
        }
        if ((f & V2TIMGroupInfo.NOTIFICATION) != 0) {
            i.notification = info.notification;
            changes.add(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_NOTIFICATION, null, info.notification));
        }
        if ((f & V2TIMGroupInfo.FACE) != 0) {
            i.faceUrl = info.faceUrl;
            changes.add(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_FACE_URL, null, info.faceUrl));
        }
        if ((f & V2TIMGroupInfo.ALL_MUTED) != 0 && i.allMuted != info.allMuted) {
            i.allMuted = info.allMuted;
            V2TIMGroupChangeInfo c = new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_SHUT_UP_ALL, null, null);
            c.boolValue = info.allMuted;
            changes.add(c);
            boolean muted = info.allMuted;
            toMembers(g, l -> l.onAllGroupMembersMuted(i.groupID, muted));
        }
        if ((f & V2TIMGroupInfo.ADD_OPT) != 0) {
            i.groupAddOpt = info.groupAddOpt;
            V2TIMGroupChangeInfo c = new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_GROUP_ADD_OPT, null, null);
            c.intValue = info.groupAddOpt;
            changes.add(c);
        }
        if ((f & V2TIMGroupInfo.APPROVE_OPT) != 0) {
            i.groupApproveOpt = info.groupApproveOpt;
            V2TIMGroupChangeInfo c = new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_GROUP_APPROVE_OPT, null, null);
            c.intValue = info.groupApproveOpt;
            changes.add(c);
        }
        int shown = changes.size();
        if ((f & V2TIMGroupInfo.CUSTOM) != 0) {
            for (Map.Entry<String, byte[]> e : info.customInfo.entrySet()) {
                byte[] v = e.getValue();
                if (v == null) {
                    i.customInfo.remove(e.getKey());
                } else {
                    i.customInfo.put(e.getKey(), v);
                }
                changes.add(new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_CUSTOM, e.getKey(),
                        v == null ? null : new String(v, StandardCharsets.UTF_8)));
            }
        }
        if (changes.isEmpty()) {
            return;
        }
        toMembers(g, l -> l.onGroupInfoChanged(i.groupID, changes));
        if (shown > 0) {
            List<V2TIMGroupChangeInfo> visible = new ArrayList<>(changes.subList(0, shown));
            tip(g, V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_GROUP_INFO_CHANGE, op, null, memberIDs(g),
                    e -> e.groupChangeInfoList.addAll(visible));
        }
        for (String id : g.members.keySet()) {
            Conv c = users.get(id).convs.get(groupConvID(i.groupID));
            if (c != null) {
                convChanged(id, c);
            }
        }
    }

    V2TIMGroupMemberInfoResult getGroupMemberList(String me, String groupID, int filter, long nextSeq) {
        Group g = group(groupID);
        member(g, me);
        List<String> ids = new ArrayList<>();
        for (Member m : g.members.values()) {
            if (filter == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ALL
                    || filter == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_OWNER && m.role == OWNER
                    || filter == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ADMIN && m.role == ADMIN
                    || filter == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_COMMON && m.role == MEMBER) {
                ids.add(m.userID);
            }
        }
        int from = (int) Math.max(0, Math.min(nextSeq, ids.size()));
        int to = Math.min(ids.size(), from + 100);
        V2TIMGroupMemberInfoResult r = new V2TIMGroupMemberInfoResult();
        r.memberInfoList = new ArrayList<>();
        for (String id : ids.subList(from, to)) {
            r.memberInfoList.add(memberInfo(me, g, id));
        }
        r.nextSeq = to >= ids.size() ? 0 : to;
        return r;
    }

    /** Only the listed users that belong to the group. */
    List<V2TIMGroupMemberFullInfo> getGroupMembersInfo(String me, String groupID, List<String> ids) {
        Group g = group(groupID);
        List<V2TIMGroupMemberFullInfo> list = new ArrayList<>();
        for (String id : ids) {
            if (id != null && g.members.containsKey(id)) {
                list.add(memberInfo(me, g, id));
            }
        }
        return list;
    }

    Object setGroupMemberInfo(String me, String groupID, V2TIMGroupMemberFullInfo info) {
        Group g = group(groupID);
        Member target = member(g, info == null ? null : info.userID);
        if (!me.equals(target.userID) && manager(g, me).role <= target.role) {
            throw fail(ERR_NO_PERMISSION, "cannot change this member");
        }
        if (info.nameCardSet) {
            target.nameCard = info.nameCard;
        }
        return null;
    }

    /** seconds: 0 unmutes, a negative value mutes for good. */
    Object muteGroupMember(String me, String groupID, String userID, int seconds) {
        Group g = group(groupID);
        Member op = manager(g, me);
        Member target = member(g, userID);
        if (target.role >= op.role) {
            throw fail(ERR_NO_PERMISSION, "cannot mute a member of equal or higher role");
        }
        target.muteUntil = seconds == 0 ? 0 : seconds < 0 ? PERMANENT_MUTE : now() + seconds;
        List<V2TIMGroupMemberChangeInfo> changes = Collections.singletonList(new V2TIMGroupMemberChangeInfo(userID, seconds));
        toMembers(g, l -> l.onMemberInfoChanged(groupID, changes));
        tip(g, V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_MEMBER_INFO_CHANGE, me, Collections.singletonList(userID), memberIDs(g),
                e -> e.memberChangeInfoList.addAll(changes));
        return null;
    }

    List<V2TIMGroupMemberOperationResult> kick(String me, String groupID, List<String> ids) {
        Group g = group(groupID);
        Member op = manager(g, me);
        List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
        List<String> kicked = new ArrayList<>();
        for (String id : ids) {
            Member m = id == null ? null : g.members.get(id);
            boolean ok = m != null && m.role < op.role;
            results.add(new V2TIMGroupMemberOperationResult(id, ok ? V2TIMGroupMemberOperationResult.OPERATION_RESULT_SUCC
                    : m == null ? V2TIMGroupMemberOperationResult.OPERATION_RESULT_INVALID : V2TIMGroupMemberOperationResult.OPERATION_RESULT_FAIL));
            if (ok) {
                kicked.add(id);
            }
        }
        if (kicked.isEmpty()) {
            return results;
        }
        V2TIMGroupMemberInfo opInfo = memberInfo(null, g, me);
        List<V2TIMGroupMemberInfo> infos = memberInfos(g, kicked);
        List<String> audience = memberIDs(g);
        for (String id : kicked) {
            g.members.remove(id);
        }
        for (String id : audience) {
            emit(id, groupListeners, l -> l.onMemberKicked(groupID, opInfo, infos));
        }
        tip(g, V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_KICKED, me, null, audience, e -> e.memberList.addAll(infos));
        return results;
    }

    List<V2TIMGroupMemberOperationResult> invite(String me, String groupID, List<String> ids) {
        Group g = group(groupID);
        Member op = member(g, me);
        if (op.role == MEMBER && g.info.groupApproveOpt == V2TIMGroupInfo.V2TIM_GROUP_ADD_FORBID) {
            throw fail(ERR_NO_PERMISSION, "only the owner or an admin can invite");
        }
        List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
        List<String> added = new ArrayList<>();
        for (String id : ids) {
            boolean ok = id != null && users.containsKey(id) && !g.members.containsKey(id);
            if (ok) {
                addMember(g, id, MEMBER);
                added.add(id);
            }
            results.add(new V2TIMGroupMemberOperationResult(id, ok ? V2TIMGroupMemberOperationResult.OPERATION_RESULT_SUCC
                    : V2TIMGroupMemberOperationResult.OPERATION_RESULT_INVALID));
        }
        if (!added.isEmpty()) {
            V2TIMGroupMemberInfo opInfo = memberInfo(null, g, me);
            List<V2TIMGroupMemberInfo> infos = memberInfos(g, added);
            toMembers(g, l -> l.onMemberInvited(groupID, opInfo, infos));
            tip(g, V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_INVITE, me, added, memberIDs(g), null);
        }
        return results;
    }

    Object setMemberRole(String me, String groupID, String userID, int role) {
        Group g = group(groupID);
        if (member(g, me).role != OWNER) {
            throw fail(ERR_NO_PERMISSION, "only the owner can change roles");
        }
        Member target = member(g, userID);
        if (target.role == OWNER || role != ADMIN && role != MEMBER) {
            throw fail(ERR_INVALID_PARAMETERS, "invalid role change");
        }
        if (target.role == role) {
            return null;
        }
        target.role = role;
        V2TIMGroupMemberInfo opInfo = memberInfo(null, g, me);
        List<V2TIMGroupMemberInfo> infos = memberInfos(g, Collections.singletonList(userID));
        if (role == ADMIN) {
            toMembers(g, l -> l.onGrantAdministrator(groupID, opInfo, infos));
        } else {
            toMembers(g, l -> l.onRevokeAdministrator(groupID, opInfo, infos));
        }
        tip(g, role == ADMIN ? V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_SET_ADMIN : V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_CANCEL_ADMIN,
                me, Collections.singletonList(userID), memberIDs(g), null);
        return null;
    }

    Object transferOwner(String me, String groupID, String userID) {
        Group g = group(groupID);
        Member self = member(g, me);
        if (self.role != OWNER) {
            throw fail(ERR_NO_PERMISSION, "only the owner can transfer the group");
        }
        Member target = member(g, userID);
        if (target == self) {
            return null;
        }
        self.role = MEMBER;
        target.role = OWNER;
        g.info.owner = userID;
        List<V2TIMGroupChangeInfo> changes = Collections.singletonList(
                new V2TIMGroupChangeInfo(V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_OWNER, null, userID));
        toMembers(g, l -> l.onGroupInfoChanged(groupID, changes));
        tip(g, V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_GROUP_INFO_CHANGE, me, null, memberIDs(g),
                e -> e.groupChangeInfoList.addAll(changes));
        return null;
    }

    /** Joins at once when anyone may join, or files a request for the managers to handle. */
    Object joinGroup(String me, String groupID, String message) {
        Group g = group(groupID);
        if (g.members.containsKey(me)) {
            throw fail(ERR_ALREADY_MEMBER, "already a member of the group");
        }
        if (g.info.groupAddOpt == V2TIMGroupInfo.V2TIM_GROUP_ADD_FORBID) {
            throw fail(ERR_JOIN_FORBIDDEN, "the group accepts no join requests");
        }
        if (g.info.groupAddOpt == V2TIMGroupInfo.V2TIM_GROUP_ADD_ANY) {
            enter(g, me, null);
            return null;
        }
        V2TIMGroupApplication app = null;
        for (V2TIMGroupApplication a : g.applications) {
            if (a.fromUser.equals(me) && a.handledBy == null) {
                app = a;
            }
        }
        if (app == null) {
            app = new V2TIMGroupApplication();
            app.groupID = groupID;
            app.fromUser = me;
            g.applications.add(0, app);
        }
        app.requestMsg = message;
        app.addTime = ++counter;
        V2TIMGroupMemberInfo who = memberInfo(null, g, me);
        for (Member m : g.members.values()) {
            if (m.role >= ADMIN) {
                emit(m.userID, groupListeners, l -> l.onReceiveJoinApplication(groupID, who, message));
            }
        }
        return null;
    }

    private void enter(Group g, String userID, String op) {
        addMember(g, userID, MEMBER);
        String id = g.info.groupID;
        List<V2TIMGroupMemberInfo> infos = memberInfos(g, Collections.singletonList(userID));
        toMembers(g, l -> l.onMemberEnter(id, infos));
        tip(g, V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_JOIN, op == null ? userID : op, Collections.singletonList(userID), memberIDs(g), null);
    }

    V2TIMGroupApplicationResult getGroupApplicationList(String me) {
        User u = users.get(me);
        V2TIMGroupApplicationResult r = new V2TIMGroupApplicationResult();
        r.groupApplicationList = new ArrayList<>();
        for (Group g : groups.values()) {
            Member m = g.members.get(me);
            if (m == null || m.role < ADMIN) {
                continue;
            }
            for (V2TIMGroupApplication a : g.applications) {
                r.groupApplicationList.add(copy(me, a));
                if (a.handledBy == null && a.addTime > u.groupApplicationsRead) {
                    r.unreadCount++;
                }
            }
        }
        return r;
    }

    private V2TIMGroupApplication copy(String viewer, V2TIMGroupApplication a) {
        V2TIMGroupApplication c = new V2TIMGroupApplication();
        User u = users.get(a.fromUser);
        c.groupID = a.groupID;
        c.fromUser = a.fromUser;
        c.fromUserNickName = u == null ? null : u.profile.nickName;
        c.fromUserFaceUrl = u == null ? null : u.profile.faceUrl;
        c.addTime = a.addTime;
        c.requestMsg = a.requestMsg;
        c.handledBy = a.handledBy;
        c.handleStatus = a.handledBy == null ? V2TIMGroupApplication.V2TIM_GROUP_APPLICATION_HANDLE_STATUS_UNHANDLED
                : a.handledBy.equals(viewer) ? V2TIMGroupApplication.V2TIM_GROUP_APPLICATION_HANDLE_STATUS_HANDLED_BY_SELF
                : V2TIMGroupApplication.V2TIM_GROUP_APPLICATION_HANDLE_STATUS_HANDLED_BY_OTHER;
        c.handleResult = a.handleResult;
        c.handledMsg = a.handledMsg;
        return c;
    }

    Object handleGroupApplication(String me, V2TIMGroupApplication app, String reason, boolean agree) {
        Group g = group(app == null ? null : app.groupID);
        manager(g, me);
        V2TIMGroupApplication a = null;
        for (V2TIMGroupApplication each : g.applications) {
            if (each.fromUser.equals(app.fromUser) && each.handledBy == null) {
                a = each;
            }
        }
        if (a == null) {
            throw fail(ERR_INVALID_PARAMETERS, "no such pending join request");
        }
        a.handledBy = me;
        a.handleResult = agree ? V2TIMGroupApplication.V2TIM_GROUP_APPLICATION_HANDLE_RESULT_AGREE
                : V2TIMGroupApplication.V2TIM_GROUP_APPLICATION_HANDLE_RESULT_REFUSE;
        a.handledMsg = reason;
        V2TIMGroupMemberInfo opInfo = memberInfo(null, g, me);
        emit(a.fromUser, groupListeners, l -> l.onApplicationProcessed(g.info.groupID, opInfo, agree, reason));
        if (agree && !g.members.containsKey(a.fromUser)) {
            enter(g, a.fromUser, me);
        }
        return null;
    }

    Object setGroupApplicationRead(String me) {
        users.get(me).groupApplicationsRead = counter;
        return null;
    }

    Object quitGroup(String me, String groupID) {
        Group g = group(groupID);
        Member m = member(g, me);
        if (m.role == OWNER) {
            throw fail(ERR_NO_PERMISSION, "the owner cannot quit; transfer or dismiss the group");
        }
        g.members.remove(me);
        emit(me, groupListeners, l -> l.onQuitFromGroup(groupID));
        V2TIMGroupMemberInfo info = memberInfo(null, g, me);
        toMembers(g, l -> l.onMemberLeave(groupID, info));
        tip(g, V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_QUIT, me, Collections.singletonList(me), memberIDs(g), null);
        return null;
    }

    Object dismissGroup(String me, String groupID) {
        Group g = group(groupID);
        if (member(g, me).role != OWNER) {
            throw fail(ERR_NO_PERMISSION, "only the owner can dismiss the group");
        }
        V2TIMGroupMemberInfo opInfo = memberInfo(null, g, me);
        toMembers(g, l -> l.onGroupDismissed(groupID, opInfo));
        groups.remove(groupID);
        return null;
    }

    Object setGroupReceiveOpt(String me, String groupID, int opt) {
        if (opt < 0 || opt > 2) {
            throw fail(ERR_INVALID_PARAMETERS, "invalid option " + opt);
        }
        Member m = member(group(groupID), me);
        m.recvOpt = opt;
        Conv c = users.get(me).convs.get(groupConvID(groupID));
        if (c != null) {
            convChanged(me, c);
        }
        return null;
    }
}
