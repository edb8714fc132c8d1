/*
 * One screen sets, changes or recovers the payment password, with the mode taken from the intent
 * extra and defaulting to SET. CHANGE shows old, new and confirm inputs plus a forgot link. SET
 * and RESET show a channel switch, a code input with a send link and an error caption, then the
 * new-password inputs. Click listeners and the countdown runnable receive this activity.
 * updateCountdown re-posts the ticker each second until the resend deadline passes, and
 * clearSensitiveState wipes inputs, saved passwords and the ticker when the screen finishes or is
 * destroyed.
 */
package com.calviro.im.wallet.ui;

import app.dispatch.CallbackDispatcher;
import app.ui.layout.ViewUtils;
import app.wallet.handlers.ClearButtonEditText;
import app.wallet.handlers.PasswordClickListener;
import app.wallet.handlers.WalletPasswordRunnable;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 覆盖支付密码的设置、变更和找回。
 */
public class WalletPasswordActivity extends WalletBaseActivity {
    /** Read by the screen's helpers when they start; 0 is the only value. */
    public static final int defaultCode = 0;
    /**
     * Intent extra key. Any value other than CHANGE or RESET, including no value, is treated as
     * SET.
     */
    public static final String EXTRA_MODE = "mode";
    public static final String MODE_SET = "SET";
    public static final String MODE_RESET = "RESET";
    public static final String MODE_CHANGE = "CHANGE";

    /**
     * Index 1 of channelSwitch means EMAIL. Any other index, or no switch at all, means SMS.
     */
    private static final String CHANNEL_SMS = "SMS";
    private static final String CHANNEL_EMAIL = "EMAIL";

    public String mode;

    public ClearButtonEditText oldPasswordInput;
    public ClearButtonEditText newPasswordInput;
    public ClearButtonEditText confirmPasswordInput;
    public ClearButtonEditText codeInput;

    public Button confirmButton;
    public TextView sendCodeView;

    public WalletUi$Segmented channelSwitch;
    public TextView errorView;
    public boolean busy;

    /**
     * Non-null once a code has been sent. resetIfChannelChanged and updateCountdown both treat
     * null as nothing sent yet.
     */
    public String sentChannel;

    /**
     * Compared with the current switch selection in resetIfChannelChanged. resendDeadline uses
     * SystemClock.elapsedRealtime, so changes to the wall clock do not affect the countdown.
     */
    public String channel;
    public long resendDeadline;
    public String pendingAccount;
    public String pendingTarget;

    /**
     * Password values kept between steps. clearSensitiveState sets both to null.
     */
    public String savedOldPassword;
    public String savedNewPassword;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single ticker instance, so removeCallbacks can cancel any pending post before a new one is
     * scheduled.
     */
    public final WalletPasswordRunnable countdownTicker = new WalletPasswordRunnable(this, 0);

    // 设置、变更和找回三个模式共用同一个页面。

    @Override
    public final boolean isSecureScreen() {
        return true;
    }

    @Override
    public final String getTitleText() {
        // Parses the extra itself rather than reading the mode field, so the title does not depend
        // on buildContent having run.
        Intent intent = getIntent();
        String requested = intent == null ? null : intent.getStringExtra(EXTRA_MODE);
        String titleMode;
        if (MODE_CHANGE.equals(requested)) {
            titleMode = MODE_CHANGE;
        } else if (MODE_RESET.equals(requested)) {
            titleMode = MODE_RESET;
        } else {
            titleMode = MODE_SET;
        }
        if (MODE_CHANGE.equals(titleMode)) {
            return "修改支付密码";
        }
        if (MODE_RESET.equals(titleMode)) {
            return "找回支付密码";
        }
        return "设置支付密码";
    }

    @Override
    public final void buildContent() {
        Intent intent = getIntent();
        String requested = intent == null ? null : intent.getStringExtra(EXTRA_MODE);
        mode = MODE_CHANGE.equals(requested)
                ? MODE_CHANGE
                : (MODE_RESET.equals(requested) ? MODE_RESET : MODE_SET);

        // CHANGE returns before the channel switch, code input and caption are built. Those fields
        // stay null there, and the null checks in setBusy and updateCountdown cover that case.
        if (MODE_CHANGE.equals(mode)) {
            oldPasswordInput = ViewUtils.createCodeInput(this, "原支付密码", true);
            addSection(ViewUtils.createLabeledView(this, "原支付密码",
                    ViewUtils.createDividedLayout(this,
                            ViewUtils.createEditRow(this, oldPasswordInput, "原密码", null)), null));
            buildNewPasswordSection("6 位数字，可以 0 开头，不能与原密码相同");
            buildConfirmButton();
            addSection(ViewUtils.createLinkButton(this, "忘记原支付密码？", new PasswordClickListener(this, 0)));
            return;
        }

        channelSwitch = new WalletUi$Segmented(this, "手机短信", "邮箱");
        channelSwitch.setOnChange(new CallbackDispatcher(this, 25));
        addSection(ViewUtils.createLabeledView(this, "接收验证码", channelSwitch,
                "验证码只发送到账号已绑定的手机号或邮箱，不能填写其他号码"));

        codeInput = ViewUtils.createCodeInput(this, "6 位验证码", false);
        sendCodeView = ViewUtils.createLinkButton(this, "获取验证码", new PasswordClickListener(this, 1));
        // Tabular figures keep the countdown text from changing width as the digits change.
        sendCodeView.setFontFeatureSettings("tnum");
        LinearLayout codeContainer = ViewUtils.createLabeledView(this, null,
                ViewUtils.createDividedLayout(this,
                        ViewUtils.createEditRow(this, codeInput, "验证码", sendCodeView)), null);
        errorView = ViewUtils.createCaptionText(this, "");
        ViewUtils.addPaddedView(codeContainer, errorView);
        // setVisibleFor hides the caption's parent rather than the caption itself, so whatever
        // wraps it starts hidden.
        setVisibleFor(errorView, false);
        addSection(codeContainer);

        buildNewPasswordSection("6 位数字，可以 0 开头");
        buildConfirmButton();
    }

