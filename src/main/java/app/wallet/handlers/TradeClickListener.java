/*
 * Click handler for the trade screen, with the action fixed at construction: 0 and 1 open amount
 * and payment-method filter menus, 2 clears both filters and reloads, 3 opens the sell publish
 * screen, 4 the receiving methods, 5 reloads, 6 clears the load error and reloads, and any other
 * value opens the orders list.
 */
package app.wallet.handlers;

import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

import com.calviro.im.wallet.ui.WalletPublishActivity;
import com.calviro.im.wallet.ui.WalletReceivingMethodsActivity;
import com.calviro.im.wallet.ui.WalletTradeActivity;
import com.calviro.im.wallet.ui.WalletTradeOrdersActivity;
import android.support.v4.media.c_2;
import app.account.AccountTypes;

public final class TradeClickListener implements View.OnClickListener {
    public final int action;
    public final WalletTradeActivity activity;

    public TradeClickListener(WalletTradeActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
        case 0: {
            String[] options = WalletTradeActivity.AMOUNT_CHOICES;
            PopupMenu popup = new PopupMenu(activity, v);
            // Reads the first five amount choices; an empty choice means no limit and is labelled
            // accordingly.
            for (int i = 0; i < 5; i++) {
                // Amounts are normalized before comparing with amountFilter, so the stored
                // filter's item is checked; an empty filter checks the no-limit item.
                String amount = options[i].isEmpty() ? "" : AccountTypes.normalizeAmount(1, options[i]);
                popup.getMenu().add(0, i, i, options[i].isEmpty()
                        ? "不限" : c_2.formatAmount(amount) + " C")
                        .setCheckable(true).setChecked(amount.equals(activity.amountFilter));
            }
            // An exclusive group keeps at most one item checked; each item's id is its index in
            // the options array.
            popup.getMenu().setGroupCheckable(0, true, true);
            // The amount menu uses listener code 1 and the payment menu code 0.
            popup.setOnMenuItemClickListener(new TradeMenuItemClickListener(activity, 1));
            popup.show();
            break;
        }
        case 1: {
            String[] options = WalletTradeActivity.PAYMENT_METHOD_TYPES;
            PopupMenu popup = new PopupMenu(activity, v);
            for (int i = 0; i < 4; i++) {
                popup.getMenu().add(0, i, i, options[i].isEmpty()
                        ? "不限" : c_2.paymentMethodLabel(options[i]))
                        .setCheckable(true).setChecked(options[i].equals(activity.paymentFilter));
            }
            popup.getMenu().setGroupCheckable(0, true, true);
            popup.setOnMenuItemClickListener(new TradeMenuItemClickListener(activity, 0));
            popup.show();
            break;
        }
        case 2: {
            activity.amountFilter = "";
            activity.paymentFilter = "";
            activity.resetState();
            activity.rebuildContent();
            activity.loadData();
            break;
        }
        case 3: {
            // The password check runs only when SELL is an available action; both must pass to
            // open the publish screen.
            if (c_2.hasAvailableAction(activity.sellEligibility, "SELL")
                    && activity.ensurePayPasswordSet()) {
                activity.startActivity(new Intent(activity, WalletPublishActivity.class));
            }
            break;
        }
        case 4: {
            WalletReceivingMethodsActivity.launch(activity);
            break;
        }
        case 5: {
            activity.loadData();
            break;
        }
        case 6: {
            // Clearing the error before rebuilding drops the error view while the reload runs.
            activity.loadError = null;
            activity.rebuildContent();
            activity.loadData();
            break;
        }
        default: {
            WalletTradeOrdersActivity.start(activity, null);
            break;
        }
        }
    }
}
