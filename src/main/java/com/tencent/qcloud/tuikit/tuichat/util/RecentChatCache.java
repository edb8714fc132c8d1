/*
 * Per-owner cache of message lists by conversation key, with least-recently-used eviction. put
 * sets or replaces one conversation, and it first empties the cache when the owner changes. get
 * and append do nothing for any other owner, and append only extends a conversation that put
 * already stored. Map order follows put and get, and entries at the head are evicted beyond
 * maxChats.
 */
package com.tencent.qcloud.tuikit.tuichat.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * 单账户最近会话缓存。
 * - key 为 "c2c_{id}" / "group_{id}"。
 * - append 仅在已有该 key 条目时注入新消息。
 * - owner 变化时 put 会先清空，防止跨账号串载。
 *
 * @param <M> 消息类型；去重/匹配通过调用方提供的 keyOf 函数判定。
 */
public final class RecentChatCache<M> {

    private final int maxChats;
    private final int maxMessages;
    /**
     * Insertion-ordered, so the head holds the least recently read or written conversation; get
     * and put move a key to the tail, but append does not.
     */
    private final LinkedHashMap<String, List<M>> chats = new LinkedHashMap<>();
    private String owner;

    public RecentChatCache(int maxChats, int maxMessages) {
        this.maxChats = maxChats;
        this.maxMessages = maxMessages;
    }

    public synchronized void append(String currentOwner, String key, M message, Function<M, String> keyOf) {
        if (!Objects.equals(owner, currentOwner)) {
            return;
        }
        List<M> list = chats.get(key);
        if (list == null) {
            return;
        }
        // Duplicates are judged by keyOf, not equals: a message whose id matches any cached one is
        // dropped.
        String id = keyOf.apply(message);
        for (M existing : list) {
            if (Objects.equals(keyOf.apply(existing), id)) {
                return;
            }
        }
        list.add(message);
        // Trims from the front, so with maxMessages 40 a 41st message evicts index 0.
        while (list.size() > maxMessages) {
            list.remove(0);
        }
    }

    public synchronized void clear() {
        chats.clear();
    }

    public synchronized List<M> get(String currentOwner, String key) {
        if (!Objects.equals(owner, currentOwner)) {
            return null;
        }
        // 重新插入以刷新访问顺序
        List<M> list = chats.remove(key);
        if (list == null) {
            return null;
        }
        chats.put(key, list);
        // Returns a copy, so callers cannot change the cached list.
        return new ArrayList<>(list);
    }

    public synchronized void put(String currentOwner, String key, List<M> messages) {
        if (!Objects.equals(owner, currentOwner)) {
            clear();
            owner = currentOwner;
        }
        // Removing first lets an empty or null list clear the key, and puts the new entry at the
        // tail.
        chats.remove(key);
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // Keeps the newest tail: 50 messages with maxMessages 40 gives from = 10, storing indices
        // 10 to 49.
        int from = Math.max(0, messages.size() - maxMessages);
        chats.put(key, new ArrayList<>(messages.subList(from, messages.size())));
        // 超出会话上限时驱逐最久未访问的会话
        Iterator<String> it = chats.keySet().iterator();
        while (chats.size() > maxChats && it.hasNext()) {
            it.next();
            it.remove();
        }
    }

    public synchronized void remove(String key) {
        chats.remove(key);
    }

    /**
     * Removes each conversation that holds at least one message whose keyOf equals keyId, whoever
     * the owner is.
     */
    public synchronized void removeChatsContaining(String keyId, Function<M, String> keyOf) {
        Iterator<Map.Entry<String, List<M>>> it = chats.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<M>> entry = it.next();
            for (M msg : entry.getValue()) {
                if (Objects.equals(keyOf.apply(msg), keyId)) {
                    it.remove();
                    break;
                }
            }
        }
    }
}
