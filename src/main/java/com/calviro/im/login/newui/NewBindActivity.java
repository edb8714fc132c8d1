/*
 * Drives the screen that binds or changes either the email or the phone identifier, chosen by the
 * "email" intent extra. onCreate configures the bars, finds the views, attaches the click
 * listeners and then fills in the content, in that order, because each step uses fields set by the
 * one before. initializeContent reads both stored identifiers from Hawk. It then picks one of
 * three layouts: no current verification, verification through the other identifier, or
 * verification of the existing one. HTTP results arrive through the HttpInterface callbacks at the
 * end.
 */
package com.calviro.im.login.newui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.callbacks.BindAccountClickListener;

import com.chen.apilibrary.bean.BaseResponseData;
import com.chen.apilibrary.http.HttpInterface;
import com.chen.apilibrary.widget.CountdownTextView;
import com.gyf.immersionbar.ImmersionBar;
import com.linkoo.chat.R;
import com.orhanobut.hawk.Hawk;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

import app.ui.layout.ViewUtils;

public class NewBindActivity extends BaseLightActivity implements HttpInterface {
    // UI组件
    public TitleBarLayout titleBar;
    public TextView mainTitleText;
    public TextView mainDescText;
    public TextView currAccountText;
    public TextView currCodeLabel;
    public TextView newInfoLabel;
    public TextView newCodeLabel;
    public CountdownTextView currCodeButton;
    public CountdownTextView newCodeButton;
    public EditText currCodeInput;
    public EditText newInfoInput;
    public EditText newCodeInput;

    // 图标
    public ImageView currIcon;
    public ImageView newIcon;

    // 布局
    public View currInfoLayout;
    public View currCodeLayout;

    // 状态变量
    public boolean isEmailMode = false;
    /**
     * The stored identifier of the kind this screen edits. It is empty when that kind is not
     * bound.
     */
    public String currValue = "";
    /**
     * The stored identifier of the other kind, not the value the user types.
     */
    public String newValue = "";
    /**
     * Set from currValue and used to choose both the titles and the verification layout.
     */
    public boolean isUnbound = false;

