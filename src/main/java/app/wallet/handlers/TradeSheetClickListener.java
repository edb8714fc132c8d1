/*
 * Click handler for the buttons on the BuyDialog sheet, with the mode choosing the action. Mode 0
 * places the order, mode 1 returns to the amount page, mode 2 closes the sheet unless a request is
 * loading, mode 3 fills the amount field with the maximum, and any other mode requests a new
 * quote. An order is placed through WalletManager.request, and QuoteResponseHandler mode 1 takes
 * the result.
 */
package app.wallet.handlers;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import app.dispatch.CallbackDispatcher;
import app.network.WalletManager;
import app.trade.AmountUtils;
import app.trade.JsonHelper;
import app.ui.layout.ViewUtils;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletTradeActivity;

public final class TradeSheetClickListener implements View.OnClickListener {
    public final int mode;
    public final BuyDialog presenter;
    public TradeSheetClickListener(BuyDialog presenter, int i) { this.mode = i; this.presenter = presenter; }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                BuyDialog dialog = this.presenter;
                // The click is ignored without an order or while loading; setLoading(true) below
                // therefore also blocks a second tap.
                if (dialog.order != null && !dialog.loading) {
                    // An expired quote is refreshed instead of being ordered, unless an earlier
                    // placement is still being confirmed.
                    if (dialog.isOrderExpired() && !dialog.confirming) {
                        dialog.requestQuote();
                        return;
                    } else if (WalletManager.getServerType() != 3) {
                        ViewUtils.showToast("当前版本仅支持查看钱包");
                        return;
                    } else {
                        JsonObject json = dialog.order;
                        // Loading is set before the request starts, and QuoteResponseHandler mode
                        // 1 clears it when the result arrives.
                        dialog.setLoading(true);
                        WalletManager manager = WalletManager.getInstance();
                        BuyDialog buyDialog = dialog;
                        CallbackDispatcher call = new CallbackDispatcher(json, 17);
                        WalletTradeActivity activity = buyDialog.activity;
                        ActivityRefreshListener errorTask = new ActivityRefreshListener(activity);
                        manager.request(call, errorTask, new QuoteResponseHandler(buyDialog, 1));
                        return;
                    }
                } else {
                    return;
                }
            case 1:
                this.presenter.showAmountPage();
                return;
            case 2:
                BuyDialog sheet = this.presenter;
                if (!sheet.loading) {
                    // A close is ignored while a request is loading, so its response still finds
                    // the sheet open.
                    sheet.dialog.dismiss();
                    return;
                }
                return;
            case 3:
                BuyDialog presenter2 = this.presenter;
                // maxAmount is used when it is non-empty, else remainingAmount; if both are
                // missing or empty nothing changes. For example, with no maxAmount and
                // remainingAmount 500, the field gets the formatted 500.
                String maxAmount = JsonHelper.getString(presenter2.adInfo, "maxAmount");
                String empty = "";
                if (maxAmount == null) {
                    maxAmount = empty;
                }
                if (maxAmount.isEmpty()) {
                    maxAmount = JsonHelper.getString(presenter2.adInfo, "remainingAmount");
                    if (maxAmount == null) {
                        maxAmount = empty;
                    }
                }
                if (!maxAmount.isEmpty()) {
                    TextView textView = presenter2.amountInput;
                    if (textView != null) {
                        textView.setText(AmountUtils.formatAmount(maxAmount));
                        ClearButtonEditText clearButtonEditText = presenter2.amountInput;
                        Editable editable = clearButtonEditText.getText();
                        // Moves the cursor to the end, so editing continues after the filled
                        // value.
                        clearButtonEditText.setSelection(editable.length());
                        return;
                    }
                    return;
                }
                return;
            default:
                this.presenter.requestQuote();
                return;
        }
    }
}
