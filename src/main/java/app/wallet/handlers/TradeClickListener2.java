/*
 * Handles taps on a sell order shown in WalletTradeActivity, using action to choose what happens.
 * Action 0 takes the order off the shelf at once. Action 2 asks first, and its confirm goes to a
 * TicketDialogClickListener of kind 1. Action 1 opens WalletTradeOrdersActivity for the order's
 * activeOrderId. Any other action opens it for orderId.
 */
package app.wallet.handlers;

import android.view.View;
import app.trade.JsonHelper;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletTradeActivity;
import com.calviro.im.wallet.ui.WalletTradeOrdersActivity;

import app.notice.TicketDialogClickListener;

public final class TradeClickListener2 implements View.OnClickListener {
    public final int action;
    public final WalletTradeActivity activity;
    public final JsonObject order;

    public TradeClickListener2(WalletTradeActivity activity, JsonObject order, int action) {
        this.action = action;
        this.activity = activity;
        this.order = order;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        JsonObject order = this.order;
        WalletTradeActivity activity = this.activity;
        switch (i) {
            case 0:
                String[] choices = WalletTradeActivity.AMOUNT_CHOICES;
                activity.takeOffShelf(order);
                break;
            case 1:
                String[] choices2 = WalletTradeActivity.AMOUNT_CHOICES;
                activity.getClass();
                // The screen opens only when activeOrderId is non-empty. Otherwise the tap has no
                // effect.
                String activeOrderId = JsonHelper.getString(order, "activeOrderId");
                if (!activeOrderId.isEmpty()) {
                    WalletTradeOrdersActivity.start(activity, activeOrderId);
                    break;
                }
                break;
            case 2:
                String[] choices3 = WalletTradeActivity.AMOUNT_CHOICES;
                // While the activity is busy, no dialog opens, which stops a second delisting from
                // starting during a request.
                if (!activity.busy) {
                    // The formatted remainingAmount goes into the message telling the user how
                    // much is refunded now. The rest is refunded once running orders settle.
                    String remaining = android.support.v4.media.c_2.formatAmount(JsonHelper.getString(order, "remainingAmount"));
                    // The negative button has no listener, so it only closes the dialog.
                    new AlertDialog.Builder(activity)
                            .setTitle("下架这张卖单？")
                            .setMessage("未被下单的 " + remaining + " C 会立即退回；进行中的订单结清后，剩余部分再退回。")
                            .setNegativeButton("再想想", null)
                            .setPositiveButton("下架", new TicketDialogClickListener(activity, order, 1))
                            .show();
                    break;
                }
                break;
            default:
                String[] choices4 = WalletTradeActivity.AMOUNT_CHOICES;
                activity.getClass();
                WalletTradeOrdersActivity.start(activity, JsonHelper.getString(order, "orderId"));
                break;
        }
    }
}
