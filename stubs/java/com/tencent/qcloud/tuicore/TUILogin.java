// Replaces the chat UI kit's login entry: initializes the IM SDK replacement, logs in and out, relays login events.
package com.tencent.qcloud.tuicore;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuicore.interfaces.TUILoginConfig;
import com.tencent.qcloud.tuicore.interfaces.TUILoginListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TUILogin {
    private static int sdkAppId;
    private static String userId;
    private static String userSig;
    private static boolean initialized;
    private static boolean logined;
    private static final List<TUILoginListener> listeners = new CopyOnWriteArrayList<>();
    /** One login in flight at a time. */
    private static final LoginSessionGate gate = new LoginSessionGate();

    private static final V2TIMSDKListener sdkListener = new V2TIMSDKListener() {
        @Override
        public void onConnecting() {
            for (TUILoginListener l : listeners) l.onConnecting();
        }

        @Override
        public void onConnectSuccess() {
            for (TUILoginListener l : listeners) l.onConnectSuccess();
        }

        @Override
        public void onConnectFailed(int code, String error) {
            for (TUILoginListener l : listeners) l.onConnectFailed(code, error);
        }

        @Override
        public void onKickedOffline() {
            logined = false;
            for (TUILoginListener l : listeners) l.onKickedOffline();
            TUICore.notifyEvent("eventLoginStateChanged", "eventSubKeyUserKickedOffline", null);
        }

        @Override
        public void onUserSigExpired() {
            logined = false;
            for (TUILoginListener l : listeners) l.onUserSigExpired();
            TUICore.notifyEvent("eventLoginStateChanged", "eventSubKeyUserSigExpired", null);
        }
    };

    public static void addLoginListener(TUILoginListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public static void removeLoginListener(TUILoginListener listener) {
        listeners.remove(listener);
    }

    private static void init(Context context, int appId, TUILoginConfig config) {
        if (initialized && sdkAppId == appId) return;
        if (initialized) unInit();
        ServiceInitializer.setAppContext(context);
        // The kit's services follow the login events from here on.
        TUICore.startKitServices();
        TUICore.notifyEvent("eventIMSDKInitStateChanged", "eventSubKeyStartInit", null);
        V2TIMSDKConfig sdkConfig = new V2TIMSDKConfig();
        if (config != null) sdkConfig.setLogLevel(config.getLogLevel());
        V2TIMManager.getInstance().addIMSDKListener(sdkListener);
        initialized = V2TIMManager.getInstance().initSDK(context, appId, sdkConfig);
        sdkAppId = appId;
    }

    private static void unInit() {
        TUICore.notifyEvent("eventIMSDKInitStateChanged", "eventSubKeyStartUnInit", null);
        V2TIMManager.getInstance().removeIMSDKListener(sdkListener);
        V2TIMManager.getInstance().unInitSDK();
        initialized = false;
    }

    public static void login(Context context, int appId, String user, String sig, TUICallback callback) {
        login(context, appId, user, sig, null, callback);
    }

    public static void login(Context context, int appId, String user, String sig, TUILoginConfig config,
                             TUICallback callback) {
        LoginSessionGate.Request request = gate.begin(appId, user);
        if (request == null) {
            TUICallback.onError(callback, 6014, "another login is in progress");
            return;
        }
        init(context, appId, config);
        V2TIMManager.getInstance().login(user, sig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                gate.finish(request);
                userId = user;
                userSig = sig;
                logined = true;
                TUICore.notifyEvent("eventLoginStateChanged", "eventSubKeyUserLoginSuccess", null);
                TUICallback.onSuccess(callback);
            }

            @Override
            public void onError(int code, String desc) {
                gate.finish(request);
                TUICallback.onError(callback, code, desc);
            }
        });
    }

    public static void logout(TUICallback callback) {
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                logined = false;
                userId = null;
                userSig = null;
                TUICore.notifyEvent("eventLoginStateChanged", "eventSubKeyUserLogoutSuccess", null);
                TUICallback.onSuccess(callback);
            }

            @Override
            public void onError(int code, String desc) {
                TUICallback.onError(callback, code, desc);
            }
        });
    }

    public static String getLoginUser() {
        if (logined && userId != null) return userId;
        String user = V2TIMManager.getInstance().getLoginUser();
        return user != null && !user.isEmpty() ? user : userId;
    }

    public static String getUserId() {
        return getLoginUser();
    }

    public static String getUserSig() {
        return userSig;
    }

    public static int getSdkAppId() {
        return sdkAppId;
    }

    public static boolean isUserLogined() {
        return logined && V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED;
    }

    public static Context getAppContext() {
        return ServiceInitializer.getAppContext();
    }
}
