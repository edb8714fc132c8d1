/*
 * Combines concurrent custom_info lookups for the same Key and caches their results for ttlMillis.
 * joinOrStart does one of three things: it hands a fresh cached value to the listener, adds the
 * listener to a live pending Request, or creates a Request that the caller must fetch and then
 * pass to complete with the map or with null. Both maps are capped at maxEntries, and the oldest
 * or least recently used entry goes first. Listeners are always called after the lock is released;
 * listeners of expired, replaced or evicted pending requests receive null.
 */
package com.tencent.qcloud.tuikit.timcommon.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Small account-scoped request collapser for profile custom_info.
 */
final class CustomInfoRequestCache {

    /**
     * Equality uses all four fields, so the same id under another account or app, or a user and a
     * group with the same id, never share an entry.
     */
    public static final class Key {
        final int sdkAppId;
        final String account;
        final boolean group;
        final String id;

        public Key(int sdkAppId, String account, boolean group, String id) {
            this.sdkAppId = sdkAppId;
            this.account = account;
            this.group = group;
            this.id = id;
        }

        @Override
        public boolean equals(Object object) {
            if (!(object instanceof Key)) {
                return false;
            }
            Key other = (Key) object;
            return sdkAppId == other.sdkAppId
                    && group == other.group
                    && Objects.equals(account, other.account)
                    && Objects.equals(id, other.id);
        }

        @Override
        public int hashCode() {
            return Objects.hash(sdkAppId, account, group, id);
        }
    }

    /**
     * savedAt uses the same clock as the now values passed to joinOrStart and complete; only the
     * difference between them is used.
     */
    public static final class Entry {
        final Map<String, byte[]> value;
        final long savedAt;

        public Entry(Map<String, byte[]> value, long savedAt) {
            this.value = value;
            this.savedAt = savedAt;
        }
    }

    /**
     * listeners is changed only while the cache lock is held; complete copies it under the lock
     * before calling anyone.
     */
    public static final class Request {
        final Key key;
        final long startedAt;
        final List<Listener> listeners = new ArrayList<>();

        public Request(Key key, long startedAt) {
            this.key = key;
            this.startedAt = startedAt;
        }
    }

    public interface Listener {
        public void onResult(Map<String, byte[]> value);
    }

    private final int maxEntries;
    private final long ttlMillis;
    /**
     * Access order (the true flag) makes get move a key to the end, so removing the first key
     * evicts the least recently used value.
     */
    private final LinkedHashMap<Key, Entry> values = new LinkedHashMap<>(16, 0.75f, true);
    /**
     * Insertion order, so the first key is always the oldest pending request still waiting.
     */
    private final LinkedHashMap<Key, Request> pending = new LinkedHashMap<>();

    public CustomInfoRequestCache(int maxEntries, long ttlMillis) {
        this.maxEntries = maxEntries;
        this.ttlMillis = ttlMillis;
    }

    /**
     * Listeners of cleared pending requests are not called, and a later complete for those
     * requests is ignored by the identity check.
     */
    public synchronized void clear() {
        values.clear();
        pending.clear();
    }

    /** Returns a request only when the caller owns starting the SDK profile request. */
    public Request joinOrStart(Key key, long now, Listener listener) {
        Map<String, byte[]> cached = null;
        Request started = null;
        List<Request> dropped = new ArrayList<>();
        synchronized (this) {
            Entry entry = values.get(key);
            // Hit only while age < ttlMillis; for example, with ttl 60000 and savedAt 1000, now
            // 60999 is a hit and now 61000 is a miss.
            if (entry != null && now - entry.savedAt < ttlMillis) {
                cached = entry.value;
            } else {
                // Removes the expired entry, if there is one, so it cannot be returned later.
                values.remove(key);
                Request request = pending.get(key);
                // A pending request that is still live absorbs this listener; null tells the
                // caller not to fetch.
                if (request != null && now - request.startedAt < ttlMillis) {
                    request.listeners.add(listener);
                    return null;
                }
                if (request != null) {
                    // The lost request leaves the map, so the new one goes to its end, and its
                    // listeners are given null below.
                    pending.remove(key);
                    dropped.add(request);
                }
                request = new Request(key, now);
                request.listeners.add(listener);
                pending.put(key, request);
                // Drop expired pending requests and keep the pending map bounded.
                pending.values().removeIf(candidate -> {
                    if (now - candidate.startedAt >= ttlMillis) {
                        dropped.add(candidate);
                        return true;
                    }
                    return false;
                });
                // Example: with maxEntries 256 and 257 pending, the single oldest request is
                // removed.
                while (pending.size() > maxEntries) {
                    // An evicted request is no longer pending, so its later complete() is ignored
                    // and its listeners are given null below.
                    dropped.add(pending.remove(pending.keySet().iterator().next()));
                }
                started = request;
            }
        }
        // Null is delivered outside the lock, so listener code never runs while the cache is held.
        for (Request evicted : dropped) {
            for (Listener waiting : evicted.listeners) {
                waiting.onResult(null);
            }
        }
        // The owner's own listener is not called here; it gets its value through complete.
        if (started != null) {
            return started;
        }
        // A cached result is delivered immediately, outside the lock.
        listener.onResult(cached);
        return null;
    }

    public void complete(Request request, Map<String, byte[]> value, long now) {
        List<Listener> listeners;
        Map<String, byte[]> responseValue;
        synchronized (this) {
            // Only the request still registered for its key may publish; a request that was
            // replaced, evicted, invalidated or cleared returns here.
            if (pending.get(request.key) != request) {
                return;
            }
            pending.remove(request.key);
            // A null value means failure: nothing is cached, so the next joinOrStart starts a new
            // fetch, while current waiters receive null.
            if (value == null) {
                responseValue = null;
            } else {
                // Stores a copy and hands the same copy to every listener, so later changes to the
                // caller's map do not reach the cache.
                responseValue = new HashMap<>(value);
                values.put(request.key, new Entry(responseValue, now));
                // Evicts from the least recently used end until the size is back within
                // maxEntries.
                while (values.size() > maxEntries) {
                    values.remove(values.keySet().iterator().next());
                }
            }
            listeners = new ArrayList<>(request.listeners);
        }

        for (Listener listener : listeners) {
            listener.onResult(responseValue);
        }
    }

    /**
     * Removing the pending request makes its later complete a no-op, so its waiting listeners are
     * never called.
     */
    public synchronized void invalidate(Key key) {
        values.remove(key);
        pending.remove(key);
    }
}
