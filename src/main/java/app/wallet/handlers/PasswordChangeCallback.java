/*
 * Handles the server reply to a payment-password set, change or reset. It first ends the busy
 * state, then splits three ways: a retryable error keeps the saved submission fields so an
 * identical retry reuses them, any other error clears them and gives mode-specific feedback, and
 * success bumps a shared generation counter, wipes sensitive state, toasts and closes the
 * activity.
 */
package app.wallet.handlers;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletPasswordActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import app.network.ResultCallback;
import app.trade.ApiException;
import app.trade.OrderFormatter;
import app.trade.PendingOperationHandle;
import app.ui.layout.ViewUtils;

public final class PasswordChangeCallback implements ResultCallback {
    public final WalletPasswordActivity activity;
    public final boolean changed;
    public final boolean reset;

    public PasswordChangeCallback(WalletPasswordActivity activity, boolean changed, boolean reset) {
        this.activity = activity;
        this.changed = changed;
        this.reset = reset;
    }

    @Override // app.network.ResultCallback
    public final void onResult2(Object result, ApiException error) {
        JsonObject jsonObject = (JsonObject) result;
        int defaultCode = WalletPasswordActivity.defaultCode;
        ViewUtils.dismissProgressDialog();
        this.activity.setBusy(false);
        // The outcome is unknown here, so the dialog asks for an unchanged resubmit, which lets
        // the click listener recompute the same digest and keep the same request id.
        if (error != null && error.isRetryable()) {
            ViewUtils.showConfirmDialog(this.activity, "结果确认中", this.changed ? "网络中断，未确认是否修改成功。请保持内容不变再点一次“确定”。" : "网络中断，未确认是否设置成功。请保持内容不变再点一次“确定”，会核对同一次提交。", null, null);
            return;
        }
        // Once the outcome is final, nulling both fields forces the next submit to start with a
        // fresh request id.
        this.activity.savedOldPassword = null;
        this.activity.savedNewPassword = null;
        if (error != null) {
            if ("CHANGE".equals(this.activity.mode)) {
                if (error.hasErrorCode("INVALID_PAYMENT_PASSWORD")) {
                    ViewUtils.clearEditText(this.activity.oldPasswordInput);
                }
                // A locked password stops here with a dialog whose button runs the password
                // runnable with action 1, skipping showError.
                if (error.hasErrorCode("PAYMENT_PASSWORD_LOCKED")) {
                    ViewUtils.showConfirmDialog(this.activity, null, OrderFormatter.describeError(error), "找回支付密码", new WalletPasswordRunnable(this.activity, 1));
                    return;
                }
            } else {
                if (error.hasErrorCode("INVALID_VERIFICATION_CODE")) {
                    ViewUtils.clearEditText(this.activity.codeInput);
                }
                if (error.hasErrorCode("VERIFICATION_CODE_LOCKED")) {
                    // Clearing the sent channel means a new code must be requested before the next
                    // submit.
                    this.activity.sentChannel = null;
                    ViewUtils.clearEditText(this.activity.codeInput);
                    this.activity.updateCountdown();
                }
            }
            this.activity.showError(error);
            return;
        }
        PendingOperationHandle.generationCounter.incrementAndGet();
        this.activity.clearSensitiveState();
        ToastUtil.toastShortMessage(this.changed ? "支付密码已修改" : this.reset ? "支付密码已重设" : "支付密码已设置");
        this.activity.finish();
    }
}