    @Override
    public final void onHide() {
        // When the screen is finishing, everything sensitive is wiped. When it is only hidden, the
        // three password fields are cleared but the code and countdown are kept.
        if (isFinishing()) {
            clearSensitiveState();
        } else {
            ViewUtils.clearEditText(oldPasswordInput);
            ViewUtils.clearEditText(newPasswordInput);
            ViewUtils.clearEditText(confirmPasswordInput);
        }
    }

    @Override
    public final void onDestroy() {
        clearSensitiveState();
        super.onDestroy();
    }

    public final void buildNewPasswordSection(String hint) {
        newPasswordInput = ViewUtils.createCodeInput(this, "6 位数字", true);
        confirmPasswordInput = ViewUtils.createCodeInput(this, "再次输入", true);
        addSection(ViewUtils.createLabeledView(this, "新支付密码",
                ViewUtils.createDividedLayout(this,
                        ViewUtils.createEditRow(this, newPasswordInput, "新密码", null),
                        ViewUtils.createEditRow(this, confirmPasswordInput, "确认密码", null)),
                hint));
    }

    public final void buildConfirmButton() {
        confirmButton = ViewUtils.createPrimaryButton(this, "确定", new PasswordClickListener(this, 2));
        confirmButton.setMinHeight(ViewUtils.dpToPx(this, 50));
        confirmButton.setMinimumHeight(ViewUtils.dpToPx(this, 50));
        addSection(confirmButton);
    }

    public final void resetIfChannelChanged() {
        // There is nothing to reset until a code has been sent.
        if (sentChannel == null) {
            return;
        }
        String selected = channelSwitch == null || channelSwitch.selectedIndex != 1 ? CHANNEL_SMS : CHANNEL_EMAIL;
        // Choosing a different channel after sending discards the sent state, the error and the
        // typed code. updateCountdown then restores the initial send label.
        if (!selected.equals(channel)) {
            sentChannel = null;
            setVisibleFor(errorView, false);
            ViewUtils.clearEditText(codeInput);
            updateCountdown();
        }
    }

    public final void setBusy(boolean busy) {
        this.busy = busy;
        if (channelSwitch != null) {
            channelSwitch.setEnabled(!busy);
        }
        if (confirmButton != null) {
            ViewUtils.setEnabledWithAlpha(confirmButton, !busy);
        }
        // Refreshes the send link so it is also disabled while busy.
        updateCountdown();
    }

    public final void updateCountdown() {
        if (sendCodeView == null) {
            return;
        }
        // Cancels any pending tick first, so repeated calls never run two tickers at once.
        mainHandler.removeCallbacks(countdownTicker);
        // The remaining time is rounded up to whole seconds, so 1500 ms shows 2 and 1 ms shows 1.
        // At 0 or below, the link reads 重新获取 and is enabled unless busy.
        long remaining = sentChannel == null ? 0 : resendDeadline - SystemClock.elapsedRealtime();
        boolean counting = remaining > 0;
        sendCodeView.setText(counting
                ? ((remaining + 999) / 1000) + " 秒后重发"
                : (sentChannel == null ? "获取验证码" : "重新获取"));
        ViewUtils.setEnabledWithAlpha(sendCodeView, !counting && !busy);
        if (counting) {
            mainHandler.postDelayed(countdownTicker, 1_000L);
        }
    }

    public final void clearSensitiveState() {
        ViewUtils.clearEditText(oldPasswordInput);
        ViewUtils.clearEditText(newPasswordInput);
        ViewUtils.clearEditText(confirmPasswordInput);
        ViewUtils.clearEditText(codeInput);
        sentChannel = null;
        savedOldPassword = null;
        savedNewPassword = null;
        // Stops the ticker so it cannot keep posting after teardown.
        mainHandler.removeCallbacks(countdownTicker);
    }

    public static String textOf(EditText input) {
        // A null input or null text gives an empty string, so callers can compare the result
        // without null checks.
        return input == null || input.getText() == null ? "" : input.getText().toString();
    }

    public static void setVisibleFor(TextView view, boolean visible) {
        // If the parent is a View, the parent is toggled so the caption's whole wrapper shows or
        // hides. A view with no parent is toggled itself.
        View section = view.getParent() instanceof View ? (View) view.getParent() : view;
        section.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
