/*
 * Builds an id field and a login button in code, with the field prefilled from the stored account.
 * login compares the typed id with the stored one, and only on a match calls TUILogin with the
 * stored UserSig. The result goes to LogoutCallback.
 */
package com.calviro.im.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.callbacks.LogoutCallback;
import app.callbacks.MultiTextWatcher;
import app.ui2.ChatPageContext;
import app.verify.VerificationCodeSender;

import com.calviro.im.bean.UserInfo;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;

/**
 * The developer login: signs the typed user id in to the IM service again with the UserSig kept
 * from that account's last login. Other accounts sign in on the normal login screen.
 */
public class LoginForDevActivity extends BaseLightActivity {
    public static final int defaultValue = 0;

    public EditText inputEdit;
    public Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        inputEdit = new EditText(this);
        inputEdit.setHint("用户 ID");
        inputEdit.setText(UserInfo.getInstance().getUserId());
        root.addView(inputEdit);
        loginButton = new Button(this);
        loginButton.setText("登录");
        // The button starts enabled only when the prefilled id is non-empty; later edits are
        // handled by MultiTextWatcher.
        loginButton.setEnabled(!TextUtils.isEmpty(inputEdit.getText()));
        root.addView(loginButton);
        setContentView(root);
        inputEdit.addTextChangedListener(new MultiTextWatcher(this, 14));
        loginButton.setOnClickListener(v -> login());
    }

    public void login() {
        // The typed id is trimmed, so spaces around it still match the stored id.
        String userId = inputEdit.getText().toString().trim();
        UserInfo userInfo = UserInfo.getInstance();
        // Refuses when the id differs from the stored one or no UserSig is kept. For example,
        // typing user2 while user1 is stored shows the toast and makes no login call.
        if (!TextUtils.equals(userId, userInfo.getUserId()) || TextUtils.isEmpty(userInfo.getUserSig())) {
            ToastUtil.toastShortMessage("该账号没有保存的登录凭证，请使用账号密码登录");
            return;
        }
        TUILogin.login(getApplicationContext(), VerificationCodeSender.sdkAppId, userId, userInfo.getUserSig(),
                new LogoutCallback(new ChatPageContext(this), 5));
    }
}
