// Replaces the chat UI kit's message reaction bean: who reacted to a message with what.
package com.tencent.qcloud.tuikit.timcommon.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class MessageReactBean implements Serializable {
    private final Map<String, Set<String>> reacts = new LinkedHashMap<>();

    public Map<String, Set<String>> getReacts() {
        return reacts;
    }

    public void addReact(String emoji, String userId) {
        Set<String> users = reacts.get(emoji);
        if (users == null) {
            users = new LinkedHashSet<>();
            reacts.put(emoji, users);
        }
        users.add(userId);
    }

    public int getReactSize() {
        return reacts.size();
    }
}
