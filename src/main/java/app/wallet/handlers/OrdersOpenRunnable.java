/*
 * Runnable that opens the trade-orders screen from the trade activity for the stored side. Both
 * action values take the same path and call WalletTradeOrdersActivity.start with that side.
 */
package app.wallet.handlers;

import com.calviro.im.wallet.ui.WalletTradeActivity;
import com.calviro.im.wallet.ui.WalletTradeOrdersActivity;

public final class OrdersOpenRunnable implements Runnable {
    public final int action;
    public final WalletTradeActivity activity;
    public final String side;

    /**
     * action only picks a switch branch; both branches behave the same, so any int gives the same
     * result.
     */
    public OrdersOpenRunnable(WalletTradeActivity activity, String side, int action) {
        this.action = action;
        this.activity = activity;
        this.side = side;
    }

    @Override
    public final void run() {
        int action = this.action;
        String side = this.side;
        WalletTradeActivity activity = this.activity;
        switch (action) {
            case 0:
                String[] c0 =
                        WalletTradeActivity.AMOUNT_CHOICES;
                activity.getClass();
                WalletTradeOrdersActivity.start(activity, side);
                return;
            default:
                String[] c1 =
                        WalletTradeActivity.AMOUNT_CHOICES;
                activity.getClass();
                WalletTradeOrdersActivity.start(activity, side);
                return;
        }
    }
}
