/*
 * Restores a cached login at startup through a state machine kept in static fields. start records
 * the account and SDKAppID, raises the session number and calls restoreLogin. If the chat SDK is
 * already logged in as that user, restoreLogin goes straight to a quiet profile refresh; otherwise
 * it first runs an HTTP token preflight. Each callback object is built with the session number
 * that was current when it was created. Failures go through onLoginFailed, which posts retryTask
 * with a growing delay and watches for network changes. Success ends in onRestoreSuccess, and
 * stopRestore or nextAttempt return everything to idle.
 */
package app.ui2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import app.callbacks.LoginActivityCallback;
import app.callbacks.MiscTask;

import app.profile.ProfileCache;

import com.chen.apilibrary.http.HttpClient;
import com.linkoo.chat.R;
import com.calviro.im.DemoApplication;
import com.calviro.im.SplashActivity;
import com.calviro.im.TIMAppService;
import com.calviro.im.bean.UserInfo;
import com.calviro.im.login.newui.NewLoginActivity;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUILoginConfig;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.telegram.WQTelegramTheme;

import app.ui.layout.ViewUtils;

import app.util2.CommonUtils;

import app.route.RouteManager;

import app.verify.VerificationCodeSender;

import app.server.ServerConfigUtils;

import diagnostics.DiagnosticReports;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/** 启动时恢复已缓存的登录会话：聊天登录、HTTP token 预检和资料补刷，失败后按间隔重试。 */
public abstract class SessionRestorer {

    /**
     * How long after a chat login starts before timeoutTask runs; every path that moves past the
     * chat login removes it.
     */
    private static final long LOGIN_TIMEOUT_MS = 15000L;

    /**
     * All delayed tasks are posted to the main looper through this handler, so removeCallbacks
     * here cancels them.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak references let login pages be collected without unregistering; read them only through
     * getLiveListeners, which skips cleared entries.
     */
    public static final ArrayList<WeakReference<LoginListener2>> listeners = new ArrayList<>();

    /**
     * Posted by onLoginFailed after the retry delay; cancelled by restoreLogin and stopRestore.
     */
    public static final MiscTask retryTask = new MiscTask(8);
    /**
     * Posted by tryLoginFromCache when a chat login starts.
     */
    public static final MiscTask timeoutTask = new MiscTask(9);

    /**
     * Raised by start and nextAttempt; callbacks capture its value when they are created.
     */
    public static int currentSession;
    /**
     * 0 空闲；1 聊天登录中；2 聊天登录失败、等待重试；3 补刷资料中；
     * 4 补刷资料失败、等待重试；5 HTTP token 预检中。
     */
    public static int state = 0;
    /**
     * start compares userId and sdkAppId with the cache to decide whether a new session begins.
     */
    public static String userId;
    public static int sdkAppId;
    /**
     * true when the restore was started from the main UI; in that case failures raise no toast and
     * retries are not capped.
     */
    public static boolean inMainUi;
    /**
     * Failures in the current session; it picks the retry delay and caps login-page attempts at 3.
     * start resets it.
     */
    public static int profileRetryIndex;
    /**
     * Limits the login-page failure toast to one per session.
     */
    public static boolean unauthorizedTokenToasted;
    /**
     * Set by onRestoreSuccess and consumed by the first resumed login page, so at most one page
     * navigates.
     */
    public static boolean restoreInProgress;
    /**
     * Cleared at the start of each restoreLogin; when it is set, retryUserInfo ends the restore
     * without a second profile request.
     */
    public static boolean skipLoginAfterPreflight;
    /**
     * Application context, so the restore does not hold the splash activity.
     */
    public static Context appContext;
    /**
     * Non-null only while a default-network callback is registered.
     */
    public static NoticeRepository networkCallback;
    /**
     * Keeps the TUICore event subscriptions to one set per process.
     */
    public static boolean tuiListenersRegistered;

