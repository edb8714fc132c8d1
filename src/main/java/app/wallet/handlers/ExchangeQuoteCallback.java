/*
 * Handles two asynchronous results for the exchange screen. onResult receives a fetched quote and
 * either opens a confirmation dialog or reports the failure. onResult2 receives a refreshed rate
 * and stores it on the activity. Each method first compares requestId with a sequence counter on
 * the activity, quoteSeq or submitSeq, and drops a response that has been overtaken. The meaning
 * of payload depends on the method: a BigDecimal source amount for onResult and an optional
 * Runnable for onResult2, so each instance must be built for the method that will receive its
 * result.
 */
package app.wallet.handlers;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletExchangeActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import app.dispatch.TaskRunnable;
import app.network.ResultCallback;
import app.trade.ApiException;
import app.trade.OrderFormatter;
import app.ui.layout.ViewUtils;

import java.math.BigDecimal;

public final class ExchangeQuoteCallback implements JsonResultCallback, ResultCallback {
    public final WalletExchangeActivity activity;
    public final int requestId;
    public final int amountIndex;
    public final int typeIndex;
    public final Object payload;

    public ExchangeQuoteCallback(WalletExchangeActivity activity,
                                 int requestId,
                                 int amountIndex,
                                 int typeIndex,
                                 Object payload) {
        this.activity = activity;
        this.requestId = requestId;
        this.amountIndex = amountIndex;
        this.typeIndex = typeIndex;
        this.payload = payload;
    }

    @Override
    public void onResult(JsonObject quote, ApiException error) {
        // The cast runs before the stale check, so the payload must be a BigDecimal or null even
        // when the response is then ignored.
        BigDecimal fromAmount = (BigDecimal) payload;
        WalletExchangeActivity activity = this.activity;
        int requestKind = this.requestId;
        // A newer quote request has already bumped quoteSeq; for example, requestId 4 against
        // quoteSeq 5 returns without touching the form.
        if (requestKind != activity.quoteSeq) {
            return;
        }
        // Clears the submitting flag and the progress dialog before any branch, so the form is
        // re-enabled whether the quote succeeded or failed.
        activity.submitting = false;
        ViewUtils.dismissProgressDialog();
        activity.updateForm();
        String message;
        if (quote == null) {
            // A limit error re-fetches the quote and balance and passes the described message to a
            // follow-up task instead of showing the error right away.
            if (error != null && error.hasErrorCode("LIMIT_EXCEEDED")) {
                message = OrderFormatter.describeError(error);
                activity.refreshQuoteAndBalance(new TaskRunnable(activity, message, 22));
                return;
            }
            if (error != null && error.hasErrorCode("RATE_UNAVAILABLE")) {
                message = "\u884c\u60c5\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5";
                // When the rate is unavailable, a confirm dialog offers a retry button backed by
                // WalletActionRunnable kind 0.
                ViewUtils.showConfirmDialog(activity, null, message, "\u91cd\u8bd5",
                        new WalletActionRunnable(activity, 0));
                return;
            }
            // Any other failure, including a null error with a null quote, goes to the activity's
            // generic error display.
            activity.showError(error);
        } else {
            ExchangeConfirmDialog dialog = new ExchangeConfirmDialog(activity, quote,
                    new WalletResponseCallback(activity, amountIndex, typeIndex, fromAmount, 1),
                    new WalletExchangeHolder(activity),
                    new WalletExchangeHolder(activity));
            // The dialog is stored on the activity before it is rendered and shown, so the
            // activity can reach it later.
            activity.confirmDialog = dialog;
            dialog.renderDetails();
            dialog.dialog.show();
        }
    }

    @Override
    public void onResult2(Object nextRate, ApiException error) {
        // In this method the payload is a Runnable or null. It runs after the form update whatever
        // the outcome.
        Runnable callback = (Runnable) payload;
        JsonObject rate = (JsonObject) nextRate;
        WalletExchangeActivity activity = this.activity;
        int requestKind = this.requestId;
        if (requestKind != activity.submitSeq) {
            return;
        }
        String message;
        // A rate that is missing, or that fails isValidQuote for the current amount and type
        // indexes, is handled as a failure.
        if (rate == null || !WalletExchangeActivity.isValidQuote(rate, amountIndex, typeIndex)) {
            if (error != null) {
                // An ineligibility error, or having no earlier quote to fall back on, clears the
                // quote and records the error for the form. Otherwise the old quote stays and only
                // a short toast appears.
                if (error.hasErrorCode("EXCHANGE_INELIGIBLE") || activity.quote == null) {
                    activity.quote = null;
                    activity.quoteError = error;
                } else {
                    message = OrderFormatter.describeError(error);
                    // Falls back to a fixed message when describeError returns null or an empty
                    // string.
                    if (message == null || message.isEmpty()) {
                        message = "\u6c47\u7387\u5237\u65b0\u5931\u8d25";
                    }
                    ToastUtil.toastShortMessage(message);
                }
            } else if (activity.quote == null) {
                // With no error, an unusable rate and no earlier quote, a bad-response error is
                // recorded so the form still has something to show.
                activity.quoteError = ApiException.badResponse("\u6c47\u7387\u65e0\u6cd5\u8bc6\u522b", null);
            } else {
                message = "\u6c47\u7387\u5237\u65b0\u5931\u8d25";
                ToastUtil.toastShortMessage(message);
            }
        } else {
            activity.quote = rate;
            activity.quoteError = null;
        }
        activity.updateForm();
        if (callback != null) {
            callback.run();
        }
    }
}