    public static final int DEFAULT_CODE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_new);

        // Read first because every label choice depends on it. The email and phone subclasses
        // force this extra before calling here.
        isEmailMode = getIntent().getBooleanExtra("email", false);

        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(true);
        immersionBar.statusBarView(findViewById(R.id.status_bar_view));
        immersionBar.navigationBarColor(R.color.auth_bg_0);
        immersionBar.navigationBarDarkIcon(true);
        immersionBar.init();

        // 初始化UI组件
        initViews();

        // 设置点击监听器
        setClickListeners();

        // 初始化状态和内容
        initializeContent();
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);

        mainTitleText = findViewById(R.id.tv_main_title);
        mainDescText = findViewById(R.id.tv_main_desc);
        currAccountText = findViewById(R.id.tv_curr_account);

        currCodeLabel = findViewById(R.id.tv_curr_code_label);
        newInfoLabel = findViewById(R.id.tv_new_info_label);
        newCodeLabel = findViewById(R.id.tv_new_code_label);

        currCodeButton = findViewById(R.id.tv_get_curr_code);
        newCodeButton = findViewById(R.id.tv_get_new_code);

        currCodeInput = findViewById(R.id.et_curr_code);
        newInfoInput = findViewById(R.id.et_new_info);
        newCodeInput = findViewById(R.id.et_new_code);

        currIcon = findViewById(R.id.iv_curr_icon);
        newIcon = findViewById(R.id.iv_new_icon);

        currInfoLayout = findViewById(R.id.ll_curr_info);
        currCodeLayout = findViewById(R.id.ll_curr_code);
    }

    private void setClickListeners() {
        // Codes 0 to 3 mark back, requesting the current code, requesting the new code and submit.
        titleBar.setOnLeftClickListener(new BindAccountClickListener(this, 0));

        currCodeButton.setOnClickListener(new BindAccountClickListener(this, 1));
        newCodeButton.setOnClickListener(new BindAccountClickListener(this, 2));

        findViewById(R.id.btn_submit).setOnClickListener(new BindAccountClickListener(this, 3));
    }

    private void initializeContent() {
        // Both keys default to "" when absent, so a never-stored identifier counts as unbound.
        currValue = isEmailMode ? Hawk.get("USER_EMAIL", "") : Hawk.get("USER_PHONE", "");
        newValue = isEmailMode ? Hawk.get("USER_PHONE", "") : Hawk.get("USER_EMAIL", "");

        // Three outcomes follow. For example, in email mode with no stored email and no stored
        // phone, the current-verification rows are hidden. With no email but a stored phone, the
        // phone is shown and verified instead. With a stored email, the old email is verified.
        isUnbound = TextUtils.isEmpty(currValue);

        if (isEmailMode) {
            // 邮箱模式
            titleBar.setTitle(isUnbound ? "绑定邮箱" : "修改邮箱", ITitleBarLayout.Position.MIDDLE);
            mainTitleText.setText(isUnbound ? "绑定邮箱 📧" : "修改邮箱 📧");
            mainDescText.setText("验证通过后即可使用邮箱登录和找回密码");

            newCodeLabel.setText("新邮箱验证码");
            newInfoLabel.setText("新邮箱");
            newInfoInput.setHint("请输入新邮箱");
            newInfoInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            newIcon.setImageResource(R.drawable.ic_auth_mail);
        } else {
            // 手机号模式
            titleBar.setTitle(isUnbound ? "绑定手机号" : "修改手机号", ITitleBarLayout.Position.MIDDLE);
            mainTitleText.setText(isUnbound ? "绑定手机号 📱" : "修改手机号 📱");
            mainDescText.setText("验证通过后即可使用手机号登录和找回密码");

            newCodeLabel.setText("新手机号验证码");
            newInfoLabel.setText("新手机号");
            newInfoInput.setHint("请输入新手机号");
            newInfoInput.setInputType(InputType.TYPE_CLASS_PHONE);
            newIcon.setImageResource(R.drawable.ic_auth_flash);
        }

        // 根据绑定状态更新UI
        if (isUnbound) {
            // 当前方式未绑定
            if (TextUtils.isEmpty(newValue)) {
                // 另一种方式也未绑定，隐藏当前验证信息
                currInfoLayout.setVisibility(View.GONE);
                // With neither identifier bound, there is nothing to verify against, so the
                // current code layout, info row and label are all hidden.
                currCodeLayout.setVisibility(View.GONE);
                currCodeLabel.setVisibility(View.GONE);
            } else {
                // 通过另一种已绑定方式验证
                currAccountText.setText("当前验证方式: " + newValue);
                // The icon and label describe the other method, because that is the one already
                // bound. In email mode that means the phone icon and the 当前手机验证码 label.
                currIcon.setImageResource(isEmailMode ? R.drawable.ic_auth_flash : R.drawable.ic_auth_mail);
                currCodeLabel.setText(isEmailMode ? "当前手机验证码" : "当前邮箱验证码");
            }
        } else {
            // 已绑定过
            currAccountText.setText("当前" + (isEmailMode ? "邮箱: " : "手机: ") + currValue);
            // An already bound identifier is verified against itself, so the icon matches the
            // mode.
            currIcon.setImageResource(isEmailMode ? R.drawable.ic_auth_mail : R.drawable.ic_auth_flash);
            currCodeLabel.setText(isEmailMode ? "原邮箱验证码" : "原手机验证码");
        }
    }

    @Override
    public void onSuccess(int what, BaseResponseData data) {
        // Only responses tagged 10003 are acted on here: they show a toast and close the screen.
        // Other successful responses change nothing.
        if (what == 10003) {
            ToastUtil.toastShortMessage("操作成功，请重新登录");
            finish();
        }
    }

    @Override
    public void onFailure(int what, String message) {
        // The failure message is shown as it arrives, without any mapping.
        ToastUtil.toastShortMessage(message);
    }

    @Override
    public void onComplete() {
        // Dismisses the progress dialog held by ViewUtils once a request finishes.
        ViewUtils.dismissProgressDialog();
    }
}