    public static void tryLoginFromCache() {
        UserInfo cache = UserInfo.getInstance();
        // A cache that no longer belongs to userId ends the restore instead of logging in as
        // someone else.
        boolean cacheValid = cache != null && TextUtils.equals(userId, cache.getUserId());
        if (!cacheValid) {
            nextAttempt();
            return;
        }

        // TUILogin 说已登录 → 跳过 SDK 重登，直接进入登录成功后的流程
        boolean imLoginValid = TUILogin.isUserLogined()
                && TextUtils.equals(userId, TUILogin.getLoginUser());
        if (imLoginValid) {
            // retryUserInfo only proceeds in state 1 or 2, so the state must be set before the
            // call.
            setState(1);
            retryUserInfo();
            return;
        }

        setState(1);
        // The timeout is posted before the status check, so a login the SDK already has in
        // progress is also covered by it.
        mainHandler.postDelayed(timeoutTask, LOGIN_TIMEOUT_MS);

        // 聊天 SDK 正在登录中，等待其回调
        if (V2TIMManager.getInstance().getLoginStatus() == 2) {
            return;
        }
        // The callback keeps this session number.
        int session = currentSession;
        VerificationCodeSender.sdkAppId = sdkAppId;
        TUILoginConfig config = new TUILoginConfig();
        config.setLogLevel(5);
        TUILogin.login(appContext, sdkAppId, userId, cache.getUserSig(), config,
                new TuiLoginCallback(session));
    }

    /**
     * Stricter than restoreLogin's own check: it also needs a cached user sig and a positive
     * SDKAppID, but it does not compare against userId.
     */
    public static boolean canRestoreLogin() {
        UserInfo cache = UserInfo.getInstance();
        return cache != null
                && Boolean.TRUE.equals(cache.isAutoLogin())
                && !TextUtils.isEmpty(cache.getUserId())
                && !TextUtils.isEmpty(cache.getUserSig())
                && ProfileCache.getSdkAppId() > 0
                && !TextUtils.isEmpty(CommonUtils.getHttpToken());
    }

    public static void restoreLogin() {
        // Cancels any queued retry and timeout, so an early call from retryIfFailed does not run a
        // second attempt when the timer fires.
        mainHandler.removeCallbacks(retryTask);
        mainHandler.removeCallbacks(timeoutTask);

        // 前置条件：都满足才恢复 → 否则结束恢复
        UserInfo cache = UserInfo.getInstance();
        if (appContext == null
                || cache == null
                || !Boolean.TRUE.equals(cache.isAutoLogin())
                || !TextUtils.equals(userId, cache.getUserId())
                || TextUtils.isEmpty(CommonUtils.getHttpToken())) {
            nextAttempt();
            return;
        }

        // The attempt number is profileRetryIndex plus one; after two failures it logs attempt 3.
        DiagnosticReports.logEvent("恢复登录：第 " + (profileRetryIndex + 1) + " 次（"
                + (inMainUi ? "主界面" : "登录页")
                + "，线路 " + ServerConfigUtils.getSelectedServerUrl().name + "）");

        skipLoginAfterPreflight = false;

        // 聊天已登录则直接补刷资料，否则先做 HTTP token 预检
        if (TUILogin.isUserLogined() && TextUtils.equals(userId, TUILogin.getLoginUser())) {
            mainHandler.removeCallbacks(timeoutTask);
            setState(3);
            int session = currentSession;
            // Same quiet user-info request as the preflight below, but built with a different
            // handler argument and made under state 3 instead of 5.
            HttpClient.getCurrUserInfoQuietly(new LoginHandler(session, 1), 0);
            return;
        }
        setState(5);
        int session = currentSession;
        HttpClient.getCurrUserInfoQuietly(new LoginHandler(session, 0), 0);
    }

    /** 恢复进行中时放弃本次恢复。 */
    public static void retryIfPending() {
        if (state == 0) return;
        nextAttempt();
    }

    /** 按启动入口开始恢复；若已跟随同一个账号和 SDKAppID，只同步 UI 来源。 */
    public static void start(SplashActivity activity, boolean inMainUi) {
        SessionRestorer.appContext = activity.getApplicationContext();
        String newUserId = UserInfo.getInstance().getUserId();
        int newSdkAppId = ProfileCache.getSdkAppId();
        // Nothing changes when a restore for the same account and SDKAppID is already running.
        // Such a call only widens inMainUi and, if the restore is waiting after a failure, retries
        // at once.
        boolean sessionChanged = state == 0 || !TextUtils.equals(userId, newUserId)
                || sdkAppId != newSdkAppId;
        if (!sessionChanged) {
            // Once any entry point is the main UI, it stays main-UI for this session.
            SessionRestorer.inMainUi = SessionRestorer.inMainUi || inMainUi;
            retryIfFailed();
            return;
        }

        userId = newUserId;
        sdkAppId = newSdkAppId;
        SessionRestorer.inMainUi = inMainUi;
        // A new session number separates this restore from callbacks of earlier ones.
        currentSession++;
        profileRetryIndex = 0;
        unauthorizedTokenToasted = false;
        restoreInProgress = false;
        registerTuiListeners();
        WQTelegramTheme.setSessionRestoring(inMainUi);
        restoreLogin();
    }

