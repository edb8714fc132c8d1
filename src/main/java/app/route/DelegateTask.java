/*
 * Runnable that does one of two jobs, chosen by kind. Kinds 0 and 1 both cast context to a
 * RouteRequest and call RouteManager.selectRoute. They pass the loaded list when flag reports a
 * successful load, or ServerConfigUtils' default list otherwise. Any other kind treats context as
 * an Android Context and data as a TaskCompletionSource. It marks the proxy notification as
 * initialized in the messaging preferences, then sets or clears the notification delegate
 * according to flag.
 */
package app.route;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.util.Log;

import java.util.ArrayList;

import app.server.ServerConfigUtils;
import com.google.android.gms.tasks.TaskCompletionSource;

/** 多用途任务：kind 0/1 以加载到的线路列表（加载失败时用默认线路列表）选路；其他 kind 配置 Firebase 通知代理并完成 handler。 */
public final class DelegateTask implements Runnable {

    /**
     * Holds a RouteRequest for kinds 0 and 1 and a Context for every other kind; run casts it by
     * kind, so a mismatched pairing throws ClassCastException.
     */
    public final Object context;
    public final Object data;
    public final boolean flag;
    public final int kind;

    public DelegateTask(int kind, Object context, Object data, boolean flag) {
        this.kind = kind;
        this.context = context;
        this.flag = flag;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (kind) {
        case 0:
            RouteManager.selectRoute((RouteRequest)context,
                    flag ? (ArrayList)data : ServerConfigUtils.getDefaultServerUrlList(), false);
            return;
        case 1:
            RouteManager.selectRoute((RouteRequest)context,
                    flag ? (ArrayList)data : ServerConfigUtils.getDefaultServerUrlList(), false);
            return;
        default:
            Context ctx = (Context)context;
            TaskCompletionSource handler = (TaskCompletionSource)data;
            try {
                // The calling uid must equal this app's uid; on mismatch the method logs and
                // returns, and the finally block still resolves handler with null.
                if (Binder.getCallingUid() != ctx.getApplicationInfo().uid) {
                    Log.e("FirebaseMessaging", "error configuring notification delegate for package "
                            + ctx.getPackageName());
                    return;
                }
                Context app = ctx.getApplicationContext();
                // getApplicationContext may return null, so ctx itself is used to open the
                // preferences in that case.
                if (app == null) {
                    app = ctx;
                }
                SharedPreferences prefs =
                        app.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("proxy_notification_initialized", true);
                // The initialized flag is written before the delegate is touched, on both the set
                // path and the clear path.
                editor.apply();
                NotificationManager nm = (NotificationManager)ctx.getSystemService(NotificationManager.class);
                if (flag) {
                    nm.setNotificationDelegate("com.google.android.gms");
                } else if ("com.google.android.gms".equals(nm.getNotificationDelegate())) {
                    nm.setNotificationDelegate(null);
                }
            } finally {
                // Runs on every exit, including the uid mismatch and any exception, so a waiter on
                // the task's result is always released.
                handler.setResult(null);
            }
    }
}
}
