/*
 * Reads the user name and reset token from the intent, wires the submit button, and handles the
 * request's result through the HttpInterface callbacks. Success shows a toast and closes the
 * screen, and failure shows the server's message. checkInput tells whether the typed passwords may
 * be sent.
 */
package com.calviro.im.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.callbacks.ClickActionListener;
import app.support.PasswordValidator;

import com.chen.apilibrary.bean.BaseResponseData;
import com.chen.apilibrary.http.HttpInterface;
import com.linkoo.chat.R;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

/**
 * Opened when a login answers that the password must be reset: the user types a new password
 * twice and it is set with the reset token of that login (extras userName and resetToken).
 */
public class ResetPasswordActivity extends BaseLightActivity implements HttpInterface {
    public static final int REQUEST_CODE = 10043;

    public String username;
    public String resetToken;
    public EditText passwordInput;
    public EditText rePasswordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // Either extra is null when it is missing, and checkInput then refuses every submit.
        username = getIntent().getStringExtra("userName");
        resetToken = getIntent().getStringExtra("resetToken");
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("重置密码", ITitleBarLayout.Position.MIDDLE);
        titleBar.getRightIcon().setVisibility(View.GONE);
        titleBar.setOnLeftClickListener(new ClickActionListener(this, 6));
        passwordInput = findViewById(R.id.et_new_pwd);
        rePasswordInput = findViewById(R.id.et_confirm_pwd);
        // Each tap creates a new c_2 with this activity and calls its onValidate.
        findViewById(R.id.btn_submit).setOnClickListener(v -> new android.support.v4.media.c_2(this, 0).onValidate(null));
    }

    /**
     * True when both passwords are valid and equal; otherwise says what is wrong.
     */
    public boolean checkInput() {
        // The checks run in a fixed order and stop at the first failure, so only one toast is
        // shown: missing reset data, then the password rule, then a mismatch. For example, a valid
        // abc12345 confirmed as abc12346 passes the first two checks and fails the third.
        String password = passwordInput.getText().toString();
        String rePassword = rePasswordInput.getText().toString();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(resetToken)) {
            ToastUtil.toastShortMessage("重置已失效，请重新登录");
            return false;
        }
        if (!PasswordValidator.isValid(password)) {
            ToastUtil.toastShortMessage("密码需为8-15位字母和数字组合");
            return false;
        }
        if (!password.equals(rePassword)) {
            ToastUtil.toastShortMessage("两次输入的密码不一致");
            return false;
        }
        return true;
    }

    @Override
    public void onSuccess(int requestCode, BaseResponseData response) {
        // The answer can arrive after the user has left the screen; in that case there is no toast
        // and no second finish.
        if (isFinishing() || isDestroyed()) return;
        ToastUtil.toastShortMessage("密码已重置，请重新登录");
        finish();
    }

    @Override
    public void onFailure(int requestCode, String failMsg) {
        ToastUtil.toastShortMessage(failMsg);
    }

    @Override
    public void onComplete() {
    }
}
