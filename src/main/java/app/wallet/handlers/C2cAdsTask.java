/*
 * Runs one C2C read on a new c_2 built from the request context and wraps the reply in an Object
 * array. The array length tells the caller which branch ran: one element when includeAll is set,
 * two otherwise.
 */
package app.wallet.handlers;

import android.support.v4.media.c_2;

import app.callback.RequestContext;
import app.network.NetworkCall;
import app.trade.ApiException;
import app.trade.JsonHelper;

import java.util.Arrays;

/** Loads C2C ad data, or the seller's own ads together with their seller orders. */
public final class C2cAdsTask implements NetworkCall {

    public final boolean includeAll;
    public final String type;
    public final String status;
    public final boolean sellerMode;

    public C2cAdsTask(String type, String status, boolean includeAll, boolean sellerMode) {
        this.includeAll = includeAll;
        this.type = type;
        this.status = status;
        this.sellerMode = sellerMode;
    }

    @Override
    public final Object execute2(RequestContext ctx) throws ApiException {
        c_2 presenter = new c_2(ctx, 17);
        // type and status are used only in this branch; the other branch ignores them.
        if (includeAll) {
            return new Object[]{presenter.listAds(type, status, null)};
        }
        // Element 0 is the "items" list from the caller's own ads and element 1 the orders on the
        // SELLER side; sellerMode picks the pending and paid statuses, otherwise the completed and
        // cancelled ones.
        return new Object[]{JsonHelper.getJsonObjectList(presenter.get("/me/c2c/ads"), "items"),
                presenter.listOrdersAcrossStatuses("SELLER", null,
                        sellerMode ? Arrays.asList(new String[]{"PENDING_PAYMENT", "PAID"})
                                : Arrays.asList(new String[]{"COMPLETED", "CANCELLED"}))};
    }

}
