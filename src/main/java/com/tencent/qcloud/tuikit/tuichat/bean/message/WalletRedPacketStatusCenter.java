/*
 * Caches red-packet states in memory and fetches unknown ones in batches through a pluggable
 * Lookup. A request queues an id in the waiting set. One delayed flush moves the queued ids to the
 * in-flight set and calls the lookup. The reply then stores the states it found, stamps each id's
 * ask time and notifies listeners. Every change to the maps runs on the main thread through
 * onMain, and a generation counter lets reset discard replies to lookups started before it.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps red-packet states in memory and looks them up in batches through the configured {@link Lookup}.
 */
public final class WalletRedPacketStatusCenter {

    /**
     * The implementation should call reply with the states it found, keyed by packet id. Ids it
     * never replies for stay in flight and are not queried again until reset.
     */
    public interface Lookup {
        void lookup(List<String> packetIds, Reply reply);
    }

    /**
     * May be called from any thread; handling is moved onto the main thread, and only the first
     * call per batch counts.
     */
    public interface Reply {
        void onStates(Map<String, State> states);
    }

    public static final class State {
        public final String status;
        public final boolean claimedByMe;
        public final String myClaimText;
        private final String asset;

        public State(String status, boolean claimedByMe, String myClaimText) {
            this(status, claimedByMe, myClaimText, "USDT");
        }

        public State(String status, boolean claimedByMe, String myClaimText, String asset) {
            this.asset = asset;
            // A null or empty status becomes FORBIDDEN, which is neither OPEN nor settled, so the
            // card is dimmed and shows the view label.
            this.status = TextUtils.isEmpty(status) ? "FORBIDDEN" : status;
            this.claimedByMe = claimedByMe;
            // An empty claim text is stored as null, so cardText falls back to the bare claimed
            // label.
            this.myClaimText = TextUtils.isEmpty(myClaimText) ? null : myClaimText;
        }

        /**
         * request never queries a settled state again, though refreshPacketId can re-query one not
         * claimed by the user.
         */
        public boolean settled() {
            return claimedByMe || "COMPLETED".equals(status) || "EXPIRED".equals(status);
        }

        public boolean isOpen() {
            return "OPEN".equals(status);
        }

        public boolean dimmed() {
            return claimedByMe || !isOpen();
        }

        /**
         * The checks run in priority order, so the user's own claim wins over COMPLETED or
         * EXPIRED; for example, claimed with text 0.5 and the default asset gives 已领取 0.5 USDT.
         */
        public String cardText() {
            if (claimedByMe) {
                return myClaimText != null ? "已领取 " + myClaimText + " " + asset : "已领取";
            }
            if ("COMPLETED".equals(status)) {
                return "红包已被领完";
            }
            if ("EXPIRED".equals(status)) {
                return "红包已过期";
            }
            return isOpen() ? "领取红包" : "查看红包";
        }
    }

    public interface Listener {
        void onRedPacketStatesChanged(Collection<String> packetIds);
    }

    private static final WalletRedPacketStatusCenter INSTANCE = new WalletRedPacketStatusCenter();
    private static final long BATCH_DELAY_MS = 300;
    /**
     * request does not query again an id that was answered or updated less than this long ago.
     */
    private static final long ASK_AGAIN_MS = 30_000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, State> states = new HashMap<>();
    /**
     * Holds the elapsedRealtime of the last reply or update for each id, so the throttle is not
     * affected by wall-clock changes.
     */
    private final Map<String, Long> askedAt = new HashMap<>();
    /**
     * Holds the ids queued for the next flush; insertion order is kept and duplicates collapse.
     */
    private final Set<String> waiting = new LinkedHashSet<>();
    /**
     * Holds the ids already sent to the lookup whose reply is not yet handled, so they are not
     * queued twice.
     */
    private final Set<String> inFlight = new HashSet<>();
    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private volatile Lookup lookup;
    /**
     * True while a flush is posted, so a burst of requests shares one batch.
     */
    private boolean flushScheduled;
    /**
     * reset increments this; a reply whose captured value differs is dropped.
     */
    private int generation;

    private WalletRedPacketStatusCenter() {}

    public static WalletRedPacketStatusCenter get() {
        return INSTANCE;
    }

