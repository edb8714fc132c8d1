/*
 * Receives the server's quote for a transfer. It turns the quote into a confirmation bundle for
 * WalletTransferActivity, or handles the error. The UI is always released first. The response is
 * then dropped if the activity's asset type no longer matches the value the request was made for.
 * On success, the request's inputs are saved into the activity's retry fields. A ParamBundle of
 * labelled rows is then passed to applyQuote.
 */
package app.wallet.handlers;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletTransferActivity;

import app.account.AccountTypes;
import app.network.ResultCallback;
import app.trade.ApiException;
import app.trade.JsonHelper;
import app.ui.layout.ViewUtils;

public final class TransferResponseCallback implements ResultCallback {
    public final WalletTransferActivity activity;
    public final int requestSeq;
    public final String recipientKey;
    public final String requestKey;
    public final String note;

    public TransferResponseCallback(WalletTransferActivity activity, int requestSeq, String recipientKey, String requestKey, String str) {
        this.activity = activity;
        this.requestSeq = requestSeq;
        this.recipientKey = recipientKey;
        this.requestKey = requestKey;
        this.note = str;
    }

    @Override
    public final void onResult2(Object response, ApiException apiException) {
        JsonObject body = (JsonObject) response;
        WalletTransferActivity activity = this.activity;
        int i = WalletTransferActivity.UNSET;
        // The progress dialog and inFlight flag are cleared before the staleness check. This means
        // even a dropped response unblocks the screen.
        ViewUtils.dismissProgressDialog();
        activity.inFlight = false;
        int i2 = activity.assetType;
        int requestSeq = this.requestSeq;
        // The constructor's requestSeq is compared with the activity's current assetType. A
        // mismatch means the user switched type while the request ran, so the result is ignored.
        if (i2 != requestSeq) {
            return;
        }
        if (apiException == null) {
            // The type, both keys and the note are stored so the same transfer can be sent again.
            activity.retryType = requestSeq;
            activity.retryUserId = recipientKey;
            activity.retryDisplayName = requestKey;
            String str = this.note;
            activity.retryRemark = str;
            // If the response has no recipient object, the one the activity already holds is used.
            JsonObject jsonObject = JsonHelper.getJsonObject(body, "recipient");
            if (jsonObject == null) {
                jsonObject = activity.recipientInfo;
            }
            String string = JsonHelper.getString(jsonObject, "displayName");
            if (string == null) {
                string = "";
            }
            // totalDebit is formatted for the request's asset type. It is used three times: in the
            // summary line, as the bundle's query and as the final row.
            String d = AccountTypes.formatAmount(requestSeq, JsonHelper.getString(body, "totalDebit"));
            ParamBundle agreement = new ParamBundle(body, "确认转账", "TRANSFER_CREATE", android.support.v4.media.g_2.m("转账 ", d, " 给 ", string));
            agreement.query = d;
            agreement.body = "转账给 ".concat(string);
            // An empty display name is shown as a dash, and a missing user account is shown the
            // same way.
            agreement.addPair("收款人", string.isEmpty() ? "—" : string);
            String string2 = JsonHelper.getString(jsonObject, "userAccount");
            agreement.addPair("用户号", string2 != null ? string2 : "—");
            agreement.addPair("转账金额", AccountTypes.formatAmount(requestSeq, JsonHelper.getString(body, "amount")));
            agreement.addPair("手续费", AccountTypes.formatAmount(requestSeq, JsonHelper.getString(body, "fee")));
            agreement.addPair("合计扣款", d);
            // The note row is added only when a note was entered.
            if (!str.isEmpty()) {
                agreement.addPair("备注", str);
            }
            activity.applyQuote(agreement);
            return;
        } else if (apiException.hasErrorCode("RECIPIENT_TOKEN_EXPIRED")) {
            activity.pendingRecipientId = null;
            ViewUtils.showConfirmDialog(activity, null, "收款人确认已过期，请重新点下一步。", null, new WalletActionRunnable(activity, 10));
            return;
        } else {
            activity.showError(apiException);
            return;
        }
    }
}
