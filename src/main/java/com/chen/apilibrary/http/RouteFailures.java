package com.chen.apilibrary.http;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Lets the api layer tell a registered listener that the current route failed.
 */
public final class RouteFailures {
    private static volatile Listener listener;

    private RouteFailures() {
    }

    /**
     * 403 and 5xx answers count as route failures.
     */
    public static boolean isRouteError(int responseCode) {
        // Only 403 among 4xx codes counts; every code from 500 up counts.
        return responseCode == 403 || responseCode >= 500;
    }

    /**
     * Transport failures that mean the host cannot be reached: timeouts, DNS misses,
     * refused or unroutable connections, TLS failures and socket resets.
     */
    public static boolean isUnreachable(IOException e) {
        // SocketException also matches socket errors not listed above, such as resets.
        return e instanceof SocketTimeoutException
                || e instanceof UnknownHostException
                || e instanceof ConnectException
                || e instanceof NoRouteToHostException
                || e instanceof SSLException
                || e instanceof SocketException;
    }

    /**
     * Tells the listener, if any, that the current route failed.
     */
    public static void report() {
        // Read once, so a concurrent setListener(null) cannot clear it between the check and the
        // call. The listener runs on the reporting thread.
        Listener l = listener;
        if (l != null) {
            l.onCurrentRouteFailed();
        }
    }

    /** Registers the listener; null removes it. */
    public static void setListener(Listener l) {
        listener = l;
    }

    public interface Listener {
        void onCurrentRouteFailed();
    }
}
