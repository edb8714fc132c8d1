/*
 * A Runnable for the pay screen whose mode picks the action. Mode 0 updates the countdown in
 * place. Any other mode starts the password screen with the extra "mode" set to "SET".
 */
package app.wallet.handlers;

import android.content.Intent;

import com.calviro.im.wallet.ui.WalletPasswordActivity;
import com.calviro.im.wallet.ui.WalletPayActivity;

public final class PayPasswordNavigator implements Runnable {
    public final int mode;
    public final WalletPayActivity activity;

    public PayPasswordNavigator(WalletPayActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int status = mode;
        WalletPayActivity payActivity = activity;
        switch (status) {
            case 0:
                int defaultAction = WalletPayActivity.MODE_DEFAULT;
                payActivity.updateCountdown();
                return;
            default:
                int idleState = WalletPayActivity.MODE_DEFAULT;
                // Each run builds a new Intent, so running this again starts the password screen
                // again.
                Intent intent = new Intent(payActivity, WalletPasswordActivity.class)
                        .putExtra("mode", "SET");
                payActivity.startActivity(intent);
                return;
        }
    }
}
