/*
 * Runs the confirm-dialog button actions of the wallet home screen. Mode 0 opens the exchange area
 * and any other mode opens the payment-password screen with mode SET. HomeActionClickListener
 * creates both: mode 0 for the dialog saying C can't be withdrawn, and mode 1 for the prompt to
 * set a password.
 */
package app.wallet.handlers;

import android.content.Context;
import android.content.Intent;

import com.calviro.im.wallet.ui.WalletExchangeActivity;
import com.calviro.im.wallet.ui.WalletHomeActivity;
import com.calviro.im.wallet.ui.WalletPasswordActivity;

import app.main.support.WalletTabs;

public final class HomeDialogAction implements Runnable {
    public final int mode;
    public final WalletHomeActivity activity;

    public HomeDialogAction(WalletHomeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Context activity = this.activity;
        switch (mode) {
            case 0:
                int i = WalletHomeActivity.DEFAULT_PAGE;
                activity.getClass();
                // WalletTabs.openTrade is tried first with 1. WalletExchangeActivity is started
                // directly only when that call returns false.
                if (!WalletTabs.openTrade(activity, 1)) {
                    activity.startActivity(new Intent(activity, WalletExchangeActivity.class));
                }
                return;
            default:
                int i2 = WalletHomeActivity.DEFAULT_PAGE;
                activity.getClass();
                // The password screen gets the string extra "mode" set to SET.
                activity.startActivity(new Intent(activity, WalletPasswordActivity.class).putExtra("mode", "SET"));
                return;
        }
    }
}