    /** 如果当前处于失败等待状态，则立即进入下一次恢复。 */
    public static void retryIfFailed() {
        if (state == 2 || state == 4) {
            restoreLogin();
        }
    }

    /**
     * Only preflight (5) and the chat-login states (1, 2) count as active, so entering profile
     * refresh (3, 4) through setState clears the restoring theme flag.
     */
    public static boolean isActiveState(int state) {
        return state == 5
                || state == 1
                || state == 2;
    }

    /** 彻底结束恢复流程：停止重试、释放网络监听并回到空闲状态。 */
    public static void stopRestore() {
        mainHandler.removeCallbacks(retryTask);
        mainHandler.removeCallbacks(timeoutTask);
        unregisterNetworkCallback();
        WQTelegramTheme.setSessionRestoring(false);
        setState(0);
    }

    /** 作废当前会话编号并结束恢复，迟到的回调不再生效。 */
    public static void nextAttempt() {
        currentSession++;
        stopRestore();
    }

    /** 聊天登录完成后：预检已通过则直接成功，否则补刷资料。 */
    public static void retryUserInfo() {
        // Runs only right after the chat-login phase; calls arriving in any other state are
        // ignored.
        if (state != 1 && state != 2) return;

        // Offline push is registered as soon as chat is logged in, before either branch below.
        TIMAppService.instance.registerOfflinePush();

        if (skipLoginAfterPreflight) {
            mainHandler.removeCallbacks(timeoutTask);
            onRestoreSuccess();
            return;
        }

        mainHandler.removeCallbacks(timeoutTask);
        setState(3);
        int session = currentSession;
        HttpClient.getCurrUserInfoQuietly(new LoginHandler(session, 1), 0);
    }

    /** 恢复成功；从登录页发起时，让处于前台的登录页进入主界面。 */
    public static void onRestoreSuccess() {
        DiagnosticReports.logEvent("恢复登录：成功");
        boolean fromMain = inMainUi;
        stopRestore();

        if (!fromMain) {
            // The first listener that passes the lifecycle checks clears this flag, so later
            // listeners in the loop skip navigation. A page that is not resumed leaves the flag
            // set.
            restoreInProgress = true;

            ArrayList<LoginListener2> current = getLiveListeners();
            for (LoginListener2 item : current) {
                // Each registered listener is expected to be a LoginActivityCallback that holds
                // its login activity.
                NewLoginActivity activity = ((LoginActivityCallback) item).activity;
                if (!activity.getLifecycle().getCurrentState()
                        .isAtLeast(Lifecycle.State.RESUMED)
                        || activity.isFinishing()
                        || activity.isDestroyed()) {
                    continue;
                }
                boolean pending = restoreInProgress;
                restoreInProgress = false;
                // Navigation also needs chat to still be logged in at this moment.
                if (!pending || !TUILogin.isUserLogined()) continue;
                ViewUtils.dismissProgressDialog();
                activity.navigateToMain();
            }
        }
    }

