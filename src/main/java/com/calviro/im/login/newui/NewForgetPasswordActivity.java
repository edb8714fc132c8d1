/*
 * Resets a password: the user enters an account, a code and the new password twice, against a
 * server ID that can be chosen. onCreate binds the views, sets serviceId and its label, gives each
 * clickable view a ForgetPasswordClickListener with its own index from 0 to 6, and adds
 * PasswordInputWatcher instances 0 to 2 to the account, new-password and confirmation fields. A
 * success with request code 10043 saves serviceId to Hawk and closes the screen; a failure shows
 * its message; onComplete dismisses the progress dialog.
 */
package com.calviro.im.login.newui;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.callbacks.ForgetPasswordClickListener;
import app.callbacks.PasswordInputWatcher;

import com.chen.apilibrary.bean.BaseResponseData;
import com.chen.apilibrary.http.HttpInterface;
import com.chen.apilibrary.widget.CountdownTextView;
import com.gyf.immersionbar.ImmersionBar;
import com.linkoo.chat.R;
import com.orhanobut.hawk.Hawk;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;

import app.ui.layout.ViewUtils;

import app.server.ServerConfigUtils;

public class NewForgetPasswordActivity extends BaseLightActivity implements HttpInterface {
    public static final int INITIAL_FLAG = 0;
    public EditText accountEditText;
    public EditText codeEditText;
    public EditText newPasswordEditText;
    public EditText confirmPasswordEditText;
    public ImageView accountIconView;
    public CountdownTextView getCodeView;
    public View strengthBar;
    public TextView strengthHintView;
    public TextView confirmHintView;
    public TextView serviceIdView;

    /**
     * Starts at 1, and nothing in this class changes it.
     */
    public int accountType = 1;
    /**
     * Set in onCreate and written to Hawk under KEY_SERVICE_ID only after a successful reset, so a
     * value changed here is not kept unless request 10043 succeeds.
     */
    public String serviceId;

    // Shows whether the confirmation matches the new password
    public static void updateConfirmHint(NewForgetPasswordActivity activity) {
        String newPassword = activity.newPasswordEditText.getText().toString();
        String confirmPassword = activity.confirmPasswordEditText.getText().toString();
        // An empty confirmation clears the text but keeps the last colour; the next non-empty
        // input sets a colour again, so the old colour is never seen.
        if (confirmPassword.isEmpty()) {
            activity.confirmHintView.setText("");
            return;
        }
        // String.equals compares exactly, so new "Abc1" against confirm "abc1" reaches the
        // mismatch text below, and so does an empty new password with a non-empty confirmation.
        if (newPassword.equals(confirmPassword)) {
            activity.confirmHintView.setText("✓ 两次输入一致");
            activity.confirmHintView.setTextColor(ContextCompat.getColor(activity, R.color.auth_good));
            return;
        }
        activity.confirmHintView.setText("两次输入不一致");
        activity.confirmHintView.setTextColor(ContextCompat.getColor(activity, R.color.auth_err));
    }

    // Switches between hidden and visible password input, keeping the cursor position
    public final void togglePasswordVisibility(EditText editText, ImageView eyeIcon) {
        int selectionEnd = editText.getSelectionEnd();
        // Changing the input type resets the cursor, hence saving and restoring selectionEnd. Any
        // type other than the hidden password one is treated as visible and becomes hidden.
        if (editText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // Accent tint means visible and muted tint means hidden, matching the input type set
            // beside it.
            eyeIcon.setColorFilter(ContextCompat.getColor(this, R.color.auth_accent));
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            eyeIcon.setColorFilter(ContextCompat.getColor(this, R.color.auth_txt_3));
        }
        editText.setSelection(selectionEnd);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_new);

        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(true);
        immersionBar.statusBarView(findViewById(R.id.status_bar_view));
        immersionBar.navigationBarColor(R.color.auth_bg_0);
        immersionBar.navigationBarDarkIcon(true);
        immersionBar.init();

        accountEditText = findViewById(R.id.et_account);
        // An empty filter array removes any filters the layout gave the field, such as a maxLength
        // limit, so the account input has no length cap.
        accountEditText.setFilters(new InputFilter[0]);
        codeEditText = findViewById(R.id.et_code);
        newPasswordEditText = findViewById(R.id.et_new_pwd);
        confirmPasswordEditText = findViewById(R.id.et_confirm_pwd);
        accountIconView = findViewById(R.id.iv_account_icon);
        getCodeView = findViewById(R.id.tv_get_code);
        strengthBar = findViewById(R.id.strength_bar);
        strengthHintView = findViewById(R.id.tv_strength_hint);
        confirmHintView = findViewById(R.id.tv_confirm_hint);
        serviceIdView = findViewById(R.id.tv_service_id);


        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        // The title-bar back arrow gets index 0 and the back-to-login link index 1, each in its
        // own listener instance.
        titleBar.setOnLeftClickListener(new ForgetPasswordClickListener(this, 0));

        findViewById(R.id.tv_back_to_login).setOnClickListener(new ForgetPasswordClickListener(this, 1));

        // serviceId must be set before updateServiceIdHint, which reads it to build the label.
        serviceId = ServerConfigUtils.normalizeServiceId();
        updateServiceIdHint();
        serviceIdView.setOnClickListener(new ForgetPasswordClickListener(this, 2));

        // Every view is bound by this point, so a watcher that fires can reach any field.
        accountEditText.addTextChangedListener(new PasswordInputWatcher(this, 0));

        // Eye toggles
        findViewById(R.id.btn_eye_new).setOnClickListener(new ForgetPasswordClickListener(this, 3));
        findViewById(R.id.btn_eye_confirm).setOnClickListener(new ForgetPasswordClickListener(this, 4));

        getCodeView.setOnClickListener(new ForgetPasswordClickListener(this, 5));

        findViewById(R.id.btn_submit).setOnClickListener(new ForgetPasswordClickListener(this, 6));

        // Indices 1 and 2 watch the new and confirmation fields; updateConfirmHint compares both,
        // so an edit to either can change its result.
        this.newPasswordEditText.addTextChangedListener(new PasswordInputWatcher(this, 1));
        confirmPasswordEditText.addTextChangedListener(new PasswordInputWatcher(this, 2));
    }

    public final void updateServiceIdHint() {
        String hintText;
        // TextUtils.isEmpty treats null and "" alike, so both show the choose-server prompt;
        // serviceId "s1" gives the label 服务器ID:s1.
        if (TextUtils.isEmpty(serviceId)) {
            hintText = "选择服务器ID";
        } else {
            hintText = "服务器ID:" + serviceId;
        }
        serviceIdView.setText(hintText);
    }

    @Override
    public final void onSuccess(int requestCode, BaseResponseData responseData) {
        // Only 10043 ends the flow; serviceId is stored before finish, so it is saved by the time
        // the screen closes.
        if(requestCode == 10043) {
            Hawk.put("KEY_SERVICE_ID", serviceId);
            ToastUtil.toastShortMessage("设置成功，返回登陆");
            finish();
        }
    }

    @Override
    public final void onFailure(int requestCode, String errorMessage) {
        // Shows the failure text for any request code; the screen stays open so the user can try
        // again.
        ToastUtil.toastShortMessage(errorMessage);
    }

    @Override
    public final void onComplete() {
        // Closes the progress dialog through ViewUtils without checking which request finished.
        ViewUtils.dismissProgressDialog();
    }

}
