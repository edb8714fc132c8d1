package app.wallet.handlers;

import android.content.Intent;
import android.view.View;

import com.calviro.im.wallet.ui.WalletDepositActivity;
import com.calviro.im.wallet.ui.WalletHomeActivity;
import com.calviro.im.wallet.ui.WalletWithdrawActivity;

import app.common.AppHelper;
import app.trade.WalletGate;
import app.ui.layout.ViewUtils;

/**
 * Click listener for the wallet section.
 *
 * <p>{@code mode} selects the behavior:
 * <ul>
 *   <li>{@code 0} — home deposit/withdraw buttons: {@link #firstValue} is the action
 *       (1 = deposit, 2 = withdraw) and {@link #secondValue} a gate code; 0 opens the screen,
 *       anything else shows a dialog explaining why it can't be opened.</li>
 *   <li>otherwise — passes {@link #firstValue} to the target unless it equals
 *       {@link #secondValue}, the currently selected value.</li>
 * </ul>
 */
public final class HomeActionClickListener implements View.OnClickListener {
    public final int mode;
    public final int firstValue;
    public final int secondValue;
    public final Object target;

    /**
     * In mode 2 the target is cast to TradeCallback, so it must implement that as well as
     * PageSelectListener.
     */
    public HomeActionClickListener(int firstValue, int secondValue, PageSelectListener target, int mode) {
        this.mode = mode;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.target = target;
    }

    @Override
    public final void onClick(View _view) {
        int mode = this.mode;
        int firstValue = this.firstValue;
        Object target = this.target;
        int secondValue = this.secondValue;
        switch (mode) {
            case 0: {
                WalletHomeActivity activity = (WalletHomeActivity) target;
                int i = WalletHomeActivity.DEFAULT_PAGE;
                // This check comes first. Withdrawing (2) with C selected and wallet data loaded
                // always ends in a dialog, whatever the gate code.
                if (activity.walletJson != null && activity.c57Selected && firstValue == 2) {
                    LoadResult snapshot = activity.snapshot;
                    // The "去汇兑区" button is offered only when the snapshot error code is 3 and the
                    // response lists EXCHANGE for asset 1. Otherwise the dialog has no action.
                    if (snapshot != null && snapshot.error.state == 3 && WalletGate.hasAssetAction(snapshot.config, 1, "EXCHANGE")) {
                        ViewUtils.showConfirmDialog(activity, "C 不能提现",
                                "C 是平台币，只在平台内使用。可以先在汇兑区换成 USDT，再提现到 TRC20 地址。", "去汇兑区",
                                new HomeDialogAction(activity, 0));
                    } else {
                        ViewUtils.showConfirmDialog(activity, "C 不能提现",
                                "C 是平台币，只在平台内使用，不能提现到 TRC20 地址。", null, null);
                    }
                } else if (secondValue == 0) {
                    // Action 1 opens deposit; any other action opens withdraw.
                    activity.startActivity(new Intent(activity,
                            firstValue == 1 ? WalletDepositActivity.class : WalletWithdrawActivity.class));
                } else if (secondValue == 7) {
                    // Gate code 7 asks the user to set a payment password; the button runs
                    // HomeDialogAction mode 1.
                    ViewUtils.showConfirmDialog(activity, null, "付款前请先设置六位数字支付密码", "去设置",
                            new HomeDialogAction(activity, 1));
                } else {
                    // Any other gate code shows AppHelper's message with no action button.
                    ViewUtils.showConfirmDialog(activity, null, AppHelper.getWalletErrorMessage(secondValue), null, null);
                }
                return;
            }
            case 1: {
                PageSelectListener listener = (PageSelectListener) target;
                // Choosing the already selected value does nothing.
                if (firstValue != secondValue) {
                    listener.onPageSelected(firstValue);
                }
                return;
            }
            default: {
                TradeCallback callback = (TradeCallback) target;
                if (firstValue != secondValue) {
                    callback.onPageSelected(firstValue);
                }
                return;
            }
        }
    }

    /**
     * Shortcut for mode 0 on the wallet home screen.
     */
    public HomeActionClickListener(WalletHomeActivity target, int firstValue, int secondValue) {
        this.mode = 0;
        this.target = target;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }
}
