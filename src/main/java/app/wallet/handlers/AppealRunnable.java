/*
 * Runs one of two actions against a trade-orders activity, chosen by the action code. Code 0 reads
 * the order's appeal id and, when one is present, starts a read-only task for it with a loader
 * callback built from an event description; an empty id, like any other code, only refreshes the
 * data.
 */
package app.wallet.handlers;

import app.trade.OrderFormatter;
import app.trade.JsonHelper;
import com.calviro.im.wallet.ui.WalletTradeOrdersActivity;

public final class AppealRunnable implements Runnable {
    public final int action;
    public final WalletTradeOrdersActivity activity;

    public AppealRunnable(WalletTradeOrdersActivity walletTradeOrdersActivity, int action) {
        this.action = action;
        this.activity = walletTradeOrdersActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                WalletTradeOrdersActivity walletTradeOrdersActivity = this.activity;
                String readString = WalletSecureActivity.stringOrEmpty(walletTradeOrdersActivity.order, "appealId");
                if (readString.isEmpty()) {
                    walletTradeOrdersActivity.refreshData();
                    return;
                } else {
                    // The event text is computed before the task starts and handed to the loader
                    // along with code 0.
                    String event = OrderFormatter.describeEvent(walletTradeOrdersActivity.order, "WITHDRAW_APPEAL");
                    walletTradeOrdersActivity.startReadOnlyTradeOrders(new com.tencent.qcloud.tuikit.tuichat.model.WalletTaskSource(readString, 6), new PayeeQrLoader(walletTradeOrdersActivity, event, 0));
                    return;
                }
            default:
                this.activity.refreshData();
                return;
        }
    }
}
