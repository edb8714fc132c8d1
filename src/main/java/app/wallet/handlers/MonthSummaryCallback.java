/*
 * Handles the month income/expense summary reply for the records screen. It writes one line into
 * summaryText, or hides it. A reply is used only if the period it was built with still equals the
 * activity's summaryRequestId, so replies to superseded requests are dropped without touching the
 * view.
 */
package app.wallet.handlers;

import android.view.View;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletRecordsActivity;

import app.account.AccountTypes;
import app.network.ResultCallback;
import app.trade.ApiException;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;

public final class MonthSummaryCallback implements ResultCallback {
    public final WalletRecordsActivity activity;
    public final int expectedPeriod;
    public final int accountKind;

    public MonthSummaryCallback(WalletRecordsActivity activity, int expectedPeriod, int accountKind) {
        this.activity = activity;
        this.expectedPeriod = expectedPeriod;
        this.accountKind = accountKind;
    }

    @Override
    public final void onResult2(Object holder, ApiException result) {
        JsonObject summary = (JsonObject) holder;
        WalletRecordsActivity activity = this.activity;
        if (expectedPeriod != activity.summaryRequestId) {
            return;
        }
        String text = null;
        if (result == null) {
            // accountKind 0 falls back to kind 2. Kind 1 formats amounts with the C flag and
            // appends " C"; every other kind appends " USDT".
            int kind = this.accountKind != 0 ?
                    this.accountKind : 2;
            if (summary != null) {
                String asset = JsonHelper.getString(summary, "asset");
                // A summary with no asset field is accepted. One whose asset differs from
                // AccountTypes.assetCode(kind) is ignored and leaves text null.
                if (asset == null || asset.equals(AccountTypes.assetCode(kind))) {
                    boolean c = kind == 1;
                    text = "本月收入 +" + OrderFormatter.formatAmount(
                            JsonHelper.getString(summary, "income"), c) + (c ? " C" : " USDT") + " · 支出 "
                            + OrderFormatter.formatAmount(JsonHelper.getString(summary, "expense"), c)
                            + (c ? " C" : " USDT");
                }
            }
        }
        // An error, a null body or an asset mismatch all arrive here with text null, which empties
        // the text and sets it to GONE.
        activity.summaryText.setText(text != null ? text : "");
        activity.summaryText
                .setVisibility(text != null ? View.VISIBLE : View.GONE);
    }
}
