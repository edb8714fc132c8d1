/*
 * Opens the payment password screen from the controller's activity, passing mode "SET" when built
 * with mode 0 and "RESET" for any other mode; it only starts the screen and reads nothing back.
 */
package app.wallet.handlers;

import android.content.Intent;

import com.calviro.im.wallet.ui.WalletPasswordActivity;

public final class PasswordStartRunnable implements Runnable {

    public final int mode;
    public final RequestController owner;

    public PasswordStartRunnable(RequestController owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                owner.activity.startActivity(new Intent(owner.activity, WalletPasswordActivity.class).putExtra("mode", "SET"));
                return;
            }
            default: {
                owner.activity.startActivity(new Intent(owner.activity, WalletPasswordActivity.class).putExtra("mode", "RESET"));
            }
        }
    }
}
