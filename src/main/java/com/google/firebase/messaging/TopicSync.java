/*
 * Drains a queue of prefixed topic operations on one background thread after a delay, turning each
 * into a subscribe or unsubscribe call, and marks the sync in syncing while it is pending or
 * running.
 */
package com.google.firebase.messaging;

import java.util.ArrayDeque;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the app's topic subscriptions in step: the pending operations ("S!topic" to subscribe,
 * "U!topic" to unsubscribe) and whether a sync is scheduled or running (syncing).
 */
public final class TopicSync {
    public final Store pendingOperations = new Store();
    public boolean syncing;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /** The pending topic operations, oldest first. */
    public static final class Store {
        private final ArrayDeque<String> operations = new ArrayDeque<>();

        /** The next operation, or null when none is pending. */
        public synchronized String peek() {
            return operations.peek();
        }

        synchronized String next() {
            return operations.poll();
        }
    }

    /** Runs the pending operations after the delay, through the messaging service. */
    public void syncAfter(long delaySeconds) {
        synchronized (this) {
            // Set before scheduling, under the same lock the task later uses to clear it, so a
            // reader sees the sync as pending from this point on.
            syncing = true;
        }
        executor.schedule(() -> {
            String operation;
            // Takes operations until the store is empty, so ones queued while the loop runs are
            // handled in the same pass.
            while ((operation = pendingOperations.next()) != null) {
                // Drops the two-character prefix, so "S!news" gives "news"; any operation not
                // starting with "S!" is treated as an unsubscribe.
                String topic = operation.substring(2);
                if (operation.startsWith("S!")) {
                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                }
            }
            synchronized (this) {
                syncing = false;
            }
        }, delaySeconds, TimeUnit.SECONDS);
    }
}
