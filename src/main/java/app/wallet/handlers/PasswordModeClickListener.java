/*
 * Opens the payment-password screen from the security screen, passing the "mode" extra as SET for
 * mode 0, CHANGE for mode 1 and RESET for any other value; the security activity itself serves as
 * the Context that builds and starts the intent.
 */
package app.wallet.handlers;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calviro.im.wallet.ui.WalletPasswordActivity;
import com.calviro.im.wallet.ui.WalletSecurityActivity;

public final class PasswordModeClickListener implements View.OnClickListener {
    public final int mode;
    public final WalletSecurityActivity activity;

    public PasswordModeClickListener(WalletSecurityActivity walletSecurityActivity, int i) {
        this.mode = i;
        this.activity = walletSecurityActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Context context = this.activity;
        switch (this.mode) {
            case 0:
                context.startActivity(new Intent(context, WalletPasswordActivity.class).putExtra("mode", "SET"));
                return;
            case 1:
                context.startActivity(new Intent(context, WalletPasswordActivity.class).putExtra("mode", "CHANGE"));
                return;
            default:
                // Any mode other than 0 or 1, negatives included, falls through to RESET.
                context.startActivity(new Intent(context, WalletPasswordActivity.class).putExtra("mode", "RESET"));
                return;
        }
    }
}
