/*
 * One click handler serves the exchange screen's controls, and the mode fixed at construction
 * picks the action. The actions are: refresh the quote and balance, open the exchange records
 * screen, swap the exchange direction, fill in the largest allowed amount, or submit. Every action
 * reads and writes fields of the owning activity directly, so the listener keeps no state of its
 * own beyond the activity and mode. Submitting does not contact the server here; it asks for the
 * payment password and hands over a task to run after it.
 */
package app.wallet.handlers;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletExchangeActivity;
import com.calviro.im.wallet.ui.WalletExchangeRecordsActivity;

import app.account.AccountTypes;
import app.dispatch.TaskRunnable;
import app.trade.AmountFormat;
import app.trade.AmountUtils;
import app.trade.JsonHelper;
import app.ui.layout.ViewUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class ExchangeClickListener implements View.OnClickListener {
    public final int mode;
    public final WalletExchangeActivity activity;

    public ExchangeClickListener(WalletExchangeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                activity.refreshQuoteAndBalance(null);
                return;
            }
            case 1: {
                activity.startActivity(new Intent(activity, WalletExchangeRecordsActivity.class)
                    .putExtra("exchangeId", (String) null));
                return;
            }
            case 2: {
                // Toggles the source asset between 2 and 1, and any other value becomes 2.
                // Everything tied to the old direction is then cleared: the typed amount, the
                // quote and its error, and the submitting flag. quoteSeq is bumped so it differs
                // from its value before the switch.
                activity.sourceAsset = activity.sourceAsset == 2 ? 1 : 2;
                activity.amountInput.setText("");
                activity.quote = null;
                activity.quoteError = null;
                activity.quoteSeq++;
                activity.submitting = false;
                // Drops any progress dialog left from a submission in the old direction, then
                // redraws and refetches for the new one.
                ViewUtils.dismissProgressDialog();
                activity.renderDirection();
                activity.updateForm();
                activity.refreshQuoteAndBalance(null);
                return;
            }
            case 3: {
                int fromAsset = activity.sourceAsset;
                // Source asset 2 draws on usdtAvailable and any other asset on balanceAvailable;
                // with no known balance nothing is filled in.
                BigDecimal limit = fromAsset == 2 ? activity.usdtAvailable : activity.balanceAvailable;
                JsonObject preview = activity.quote;
                String amountStr = null;
                String fromAssetCode = AccountTypes.assetCode(fromAsset);
                if (limit != null) {
                    BigDecimal max = AmountUtils.parseDecimal(JsonHelper.getString(preview, "maxFromAmount"));
                    // The balance is capped by the quote's maxFromAmount only when that is present
                    // and smaller: 150 available with a max of 100 fills in 100, while a missing
                    // quote or max leaves 150.
                    if (max != null && limit.compareTo(max) > 0) {
                        limit = max;
                    }
                    // Truncates rather than rounds, so the filled amount never exceeds the limit:
                    // 12.3456789 becomes 12.345678 for USDT and 12.34 for any other asset.
                    amountStr = limit.setScale("USDT".equals(fromAssetCode) ? 6 : 2, RoundingMode.DOWN).toPlainString();
                }
                if (amountStr != null) {
                    activity.amountInput.setText(amountStr);
                    // Moves the cursor to the end of the filled text before the form is
                    // revalidated.
                    activity.amountInput.setSelection(activity.amountInput.getText().length());
                    activity.updateForm();
                }
                return;
            }
            default: {
                BigDecimal amount = AmountFormat.parseAmount(activity.amountInput.getText().toString(),
                    AccountTypes.assetCode(activity.sourceAsset));
                // An unparsable amount (null) or a submission already running makes the click a
                // no-op.
                if (amount != null && !activity.submitting) {
                    activity.requirePayPassword(5, activity.sourceAsset, new TaskRunnable(activity, amount, 23));
                }
                return;
            }
        }
    }
}
