/*
 * Click handler for the payment-password screen with three actions: 0 wipes sensitive state and
 * opens the same screen in RESET mode, 1 requests a verification code over SMS or email, and any
 * other value validates the form and submits the password. Both request paths set the activity
 * busy and show loading first, and the busy flag makes repeat taps return early. Each path picks a
 * request id that is reused when the same request is repeated.
 */
package app.wallet.handlers;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.chen.apilibrary.http.MultiTaskCallback;
import com.calviro.im.wallet.ui.WalletPasswordActivity;
import com.calviro.im.wallet.ui.WalletUi$Segmented;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import app.network.WalletManager;
import app.trade.OrderFormatter;
import app.ui.layout.ViewUtils;

public final class PasswordClickListener implements View.OnClickListener {
    public final int action;
    public final WalletPasswordActivity activity;

    public PasswordClickListener(WalletPasswordActivity walletPasswordActivity, int action) {
        this.action = action;
        this.activity = walletPasswordActivity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        WalletPasswordActivity activity = this.activity;
        switch (action) {
            case 0:
                final int defaultCode = WalletPasswordActivity.defaultCode;
                activity.clearSensitiveState();
                activity.startActivity(new Intent(activity, WalletPasswordActivity.class).putExtra("mode", "RESET"));
                return;
            case 1:
                if (activity.busy) {
                    return;
                }
                // A code already sent blocks resending until its deadline on the elapsed-realtime
                // clock passes; before any code is sent there is no wait.
                if (activity.sentChannel != null && SystemClock.elapsedRealtime() < activity.resendDeadline) {
                    return;
                }
                WalletUi$Segmented segmented = activity.channelSwitch;
                // EMAIL only when the switch exists and its second segment is selected; otherwise
                // SMS.
                final String channel = (segmented == null || segmented.selectedIndex != 1) ? "SMS" : "EMAIL";
                // The id is reused only for the same channel: tapping SMS twice sends id A both
                // times, then switching to EMAIL makes a new id B.
                String requestId = (activity.pendingTarget == null || !channel.equals(activity.pendingAccount)) ? UUID.randomUUID().toString() : activity.pendingTarget;
                activity.pendingTarget = requestId;
                activity.pendingAccount = channel;
                String mode = activity.mode;
                activity.setBusy(true);
                activity.showLoading();
                WalletManager.getInstance().request(new WalletRequestBuilder(mode, channel, requestId, 0), new ActivityRefreshListener(activity), new MultiTaskCallback(activity, channel, 13));
                return;
            default:
                if (activity.busy) {
                    return;
                }
                View currentFocus = activity.getCurrentFocus();
                // The keyboard is hidden only when a view holds focus and the input service is
                // available.
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
                if (currentFocus != null && inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
                boolean isChange = "CHANGE".equals(activity.mode);
                boolean isReset = "RESET".equals(activity.mode);
                // CHANGE mode checks the old password and other modes check a verification code,
                // so exactly one of these two stays null.
                String originalPassword = isChange ? WalletPasswordActivity.textOf(activity.oldPasswordInput) : null;
                String originalCode = isChange ? null : WalletPasswordActivity.textOf(activity.codeInput);
                String newPassword = WalletPasswordActivity.textOf(activity.newPasswordInput);
                String confirmPassword = WalletPasswordActivity.textOf(activity.confirmPasswordInput);
                if (isChange) {
                    if (!OrderFormatter.isSixDigits(originalPassword)) {
                        ToastUtil.toastShortMessage("请输入 6 位原支付密码");
                        return;
                    }
                } else if (activity.sentChannel == null) {
                    ToastUtil.toastShortMessage("请先获取验证码");
                    return;
                } else if (!OrderFormatter.isSixDigits(originalCode)) {
                    ToastUtil.toastShortMessage("请输入 6 位验证码");
                    return;
                }
                // Checks run in order and the first failure wins: 1 new password not six digits, 2
                // confirmation differs, 3 new equals old, 0 all good. Case 3 can only arise in
                // CHANGE mode, since originalPassword is null otherwise; e.g. old 123456 with new
                // and confirm 123456 gives 3.
                int validateNewPassword = !OrderFormatter.isSixDigits(newPassword) ? 1 : (confirmPassword == null || !newPassword.toString().equals(confirmPassword.toString())) ? 2 : (originalPassword == null || !originalPassword.toString().equals(newPassword.toString())) ? 0 : 3;
                if (validateNewPassword == 1) {
                    ToastUtil.toastShortMessage(isChange ? "新支付密码须为 6 位数字" : "支付密码须为 6 位数字");
                    return;
                } else if (validateNewPassword == 2) {
                    ToastUtil.toastShortMessage(isChange ? "两次输入的新支付密码不一致" : "两次输入的支付密码不一致");
                    // Only the confirmation field is cleared on a mismatch; the new password
                    // stays.
                    ViewUtils.clearEditText(activity.confirmPasswordInput);
                    return;
                } else if (validateNewPassword == 3) {
                    ToastUtil.toastShortMessage("新支付密码不能与原密码相同");
                    return;
                } else {
                    final String sentChannel = activity.sentChannel;
                    // Mode, channel, code, old and new password are hashed in this fixed order, so
                    // changing any field yields a different digest.
                    String[] parts = {activity.mode, sentChannel, originalCode, originalPassword, newPassword};
                    String digest = null;
                    try {
                        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                        for (int i = 0; i < 5; i++) {
                            String part = parts[i];
                            // A null part contributes only its separator.
                            if (part != null) {
                                messageDigest.update(part.getBytes(StandardCharsets.UTF_8));
                            }
                            // The zero byte after each part keeps boundaries apart, so ("ab", "c")
                            // and ("a", "bc") hash differently.
                            messageDigest.update((byte) 0);
                        }
                        // NO_WRAP gives a single-line string. If SHA-256 is
                        // missing, digest stays null.
                        digest = Base64.encodeToString(messageDigest.digest(), Base64.NO_WRAP);
                    } catch (NoSuchAlgorithmException ignored) {
                    }
                    // savedNewPassword still holds the previous digest at this point. The stored
                    // request id is kept only when one exists and the new digest matches the old;
                    // the first submit, a failed hash or any edited field gets a fresh UUID. After
                    // a retryable failure the callback leaves both fields set, so an unchanged
                    // resubmit sends the same id.
                    activity.savedOldPassword = (activity.savedOldPassword == null || digest == null || !digest.equals(activity.savedNewPassword)) ? UUID.randomUUID().toString() : activity.savedOldPassword;
                    activity.savedNewPassword = digest;
                    activity.setBusy(true);
                    activity.showLoading();
                    // The callback receives the mode flags so it can pick its toast and its error
                    // handling.
                    WalletManager.getInstance().request(new PaymentPasswordRequest(isChange, originalPassword, newPassword, activity.savedOldPassword, isReset, sentChannel, originalCode), new ActivityRefreshListener(activity), new PasswordChangeCallback(activity, isChange, isReset));
                    return;
                }
        }
    }
}
