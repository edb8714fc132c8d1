/*
 * Routes taps on the publish screen by action code: 0 retries loading, 1 goes back, 2 fills the
 * amount with the available balance, 3 copies the amount into the minimum order, 4 submits, and
 * any other code opens the receiving-methods screen. Submission reads the inputs and the selected
 * method from the activity and sends them through WalletManager, and the reply goes to the
 * activity through CallbackDispatcher.
 */
package app.wallet.handlers;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.account.AccountTypes;
import app.dispatch.CallbackDispatcher;
import app.network.WalletManager;
import app.trade.AmountUtils;
import app.trade.OrderFormatter;

import com.calviro.im.wallet.ui.WalletPublishActivity;
import com.calviro.im.wallet.ui.WalletReceivingMethodsActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class PublishClickListener implements View.OnClickListener {
    public final int action;
    public final WalletPublishActivity publishActivity;

    public PublishClickListener(WalletPublishActivity publishActivity, int action) {
        this.action = action;
        this.publishActivity = publishActivity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        WalletPublishActivity activity = this.publishActivity;
        switch (action) {
            case 0:
                activity.loadError = null;
                activity.loadAccount();
                return;
            case 1:
                activity.onBackPressed();
                return;
            case 2:
                BigDecimal balance = AmountUtils.parseDecimal(AccountTypes.availableBalance(1, activity.walletInfo));
                if (balance != null) {
                    // The balance is rounded down to two decimals so the filled amount never
                    // exceeds it; for example, 12.349 becomes 12.34. A null parse result leaves
                    // the field unchanged.
                    activity.amountInput.setText(balance.setScale(2, RoundingMode.DOWN).toPlainString());
                    activity.amountInput.setSelection(activity.amountInput.length());
                }
                return;
            case 3:
                activity.minOrderInput.setText(activity.amountInput.getText());
                activity.minOrderInput.setSelection(activity.minOrderInput.length());
                return;
            case 4:
                // Taps while busy, or before the data has loaded, are ignored without any message.
                if (!activity.isBusy() && activity.dataLoaded) {
                    // Only server type 3 may publish. Any other type gets a toast and nothing is
                    // sent.
                    if (WalletManager.getServerType() != 3) {
                        ToastUtil.toastShortMessage("当前版本仅支持查看钱包");
                        return;
                    }
                    BigDecimal c2Amount = OrderFormatter.parseAmount(WalletPublishActivity.textOf(activity.amountInput));
                    BigDecimal minAmount = OrderFormatter.parseAmount(WalletPublishActivity.textOf(activity.minOrderInput));
                    String methodId = activity.selectedMethodId;
                    String error = activity.validateInputs();
                    // A validation error, a missing amount or a missing payment method stops the
                    // submission before any request is made.
                    if (error != null || c2Amount == null || minAmount == null || methodId == null) {
                        return;
                    }
                    // RoundingMode.UNNECESSARY throws ArithmeticException if rounding would be
                    // needed, so amounts reaching this line must have at most two decimal places;
                    // 5 becomes "5.00".
                    String c2AmountStr = c2Amount.setScale(2, RoundingMode.UNNECESSARY).toPlainString();
                    String minAmountStr = minAmount.setScale(2, RoundingMode.UNNECESSARY).toPlainString();
                    // The keyboard is hidden and focus is cleared before the loading state is
                    // shown.
                    View focus = activity.getCurrentFocus();
                    if (focus != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                        }
                        focus.clearFocus();
                    }
                    activity.forceRefresh = true;
                    activity.updateSubmitState();
                    activity.showLoading();
                    WalletManager.getInstance().request(new WalletRequestBuilder(c2AmountStr, minAmountStr, methodId, 1), new ActivityRefreshListener(activity), new CallbackDispatcher(activity, 26));
                    return;
                }
                return;
            default:
                WalletReceivingMethodsActivity.launch(activity);
        }
    }
}
