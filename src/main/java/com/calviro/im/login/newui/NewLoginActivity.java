/*
 * Drives the sign-in and registration screen, from view setup to handing off to the main screen.
 * onCreate opens the sign-in theme, binds views, refills the last account and password from Hawk,
 * and wires each clickable view to a LoginClickListener that gets this activity and an action
 * number. Server replies come back through the HttpInterface callbacks: a login reply builds a
 * User, stores it in the background and, unless an account is being added, signs in through
 * TUILogin with a LoginCallback. A registration reply switches back to the login tab. onResume
 * either jumps to the main screen when SessionRestorer has flagged a finished restore, or runs a
 * one-time route check. The tab and mode flags, serviceId, loginName and loginType are shared
 * between the UI handlers and onSuccess.
 */
package com.calviro.im.login.newui;

import app.connection.TaskDispatcher;

import app.dispatch.DispatchRunnable;
import app.dispatch.TaskRunnable;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.callbacks.LoginActivityCallback;
import app.callbacks.LoginCallback;
import app.callbacks.LoginClickListener;
import app.callbacks.MultiTextWatcher;
import app.callbacks.PreMobileNumberListener;
import app.callbacks.RememberPassListener;

import com.alibaba.fastjson.JSON;
import com.chen.apilibrary.bean.BaseResponseData;
import com.chen.apilibrary.bean.LoginBean;
import com.chen.apilibrary.http.HttpInterface;
import com.chen.apilibrary.widget.CountdownTextView;
import com.chen.database.entity.User;
import com.gyf.immersionbar.ImmersionBar;
import com.linkoo.chat.R;
import com.netease.nis.quicklogin.QuickLogin;
import com.orhanobut.hawk.Hawk;
import com.calviro.im.DemoApplication;
import com.calviro.im.TIMAppService;
import com.calviro.im.login.ResetPasswordActivity;
import com.calviro.im.main.MainActivity;
import com.calviro.im.main.MainMinimalistActivity;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUILoginConfig;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.telegram.WQTelegramTheme;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

import app.route.RouteManager;

import app.account.AccountTypes;

import app.ui.dialog.DialogHolder;
import app.ui.dialog.LoadingDialog;

import app.verify.VerificationCodeSender;

import app.server.ServerConfigUtils;

import app.ui.layout.ViewUtils;

import app.ui2.LoginListener2;
import app.ui2.SessionRestorer;

public class NewLoginActivity extends BaseLightActivity implements HttpInterface, View.OnKeyListener {
    /**
     * navigateToMain compares this with VerificationCodeSender.uiStyle: a match opens MainActivity
     * and any other value opens MainMinimalistActivity.
     */
    public static final int DEFAULT_MODE = 0;

    public View tabSlider;
    public TextView tabLogin, tabRegister;
    public View loginScreen, registerScreen;

    public View loginPwdForm, loginCodeForm;
    public TextView subTabPwd, subTabCode;
    public View subTabPwdIndicator, subTabCodeIndicator;
    public CheckBox rememberPwdCheck;

    public View brandIcon, brandRing;
    public TextView brandName;

    public EditText loginCodeAccountInput, loginCodeInput, loginPwdInput;
    public ImageView loginCodeAccountIcon;
    public CountdownTextView loginGetCodeText;

    public EditText loginAccountInput;
    public ImageView loginAccountIcon;

    public EditText registerAccountInput, registerCodeInput, registerPwdInput;
    public ImageView registerAccountIcon;
    public CountdownTextView registerGetCodeText;
    public View passwordStrengthBar;
    public TextView passwordStrengthHint;
    public CheckBox agreeCheck;

    public TextView waveView;

    /**
     * switchTab and switchLoginMode return early when the requested value equals these flags, so
     * the flags must match what the layout shows at first.
     */
    public boolean isLoginTab = true;
    public boolean isPasswordLoginMode = true;
    /**
     * Keeps beginSignInScreen paired with a single endSignInScreen: it is set in onCreate and
     * cleared by navigateToMain or onDestroy, whichever runs first.
     */
    public boolean isSignInScreenShown;

