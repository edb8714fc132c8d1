package com.chen.apilibrary.http;

/**
 * Lets the network layer tell a registered listener that the session has expired.
 */
public final class SessionExpiry {
    private static volatile Listener listener;

    private SessionExpiry() {}

    /**
     * Calls the listener on the reporting thread; does nothing while none is registered.
     */
    public static void report() {
        Listener l = listener;
        if (l != null) {
            l.onSessionExpired();
        }
    }

    /** Registers the listener; null removes it. */
    public static void setListener(Listener l) {
        listener = l;
    }

    public interface Listener {
        void onSessionExpired();
    }
}
