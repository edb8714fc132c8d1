/*
 * Runnable that asks a trade-orders activity to confirm one order action: code 0 sends the order
 * id with "payment-marks", any other code sends it with "cancellations".
 */
package app.wallet.handlers;

import com.calviro.im.wallet.ui.WalletTradeOrdersActivity;

public final class OrderActionRunnable implements Runnable {
    public final int action;
    public final WalletTradeOrdersActivity activity;
    public final String orderId;

    /**
     * The order id is captured when the runnable is built, so it names the order that was current
     * at that moment.
     */
    public OrderActionRunnable(WalletTradeOrdersActivity activity, String orderId, int action) {
        this.action = action;
        this.activity = activity;
        this.orderId = orderId;
    }

    @Override
    public final void run() {
        int action = this.action;
        String orderId = this.orderId;
        WalletTradeOrdersActivity walletTradeOrdersActivity = this.activity;
        switch (action) {
            case 0:
                final int tab = WalletTradeOrdersActivity.defaultTab;
                walletTradeOrdersActivity.confirmPayment("payment-marks", orderId);
                return;
            default:
                int otherTab = WalletTradeOrdersActivity.defaultTab;
                walletTradeOrdersActivity.confirmPayment("cancellations", orderId);
                return;
        }
    }
}
