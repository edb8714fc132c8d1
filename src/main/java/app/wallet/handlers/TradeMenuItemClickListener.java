/*
 * Applies a popup-menu pick to WalletTradeActivity. Mode 0 sets the payment filter and any other
 * mode sets the amount filter; each keeps the other filter, then resets state, rebuilds content
 * and reloads data in that order.
 */
package app.wallet.handlers;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.calviro.im.wallet.ui.WalletTradeActivity;

import app.account.AccountTypes;

/** Applies the payment-method or amount filter picked from a trade popup menu. */
public final class TradeMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final WalletTradeActivity activity;
    public final int mode;
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (this.mode) {
            case 0: {
                WalletTradeActivity c2cActivity = this.activity;
                String currentAmount = c2cActivity.amountFilter;
                // The item id is the index into PAYMENT_METHOD_TYPES, so menu items must use ids
                // from 0 to length minus 1 or the lookup throws.
                String newPayment = WalletTradeActivity.PAYMENT_METHOD_TYPES[item.getItemId()];
                c2cActivity.amountFilter = currentAmount;
                c2cActivity.paymentFilter = newPayment;
                c2cActivity.resetState();
                c2cActivity.rebuildContent();
                c2cActivity.loadData();
                return true;
            }
            default: {
                // Item ids likewise index AMOUNT_CHOICES.
                String selectedAmount = WalletTradeActivity.AMOUNT_CHOICES[item.getItemId()];
                // An empty choice clears the amount filter. Any other choice is formatted through
                // AccountTypes.normalizeAmount(1, ...).
                String newAmount = selectedAmount.isEmpty() ? "" : AccountTypes.normalizeAmount(1, selectedAmount);
                WalletTradeActivity c2cActivity = this.activity;
                String currentPayment = c2cActivity.paymentFilter;
                c2cActivity.amountFilter = newAmount;
                c2cActivity.paymentFilter = currentPayment;
                // resetState comes before rebuildContent and loadData, so both run after the reset
                // with the new filters already set.
                c2cActivity.resetState();
                c2cActivity.rebuildContent();
                c2cActivity.loadData();
                return true;
            }
        }
    }

    public TradeMenuItemClickListener(WalletTradeActivity walletTradeActivity, int mode) {
        this.mode = mode;
        activity = walletTradeActivity;
    }

}
