/*
 * Runs one list query. When isBuy is true it lists ads using the three string fields. Otherwise it
 * lists orders in the SELLER role across a fixed set of statuses.
 */
package app.wallet.handlers;

import android.support.v4.media.c_2;

import app.callback.RequestContext;
import app.network.NetworkCall;
import app.trade.ApiException;

import java.util.Arrays;
import java.util.List;

public final class TradeRequest implements NetworkCall {

    public final boolean isBuy;
    public final String tradeId;
    public final String status;
    public final String sellerId;
    public final boolean includeActive;

    public TradeRequest(String tradeId, String status, String sellerId, boolean isBuy, boolean includeActive) {
        this.isBuy = isBuy;
        this.tradeId = tradeId;
        this.status = status;
        this.sellerId = sellerId;
        this.includeActive = includeActive;
    }

    @Override
    public final Object execute2(RequestContext context) throws ApiException {
        if (isBuy) {
            return new c_2(context, 17).listAds(tradeId, status, sellerId);
        } else {
            // includeActive selects the open statuses PENDING_PAYMENT and PAID; otherwise the
            // finished statuses COMPLETED and CANCELLED are used.
            List<String> statuses = includeActive
                    ? Arrays.asList("PENDING_PAYMENT", "PAID")
                    : Arrays.asList("COMPLETED", "CANCELLED");
            // On this path sellerId is the only string field used; tradeId and status are ignored.
            return new c_2(context, 17).listOrdersAcrossStatuses("SELLER", sellerId, statuses);
        }
    }
}
