/*
 * Wraps a CountDownLatch so callers can either block with a timeout or register callbacks that
 * fire once the count reaches zero; the pending list's monitor guards both the check-and-add and
 * the final count-down, so no callback is lost between them.
 */
package com.tencent.qcloud.tuikit.tuichat.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** One-shot barrier that runs registered callbacks once the count reaches zero. */
public final class CompletionLatch {
    private final CountDownLatch latch;
    private final List<Runnable> pending = new ArrayList<>();

    public CompletionLatch(int count) {
        latch = new CountDownLatch(count);
    }

    public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        return latch.await(timeout, unit);
    }

    /** Registers a callback that runs exactly once, immediately when already complete. */
    public void whenComplete(Runnable callback) {
        synchronized (pending) {
            if (latch.getCount() > 0) {
                pending.add(callback);
                return;
            }
        }
        callback.run();
    }

    public void countDown() {
        List<Runnable> callbacks;
        synchronized (pending) {
            // Calls after zero return early, so callbacks fire on only one call.
            if (latch.getCount() == 0) {
                return;
            }
            latch.countDown();
            if (latch.getCount() > 0) {
                return;
            }
            // Callbacks are copied out and run after the lock is released, on the thread whose
            // call reached zero.
            callbacks = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable callback : callbacks) {
            callback.run();
        }
    }
}
