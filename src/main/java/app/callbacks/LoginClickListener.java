/*
 * Handles every click on the login and registration screen, with the int mode fixed at
 * construction choosing which action runs against the NewLoginActivity it holds. Some branches
 * only change UI state on the activity: the tab, the login mode or password visibility. Others
 * open the server-selection or forgot-password screens, request the phone-state permission, or
 * send a verification code. The login and register branches check the form fields in a fixed order
 * and stop at the first failure with a toast. If all checks pass, they build a parameter map, show
 * a progress dialog and hand the request to HttpClient with the activity and a request code. The
 * login branches also write loginName and loginType onto the activity, where other code can read
 * them.
 */
package app.callbacks;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.linkoo.chat.R;

import app.ui.layout.ViewUtils;

import java.util.Collections;
import java.util.Map;

public final class LoginClickListener implements View.OnClickListener {
    /**
     * Selects the branch of onClick; 0 to 16 have their own cases, and any other value, negative
     * ones included, runs the registration branch.
     */
    public final int mode;
    public final com.calviro.im.login.newui.NewLoginActivity activity;

    public LoginClickListener(com.calviro.im.login.newui.NewLoginActivity activity, int mode) {
        this.mode = mode; this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            // Opens server ID selection. The RequestContext built with 3 goes into the static
            // selectCallback of ServerIdSelectActivityNew right after startActivity. That field is
            // shared by every opener, so each click replaces whatever callback an earlier click
            // stored. Modes 10 and 11 repeat these steps exactly.
            case 0: { com.calviro.im.login.newui.NewLoginActivity activity = this.activity;
                    int DEFAULT_MODE = com.calviro.im.login.newui.NewLoginActivity.DEFAULT_MODE;
                    app.callback.RequestContext cb = new app.callback.RequestContext(activity, 3);
                    android.content.Intent intent = new android.content.Intent(activity, com.calviro.im.login.newui.ServerIdSelectActivityNew.class);
                    intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    com.calviro.im.login.newui.ServerIdSelectActivityNew.selectCallback = cb; break; }
            case 1: { com.calviro.im.login.newui.NewLoginActivity activity = this.activity;
                    int DEFAULT_MODE = com.calviro.im.login.newui.NewLoginActivity.DEFAULT_MODE;
                    activity.switchTab(false); break; }
            case 2: { com.calviro.im.login.newui.NewLoginActivity activity = this.activity;
                    int DEFAULT_MODE = com.calviro.im.login.newui.NewLoginActivity.DEFAULT_MODE;
                    activity.switchLoginMode(true); break; }
            case 3: { com.calviro.im.login.newui.NewLoginActivity activity = this.activity;
                    int DEFAULT_MODE = com.calviro.im.login.newui.NewLoginActivity.DEFAULT_MODE;
                    activity.switchLoginMode(false); break; }
            case 4: { com.calviro.im.login.newui.NewLoginActivity activity = this.activity;
                    // Mode 4 inverts the current isLoginTab, so the same view flips between the
                    // two tabs on each click, unlike modes 1 and 14, which always select one fixed
                    // tab.
                    activity.switchTab(!activity.isLoginTab); break; }
            case 5: { com.calviro.im.login.newui.NewLoginActivity activity = this.activity;
                    // Modes 5 and 6 cast the clicked view to ImageView, so they may only be
                    // attached to an ImageView or the cast throws ClassCastException. The icon is
                    // passed to togglePasswordVisibility together with the login or register
                    // password field.
                    activity.togglePasswordVisibility(activity.loginPwdInput, (ImageView) v); break; }
            case 6: { com.calviro.im.login.newui.NewLoginActivity activity = this.activity;
                    activity.togglePasswordVisibility(activity.registerPwdInput, (ImageView) v); break; }
            case 7: { com.calviro.im.login.newui.NewLoginActivity activity = this.activity;
                    // The account type given to sendCode is derived from the same text that is
                    // sent, and the get-code label of the matching form goes along with it. Mode 8
                    // does the same with the register form's account field and label.
                    String loginAccountText = android.support.v4.media.g_2.trimmedText(activity.loginCodeAccountInput);
                    app.verify.VerificationCodeSender.sendCode(activity, loginAccountText, app.util3.AppUtils.getAccountType(loginAccountText), activity.loginGetCodeText); break; }
            case 8: { com.calviro.im.login.newui.NewLoginActivity activity = this.activity;
                    String registerAccountText = android.support.v4.media.g_2.trimmedText(activity.registerAccountInput);
                    app.verify.VerificationCodeSender.sendCode(activity, registerAccountText, app.util3.AppUtils.getAccountType(registerAccountText), activity.registerGetCodeText); break; }
            case 9: { com.calviro.im.login.newui.NewLoginActivity activity = this.activity;
                    int DEFAULT_MODE = com.calviro.im.login.newui.NewLoginActivity.DEFAULT_MODE;
                    android.content.Intent forgetIntent = new android.content.Intent(activity, com.calviro.im.login.newui.NewForgetPasswordActivity.class);
                    // With CLEAR_TOP and SINGLE_TOP, if a forgot-password activity is already in
                    // the task, the activities above it are removed and that instance receives the
                    // intent instead of a new one being created.
                    forgetIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP | android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(forgetIntent); break; }
            case 10: { com.calviro.im.login.newui.NewLoginActivity activity = this.activity;
                     int DEFAULT_MODE = com.calviro.im.login.newui.NewLoginActivity.DEFAULT_MODE;
                     app.callback.RequestContext loginServerCb = new app.callback.RequestContext(activity, 3);
                     android.content.Intent loginServerIntent = new android.content.Intent(activity, com.calviro.im.login.newui.ServerIdSelectActivityNew.class);
                     loginServerIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                     activity.startActivity(loginServerIntent);
                     com.calviro.im.login.newui.ServerIdSelectActivityNew.selectCallback = loginServerCb; break; }
            case 11: { com.calviro.im.login.newui.NewLoginActivity activity = this.activity;
                     int DEFAULT_MODE = com.calviro.im.login.newui.NewLoginActivity.DEFAULT_MODE;
                     app.callback.RequestContext registerCb = new app.callback.RequestContext(activity, 3);
                     android.content.Intent registerIntent = new android.content.Intent(activity, com.calviro.im.login.newui.ServerIdSelectActivityNew.class);
                     registerIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                     activity.startActivity(registerIntent);
                     com.calviro.im.login.newui.ServerIdSelectActivityNew.selectCallback = registerCb; break; }
            case 12: { com.calviro.im.login.newui.NewLoginActivity activity = this.activity;
                     int DEFAULT_MODE = com.calviro.im.login.newui.NewLoginActivity.DEFAULT_MODE;
                     // Asks for READ_PHONE_STATE with a title, description and settings tip for
                     // the requester to show. The result goes to a QuickLoginPermissionCallback
                     // built for this activity; nothing in this branch continues the one-tap flow
                     // directly.
                     com.tencent.qcloud.tuicore.permission.PermissionRequester
                             .newInstance("android.permission.READ_PHONE_STATE")
                             .title("申请获取通话状态和移动网络信息权限")
                             .description("需要访问您的通话状态和移动网络信息权限，来使用手机号码一键登录功能")
                             .settingsTip("请先打开对应权限")
                             .callback(new QuickLoginPermissionCallback(activity))
                             .request(); break; }
            case 13: { com.calviro.im.login.newui.NewLoginActivity activity = this.activity;
                     int DEFAULT_MODE = com.calviro.im.login.newui.NewLoginActivity.DEFAULT_MODE;
                     activity.finish(); break; }
            case 14: { com.calviro.im.login.newui.NewLoginActivity activity = this.activity;
                     int DEFAULT_MODE = com.calviro.im.login.newui.NewLoginActivity.DEFAULT_MODE;
                     activity.switchTab(true); break; }
            case 15: {
                com.calviro.im.login.newui.NewLoginActivity activity = this.activity;
                // loginName is stored on the activity before any check runs, so it holds the typed
                // account even when validation then stops with a toast.
                activity.loginName = android.support.v4.media.g_2.trimmedText(activity.loginAccountInput);
                // The password is read as raw text rather than through g_2.trimmedText, so leading
                // or trailing spaces count toward the length check and are sent as typed.
                String loginPass = activity.loginPwdInput.getText().toString();
                int accountType = app.util3.AppUtils.getAccountType(activity.loginName);
                // Type 1 must pass the phone check and type 2 the email check. Any other type
                // skips both and goes straight to the server ID check.
                if (accountType == 1 && !app.support.AccountValidator.isValidPhone(activity.loginName)) {
                    com.tencent.qcloud.tuicore.util.ToastUtil.toastShortMessage("请输入正确手机号码！");
                } else if (accountType == 2 && !app.support.AccountValidator.isValidEmail(activity.loginName)) {
                    com.tencent.qcloud.tuicore.util.ToastUtil.toastShortMessage("请输入正确邮箱地址！");
                } else if (TextUtils.isEmpty(activity.serviceId)) {
                    com.tencent.qcloud.tuicore.util.ToastUtil.toastShortMessage("请先选择服务器ID！");
                } else if (loginPass.length() < 6 || loginPass.length() > 20) {
                    com.tencent.qcloud.tuicore.util.ToastUtil.toastShortMessage("密码须为6-20位");
                } else {
                    ViewUtils.showProgressDialog(activity, activity.getString(R.string.logining), false);
                    activity.loginType = accountType;
                    // The map from buildAccountParams must accept put here. Only after password
                    // and serverId are added is it wrapped unmodifiable for toBaseRequestBean, so
                    // the device fields are added to the bean instead of the map.
                    Map params = app.util3.AppUtils.buildAccountParams(accountType, activity.loginName);
                    params.put("password", loginPass);
                    params.put("serverId", activity.serviceId);
                    com.chen.apilibrary.bean.BaseRequestBean base = app.util3.AppUtils.toBaseRequestBean(Collections.unmodifiableMap(params));
                    base.addParams("deviceId", app.route.ServerUrlUtils.getDeviceId(activity));
                    base.addParams("loginDeviceType", app.route.ServerUrlUtils.getLoginDeviceType(activity));
                    // retryIfPending runs before secureLogin, which gets the bean, the activity
                    // and request code 10003.
                    app.ui2.SessionRestorer.retryIfPending();
                    com.chen.apilibrary.http.HttpClient.secureLogin(base, activity, 10003); } break; }
            case 16: {
                com.calviro.im.login.newui.NewLoginActivity activity = this.activity;
                // Code login reads the account from the code-login field, not from the
                // password-login field used by mode 15.
                activity.loginName = android.support.v4.media.g_2.trimmedText(activity.loginCodeAccountInput);
                String loginCode = android.support.v4.media.g_2.trimmedText(activity.loginCodeInput);
                int accountType = app.util3.AppUtils.getAccountType(activity.loginName);
                if (accountType == 1 && !app.support.AccountValidator.isValidPhone(activity.loginName)) {
                    com.tencent.qcloud.tuicore.util.ToastUtil.toastShortMessage("请输入正确手机号码！");
                } else if (accountType == 2 && !app.support.AccountValidator.isValidEmail(activity.loginName)) {
                    com.tencent.qcloud.tuicore.util.ToastUtil.toastShortMessage("请输入正确邮箱地址！");
                } else if (TextUtils.isEmpty(loginCode)) {
                    com.tencent.qcloud.tuicore.util.ToastUtil.toastShortMessage("请输入正确验证码");
                } else if (TextUtils.isEmpty(activity.serviceId)) {
                    com.tencent.qcloud.tuicore.util.ToastUtil.toastShortMessage("请先选择服务器ID！");
                } else {
                    // loginType is recomputed from loginName, which has not changed since
                    // accountType was taken, so the two values match.
                    activity.loginType = app.util3.AppUtils.getAccountType(activity.loginName);
                    Map params = app.util3.AppUtils.buildAccountParams(activity.loginType, activity.loginName);
                    params.put("code", android.support.v4.media.g_2.trimmedText(activity.loginCodeInput));
                    params.put("serverId", activity.serviceId);
                    com.chen.apilibrary.bean.BaseRequestBean base = app.util3.AppUtils.toBaseRequestBean(Collections.unmodifiableMap(params));
                    base.addParams("deviceId", app.route.ServerUrlUtils.getDeviceId(activity));
                    base.addParams("loginDeviceType", app.route.ServerUrlUtils.getLoginDeviceType(activity));
                    // Here the progress dialog appears only after the request bean is complete,
                    // just before retryIfPending and the 10003 login request.
                    ViewUtils.showProgressDialog(activity, "登陆中...", false);
                    app.ui2.SessionRestorer.retryIfPending();
                    com.chen.apilibrary.http.HttpClient.secureLogin(base, activity, 10003); } break; }
            // Registration. Each failed check shows a toast and returns, so a check runs only if
            // all earlier ones passed: account format, code, password, server ID, then the terms
            // checkbox.
            default: { com.calviro.im.login.newui.NewLoginActivity activity = this.activity;
                    String registerName = android.support.v4.media.g_2.trimmedText(activity.registerAccountInput);
                    String registerVerificationCode = android.support.v4.media.g_2.trimmedText(activity.registerCodeInput);
                    String registerPassword = android.support.v4.media.g_2.trimmedText(activity.registerPwdInput);
                    int registerType = app.util3.AppUtils.getAccountType(registerName);
                    if (registerType == 1 && !app.support.AccountValidator.isValidPhone(registerName)) {
                        com.tencent.qcloud.tuicore.util.ToastUtil.toastShortMessage("请输入正确手机号码！"); return;
                    } else if (registerType == 2 && !app.support.AccountValidator.isValidEmail(registerName)) {
                        com.tencent.qcloud.tuicore.util.ToastUtil.toastShortMessage("请输入正确邮箱地址！"); return;
                    }
                    // Accepts a code of 1 to 6 characters; an empty code or "1234567" shows the
                    // register_code_tip toast.
                    if (registerVerificationCode.length() <= 0 || registerVerificationCode.length() > 6) {
                        com.tencent.qcloud.tuicore.util.ToastUtil.toastShortMessage(activity.getString(R.string.register_code_tip));
                        return;
                    }
                    if (!app.support.PasswordValidator.isValid(registerPassword)) {
                        com.tencent.qcloud.tuicore.util.ToastUtil.toastShortMessage(activity.getString(R.string.register_password_tip));
                        return;
                    }
                    if (TextUtils.isEmpty(activity.serviceId)) {
                        com.tencent.qcloud.tuicore.util.ToastUtil.toastShortMessage("请先选择服务器ID！"); return;
                    }
                    // The terms checkbox is the last gate; nothing is shown or sent until it is
                    // ticked.
                    if (!activity.agreeCheck.isChecked()) {
                        com.tencent.qcloud.tuicore.util.ToastUtil.toastShortMessage("请阅读并同意服务条款和隐私政策");
                        return;
                    }
                    // nextInt(999999) yields 0 to 999998, and %06d pads it to six digits. For
                    // example, 42 becomes "000042", so the nickname is the prefix followed by
                    // exactly six digits.
                    String generatedNickName = "用户" + String.format("%06d", new java.util.Random().nextInt(999999));
                    // Account, password and code are read again from their fields through
                    // g_2.trimmedText instead of reusing the checked locals. The sent values match
                    // the validated ones because both reads go through the same call within this
                    // click.
                    Map params = app.util3.AppUtils.buildAccountParams(app.util3.AppUtils.getAccountType(android.support.v4.media.g_2.trimmedText(activity.registerAccountInput)), android.support.v4.media.g_2.trimmedText(activity.registerAccountInput));
                    params.put("nickName", generatedNickName);
                    params.put("password", android.support.v4.media.g_2.trimmedText(activity.registerPwdInput));
                    params.put("code", android.support.v4.media.g_2.trimmedText(activity.registerCodeInput));
                    params.put("serverId", activity.serviceId);
                    com.chen.apilibrary.bean.BaseRequestBean base = app.util3.AppUtils.toBaseRequestBean(Collections.unmodifiableMap(params));
                    ViewUtils.showProgressDialog(activity, "", false);
                    // Unlike the login branches, no device fields are added and retryIfPending is
                    // not called; the request goes to register with request code 10002.
                    com.chen.apilibrary.http.HttpClient.register(base, activity, 10002); break; }
        }
    }
}
