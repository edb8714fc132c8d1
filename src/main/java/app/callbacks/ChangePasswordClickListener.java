/*
 * Handles the clicks of the change-password screen by the action fixed at construction: 0 closes
 * it, and 1 and 2 toggle visibility of the new and confirm password fields. Action 3 sends a code
 * to the stored verify target, and any other value validates and submits a password reset. The
 * verify target and type come from the activity, not from user input; type 1 maps to account type
 * 1 and every other type maps to 2. The reset request carries the account fields, password, code
 * and a server ID. It goes to HttpClient with the activity as response target and request code
 * 10043.
 */
package app.callbacks;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chen.apilibrary.bean.BaseRequestBean;
import com.chen.apilibrary.http.HttpClient;
import com.linkoo.chat.R;
import com.calviro.im.login.newui.NewChangePasswordActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import app.server.ServerConfigUtils;
import app.support.AccountValidator;
import app.support.PasswordValidator;
import app.ui.layout.ViewUtils;
import app.util3.AppUtils;
import app.verify.VerificationCodeSender;

import java.util.Collections;
import java.util.Map;

/**
 * 修改密码点击监听器
 */
public final class ChangePasswordClickListener implements View.OnClickListener {
    public final int action;
    public final NewChangePasswordActivity activity;

    public ChangePasswordClickListener(NewChangePasswordActivity newChangePasswordActivity, int action) {
        this.action = action;
        this.activity = newChangePasswordActivity;
    }

    @Override
    public final void onClick(View view) {
        Map params;
        int action = this.action;
        NewChangePasswordActivity newChangePasswordActivity = this.activity;
        switch (action) {
            case 0:
                int initialFlag = NewChangePasswordActivity.INITIAL_FLAG;
                newChangePasswordActivity.finish();
                return;
            case 1:
                // The clicked view must be an ImageView, since it is cast and handed over as the
                // toggle icon.
                newChangePasswordActivity.togglePasswordVisibility(newChangePasswordActivity.newPasswordEditText, (ImageView) view);
                return;
            case 2:
                newChangePasswordActivity.togglePasswordVisibility(newChangePasswordActivity.confirmPasswordEditText, (ImageView) view);
                return;
            case 3:
                VerificationCodeSender.sendCode(newChangePasswordActivity, newChangePasswordActivity.verifyTarget, newChangePasswordActivity.verifyType != 1 ? 2 : 1, newChangePasswordActivity.getCodeView);
                return;
            default:
                String code = android.support.v4.media.g_2.trimmedText(newChangePasswordActivity.codeEditText);
                // Passwords are not trimmed, so spaces count in both the rule check and the match.
                String password = newChangePasswordActivity.newPasswordEditText.getText().toString();
                String confirmPassword = newChangePasswordActivity.confirmPasswordEditText.getText().toString();
                int accountType = newChangePasswordActivity.verifyType == 1 ? 1 : 2;
                // Checks stop at the first failure: target format for the type, non-empty code,
                // password rule, then matching confirmation.
                boolean isValid = AccountValidator.isValidAccount(accountType, newChangePasswordActivity.verifyTarget);
                if (!isValid) {
                    ToastUtil.toastShortMessage(1 == accountType ? "请输入正确手机号码！" : "请输入正确邮箱地址！");
                    return;
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtil.toastShortMessage("请输入验证码");
                    return;
                } else if (!PasswordValidator.isValid(password)) {
                    ToastUtil.toastShortMessage(newChangePasswordActivity.getString(R.string.register_password_tip));
                    return;
                } else if (!password.equals(confirmPassword)) {
                    ToastUtil.toastShortMessage("两次输入的密码不一致");
                    return;
                } else {
                    String verifyTarget = newChangePasswordActivity.verifyTarget;
                    int requestType = newChangePasswordActivity.verifyType != 1 ? 2 : 1;
                    String newPassword = newChangePasswordActivity.newPasswordEditText.getText().toString();
                    String verifyCode = android.support.v4.media.g_2.trimmedText(newChangePasswordActivity.codeEditText);
                    // The server ID comes from the app's server configuration, not from this
                    // screen.
                    String serverId = ServerConfigUtils.normalizeServiceId();
                    params = AppUtils.buildAccountParams(requestType, verifyTarget);
                    params.put("password", newPassword);
                    params.put("code", verifyCode);
                    params.put("serverId", serverId);
                    // The map is wrapped read-only before conversion, so the bean builder cannot
                    // change it through this view.
                    BaseRequestBean baseRequestBean = AppUtils.toBaseRequestBean(Collections.unmodifiableMap(params));
                    ViewUtils.showProgressDialog(newChangePasswordActivity, "", false);
                    HttpClient.resetPassword(baseRequestBean, newChangePasswordActivity, 10043);
                    return;
                }

        }
    }
}
