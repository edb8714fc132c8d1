/*
 * Reads "ext" from an intent or takes it directly, stores it in a static field when no IM user is
 * logged in, and then always hands it to the dispatcher.
 */
package route;

import android.content.Intent;

import app.route.RouteDispatcher;
import app.ui.layout.FinishCallback;

import com.tencent.qcloud.tuicore.TUILogin;

/**
 * Opens what an offline push points to ("ext"). A push that arrives before the IM login is kept
 * as the pending route and opened once the login succeeds.
 */
public final class OfflinePushRouter {
    public static String pendingRoute;

    private OfflinePushRouter() {
    }

    public static void handleIntent(Intent intent, FinishCallback callback) {
        navigate(intent == null ? null : intent.getStringExtra("ext"), callback);
    }

    public static void navigate(String ext, FinishCallback callback) {
        // Dispatch still happens while logged out, and a null ext never replaces an earlier
        // pending route.
        if (ext != null && !TUILogin.isUserLogined()) {
            pendingRoute = ext;
        }
        RouteDispatcher.dispatch(ext, callback);
    }
}
