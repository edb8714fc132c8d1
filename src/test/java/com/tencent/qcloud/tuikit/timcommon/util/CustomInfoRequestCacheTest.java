/*
 * Checks CustomInfoRequestCache, which merges lookups of one profile into a single request and
 * keeps the result for a time to live. joinOrStart returns a Request only to the first caller, who
 * must fetch and hand the result to complete. Later callers get null and are called back, either
 * from the cache or when that request completes. Times are passed in by the caller, so expiry is
 * tested with fixed millisecond values.
 */
package com.tencent.qcloud.tuikit.timcommon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CustomInfoRequestCacheTest {
    /**
     * The key's fields all take part in matching. Changing its second field gives a separate
     * entry, as the first test shows.
     */
    private static final CustomInfoRequestCache.Key ALICE = new CustomInfoRequestCache.Key(1, "me", false, "alice");

    private static Map<String, byte[]> info(String value) {
        Map<String, byte[]> map = new HashMap<>();
        map.put("num", value.getBytes());
        return map;
    }

    @Test
    public void lookupsForOneProfileShareARequestAndItsResultUntilTheTtlRunsOut() {
        CustomInfoRequestCache cache = new CustomInfoRequestCache(8, 60_000L);
        List<String> seen = new ArrayList<>();
        CustomInfoRequestCache.Request request = cache.joinOrStart(ALICE, 1_000, v -> seen.add("first:" + new String(v.get("num"))));
        assertNotNull(request);
        // The second lookup joins the request in flight. It gets null, and its callback waits for
        // the first request's result.
        assertNull(cache.joinOrStart(ALICE, 2_000, v -> seen.add("joined:" + new String(v.get("num")))));
        Map<String, byte[]> sent = info("1");
        cache.complete(request, sent, 3_000);
        // The map is changed after completion, yet the cached lookup below still yields 1. The
        // cache keeps its own result, not the caller's map.
        sent.put("num", "0".getBytes());
        assertEquals(List.of("first:1", "joined:1"), seen);

        // Completed at 3,000 with a 60,000 time to live, the result serves at 62,999. At 63,000 it
        // has expired and a new request starts.
        assertNull(cache.joinOrStart(ALICE, 62_999, v -> seen.add("cached:" + new String(v.get("num")))));
        assertEquals("cached:1", seen.get(2));
        assertNotNull(cache.joinOrStart(ALICE, 63_000, v -> { }));
        assertNotNull(cache.joinOrStart(new CustomInfoRequestCache.Key(1, "other", false, "alice"), 63_000, v -> { }));
    }

    @Test
    public void aResultOfAnInvalidatedOrFailedRequestIsNotCached() {
        CustomInfoRequestCache cache = new CustomInfoRequestCache(8, 60_000L);
        List<Map<String, byte[]>> seen = new ArrayList<>();
        CustomInfoRequestCache.Request stale = cache.joinOrStart(ALICE, 0, seen::add);
        // Invalidating the key drops the request in flight. Completing that stale request calls no
        // one back and caches nothing.
        cache.invalidate(ALICE);
        cache.complete(stale, info("1"), 10);
        assertTrue(seen.isEmpty());

        CustomInfoRequestCache.Request failed = cache.joinOrStart(ALICE, 20, seen::add);
        // A null result still reaches the waiting caller but is not cached, so the next lookup
        // starts a new request.
        cache.complete(failed, null, 30);
        assertEquals(Collections.singletonList(null), seen);
        assertNotNull(cache.joinOrStart(ALICE, 40, seen::add));
    }
}
