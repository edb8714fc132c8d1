/*
 * Process-wide cache of recent conversation messages, keyed by the user logged in through
 * V2TIMManager and by a peer key. put stores a snapshot, get reads it back, onNewMessage appends
 * to a conversation already cached, and onMessageChanged and remove drop entries. Calls with no
 * login user or peer id do nothing.
 */
package com.tencent.qcloud.tuikit.tuichat.util;

import android.content.ComponentCallbacks2;
import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;

import java.util.List;

/**
 * 进程级单例：最近会话消息缓存。
 * 上限：最多 20 个会话，每个会话最多 40 条。
 */
public final class RecentChats {

    private static final RecentChatCache<TUIMessageBean> CACHE = new RecentChatCache<>(20, 40);

    private RecentChats() {
    }

    /** 清空全部缓存。 */
    public static void clear() {
        CACHE.clear();
    }

    /** 取缓存消息。若无则返回 null。 */
    public static List<TUIMessageBean> get(String peerId, boolean isGroup) {
        String owner = owner();
        if (TextUtils.isEmpty(owner) || TextUtils.isEmpty(peerId)) {
            return null;
        }
        return CACHE.get(owner, key(peerId, isGroup));
    }

    /**
     * 内存裁剪级别为 RUNNING_LOW、RUNNING_CRITICAL 或不低于 MODERATE 时返回 true。
     */
    public static boolean shouldClearOnTrim(int level) {
        // For example, RUNNING_LOW (10), RUNNING_CRITICAL (15), MODERATE (60) and COMPLETE (80)
        // return true, while RUNNING_MODERATE (5), UI_HIDDEN (20) and BACKGROUND (40) return
        // false.
        return level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL
            || level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE;
    }

    private static String key(String peerId, boolean isGroup) {
        // The prefix keeps a user and a group with the same id apart, e.g. "c2c_42" versus
        // "group_42".
        return (isGroup ? "group_" : "c2c_") + peerId;
    }

    /** 消息变更时：驱逐包含该 ID 消息的会话缓存。 */
    public static void onMessageChanged(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        // Drops whole conversations rather than patching the changed message.
        CACHE.removeChatsContaining(msgId, TUIMessageBean::getId);
    }

    /** 新消息到达时同步更新内存中的缓存快照。 */
    public static void onNewMessage(V2TIMMessage msg, TUIMessageBean bean) {
        String owner = owner();
        if (msg == null || bean == null || TextUtils.isEmpty(owner)) {
            return;
        }
        // A non-empty group id marks a group message; otherwise the user id is the peer.
        boolean isGroup = !TextUtils.isEmpty(msg.getGroupID());
        String peerId = isGroup ? msg.getGroupID() : msg.getUserID();
        if (TextUtils.isEmpty(peerId)) {
            return;
        }
        // Ignored unless put already cached this conversation for the same owner.
        CACHE.append(owner, key(peerId, isGroup), bean, TUIMessageBean::getId);
    }

    private static String owner() {
        return V2TIMManager.getInstance().getLoginUser();
    }

    /** 写入/覆盖某个会话的缓存快照。 */
    public static void put(String peerId, boolean isGroup, List<TUIMessageBean> messages) {
        String owner = owner();
        if (TextUtils.isEmpty(owner) || TextUtils.isEmpty(peerId)) {
            return;
        }
        CACHE.put(owner, key(peerId, isGroup), messages);
    }

    /** 移除单个会话的缓存。 */
    public static void remove(String peerId, boolean isGroup) {
        if (TextUtils.isEmpty(peerId)) {
            return;
        }
        // Unlike get and put, this needs no login user.
        CACHE.remove(key(peerId, isGroup));
    }
}