    public TextView loginByPhoneText, switchModeText, serviceIdText1, serviceIdText2, serviceIdText3;
    /**
     * Loaded by normalizeServiceId in onCreate, shown by updateServiceIdText, copied into each
     * stored User and saved under KEY_SERVICE_ID after registration.
     */
    public String serviceId;
    public static int loginMode;
    /**
     * onSuccess turns this code into the User's login type through AccountTypes.fromCode.
     */
    public int loginType = 1;
    /**
     * Cleared after the first onResume, so the route check runs once per activity instance.
     */
    public boolean needsServerUrlCheck = true;
    /**
     * Read from the ADD_ACCOUNT extra; when true, onSuccess still stores the user but skips the IM
     * login.
     */
    public boolean isAddAccount;
    /**
     * When empty, updateSwitchModeText leaves the visibility of loginByPhoneText unchanged.
     */
    public String currentPhoneNumber;
    /**
     * onSuccess copies this into the User and, on the reset path, into the ResetPasswordActivity
     * intent.
     */
    public String loginName;
    public LoginBean loginBean;
    /**
     * Set only when the automatic route fetch runs; onDestroy dismisses it and sets it back to
     * null.
     */
    public LoadingDialog autoSetServerDialog;
    public TaskDispatcher taskDispatcher;
    public QuickLogin quickLogin;


    /**
     * A non-null iconAnimatorSet means the brand animations are running; stopAnimations sets both
     * sets to null so they can be rebuilt.
     */
    public AnimatorSet iconAnimatorSet;
    public AnimatorSet ringAnimatorSet;

    /**
     * Held in a final field because SessionRestorer.listeners keeps only a WeakReference to it;
     * this field keeps it reachable for as long as the activity lives.
     */
    public final LoginActivityCallback loginStateListener = new LoginActivityCallback(this);