    public void setLookup(Lookup lookup) {
        this.lookup = lookup;
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public State stateFor(String packetId) {
        if (TextUtils.isEmpty(packetId)) {
            return null;
        }
        return states.get(packetId);
    }

    /** Queues a batched status lookup for the packet. */
    public void requestPacketId(String packetId) {
        if (TextUtils.isEmpty(packetId)) {
            return;
        }
        // request reads and writes the unsynchronized maps, so it is run on the main thread.
        onMain(() -> request(packetId));
    }

    /** Stores the given state for the packet and notifies listeners. */
    public void updatePacketId(String packetId, State state) {
        if (TextUtils.isEmpty(packetId) || state == null) {
            return;
        }
        onMain(() -> {
            states.put(packetId, state);
            // Stamping the time holds off a lookup for this id for the next ASK_AGAIN_MS.
            askedAt.put(packetId, SystemClock.elapsedRealtime());
            broadcastChanged(Collections.singletonList(packetId));
        });
    }

    /**
     * Re-queries the packet's status. A state claimed by the current user is kept as it is; any
     * other known state stays visible until the new lookup replies.
     */
    public void refreshPacketId(String packetId) {
        if (TextUtils.isEmpty(packetId)) {
            return;
        }
        onMain(() -> {
            State current = states.get(packetId);
            if (current != null && current.claimedByMe) {
                return;
            }
            // Removing the time and the state bypasses both the throttle and the settled check in
            // request, so a COMPLETED or EXPIRED packet is queried again too.
            askedAt.remove(packetId);
            states.remove(packetId);
            request(packetId);
            // request never writes states, so the old state is put back and shown until the reply
            // replaces it.
            if (current != null && !states.containsKey(packetId)) {
                states.put(packetId, current);
            }
        });
    }

    /** Clears all in-memory states and drops replies to lookups still in flight. */
    public void reset() {
        onMain(() -> {
            generation++;
            states.clear();
            askedAt.clear();
            waiting.clear();
            inFlight.clear();
            // A null collection tells listeners that any packet may have changed.
            broadcastChanged(null);
        });
    }

    private void request(String packetId) {
        // Without a lookup nothing is queued, so a later setLookup does not pick up earlier
        // requests.
        if (lookup == null) {
            return;
        }
        State current = states.get(packetId);
        if (current != null && current.settled()) {
            return;
        }
        if (waiting.contains(packetId) || inFlight.contains(packetId)) {
            return;
        }
        Long lastAsk = askedAt.get(packetId);
        // For example, an id asked at elapsed 100000 ms is skipped by a request at 120000 (gap
        // 20000) and goes ahead at 131000.
        if (lastAsk != null && SystemClock.elapsedRealtime() - lastAsk < ASK_AGAIN_MS) {
            return;
        }

        waiting.add(packetId);
        // The first request in a quiet period posts the flush; requests within the next 300 ms
        // join the same batch.
        if (!flushScheduled) {
            flushScheduled = true;
            main.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            flushNow();
                        }
                    },
                    BATCH_DELAY_MS);
        }
    }

    private void flushNow() {
        flushScheduled = false;
        // The copy gives the reply a fixed list even if new ids are queued meanwhile.
        List<String> ids = new ArrayList<>(waiting);
        waiting.clear();
        Lookup current = lookup;
        // If the lookup was cleared after queuing, the ids are dropped without being marked in
        // flight, so they can be requested again.
        if (ids.isEmpty() || current == null) {
            return;
        }

        inFlight.addAll(ids);
        final int asked = generation;
        // Uses a one-element array so the anonymous reply can flip it; a second call to the same
        // reply is ignored.
        final boolean[] replied = {false};
        Reply reply =
                new Reply() {
                    @Override
                    public void onStates(Map<String, State> found) {
                        onMain(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (replied[0]) {
                                            return;
                                        }
                                        replied[0] = true;
                                        // reset has already cleared inFlight, so a reply to an
                                        // earlier generation changes nothing.
                                        if (asked != generation) {
                                            return;
                                        }
                                        long now = SystemClock.elapsedRealtime();
                                        // Every id in the batch leaves the in-flight set here,
                                        // including those the lookup left out.
                                        for (String id : ids) {
                                            inFlight.remove(id);
                                            askedAt.put(id, now);
                                            State found2 = found == null ? null : found.get(id);
                                            if (found2 != null) {
                                                states.put(id, found2);
                                            }
                                            // Ids without a state are marked as asked too.
                                        }
                                        // Nothing new was stored, so listeners are not told.
                                        if (found == null || found.isEmpty()) {
                                            return;
                                        }
                                        // Listeners get the whole batch, including ids that had no
                                        // state in the reply.
                                        broadcastChanged(ids);
                                    }
                                });
                    }
                };
        try {
            // The read-only view keeps the lookup from altering the list the reply later iterates.
            current.lookup(Collections.unmodifiableList(ids), reply);
        } catch (RuntimeException e) {
            // A lookup that throws is handled like an empty reply, and flushNow runs on the main
            // thread, so this runs at once: the ids leave flight and wait out the throttle.
            reply.onStates(null);
        }
    }

    private void broadcastChanged(Collection<String> packetIds) {
        for (Listener listener : listeners) {
            listener.onRedPacketStatesChanged(packetIds);
        }
    }

    private void onMain(Runnable runnable) {
        // On the main thread the change runs at once, so it is visible before the caller
        // continues; from other threads it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        main.post(runnable);
    }
}
