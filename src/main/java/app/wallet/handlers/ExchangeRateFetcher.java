/*
 * Network call that fetches the exchange rate between two asset codes through the wallet client
 * held by the request context.
 */
package app.wallet.handlers;

import app.account.AccountTypes;
import app.callback.RequestContext;
import app.network.NetworkCall;
import app.trade.ApiException;
import app.trade.ApiRequest;
import app.trade.WalletClient;
import com.calviro.im.wallet.ui.WalletExchangeActivity;

public final class ExchangeRateFetcher implements NetworkCall {
    public final int fromCurrency;
    public final int toCurrency;

    public ExchangeRateFetcher(int fromCurrency, int toCurrency) {
        this.fromCurrency = fromCurrency;
        this.toCurrency = toCurrency;
    }

    @Override
    public final Object execute2(RequestContext requestContext) throws ApiException {
        final int zero = WalletExchangeActivity.STABILITY;
        // The context's target must be a WalletClient; the response body is returned as is, and
        // any ApiException from execute passes to the caller.
        return ((WalletClient) requestContext.target).execute(ApiRequest.get("/exchange/rates?from=" + AccountTypes.assetCode(this.fromCurrency) + "&to=" + AccountTypes.assetCode(this.toCurrency))).body;
    }
}
