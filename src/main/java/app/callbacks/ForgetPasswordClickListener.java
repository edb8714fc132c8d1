/*
 * Handles the clicks of the forgot-password screen by the action fixed at construction: 0 and 1
 * close it, 2 opens the server ID selection, and 3 and 4 toggle password visibility. Action 5
 * sends a code to the typed account, and any other value validates and submits a reset. Unlike the
 * change-password flow, the user types the account, and its type is derived from the text each
 * time with AppUtils.getAccountType. Opening the selection stores a TaskCallback built around this
 * activity in that screen's static selectCallback field. The submit path refuses to send until
 * serviceId is set.
 */
package app.callbacks;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chen.apilibrary.bean.BaseRequestBean;
import com.chen.apilibrary.http.HttpClient;
import com.linkoo.chat.R;
import com.calviro.im.login.newui.NewForgetPasswordActivity;
import com.calviro.im.login.newui.ServerIdSelectActivityNew;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import app.common2.TaskCallback;
import app.support.AccountValidator;
import app.support.PasswordValidator;
import app.ui.layout.ViewUtils;
import app.util3.AppUtils;
import app.verify.VerificationCodeSender;

import java.util.Collections;
import java.util.Map;

/**
 * 忘记密码点击监听器
 */
public final class ForgetPasswordClickListener implements View.OnClickListener {
    public final int action;
    public final NewForgetPasswordActivity activity;

    public ForgetPasswordClickListener(NewForgetPasswordActivity newForgetPasswordActivity, int action) {
        this.action = action;
        this.activity = newForgetPasswordActivity;
    }

    @Override
    public final void onClick(View view) {
        Map params;
        int action = this.action;
        NewForgetPasswordActivity newForgetPasswordActivity = this.activity;
        switch (action) {
            case 0:
                int closeFlag = NewForgetPasswordActivity.INITIAL_FLAG;
                newForgetPasswordActivity.finish();
                return;
            case 1:
                int backFlag = NewForgetPasswordActivity.INITIAL_FLAG;
                newForgetPasswordActivity.finish();
                return;
            case 2:
                int selectFlag = NewForgetPasswordActivity.INITIAL_FLAG;
                // This callback replaces whatever was in the static field shared with the
                // selection screen.
                TaskCallback taskCallback = new TaskCallback(newForgetPasswordActivity, 3);
                ReturnCallback previousCallback = ServerIdSelectActivityNew.selectCallback;
                Intent intent = new Intent(newForgetPasswordActivity, ServerIdSelectActivityNew.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                newForgetPasswordActivity.startActivity(intent);
                ServerIdSelectActivityNew.selectCallback = taskCallback;
                return;
            case 3:
                newForgetPasswordActivity.togglePasswordVisibility(newForgetPasswordActivity.newPasswordEditText, (ImageView) view);
                return;
            case 4:
                newForgetPasswordActivity.togglePasswordVisibility(newForgetPasswordActivity.confirmPasswordEditText, (ImageView) view);
                return;
            case 5:
                String account = android.support.v4.media.g_2.trimmedText(newForgetPasswordActivity.accountEditText);
                // The code type follows the typed account, so the same field serves phone and
                // email.
                VerificationCodeSender.sendCode(newForgetPasswordActivity, account, AppUtils.getAccountType(account), newForgetPasswordActivity.getCodeView);
                return;
            default:
                String inputAccount = android.support.v4.media.g_2.trimmedText(newForgetPasswordActivity.accountEditText);
                String code = android.support.v4.media.g_2.trimmedText(newForgetPasswordActivity.codeEditText);
                String password = newForgetPasswordActivity.newPasswordEditText.getText().toString();
                String confirmPassword = newForgetPasswordActivity.confirmPasswordEditText.getText().toString();
                int inputAccountType = AppUtils.getAccountType(inputAccount);
                // The derived type is stored on the activity before validation, and the next
                // branch reads it back from there.
                newForgetPasswordActivity.accountType = inputAccountType;
                // Type 1 must pass the phone check and type 2 the email check; any other type
                // skips both format checks. For example, a valid phone gives type 1, passes here,
                // then continues because its type is not 2.
                if (inputAccountType == 1 && !AccountValidator.isValidPhone(inputAccount)) {
                    ToastUtil.toastShortMessage("请输入正确手机号码！");
                    return;
                } else if (newForgetPasswordActivity.accountType != 2 || AccountValidator.isValidEmail(inputAccount)) {
                    // The trimmed code must have 1 to 6 characters: "1234567" is rejected and
                    // "123456" passes.
                    boolean invalidCode = TextUtils.isEmpty(code) || code.length() > 6;
                    if (invalidCode) {
                        ToastUtil.toastShortMessage("请输入正确验证码");
                        return;
                    } else if (!PasswordValidator.isValid(password)) {
                        ToastUtil.toastShortMessage(newForgetPasswordActivity.getString(R.string.register_password_tip));
                        return;
                    } else if (!password.equals(confirmPassword)) {
                        ToastUtil.toastShortMessage("两次输入的密码不一致");
                        return;
                    } else if (TextUtils.isEmpty(newForgetPasswordActivity.serviceId)) {
                        ToastUtil.toastShortMessage("请输入服务器ID！");
                        return;
                    } else {
                        // Account and type are read again from the field at submit time; they
                        // match the validated values because nothing runs in between.
                        String requestAccount = android.support.v4.media.g_2.trimmedText(newForgetPasswordActivity.accountEditText);
                        int accountType = AppUtils.getAccountType(requestAccount);
                        String newPassword = newForgetPasswordActivity.newPasswordEditText.getText().toString();
                        String verifyCode = android.support.v4.media.g_2.trimmedText(newForgetPasswordActivity.codeEditText);
                        String serviceId = newForgetPasswordActivity.serviceId;
                        params = AppUtils.buildAccountParams(accountType, requestAccount);
                        params.put("password", newPassword);
                        params.put("code", verifyCode);
                        params.put("serverId", serviceId);
                        // Sent read-only with request code 10043, the same code the
                        // change-password flow uses.
                        BaseRequestBean baseRequestBean = AppUtils.toBaseRequestBean(Collections.unmodifiableMap(params));
                        ViewUtils.showProgressDialog(newForgetPasswordActivity, "", false);
                        HttpClient.resetPassword(baseRequestBean, newForgetPasswordActivity, 10043);
                        return;
                    }
                } else {
                    ToastUtil.toastShortMessage("请输入正确邮箱地址！");
                    return;
                }

        }
    }
}
