/*
 * Receives the result of TUILogin.login for the chosen account; LoginCallback creates one and
 * passes it in. type selects AccountListActivity for 0 and NewAccountListActivity otherwise. On
 * success it restores the app login for the stored user. If the request is still valid, it
 * dismisses progress and then either schedules a RestartAppRunnable 100 ms later or clears
 * isActive and shows a toast. On error it clears isActive, dismisses progress and shows a toast,
 * but only for a valid request.
 */
package app.dispatch;

import app.AppHelper;
import app.ui.layout.ViewUtils;

import com.chen.database.entity.User;
import com.calviro.im.login.account.AccountListActivity;
import com.calviro.im.login.newui.NewAccountListActivity;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;

public final class SwitchAccountCallback extends TUICallback {

    public final int type;
    /**
     * Cast according to type here. RestartAppRunnable also reads it through this callback.
     */
    public final BaseLightActivity activity;
    public final long requestId;
    public final int sdkAppId;
    /**
     * Along with requestId and sdkAppId, this is rechecked through isRequestValid both here and
     * again when the restart runs.
     */
    public final String userId;
    public final User user;

    public SwitchAccountCallback(BaseLightActivity activity, long requestId, int sdkAppId, String userId, User user, int type) {
        super();
        this.type = type;
        this.activity = activity;
        this.requestId = requestId;
        this.sdkAppId = sdkAppId;
        this.userId = userId;
        this.user = user;
    }

    @Override
    public final void onError(int code, String message) {
        switch(this.type) {
            case 0: {
                AccountListActivity listActivity = (AccountListActivity)this.activity;
                // A failure for a request that no longer passes the check leaves the screen
                // untouched.
                if(AccountListActivity.isRequestValid(listActivity, this.requestId, this.sdkAppId, this.userId)) {
                    listActivity.isActive = false;
                    ViewUtils.dismissProgressDialog();
                    ToastUtil.toastShortMessage("\u5207\u6362\u8d26\u53f7\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                }
                return;
            }
            default: {
                NewAccountListActivity listActivity = (NewAccountListActivity)this.activity;
                if(NewAccountListActivity.isRequestValid(listActivity, this.requestId, this.sdkAppId, this.userId)) {
                    listActivity.isActive = false;
                    ViewUtils.dismissProgressDialog();
                    ToastUtil.toastShortMessage("\u5207\u6362\u8d26\u53f7\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                }
            }
        }
    }

    @Override
    public final void onSuccess() {
        switch(this.type) {
            case 0: {
                // restoreLogin runs before the validity check, so the app-side login is restored
                // even when the screen ignores the result.
                boolean restored = AppHelper.restoreLogin(this.user, true);
                AccountListActivity listActivity = (AccountListActivity)this.activity;
                if(AccountListActivity.isRequestValid(listActivity, this.requestId, this.sdkAppId, this.userId)) {
                    ViewUtils.dismissProgressDialog();
                    if(restored) {
                        ToastUtil.toastShortMessage("\u5207\u6362\u6210\u529f\uff0c\u5373\u5c06\u5e94\u7528");
                        // The restart is stored in pendingTask and also posted 100 ms later on the
                        // screen's main handler. It receives this callback so that run() can reach
                        // the activity.
                        RestartAppRunnable restart = listActivity.pendingTask = new RestartAppRunnable(this, this.requestId, this.sdkAppId, this.userId, 0);
                        listActivity.mainHandler.postDelayed(restart, 100L);
                        return;
                    }
                    // When restoreLogin returns false, no restart is scheduled, isActive is
                    // cleared and a different toast is shown.
                    listActivity.isActive = false;
                    ToastUtil.toastShortMessage("\u8d26\u53f7\u72b6\u6001\u5df2\u6539\u53d8\uff0c\u8bf7\u91cd\u8bd5");
                }
                return;
            }
            default: {
                // Same flow as type 0, but for NewAccountListActivity.
                boolean restored = AppHelper.restoreLogin(this.user, true);
                NewAccountListActivity listActivity = (NewAccountListActivity)this.activity;
                if(NewAccountListActivity.isRequestValid(listActivity, this.requestId, this.sdkAppId, this.userId)) {
                    ViewUtils.dismissProgressDialog();
                    if(restored) {
                        ToastUtil.toastShortMessage("\u5207\u6362\u6210\u529f\uff0c\u5373\u5c06\u5e94\u7528");
                        // Type 1 keeps the restart on its NewAccountListActivity branch.
                        RestartAppRunnable restart = listActivity.pendingTask = new RestartAppRunnable(this, this.requestId, this.sdkAppId, this.userId, 1);
                        listActivity.mainHandler.postDelayed(restart, 100L);
                        return;
                    }
                    listActivity.isActive = false;
                    ToastUtil.toastShortMessage("\u8d26\u53f7\u72b6\u6001\u5df2\u6539\u53d8\uff0c\u8bf7\u91cd\u8bd5");
                }
            }
        }
    }
}
