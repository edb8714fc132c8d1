package com.google.firebase.messaging;

import java.util.ArrayDeque;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the app's topic subscriptions in step: the pending operations ("S!topic" to subscribe,
 * "U!topic" to unsubscribe) and whether a sync is scheduled or running (g).
 */
public final class y_2 {
    public final Store h = new Store();
    public boolean g;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /** The pending topic operations, oldest first. */
    public static final class Store {
        private final ArrayDeque<String> operations = new ArrayDeque<>();

        /** The next operation, or null when none is pending. */
        public synchronized String a() {
            return operations.peek();
        }

        synchronized String next() {
            return operations.poll();
        }
    }

    /** Runs the pending operations after the delay, through the messaging service. */
    public void f(long delaySeconds) {
        synchronized (this) {
            g = true;
        }
        executor.schedule(() -> {
            String operation;
            while ((operation = h.next()) != null) {
                String topic = operation.substring(2);
                if (operation.startsWith("S!")) {
                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                }
            }
            synchronized (this) {
                g = false;
            }
        }, delaySeconds, TimeUnit.SECONDS);
    }
}
