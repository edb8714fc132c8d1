/*
 * Completes a login started from the login screen and dismisses the progress dialog on both
 * outcomes. On failure it logs out, except for error -20001, and shows the error code and
 * description in a long toast. On success it passes the user and the new-account flag to
 * AppHelper.restoreLogin. If that returns true and the screen is still alive, it marks the
 * application initialised and opens the main screen.
 */
package app.callbacks;

import com.chen.database.entity.User;
import com.linkoo.chat.R;
import com.calviro.im.DemoApplication;
import com.calviro.im.login.newui.NewLoginActivity;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import app.AppHelper;
import app.ui.layout.ViewUtils;

/** {@link TUICallback} for the login started from {@link NewLoginActivity}. */
public final class LoginCallback extends TUICallback {

    public final NewLoginActivity activity;
    public final User user;
    public final boolean newAccount;

    public LoginCallback(NewLoginActivity activity, User user, boolean newAccount) {
        this.activity = activity;
        this.user = user;
        this.newAccount = newAccount;
    }

    @Override
    public void onError(int code, String desc) {
        // Error code -20001 is the only code that skips AppHelper.logout; every other code ends
        // the session before the message is shown.
        if (code != -20001) {
            AppHelper.logout();
        }

        ViewUtils.dismissProgressDialog();
        ToastUtil.toastLongMessage(activity.getString(R.string.failed_login_tip) + ", errCode = " + code + ", errInfo = " + desc);
    }

    @Override
    public void onSuccess() {
        ViewUtils.dismissProgressDialog();
        if (AppHelper.restoreLogin(user, newAccount)) {
            // This check runs after restoreLogin, so the login is restored even if the screen has
            // gone away. Only the toast and the navigation are skipped for a finishing or
            // destroyed activity.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            ToastUtil.toastShortMessage("登录成功");
            int n = NewLoginActivity.DEFAULT_MODE;
            activity.getClass();
            // The flag is set before navigateToMain is called, so it is already true when that
            // method runs.
            DemoApplication.instance.initialized = true;
            activity.navigateToMain();
        }
    }
}
