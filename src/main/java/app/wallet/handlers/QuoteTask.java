/*
 * Network call that posts a map to the wallet API and returns the response body. Kind 0 asks for a
 * C2C order quote from an ad id and an amount. Any other kind asks for a USDT withdrawal quote on
 * TRON_MAINNET from a destination address and an amount. The WalletClient comes from
 * context.target, and the meaning of the two string fields depends on kind.
 */
package app.wallet.handlers;

import com.calviro.im.wallet.ui.WalletWithdrawActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import app.callback.RequestContext;
import app.network.NetworkCall;
import app.trade.ApiRequest;
import app.trade.ApiException;
import app.trade.WalletClient;

public final class QuoteTask implements NetworkCall {
    public final int kind;
    public final String primaryValue;
    public final String secondaryValue;

    public QuoteTask(int kind, String primaryValue, String secondaryValue) {
        this.kind = kind; this.primaryValue = primaryValue; this.secondaryValue = secondaryValue;
    }

    @Override public final Object execute2(RequestContext context) throws ApiException {
        switch (kind) {
            case 0: {
                // For kind 0, primaryValue is the ad id and secondaryValue the amount.
                // LinkedHashMap keeps the fields in insertion order.
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                body.put("adId", primaryValue);
                body.put("amount", secondaryValue);
                WalletClient client = (WalletClient) context.target;
                ApiRequest request = ApiRequest.post("/c2c/order-quotes", body);
                // The idempotency key is cleared for the order quote only; the withdrawal request keeps
                // its default.
                request.idempotencyKey = null;
                return client.execute(request).body;
            }
            default: {
                // For withdrawals, primaryValue is the destination address and secondaryValue the
                // amount.
                String number = secondaryValue;
                String address = primaryValue;
                int i = WalletWithdrawActivity.UNSET;
                Map<String, Object> params = new LinkedHashMap<String, Object>();
                params.put("asset", "USDT");
                params.put("network", "TRON_MAINNET");
                params.put("destinationAddress", address);
                params.put("amount", number);
                return ((WalletClient) context.target).execute(ApiRequest.post("/withdrawal-quotes", params)).body;
            }
        }
    }
}
