/*
 * Runs one of several small jobs, picked by the action number given at construction, so each can
 * be posted to a Handler or another runner as a plain Runnable. The jobs cover a full local
 * logout, releasing the sound player, a throttled route refresh, loading two shared classes,
 * clearing diagnostic files, an export-failure toast, and the steps of the session restore retry.
 */
package app.callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;
import com.orhanobut.hawk.Hawk;
import com.calviro.im.DemoApplication;
import com.calviro.im.bean.UserInfo;
import com.calviro.im.login.newui.NewOtherSettingActivity;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.telegram.WQChatStyle;

import app.main.support.SoundPlayer;
import app.route.RouteManager;
import app.coroutine.core.ChatSingletons;
import app.server.ServerConfigUtils;
import app.ui2.SessionRestorer;
import app.network.WalletManager;
import app.util2.CommonUtils;
import diagnostics.DiagnosticReports;

import java.io.File;
import java.util.concurrent.ExecutorService;

public final class MiscTask implements Runnable {
    public final int action;

    public MiscTask(int action) {
        this.action = action;
    }

    @Override
    public final void run() {
        switch (this.action) {
            // Local logout blanks the stored token, custom user id, phone and email before
            // goToLoginPage, so the login page starts without the old session values. Each
            // preferences edit uses commit, which writes synchronously.
            case 0:
                ExecutorService executor = NewOtherSettingActivity.backgroundExecutor;
                WalletManager w = WalletManager.instance;
                 {
                    if(w != null)
                        w.apiClient.reset();
                }
                UserInfo.getInstance().cleanUserInfo();
                SharedPreferences sa = CommonUtils.fastChatContext.getSharedPreferences("fastChat", Context.MODE_PRIVATE);
                SharedPreferences.Editor eta = sa.edit();
                eta.putString("http_token", "");
                eta.commit();
                SharedPreferences sb = CommonUtils.fastChatContext.getSharedPreferences("fastChat", Context.MODE_PRIVATE);
                SharedPreferences.Editor etb = sb.edit();
                etb.putString("KEY_CUSTOM_USER_ID", "");
                etb.commit();
                Hawk.put("USER_PHONE", "");
                Hawk.put("USER_EMAIL", "");
                DemoApplication.instance.goToLoginPage();
                break;
            case 1:
                SoundPlayer.release();
                break;
            case 2:
                // The route refresh is skipped while one is in progress. It runs if no fetch has
                // happened yet (lastFetchTime 0 or less) or if the minimum interval has passed on
                // the boot clock. With lastFetchTime 10000 and now 12000, it runs only if
                // MIN_FETCH_INTERVAL is at most 2000. elapsedRealtime is not moved by wall-clock
                // changes.
                if (app.route.RouteManager.fetching) break;
                {
                    long lastFetchTime = app.route.RouteManager.lastFetchTime;
                    long minInterval = app.route.RouteManager.MIN_FETCH_INTERVAL;
                    if (lastFetchTime <= 0 || SystemClock.elapsedRealtime() - lastFetchTime >= minInterval) {
                    diagnostics.DiagnosticReports.logEvent("业务请求连接失败：" + ServerConfigUtils.getSelectedServerUrl().name);
                    app.route.RouteManager.fetchRoutes(false, null);
                }
                }
                break;
            case 3:
                // only loads the receiver class, which has nothing to set up
                Class<?> receiverClass = AlarmManagerSchedulerBroadcastReceiver.class;
                break;
            case 4:
                // only reads the shared instance
                ChatSingletons singletons = ChatSingletons.instance;
                break;
            case 5:
                WQChatStyle.runListeners();
                break;
            case 6:
                // listFiles returns null when the directory is missing or unreadable, and that
                // case is skipped. Each entry is deleted, but the directory itself is kept.
                File[] files = diagnostics.DiagnosticReports.getDiagnosticsDir().listFiles();
                if (files != null) {
                    for (File file : files) {
                        diagnostics.DiagnosticReports.deleteRecursively(file);
                    }
                }
                break;
            case 7:
                ToastUtil.toastShortMessage("导出失败，请稍后重试");
                break;
            case 8:
                app.ui2.SessionRestorer.retryIfFailed();
                break;
            case 9:
                app.ui2.SessionRestorer.onLoginFailed("IM 超时");
                break;
            case 10:
                // While a restore is active (state not 0), a login user equal to the restorer's
                // user id retries only the user info, and any mismatch moves to the next attempt.
                // TextUtils.equals treats two nulls as equal.
                if (app.ui2.SessionRestorer.state != 0) {
                    if (TextUtils.equals(app.ui2.SessionRestorer.userId, TUILogin.getLoginUser())) {
                        app.ui2.SessionRestorer.retryUserInfo();
                    } else {
                        app.ui2.SessionRestorer.nextAttempt();
                    }
                }
                break;
            default:
                // Every other action advances the restore, and only while it is active.
                if (app.ui2.SessionRestorer.state != 0) {
                    app.ui2.SessionRestorer.nextAttempt();
                }
                break;
        }
    }
}
