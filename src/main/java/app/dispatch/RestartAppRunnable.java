/*
 * Restarts the app once an account switch has finished; SwitchAccountCallback posts it with a
 * short delay. It gets the account list screen from the SwitchAccountCallback it holds, and type 0
 * selects AccountListActivity while any other value selects NewAccountListActivity. It acts only
 * when the request still passes the screen's check and TUILogin reports the same app id and user
 * that the switch targeted. It then starts the app's launch intent and ends the current process.
 */
package app.dispatch;

import android.content.Intent;
import android.text.TextUtils;

import com.calviro.im.login.account.AccountListActivity;
import com.calviro.im.login.newui.NewAccountListActivity;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;

public final class RestartAppRunnable implements Runnable {

    public final int type;
    /**
     * Must be a SwitchAccountCallback, because run() casts it to read that callback's activity
     * field.
     */
    public final TUICallback callback;
    public final long requestId;
    public final int sdkAppId;
    public final String userId;

    public RestartAppRunnable(TUICallback callback, long requestId, int sdkAppId, String userId, int type) {
        this.type = type;
        this.callback = callback;
        this.requestId = requestId;
        this.sdkAppId = sdkAppId;
        this.userId = userId;
    }

    @Override
    public final void run() {
        switch(this.type) {
            case 0: {
                AccountListActivity activity = (AccountListActivity)((SwitchAccountCallback)this.callback).activity;
                // All three checks must pass, or nothing happens. TextUtils.equals also treats two
                // null user ids as equal.
                if(AccountListActivity.isRequestValid(activity, this.requestId, this.sdkAppId, this.userId) && TUILogin.getSdkAppId() == this.sdkAppId && TextUtils.equals(TUILogin.getLoginUser(), this.userId)) {
                    Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                    if(launchIntent != null) {
                        // The relaunch starts in a fresh task.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(launchIntent);
                    }
                    // The process is killed even when no launch intent was found. System.exit
                    // follows in case execution continues past killProcess.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
                return;
            }
            default: {
                NewAccountListActivity activity = (NewAccountListActivity)((SwitchAccountCallback)this.callback).activity;
                // Same checks and restart as the type-0 branch, applied to NewAccountListActivity.
                if(NewAccountListActivity.isRequestValid(activity, this.requestId, this.sdkAppId, this.userId) && TUILogin.getSdkAppId() == this.sdkAppId && TextUtils.equals(TUILogin.getLoginUser(), this.userId)) {
                    Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                    if(launchIntent != null) {
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(launchIntent);
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }
        }
    }
}