    /** 恢复失败：记录并提示，按间隔安排下一次恢复；资料失败时另外刷新线路。 */
    public static void onLoginFailed(String desc) {
        // Calls that arrive after the restore was stopped are ignored.
        if (state == 0) return;
        mainHandler.removeCallbacks(timeoutTask);
        // Incremented before the delay lookup, so the first failure uses delays[0].
        profileRetryIndex++;
        DiagnosticReports.logEvent("恢复登录：失败（" + desc + "）");

        if (!inMainUi && !unauthorizedTokenToasted) {
            unauthorizedTokenToasted = true;
            ToastUtil.toastLongMessage("恢复登录失败，请重试（" + desc + "）");
        }
        // On the login page the third failure gives up; from the main UI retries continue without
        // limit.
        if (!inMainUi && profileRetryIndex >= 3) {
            nextAttempt();
            return;
        }

        boolean loggedIn = TUILogin.isUserLogined()
                && TextUtils.equals(userId, TUILogin.getLoginUser());
        // State 4 means chat is logged in and only the profile failed; state 2 means chat login
        // itself failed.
        setState(loggedIn ? 4 : 2);
        startNetworkCallback();
        long[] delays = RetryDelays.DELAYS_MS;
        // Index minus one, clamped to the table: with three delays, failures 1, 2 and 3 use
        // entries 0, 1 and 2, and every later failure reuses the last entry.
        long delay = delays[Math.max(0,
                Math.min(profileRetryIndex - 1, delays.length - 1))];
        mainHandler.postDelayed(retryTask, delay);

        // Profile failures, whose description starts with "资料", also force a route refresh tied to
        // this session.
        if (desc.startsWith("资料")) {
            int session = currentSession;
            RouteManager.fetchRoutes(true,
                    new RouteFetchCallback(session));
        }
    }

    /** 业务令牌失效：结束恢复并按异地登录处理。 */
    public static void onTokenExpired(String desc) {
        DiagnosticReports.logEvent("恢复登录：业务令牌失效（" + desc + "）"
                + (TUILogin.isUserLogined() ? "" : "，未登录聊天"));
        // The restore is ended before the forced logout with the logged-in-elsewhere message.
        nextAttempt();
        DemoApplication.instance.forceLogout(R.string.wq_login_elsewhere, "恢复登录业务令牌失效");
    }

    public static void setState(int s) {
        // Repeating the same state is a no-op. Leaving the active states clears the restoring
        // flag, but entering them never sets it; start does that.
        if (state == s) return;
        state = s;
        if (!isActiveState(s)) {
            WQTelegramTheme.setSessionRestoring(false);
        }
        for (LoginListener2 item : getLiveListeners()) {
            // 监听器目前不处理状态变化
        }
    }

    public static ArrayList<LoginListener2> getLiveListeners() {
        ArrayList<LoginListener2> result = new ArrayList<>();
        // The iteration runs over a copy, so registrations made during a caller's loop do not
        // disturb it. Cleared references are skipped but stay in listeners.
        ArrayList<WeakReference<LoginListener2>> snapshot = new ArrayList<>(listeners);
        for (WeakReference<LoginListener2> listenerRef : snapshot) {
            LoginListener2 listener = listenerRef.get();
            if (listener != null) {
                result.add(listener);
            }
        }
        return result;
    }

    private static void startNetworkCallback() {
        // At most one registration. The current active network is passed to NoticeRepository as
        // its starting point.
        if (networkCallback != null || appContext == null) return;
        ConnectivityManager cm = (ConnectivityManager)
                appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return;
        Network defaultNetwork = cm.getActiveNetwork();
        networkCallback = new NoticeRepository(defaultNetwork);
        try {
            cm.registerDefaultNetworkCallback(networkCallback);
        } catch (RuntimeException e) {
            // A failed registration leaves the field null, so a later failure can try again.
            networkCallback = null;
        }
    }

    private static void unregisterNetworkCallback() {
        if (networkCallback == null || appContext == null) return;
        ConnectivityManager cm = (ConnectivityManager)
                appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                cm.unregisterNetworkCallback(networkCallback);
            } catch (RuntimeException e) {
                // ignore
            }
        }
        // The field is cleared even when unregistering throws, so a new registration stays
        // possible.
        networkCallback = null;
    }

    private static void registerTuiListeners() {
        if (tuiListenersRegistered) return;
        tuiListenersRegistered = true;
        // Subscribes to login-success and logout-success events for the rest of the process;
        // nothing here unregisters them.
        TUICore.registerEvent("eventLoginStateChanged",
                "eventSubKeyUserLoginSuccess",
                new com.tencent.qcloud.tuikit.timcommon.util.TUINotificationAdapter(1));
        TUICore.registerEvent("eventLoginStateChanged",
                "eventSubKeyUserLogoutSuccess",
                new com.tencent.qcloud.tuikit.timcommon.util.TUINotificationAdapter(2));
    }

}
