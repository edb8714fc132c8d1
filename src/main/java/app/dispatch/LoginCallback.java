/*
 * Receives the result of an IM call that comes before signing in as another stored account, for
 * one of two account list screens picked by type: 0 is AccountListActivity, anything else is
 * NewAccountListActivity. On success it runs AppHelper.logout and, if the request still passes the
 * screen's isRequestValid check, starts TUILogin.login with the stored user and a
 * SwitchAccountCallback of the matching type. On error it clears the screen's isActive flag,
 * dismisses the progress dialog and shows a toast, again only when the request is still valid.
 */
package app.dispatch;

import android.content.Context;

import app.AppHelper;
import app.ui.layout.ViewUtils;

import com.chen.database.entity.User;
import com.calviro.im.TIMAppService;
import com.calviro.im.login.account.AccountListActivity;
import com.calviro.im.login.newui.NewAccountListActivity;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuicore.interfaces.TUILoginConfig;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;

public final class LoginCallback extends TUICallback {

    /**
     * Selects the activity cast and the type passed to SwitchAccountCallback. 0 means
     * AccountListActivity, and any other value means NewAccountListActivity.
     */
    public final int type;
    public final BaseLightActivity activity;
    public final String userId;
    /**
     * requestId, sdkAppId and userId are passed together to isRequestValid, and the screen is
     * changed only when that check returns true.
     */
    public final long requestId;
    public final int sdkAppId;
    public final Context context;
    /**
     * Supplies imUserSig for the login and is passed on to SwitchAccountCallback.
     */
    public final User user;

    public LoginCallback(BaseLightActivity activity, long requestId, int sdkAppId, String userId, Context context, User user, int type) {
        super();
        this.requestId = requestId;
        this.sdkAppId = sdkAppId;
        this.userId = userId;
        this.context = context;
        this.user = user;
        this.type = type;
        this.activity = activity;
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
                    ToastUtil.toastShortMessage("\u9000\u51fa\u5f53\u524d\u8d26\u53f7\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                }
                return;
            }
            default: {
                NewAccountListActivity listActivity = (NewAccountListActivity)this.activity;
                if(NewAccountListActivity.isRequestValid(listActivity, this.requestId, this.sdkAppId, this.userId)) {
                    listActivity.isActive = false;
                    ViewUtils.dismissProgressDialog();
                    ToastUtil.toastShortMessage("\u9000\u51fa\u5f53\u524d\u8d26\u53f7\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                }
            }
        }
    }

    @Override
    public final void onSuccess() {
        int kind = this.type;
        Context context = this.context;
        String userId = this.userId;
        int sdkAppId = this.sdkAppId;
        long requestId = this.requestId;
        BaseLightActivity activity = this.activity;
        switch(kind) {
            case 0: {
                // AppHelper.logout runs before the validity check, so it happens even when the
                // screen ignores this result.
                AppHelper.logout();
                AccountListActivity listActivity = (AccountListActivity)activity;
                if(AccountListActivity.isRequestValid(listActivity, requestId, sdkAppId, userId)) {
                    // The IM service is initialised for the target app id before TUILogin.login is
                    // called.
                    TIMAppService.instance.initBeforeLogin(this.sdkAppId);
                    TUILoginConfig config = new TUILoginConfig();
                    config.setLogLevel(5);
                    // Uses the application context and the stored user's imUserSig. Type 0 keeps
                    // the next callback on the AccountListActivity branch.
                    TUILogin.login(context.getApplicationContext(), this.sdkAppId, this.userId, this.user.imUserSig, config, new SwitchAccountCallback(listActivity, this.requestId, this.sdkAppId, this.userId, this.user, 0));
                }
                return;
            }
            default: {
                AppHelper.logout();
                NewAccountListActivity listActivity = (NewAccountListActivity)activity;
                if(NewAccountListActivity.isRequestValid(listActivity, requestId, sdkAppId, userId)) {
                    TIMAppService.instance.initBeforeLogin(this.sdkAppId);
                    TUILoginConfig config = new TUILoginConfig();
                    config.setLogLevel(5);
                    // Type 1 sends the next callback to its default branch, which casts back to
                    // NewAccountListActivity.
                    TUILogin.login(context.getApplicationContext(), this.sdkAppId, this.userId, this.user.imUserSig, config, new SwitchAccountCallback(listActivity, this.requestId, this.sdkAppId, this.userId, this.user, 1));
                }
            }
        }
    }
}
