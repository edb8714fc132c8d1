/*
 * Feeds results into the withdraw screen. onValue sets the destination address from a string.
 * onResult2 stores a non-null string as availableBalance and refreshes the summary.
 */
package app.wallet.handlers;

import com.calviro.im.wallet.ui.WalletWithdrawActivity;

import app.network.ResultCallback;
import app.trade.ApiException;

public final class WithdrawAddressCallback implements StringResultCallback, ResultCallback {
    public final WalletWithdrawActivity activity;

    public WithdrawAddressCallback(WalletWithdrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onValue(String value) {
        int i = WalletWithdrawActivity.UNSET;
        activity.setAddress(value);
    }

    @Override
    public void onResult2(Object obj, ApiException exc) {
        String str = (String) obj;
        // The error argument is never read. A null value leaves the balance and the summary as
        // they were.
        if (str == null) {
            int i = WalletWithdrawActivity.UNSET;
            return;
        }
        WalletWithdrawActivity withdrawActivity = this.activity;
        withdrawActivity.availableBalance = str;
        withdrawActivity.refreshSummary();
    }
}
