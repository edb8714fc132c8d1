/*
 * Runs cleanup when a wallet dialog closes, and kind tells which type target is, so a target of
 * another type fails the cast. Kind 0 empties the password field. Kinds 1 and 2 cancel pending
 * countdown callbacks so they stop after dismissal. Kind 3 has the activity release its resources,
 * and any other kind clears the trade-orders sheet reference.
 */
package app.wallet.handlers;

import android.content.DialogInterface;

import com.calviro.im.wallet.ui.WalletReceivingMethodsActivity;
import com.calviro.im.wallet.ui.WalletTradeOrdersActivity;

import app.ui.layout.ViewUtils;

public final class WalletDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public WalletDismissListener(Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        final int kind = this.kind;
        final Object target = this.target;
        switch (kind) {
            case 0: {
                PasswordInputDialog passwordInputDialog = (PasswordInputDialog) target;
                ViewUtils.clearEditText(passwordInputDialog.inputField);
                return;
            }
            case 1: {
                BuyDialog buyDialog = (BuyDialog) target;
                buyDialog.uiHandler.removeCallbacks(buyDialog.countdownTask);
                return;
            }

            case 2: {
                ExchangeConfirmDialog confirmDialog = (ExchangeConfirmDialog) target;
                confirmDialog.handler.removeCallbacks(confirmDialog.countdownTick);
                return;
            }

            case 3: {
                WalletReceivingMethodsActivity activity = (WalletReceivingMethodsActivity) target;
                String[] methodTypes = WalletReceivingMethodsActivity.METHOD_TYPES;
                activity.releaseResources();
                return;
            }

            default: {
                WalletTradeOrdersActivity activity = (WalletTradeOrdersActivity) target;
                // The reference is cleared only if it still points at this dialog. The order
                // screen may already hold a newer sheet when the old one's dismiss arrives, and
                // clearing it here would lose that sheet.
                if (activity.bottomSheet == dialog) {
                    activity.bottomSheet = null;
                }
            }
        }
    }
}
