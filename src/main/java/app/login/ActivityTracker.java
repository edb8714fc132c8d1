/*
 * Lifecycle callbacks that count started activities. When an activity is recreated from saved
 * state while the chat SDK reports no logged-in user, they relaunch SplashActivity once for users
 * with auto-login. The first start after the count reaches zero fetches routes and retries session
 * restore. autoLoginStarted blocks repeat relaunches until a resumed activity sees a logged-in
 * user again.
 */
package app.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calviro.im.DemoApplication;
import com.calviro.im.SplashActivity;
import com.calviro.im.bean.UserInfo;
import com.tencent.qcloud.tuicore.TUILogin;

import app.route.DemoLog;
import app.route.RouteManager;

import app.ui2.SessionRestorer;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    @NonNull
    public final DemoApplication application;
    public int startedCount;
    public boolean autoLoginStarted;

    public ActivityTracker(@NonNull DemoApplication application) {
        this.application = application;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        DemoApplication application = DemoApplication.instance;
        DemoLog.logInfo("DemoApplication", "onActivityCreated bundle: " + savedInstanceState);
        if (TUILogin.isUserLogined()) {
            autoLoginStarted = false;
            return;
        }
        // A null bundle means a fresh creation rather than a recreation, so nothing is relaunched.
        if (savedInstanceState == null) {
            return;
        }
        if (autoLoginStarted) {
            return;
        }
        if (activity instanceof SplashActivity) {
            return;
        }
        String className = activity.getClass().getName();
        if (className.startsWith("com.calviro.im.login.")) {
            return;
        }
        UserInfo user = UserInfo.getInstance();
        if (user != null && user.isAutoLogin()) {
            autoLoginStarted = true;
            Intent intent = new Intent(activity, SplashActivity.class);
            // NEW_TASK is required because the intent is started from the application context, not
            // from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.application.startActivity(intent);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        if (TUILogin.isUserLogined()) {
            autoLoginStarted = false;
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Runs only on the 0 to 1 transition. For example, A started (0 to 1) fetches and B
        // started (1 to 2) does not; after both stop, the next start fetches again.
        if (startedCount++ == 0) {
            RouteManager.fetchRoutes(false, null);
            SessionRestorer.retryIfFailed();
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // The guard keeps the count from going negative if a stop arrives without a matching
        // start.
        if (startedCount > 0) {
            startedCount--;
        }
    }

    // 空实现
    @Override public void onActivityPaused(@NonNull Activity activity) {}
    @Override public void onActivityDestroyed(@NonNull Activity activity) {}
    @Override public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}
}
