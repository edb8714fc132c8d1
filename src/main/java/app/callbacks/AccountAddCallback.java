/*
 * Confirms a finished account add to the user and closes the login screen. The dispatcher passed
 * in must hold that screen in its second slot. Mode 0 and every other mode run the same steps.
 */
package app.callbacks;

import com.chen.database.entity.User;
import com.calviro.im.login.newui.NewLoginActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import app.account.AccountAddListener;
import app.connection.TaskDispatcher;

/** Shared {@link AccountAddListener} for the account-add flow. */
public final class AccountAddCallback implements AccountAddListener {

    public final int mode;
    public final TaskDispatcher holder;

    public AccountAddCallback(TaskDispatcher holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public void onResult(User user) {
        // Both branches cast holder.second to NewLoginActivity, so it must be one. The user
        // argument is not read: only the activity's isAddAccount flag decides whether the toast is
        // shown and the screen finishes.
        switch (mode) {
            case 0: {
                NewLoginActivity act = (NewLoginActivity) holder.second;
                if (act.isAddAccount) {
                    ToastUtil.toastShortMessage("账号添加成功");
                    act.finish();
                }
                break;
            }
            default: {
                NewLoginActivity act = (NewLoginActivity) holder.second;
                if (act.isAddAccount) {
                    ToastUtil.toastShortMessage("账号添加成功");
                    act.finish();
                }
            }
        }
    }
}
