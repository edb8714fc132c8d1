/*
 * Handles a tap on an account row in the account list. The switch goes ahead only when the row is
 * not the current account, the adapter has a listener, and the adapter is not in manage mode. It
 * then shows a progress dialog, copies the row's User into a fresh object and marks the owning
 * AccountListActivity as busy. It starts the switch by logging out through TUILogin with a
 * LoginCallback. The adapter, flag and user are fixed per row when the listener is built and are
 * read on every click.
 */
package app.dispatch;

import android.view.View;

import app.common2.TaskCallback;
import app.ui.layout.ViewUtils;

import com.chen.database.entity.User;
import com.calviro.im.login.account.AccountAdapter;
import com.calviro.im.login.account.AccountListActivity;
import com.tencent.qcloud.tuicore.TUILogin;

public final class AccountSwitchClickListener implements View.OnClickListener {
    public final AccountAdapter adapter;
    public final boolean isCurrentAccount;
    public final User user;

    public AccountSwitchClickListener(AccountAdapter adapter, boolean isCurrentAccount, User user) {
        super();
        this.adapter = adapter;
        this.isCurrentAccount = isCurrentAccount;
        this.user = user;
    }

    @Override
    public final void onClick(View rs) {
        if (!isCurrentAccount) {
            AccountAdapter re = adapter;
            TaskCallback re2 = re.listener;
            if (re2 != null) {
                // The listener's target is cast straight to AccountListActivity, so a listener
                // whose target has another type would throw ClassCastException here.
                AccountListActivity re3 = (AccountListActivity) re2.target;
                if (!re.manageMode) {
                    ViewUtils.showProgressDialog(re3, "\u5207\u6362\u4e2d", false);
                    // Ignore the click while a switch is already running
                    if (!re3.isActive && !re3.isFinishing() && !re3.isDestroyed()) {
                        // Only the listed identity and login fields are copied, so the callback
                        // gets an object separate from the adapter's own User.
                        User mt = new User();
                        User byte1 = user;
                        int imAppId = byte1.imAppId;
                        mt.imAppId = imAppId;
                        String imId = byte1.imId;
                        mt.imId = imId;
                        mt.imUserSig = byte1.imUserSig;
                        mt.httpToken = byte1.httpToken;
                        mt.userId = byte1.userId;
                        mt.serviceId = byte1.serviceId;
                        mt.loginName = byte1.loginName;
                        mt.loginPassword = byte1.loginPassword;
                        mt.loginType = byte1.loginType;
                        mt.userPhone = byte1.userPhone;
                        mt.userEmail = byte1.userEmail;
                        // Setting isActive before the logout makes later clicks fail the guard
                        // above for as long as it stays true.
                        re3.isActive = true;
                        // The generation is bumped, e.g. from 3 to 4. The new value is passed to
                        // LoginCallback, together with the app id and IM id that are also recorded
                        // on the activity as requestCode and requestTag.
                        long generation = re3.generation = 1L + re3.generation;
                        re3.requestCode = imAppId;
                        re3.requestTag = imId;
                        TUILogin.logout(new LoginCallback(re3, generation, imAppId, imId, re3, mt, 0));
                    }
                }
            }
        }
    }
}
