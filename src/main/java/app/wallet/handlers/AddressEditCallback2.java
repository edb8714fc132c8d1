/*
 * Sends one stored ApiRequest through the WalletClient that the request context carries as its
 * target, as a NetworkCall.
 */
package app.wallet.handlers;

import com.calviro.im.wallet.ui.WalletAddressEditActivity;

import app.callback.RequestContext;
import app.network.NetworkCall;
import app.trade.ApiException;
import app.trade.ApiRequest;
import app.trade.WalletClient;

public final class AddressEditCallback2 implements NetworkCall {
    public final int kind;
    public final ApiRequest query;

    public AddressEditCallback2(ApiRequest query, int i) {
        this.kind = i;
        this.query = query;
    }

    @Override
    public final Object execute2(RequestContext requestContext) throws ApiException {
        int i = this.kind;
        ApiRequest query = this.query;
        // Both branches do the same thing: they cast requestContext.target to WalletClient and run
        // the stored query. The result, or any ApiException, passes straight back to the caller,
        // so kind makes no difference to the outcome.
        switch (i) {
            case 0:
                int defaultId = WalletAddressEditActivity.DEFAULT_ID;
                return ((WalletClient) requestContext.target).execute(query);
            default:
                int defaultId2 = WalletAddressEditActivity.DEFAULT_ID;
                return ((WalletClient) requestContext.target).execute(query);
        }
    }
}
