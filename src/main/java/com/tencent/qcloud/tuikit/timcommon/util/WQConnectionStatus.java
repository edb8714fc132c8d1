package com.tencent.qcloud.tuikit.timcommon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.qcloud.tuicore.TUICore;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether messages can currently be sent.
 *
 * <p>Three states are tracked separately:</p>
 * <ul>
 *   <li>Device network: system network callbacks;</li>
 *   <li>IM connection: IM SDK connection callbacks;</li>
 *   <li>Sign-in: login/logout events.</li>
 * </ul>
 *
 * The combined state is {@link #currentLine}. Listeners are only told that the state changed.
 */
public final class WQConnectionStatus {

    /** Notified on the main thread when any of the tracked states changes. */
    public interface Listener {
        void onConnectionStatusChanged();
    }

    /**
     * There is one instance per process. It holds only the application context, so no activity is
     * kept alive.
     */
    private static WQConnectionStatus instance;

    private final ConnectivityManager connectivityManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    private volatile boolean online;
    private volatile boolean imConnected;
    private volatile boolean signedIn;

    public static synchronized WQConnectionStatus get(Context context) {
        if (instance == null) {
            instance = new WQConnectionStatus(context.getApplicationContext());
        }
        return instance;
    }

    private WQConnectionStatus(Context app) {
        connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is the initial snapshot. The callbacks below only report changes after this point.
        online = hasNetwork();

        signedIn = readSignedIn();
        // Until the first connection callback arrives, assume the connection follows the sign-in state.
        imConnected = signedIn;

        if (connectivityManager != null) {
            try {
                // A registration failure, such as a SecurityException without the network-state
                // permission, is caught below.
                connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(@NonNull Network network) {
                        setOnline(true);
                    }

                    @Override
                    public void onLost(@NonNull Network network) {
                        // The default network may already have moved elsewhere. The lost network
                        // itself is never counted as online.
                        setOnline(hasNetworkOtherThan(network));
                    }
                });
            } catch (RuntimeException ignored) {
                // Callback registration failed: assume online.
                online = true;
            }
        }

        // This listener is never removed. It lives as long as the singleton.
        V2TIMManager.getInstance().addIMSDKListener(new V2TIMSDKListener() {
            @Override
            public void onConnecting() {
                setImConnected(false);
            }

            @Override
            public void onConnectSuccess() {
                setImConnected(true);
            }

            @Override
            public void onConnectFailed(int code, String error) {
                setImConnected(false);
            }

            @Override
            public void onKickedOffline() {
                // Kick-off and signature expiry clear the sign-in state. The connection flag is
                // left to the connection callbacks.
                setSignedIn(false);
            }

            @Override
            public void onUserSigExpired() {
                setSignedIn(false);
            }
        });

        // On login the status is re-read instead of assumed true, so a login event that arrives
        // early cannot mark a user signed in who is not.
        TUICore.registerEvent("eventLoginStateChanged", "eventSubKeyUserLoginSuccess",
                new ConnectionStatusListener(this, 0));
        TUICore.registerEvent("eventLoginStateChanged", "eventSubKeyUserLogoutSuccess",
                new ConnectionStatusListener(this, 1));
    }

    /** After login, re-reads the sign-in state into {@link #signedIn}. */
    void onLoginRefreshed(String key, String subKey, Map param) {
        setSignedIn(readSignedIn());
    }

    /** After logout, marks the user as not signed in. */
    void onLogoutMarked(String key, String subKey, Map param) {
        setSignedIn(false);
    }

    /**
     * Whether the IM connection is up and the user is signed in.
     */
    public boolean isImReady() {
        return imConnected && signedIn;
    }

    /** Derives the state: no network > not connected / not signed in > updating > none. */
    public static Line lineFor(boolean online, boolean imConnected, boolean signedIn, boolean updating) {
        // Priority order: no network beats connecting, which beats updating. For example, online
        // but not connected gives CONNECTING even while updating.
        if (!online) return Line.WAITING_FOR_NETWORK;
        if (!imConnected || !signedIn) return Line.CONNECTING;
        return updating ? Line.UPDATING : Line.NONE;
    }

    /** The current state. */
    public Line currentLine(boolean updating) {
        return lineFor(online, imConnected, signedIn, updating);
    }

    public boolean isOnline() { return online; }

    public boolean isImConnected() { return imConnected; }

    /**
     * Adding a listener that is already present does nothing.
     */
    public void addListener(Listener listener) { listeners.addIfAbsent(listener); }

    public void removeListener(Listener listener) { listeners.remove(listener); }

    private boolean hasNetwork() {
        try {
            // A missing ConnectivityManager is treated as online.
            return connectivityManager == null || connectivityManager.getActiveNetwork() != null;
        } catch (RuntimeException ignored) {
            // Network state unavailable: assume online.
            return true;
        }
    }

    /** After a network is lost, checks whether another network is still active. */
    private boolean hasNetworkOtherThan(Network lost) {
        try {
            Network active = connectivityManager.getActiveNetwork();
            // If the active network is still the lost one, it is being torn down, so this reports
            // offline.
            return active != null && !active.equals(lost);
        } catch (RuntimeException ignored) {
            return true;
        }
    }

    private static boolean readSignedIn() {
        return V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED;
    }

    private void setImConnected(boolean connected) {
        // Listeners are notified only on an actual change, not on repeated callbacks with the same
        // value.
        if (imConnected != connected) { imConnected = connected; notifyListeners(); }
    }

    private void setOnline(boolean value) {
        if (online != value) { online = value; notifyListeners(); }
    }

    private void setSignedIn(boolean value) {
        if (signedIn != value) { signedIn = value; notifyListeners(); }
    }

    private void notifyListeners() {
        // Every change posts separately to the main thread. When a post runs, listeners should
        // read the current values, which may have changed again.
        mainHandler.post(() -> {
            for (Listener listener : listeners) listener.onConnectionStatusChanged();
        });
    }

    /** State returned by {@link #currentLine}. */
    public enum Line { NONE, WAITING_FOR_NETWORK, CONNECTING, UPDATING }
}
