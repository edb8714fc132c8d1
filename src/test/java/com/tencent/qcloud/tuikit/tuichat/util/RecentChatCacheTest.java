/*
 * Tests RecentChatCache, which keeps the newest messages of a few chats for one account and drops
 * the least recently read chat when full.
 */
package com.tencent.qcloud.tuikit.tuichat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;

public class RecentChatCacheTest {
    /**
     * Uses each message as its own identity, so a repeated string counts as a duplicate.
     */
    private static final Function<String, String> ID = m -> m;

    @Test
    public void aChatKeepsItsNewestMessagesAndTakesNewOnesOnlyOnceAndOnlyWhenCached() {
        // Sized for 2 chats of 3 messages each: putting four keeps only the newest three.
        RecentChatCache<String> cache = new RecentChatCache<>(2, 3);
        cache.put("me", "c2c_a", Arrays.asList("m1", "m2", "m3", "m4"));
        assertEquals(List.of("m2", "m3", "m4"), cache.get("me", "c2c_a"));
        cache.append("me", "c2c_a", "m5", ID);
        // The repeated "m5" is appended once, and the append to uncached c2c_b is ignored.
        cache.append("me", "c2c_a", "m5", ID);
        cache.append("me", "c2c_b", "x1", ID);
        assertEquals(List.of("m3", "m4", "m5"), cache.get("me", "c2c_a"));
        assertNull(cache.get("me", "c2c_b"));
        // Removing by a message drops the whole chat that holds it.
        cache.removeChatsContaining("m4", ID);
        assertNull(cache.get("me", "c2c_a"));
    }

    @Test
    public void theLeastRecentlyReadChatIsDroppedAndAnotherAccountStartsEmpty() {
        RecentChatCache<String> cache = new RecentChatCache<>(2, 3);
        cache.put("me", "c2c_a", List.of("a"));
        cache.put("me", "group_b", List.of("b"));
        // Reading c2c_a makes group_b the least recently read, so the next put evicts it.
        cache.get("me", "c2c_a");
        cache.put("me", "c2c_c", List.of("c"));
        assertNull(cache.get("me", "group_b"));
        assertEquals(List.of("a"), cache.get("me", "c2c_a"));
        // Another account sees nothing, and putting for it also drops what "me" had cached.
        assertNull(cache.get("you", "c2c_a"));
        cache.put("you", "c2c_d", List.of("d"));
        assertNull(cache.get("you", "c2c_a"));
        assertNull(cache.get("me", "c2c_c"));
    }
}
