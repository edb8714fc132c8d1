/*
 * Lets the user set a new password after verifying with a code sent to the stored phone number or,
 * if none is stored, the stored email. onCreate binds the views, chooses verifyTarget and
 * verifyType, and gives each clickable view a ChangePasswordClickListener built with this activity
 * and its own index. Results come back through the HttpInterface methods: a success with request
 * code 10043 shows a re-login toast and closes the screen, a failure shows its message, and
 * onComplete dismisses the progress dialog.
 */
package com.calviro.im.login.newui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.callbacks.ChangePasswordClickListener;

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

public class NewChangePasswordActivity extends BaseLightActivity implements HttpInterface {
    public static final int INITIAL_FLAG = 0;
    /**
     * Bound in onCreate and null until then, so nothing may read them earlier.
     */
    public EditText codeEditText, newPasswordEditText, confirmPasswordEditText;
    public CountdownTextView getCodeView;
    public TextView currentAccountView;
    public String verifyTarget;
    /**
     * 1 means verifyTarget holds a phone number and 2 an email address; onCreate sets it from what
     * Hawk holds.
     */
    public int verifyType = 1;

    // Switches between hidden and visible password input, keeping the cursor position
    public final void togglePasswordVisibility(EditText editText, ImageView eyeIcon) {
        // Changing the input type resets the cursor, so its end is saved here and restored below.
        int selectionEnd = editText.getSelectionEnd();
        // Any other type counts as visible, so the first tap on such a field hides it.
        if (editText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // Accent tint marks the visible state and the muted tint below marks hidden, so the
            // icon colour follows the input type after every tap.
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
        setContentView(R.layout.activity_change_password_new);

        // ImmersionBar collects these settings and applies them in init, so init must stay last;
        // statusBarView gives the placeholder view the status bar's height so content starts below
        // it.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(true);
        immersionBar.statusBarView(findViewById(R.id.status_bar_view));
        immersionBar.navigationBarColor(R.color.auth_bg_0);
        immersionBar.navigationBarDarkIcon(true);
        immersionBar.init();

        codeEditText = findViewById(R.id.et_code);
        newPasswordEditText = findViewById(R.id.et_new_pwd);
        confirmPasswordEditText = findViewById(R.id.et_confirm_pwd);
        getCodeView = findViewById(R.id.tv_get_code);
        currentAccountView = findViewById(R.id.tv_curr_account);

        TitleBarLayout titleBar = findViewById(R.id.title_bar);

        // Each listener gets this activity and its own index: 0 for the back arrow and 1 to 4 for
        // the controls below.
        titleBar.setOnLeftClickListener(new ChangePasswordClickListener(this, 0));

        // Current account has priority: phone over email
        String phone = Hawk.get("USER_PHONE", "");
        verifyType = 1;
        verifyTarget = phone;
        // Hawk returns the default "" when no phone is stored, so email is used; with neither
        // stored, verifyTarget stays "" and verifyType ends as 2, and the label shows no account.
        if (TextUtils.isEmpty(phone)) {
            verifyTarget = Hawk.get("USER_EMAIL", "");
            verifyType = 2;
        }
        currentAccountView.setText("当前验证方式: " + verifyTarget);

        // Eye toggles
        findViewById(R.id.btn_eye_new).setOnClickListener(new ChangePasswordClickListener(this, 1));
        findViewById(R.id.btn_eye_confirm).setOnClickListener(new ChangePasswordClickListener(this, 2));

        // Get code
        getCodeView.setOnClickListener(new ChangePasswordClickListener(this, 3));

        // Submit
        findViewById(R.id.btn_submit).setOnClickListener(new ChangePasswordClickListener(this, 4));
    }

    @Override
    public final void onSuccess(int requestCode, BaseResponseData responseData) {
        // Only request code 10043 is acted on; any other success does nothing here and leaves the
        // screen open.
        if(requestCode == 10043) {
            ToastUtil.toastShortMessage("修改成功，请重新登录");
            finish();
        }
    }

    @Override
    public final void onFailure(int requestCode, String errorMessage) {
        // Shows the failure text as given, for every request code, and keeps the screen open.
        ToastUtil.toastShortMessage(errorMessage);
    }

    @Override
    public final void onComplete() {
        // Closes the progress dialog through ViewUtils without checking which request finished.
        ViewUtils.dismissProgressDialog();
    }
}
