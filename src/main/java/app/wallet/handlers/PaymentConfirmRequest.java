/*
 * Sends one buyer action by posting to the order's path with the action appended, along with the
 * version shown and an empty body.
 */
package app.wallet.handlers;

import android.support.v4.media.c_2;

import app.trade.ApiException;

import com.calviro.im.wallet.ui.WalletTradeOrdersActivity;
import com.google.gson.JsonObject;

import java.util.Collections;

/**
 * A buyer's step on the open order: {@code action} "payment-marks" (I have paid) or
 * "cancellations", sent with the order version last shown.
 */
public final class PaymentConfirmRequest implements JsonRequest {
    public final WalletTradeOrdersActivity activity;
    public final String action;
    public final long version;

    public PaymentConfirmRequest(WalletTradeOrdersActivity activity, String action, long version) {
        this.activity = activity;
        this.action = action;
        this.version = version;
    }

    @Override
    public JsonObject execute(c_2 client) throws ApiException {
        // The order id is read from the activity when the request runs, not when it is built; for
        // example, "cancellations" posts to orderPath(id) + "/cancellations". Any ApiException
        // from the client goes to the caller.
        return client.postVersioned(c_2.orderPath(activity.orderId) + "/" + action, version, Collections.emptyMap());
    }
}
