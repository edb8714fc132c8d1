/*
 * Builds and executes one of two wallet POST requests through the context's WalletClient and
 * returns the response body. Mode 0 requests a payment-password verification code, with value1 as
 * purpose, value2 as channel and value3 as the idempotency key. Any other mode requests a C2C ad
 * quote from value1 as totalAmount, value2 as minAmount and value3 as receivingMethodId.
 */
package app.wallet.handlers;

import app.callback.RequestContext;
import app.network.NetworkCall;
import app.trade.ApiException;
import app.trade.ApiRequest;
import app.trade.WalletClient;

import java.util.LinkedHashMap;
import java.util.Map;

public final class WalletRequestBuilder implements NetworkCall {
    public final int mode;
    public final String value1;
    public final String value2;
    public final String value3;

    public WalletRequestBuilder(String value1, String value2, String value3, int mode) {
        this.mode = mode;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
    }

    @Override
    public final Object execute2(RequestContext ctx) throws ApiException {
        switch (this.mode) {
            case 0: {
                // LinkedHashMap keeps the body keys in insertion order.
                Map body = new LinkedHashMap<>();
                body.put("purpose", this.value1);
                body.put("channel", this.value2);
                WalletClient client = (WalletClient) ctx.target;
                ApiRequest request = ApiRequest.post("/security/payment-password/verification-codes", body);
                request.idempotencyKey = this.value3;
                return client.execute(request).body;
            }
            default: {
                Map body = new LinkedHashMap<>();
                body.put("totalAmount", this.value1);
                body.put("minAmount", this.value2);
                body.put("receivingMethodId", this.value3);
                WalletClient client = (WalletClient) ctx.target;
                ApiRequest request = ApiRequest.post("/c2c/ad-quotes", body);
                // The ad quote request is sent without an idempotency key.
                request.idempotencyKey = null;
                return client.execute(request).body;
            }
        }
    }
}