    /**
     * Closes the sign-in theme if it is still open, then picks the main activity by UI style and
     * starts it. It then notifies TUICore, registers offline push and finishes this screen.
     */
    public final void navigateToMain() {
        if (isSignInScreenShown) {
            isSignInScreenShown = false;
            WQTelegramTheme.endSignInScreen();
        }

        Intent intent;
        if (VerificationCodeSender.uiStyle == DEFAULT_MODE) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, MainMinimalistActivity.class);
        }
        startActivity(intent);
        // TIMAppService opens a push tapped before this login, over the main screen.
        TUICore.notifyEvent("notifyRTCubeEventKey", "nofityIMLoginSuccessSubKey", null);

        TIMAppService.instance.registerOfflinePush();
        // Finishing after startActivity removes the login screen from the back stack, so pressing
        // Back in the main screen does not return here.
        finish();
    }

    /**
     * Puts the same text in all three views; a null or empty serviceId shows the choose prompt,
     * and for example "A1" shows "服务器ID:A1".
     */
    public final void updateServiceIdText() {
        String text = TextUtils.isEmpty(serviceId) ? "选择服务器ID" : "服务器ID:" + serviceId;
        serviceIdText1.setText(text);
        serviceIdText2.setText(text);
        serviceIdText3.setText(text);
    }

    /**
     * Only iconAnimatorSet is checked, so a second call while running does nothing. onCreate and
     * the first onResume both call this, and the later call returns early. The icon pulses 1 to
     * 1.04 to 1 every 2600 ms, and the ring grows from 0.8 to 1.4 while fading 0 to 0.45 to 0
     * every 1800 ms.
     */
    public final void startBrandAnimations() {
        if (iconAnimatorSet != null) return;

        ValueAnimator iconScaleX = ObjectAnimator.ofFloat(brandIcon, "scaleX", 1f, 1.04f, 1f);
        ValueAnimator iconScaleY = ObjectAnimator.ofFloat(brandIcon, "scaleY", 1f, 1.04f, 1f);
        iconScaleX.setRepeatCount(ValueAnimator.INFINITE);
        iconScaleY.setRepeatCount(ValueAnimator.INFINITE);
        iconAnimatorSet = new AnimatorSet();
        iconAnimatorSet.playTogether(iconScaleX, iconScaleY);
        iconAnimatorSet.setDuration(2600);
        iconAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        iconAnimatorSet.start();

        // Starting at zero alpha hides the ring before the first frame of its fade-in.
        brandRing.setAlpha(0f);
        ValueAnimator ringScaleX = ObjectAnimator.ofFloat(brandRing, "scaleX", 0.8f, 1.4f);
        ValueAnimator ringScaleY = ObjectAnimator.ofFloat(brandRing, "scaleY", 0.8f, 1.4f);
        ValueAnimator ringAlpha = ObjectAnimator.ofFloat(brandRing, "alpha", 0f, 0.45f, 0f);
        ringScaleX.setRepeatCount(ValueAnimator.INFINITE);
        ringScaleY.setRepeatCount(ValueAnimator.INFINITE);
        ringAlpha.setRepeatCount(ValueAnimator.INFINITE);
        ringAnimatorSet = new AnimatorSet();
        ringAnimatorSet.playTogether(ringScaleX, ringScaleY, ringAlpha);
        ringAnimatorSet.setDuration(1800);
        ringAnimatorSet.setInterpolator(new LinearInterpolator());
        ringAnimatorSet.start();

        // Wave animation
        RotateAnimation rotate = new RotateAnimation(
                0f, 14f,
                RotateAnimation.RELATIVE_TO_SELF, 0.7f,
                RotateAnimation.RELATIVE_TO_SELF, 0.7f);
        // CycleInterpolator(1f) follows one sine period per 1000 ms, so the wave view swings 0,
        // 14, 0, -14, 0 degrees around the point 70% across and 70% down the view.
        rotate.setDuration(1000);
        rotate.setRepeatMode(RotateAnimation.REVERSE);
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        rotate.setInterpolator(new CycleInterpolator(1f));
        waveView.startAnimation(rotate);
    }

    /**
     * Called from both onStop and onDestroy, so each step checks for null and tolerates running
     * twice. Setting the sets to null lets the next onResume restart them.
     */
    public final void stopAnimations() {
        if (iconAnimatorSet != null) {
            iconAnimatorSet.cancel();
            iconAnimatorSet = null;
        }
        if (ringAnimatorSet != null) {
            ringAnimatorSet.cancel();
            ringAnimatorSet = null;
        }
        if (waveView != null)
            waveView.clearAnimation();
        if (tabSlider != null)
            tabSlider.animate().cancel();
    }

    /**
     * Swaps colour, weight and indicator between the two sub-tabs and shows the matching form.
     * Indicators become INVISIBLE and keep their space, while forms become GONE and collapse.
     */
    public final void switchLoginMode(boolean switchToPasswordMode) {
        if (isPasswordLoginMode == switchToPasswordMode) return;
        isPasswordLoginMode = switchToPasswordMode;

        subTabPwd.setTextColor(switchToPasswordMode
                ? ContextCompat.getColor(this, R.color.auth_txt_1)
                : ContextCompat.getColor(this, R.color.auth_txt_2));
        subTabCode.setTextColor(switchToPasswordMode
                ? ContextCompat.getColor(this, R.color.auth_txt_2)
                : ContextCompat.getColor(this, R.color.auth_txt_1));

        subTabPwd.setTypeface(null, switchToPasswordMode ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        subTabCode.setTypeface(null, switchToPasswordMode ? android.graphics.Typeface.NORMAL : android.graphics.Typeface.BOLD);

        subTabPwdIndicator.setVisibility(switchToPasswordMode ? View.VISIBLE : View.INVISIBLE);
        subTabCodeIndicator.setVisibility(switchToPasswordMode ? View.INVISIBLE : View.VISIBLE);

        loginPwdForm.setVisibility(switchToPasswordMode ? View.VISIBLE : View.GONE);
        loginCodeForm.setVisibility(switchToPasswordMode ? View.GONE : View.VISIBLE);
    }

    /**
     * Slides the highlight by its own width so it sits under the second tab. Before layout
     * getWidth is 0, so an early call leaves the slider at 0. updateSwitchModeText runs last
     * because its text depends on the new isLoginTab.
     */
    public final void switchTab(boolean showLogin) {
        if (isLoginTab == showLogin) return;
        isLoginTab = showLogin;

        float sliderTarget = showLogin ? 0 : tabSlider.getWidth();
        tabSlider.animate()
                .translationX(sliderTarget)
                .setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();

        tabLogin.setTextColor(showLogin
                ? Color.WHITE
                : ContextCompat.getColor(this, R.color.auth_txt_2));
        tabRegister.setTextColor(showLogin
                ? ContextCompat.getColor(this, R.color.auth_txt_2)
                : Color.WHITE);

        loginScreen.setVisibility(showLogin ? View.VISIBLE : View.GONE);
        registerScreen.setVisibility(showLogin ? View.GONE : View.VISIBLE);

        updateSwitchModeText();
    }

    // Toggles the password field between hidden and visible text, keeping the cursor position
    public final void togglePasswordVisibility(EditText input, ImageView eyeIcon) {
        // setInputType resets the cursor, so its end is saved first and restored afterwards. Only
        // the exact hidden combination counts as hidden; any other input type is switched to
        // hidden.
        int selectionEnd = input.getSelectionEnd();
        if (input.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            eyeIcon.setColorFilter(ContextCompat.getColor(this, R.color.auth_accent));
        } else {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            eyeIcon.setColorFilter(ContextCompat.getColor(this, R.color.auth_txt_3));
        }
        input.setSelection(selectionEnd);
    }

    /**
     * Colours the action phrase inside the hint. On the login tab, "立即注册" starts at index 7 of
     * "还没有账号? 立即注册", so the span covers 7 to 11.
     */
    public final void updateSwitchModeText() {
        String fullText;
        String highlight;
        if (isLoginTab) {
            fullText = "还没有账号? 立即注册";
            highlight = "立即注册";
        } else {
            fullText = "已有账号? 直接登录";
            highlight = "直接登录";
        }
        SpannableString spannable = new SpannableString(fullText);
        int start = fullText.indexOf(highlight);
        spannable.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.auth_accent)),
                start, start + highlight.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        switchModeText.setText(spannable);

        // The phone-number shortcut is shown only on the login tab, and only once a number is
        // known.
        if (!TextUtils.isEmpty(currentPhoneNumber))
            loginByPhoneText.setVisibility(isLoginTab ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onSuccess(int requestId, BaseResponseData data) {
        // Replies that arrive after the screen is closing are dropped, so no views or activities
        // are touched.
        if (isFinishing() || isDestroyed()) return;

        if (requestId == 10003) {
            // Password must be reset before logging in
            if ("-999".equals(data.getCode()) && !TextUtils.isEmpty(data.getResetToken())) {
                ToastUtil.toastShortMessage(data.getMsg());
                String userName = loginName;
                String resetToken = data.getResetToken();
                Intent intent = new Intent(this, ResetPasswordActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("userName", userName);
                intent.putExtra("resetToken", resetToken);
                startActivity(intent);
                return;
            }

            // Serialising data.getData() and parsing it again converts whatever object the reply
            // holds into a LoginBean.
            loginBean = JSON.parseObject(JSON.toJSONString(data.getData()), LoginBean.class);

            // Any parse failure (null, empty or non-numeric) leaves imAppid at 0, and that 0 is
            // passed to initBeforeLogin and TUILogin.login.
            int imAppid = 0;
            try {
                imAppid = Integer.parseInt(loginBean.getImAppid());
            } catch (Exception ignored) {
            }
            User user = new User();
            user.imAppId = imAppid;
            user.imId = loginBean.getAccid();
            user.imUserSig = loginBean.getToken();
            user.httpToken = loginBean.getAccess_token();
            user.icon = loginBean.getAvatar();
            user.name = loginBean.getNickName();
            // TextUtils.isEmpty covers null too, so userId is never null.
            user.userId = TextUtils.isEmpty(loginBean.getAppid()) ? "" : loginBean.getAppid();
            user.serviceId = serviceId;
            user.loginName = loginName;
            // Only password logins keep the typed password; code logins store an empty string.
            user.loginPassword = isPasswordLoginMode ? loginPwdInput.getText().toString() : "";
            user.loginType = AccountTypes.fromCode(loginType);
            user.userPhone = loginBean.getPhonenumber();
            user.userEmail = loginBean.getEmail();

            // Mark the login as successful in the background and store the user
            String userLoginName = user.loginName;
            // This runs on the executor held in taskDispatcher.second, off the main thread, and
            // before the isAddAccount check, so an added account is stored as well. It needs
            // taskDispatcher from onCreate.
            TaskDispatcher savedCallback = new TaskDispatcher(this, user, 4);
            ((ExecutorService) taskDispatcher.second).execute(
                    new androidx.room.e_2(taskDispatcher, userLoginName, savedCallback, 11));

            if (!isAddAccount) {
                // The password is remembered only in password mode with the box ticked;
                // LoginCallback receives this choice.
                boolean should_save_pass = isPasswordLoginMode && rememberPwdCheck.isChecked();

                SessionRestorer.retryIfPending();
                ViewUtils.showProgressDialog(this, "正在登录聊天服务器...", true);

                // The IM SDK is prepared with the same app id before TUILogin.login is called.
                TIMAppService.instance.initBeforeLogin(user.imAppId);
                TUILoginConfig config = new TUILoginConfig();
                config.setLogLevel(5);
                TUILogin.login(DemoApplication.instance, user.imAppId, user.imId, user.imUserSig, config,
                        new LoginCallback(this, user, should_save_pass));
            }
        } else if (requestId == 10002) {
            // After registration the service id is saved and the screen returns to the login tab.
            Hawk.put("KEY_SERVICE_ID", serviceId);
            ToastUtil.toastShortMessage("注册成功");
            switchTab(true);
        }
    }

    @Override
    public final void onComplete() {
        // Dismisses the shared dialog from ViewUtils.showProgressDialog.
        ViewUtils.dismissProgressDialog();
    }

    @Override
    public final void onFailure(int requestId, String message) {
        // Shows the server message for any request id, without the finishing check that onSuccess
        // makes.
        ToastUtil.toastShortMessage(message);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The sign-in theme opens before super.onCreate, and the flag records that it must be
        // closed later.
        WQTelegramTheme.beginSignInScreen();
        isSignInScreenShown = true;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        isAddAccount = getIntent().getBooleanExtra("ADD_ACCOUNT", false);

        // Immersion bar setup
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(true);
        immersionBar.statusBarView(findViewById(R.id.status_bar_view));
        immersionBar.navigationBarColor(R.color.newui_bg_0);
        immersionBar.navigationBarDarkIcon(true);
        immersionBar.init();

        // Bind views
        tabSlider = findViewById(R.id.tab_slider);
        tabLogin = findViewById(R.id.tab_login);
        tabRegister = findViewById(R.id.tab_register);
        loginScreen = findViewById(R.id.screen_login);
        registerScreen = findViewById(R.id.screen_register);

        loginPwdForm = findViewById(R.id.form_login_pwd);
        loginCodeForm = findViewById(R.id.form_login_code);
        subTabPwd = findViewById(R.id.sub_tab_pwd);
        subTabCode = findViewById(R.id.sub_tab_code);
        subTabPwdIndicator = findViewById(R.id.sub_tab_pwd_indicator);
        subTabCodeIndicator = findViewById(R.id.sub_tab_code_indicator);

        brandIcon = findViewById(R.id.brand_icon);
        brandRing = findViewById(R.id.brand_ring);
        brandName = findViewById(R.id.brand_name);
        waveView = findViewById(R.id.tv_wave);

        loginAccountInput = findViewById(R.id.et_login_account);
        loginPwdInput = findViewById(R.id.et_login_pwd);
        loginAccountIcon = findViewById(R.id.iv_login_account_icon);
        rememberPwdCheck = findViewById(R.id.cb_remember_pwd);

        loginCodeAccountInput = findViewById(R.id.et_login_code_account);
        loginCodeInput = findViewById(R.id.et_login_code);
        loginCodeAccountIcon = findViewById(R.id.iv_login_code_account_icon);
        loginGetCodeText = findViewById(R.id.tv_get_code_login);

        registerAccountInput = findViewById(R.id.et_reg_account);
        registerCodeInput = findViewById(R.id.et_reg_code);
        registerAccountIcon = findViewById(R.id.iv_reg_account_icon);
        registerGetCodeText = findViewById(R.id.tv_get_code_reg);
        registerPwdInput = findViewById(R.id.et_reg_pwd);
        agreeCheck = findViewById(R.id.cb_agree);
        passwordStrengthBar = findViewById(R.id.strength_bar);
        passwordStrengthHint = findViewById(R.id.tv_strength_hint);

        loginByPhoneText = findViewById(R.id.tv_login_by_curr_phone_number);
        switchModeText = findViewById(R.id.tv_switch_mode);
        serviceIdText1 = findViewById(R.id.tv_service_id1);
        serviceIdText2 = findViewById(R.id.tv_service_id2);
        serviceIdText3 = findViewById(R.id.tv_service_id3);
        // Each LoginClickListener receives this activity and an action number; the eighteen wired
        // views use 0 to 17, each number once.
        serviceIdText1.setOnClickListener(new LoginClickListener(this, 0));
        serviceIdText2.setOnClickListener(new LoginClickListener(this, 10));
        serviceIdText3.setOnClickListener(new LoginClickListener(this, 11));

        loginByPhoneText.setOnClickListener(new LoginClickListener(this, 12));
        findViewById(R.id.btn_back).setOnClickListener(new LoginClickListener(this, 13));

        // post runs the TaskRunnable on the UI thread after the queued work, once brandName is
        // attached.
        brandName.post(new TaskRunnable(this, brandName, 5));

        // Restore saved data
        String lastUserName = Hawk.get("KEY_LAST_ACCOUNT", "");
        loginAccountInput.setText(lastUserName);
        String lastPwd = Hawk.get("KEY_LAST_PASSWORD", "");
        loginPwdInput.setText(lastPwd);
        rememberPwdCheck.setChecked(Hawk.get("KEY_REMEMBER_PASS", false));
        serviceId = ServerConfigUtils.normalizeServiceId();
        updateServiceIdText();

        // ---- Listeners ----

        // Top tabs: Login / Register
        tabLogin.setOnClickListener(new LoginClickListener(this, 14));
        tabRegister.setOnClickListener(new LoginClickListener(this, 1));

        // Sub-tabs: Password / Code (within login form)
        subTabPwd.setOnClickListener(new LoginClickListener(this, 2));
        subTabCode.setOnClickListener(new LoginClickListener(this, 3));

        switchModeText.setOnClickListener(new LoginClickListener(this, 4));

        // 登录
        loginAccountInput.setFilters(new InputFilter[0]);
        loginAccountInput.addTextChangedListener(new MultiTextWatcher(loginAccountIcon, 1));

        // 登录验证码
        loginCodeAccountInput.setFilters(new InputFilter[0]);
        loginCodeAccountInput.addTextChangedListener(new MultiTextWatcher(loginCodeAccountIcon, 1));

        // 注册
        registerAccountInput.setFilters(new InputFilter[0]);
        registerAccountInput.addTextChangedListener(new MultiTextWatcher(registerAccountIcon, 1));

        // Password visibility toggles
        findViewById(R.id.btn_eye_login).setOnClickListener(new LoginClickListener(this, 5));
        findViewById(R.id.btn_eye_reg).setOnClickListener(new LoginClickListener(this, 6));

        loginGetCodeText.setOnClickListener(new LoginClickListener(this, 7));
        registerGetCodeText.setOnClickListener(new LoginClickListener(this, 8));

        // Forgot password
        findViewById(R.id.tv_forget_pwd).setOnClickListener(new LoginClickListener(this, 9));

        // Login / Register submit buttons
        findViewById(R.id.btn_login_submit).setOnClickListener(new LoginClickListener(this, 15));
        findViewById(R.id.btn_login_code_submit).setOnClickListener(new LoginClickListener(this, 16));
        findViewById(R.id.btn_reg_submit).setOnClickListener(new LoginClickListener(this, 17));

        // Checkbox listeners
        rememberPwdCheck.setOnCheckedChangeListener(new RememberPassListener());

        // Register password strength
        registerPwdInput.addTextChangedListener(new MultiTextWatcher(this, 0));

        // Start brand animations
        startBrandAnimations();

        // Switch mode text (立即注册 / 直接登录)
        updateSwitchModeText();

        // onSuccess dispatches storage work through this, so it must exist before any login reply
        // arrives.
        taskDispatcher = new TaskDispatcher((android.content.ContextWrapper) this);
        quickLogin = QuickLogin.getInstance();
        quickLogin.init(getApplicationContext(), "YOUR_QUICK_LOGIN_BUSINESS_ID");
        // The prefetched number is delivered to PreMobileNumberListener with this activity.
        quickLogin.prefetchMobileNumber(new PreMobileNumberListener(this));

        // 监听
        SessionRestorer.listeners.add(new WeakReference<>(loginStateListener));
    }

    @Override
    public final void onDestroy() {
        // Drops references that have been cleared as well as this activity's own listener.
        SessionRestorer.listeners.removeIf(lis -> { LoginListener2 l = lis.get(); return l == null || l == loginStateListener; });
        if (autoSetServerDialog != null) {
            autoSetServerDialog.dismiss();
            autoSetServerDialog = null;
        }
        // Closes the sign-in theme if navigateToMain has not already closed it.
        if (isSignInScreenShown) {
            isSignInScreenShown = false;
            WQTelegramTheme.endSignInScreen();
        }
        stopAnimations();
        super.onDestroy();
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false reports the key as not handled, so normal key handling goes on.
        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The flag is read and cleared together, so a finished restore leads to the main screen
        // exactly once.
        boolean restored = SessionRestorer.restoreInProgress;
        SessionRestorer.restoreInProgress = false;
        if (restored) {
            ViewUtils.dismissProgressDialog();
            navigateToMain();
            return;
        }

        startBrandAnimations();
        // In manual route mode no dialog is built, and autoSetServerDialog stays null.
        if (needsServerUrlCheck) {
            Pattern ipPattern = RouteManager.IP_PATTERN;
            boolean getUrlListByManual = ServerConfigUtils.isGetUrlListByManual();
            LoadingDialog dialog = null;
            if (!getUrlListByManual) {
                // Fetch the server routes automatically while showing a progress dialog
                dialog = new LoadingDialog(this);
                dialog.setCancelable(false);
                View view = ((LayoutInflater) dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.dialog_auto_set_server_url_layout, null, false);
                dialog.contentLayout = view.findViewById(R.id.llRoot);
                dialog.loadingIcon = view.findViewById(R.id.iivIcon);
                dialog.messageText = view.findViewById(R.id.tvMessage);
                dialog.addContentView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                dialog.show();
                // The fetch task is stored on the dialog, and DialogHolder passes the result to
                // that dialog.
                dialog.task = RouteManager.requestRoutes(false, new DialogHolder(dialog));
            }
            autoSetServerDialog = dialog;
            needsServerUrlCheck = false;
        }

        // Posting to tabSlider runs the DispatchRunnable after the pending layout work.
        tabSlider.post(new DispatchRunnable(this, 3));
    }

    @Override
    public final void onStop() {
        // Animations stop whenever the screen is hidden, and onResume starts them again.
        stopAnimations();
        super.onStop();
    }
}
