/*
 * Click handler for the trade orders screen. The mode picks the action: retry a failed load,
 * refresh, load the payee QR code for the current order, or open a case with false (mode 3) or
 * true (any other mode). All state lives on the activity.
 */
package app.wallet.handlers;

import android.view.View;
import app.trade.JsonHelper;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletTradeOrdersActivity;

import app.network.WalletManager;
import app.trade.OrderFormatter;

public final class TradeOrdersClickListener implements View.OnClickListener {
    public final int mode;
    public final WalletTradeOrdersActivity activity;

    public TradeOrdersClickListener(WalletTradeOrdersActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                // The error is cleared before renderList so the list redraws without the error
                // state while the orders reload.
                activity.loadError = null;
                activity.renderList();
                activity.loadOrders();
                return;
            }
            case 1: {
                activity.refreshData();
                return;
            }
            case 2: {
                JsonObject currentOrder = activity.order;
                // Does nothing unless an order is loaded and OrderFormatter reports it still
                // payable for the remaining time.
                if (currentOrder == null || !OrderFormatter.isPayable(currentOrder, activity.getRemainingMillis())) {
                    return;
                }
                // Increments dismissCount and sends the new value with the request, so each QR
                // request carries its own number.
                final int requestToken = ++activity.dismissCount;
                String path = WalletSecureActivity.stringOrEmpty(activity.order, "payeeQrPath");
                // Missing fields read as empty strings; the method type is turned into a display
                // name for the callback.
                final String displayName = OrderFormatter.describePaymentMethod(WalletSecureActivity.stringOrEmpty(activity.order, "methodType"));
                WalletManager.getInstance().request(new PayeeQrLoader(activity, path, 2), new ActivityRefreshListener(activity),
                        new WalletTradeOrdersCallback(activity, requestToken, displayName, 0));
                return;
            }
            case 3: {
                activity.openCase(false);
                return;
            }
            default: {
                activity.openCase(true);
            }
        }
    }
}
