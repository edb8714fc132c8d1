/*
 * Performs one of two network calls for a saved pending operation, chosen by kind. Kind 0 looks
 * the operation up again through the wallet manager's store. Any other kind posts a withdrawal
 * cancellation for the operation's resource. The caller must supply a RequestContext whose target
 * is a WalletClient, and the method returns the lookup result or the response body.
 */
package app.wallet.handlers;

import com.calviro.im.wallet.core.PendingOperation;
import com.calviro.im.wallet.ui.WalletDetailActivity;

import app.callback.RequestContext;
import app.network.NetworkCall;
import app.network.WalletManager;
import app.trade.ApiException;
import app.trade.ApiRequest;
import app.trade.PendingOperationHandle;
import app.trade.WalletClient;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CancelWithdrawalRequest implements NetworkCall {
    public final int kind;
    public final PendingOperation operation;

    public CancelWithdrawalRequest(PendingOperation operation, int kind) {
        this.kind = kind;
        this.operation = operation;
    }

    @Override
    public final Object execute2(RequestContext callContext) throws ApiException {
        int operationKind = kind;
        PendingOperation request = operation;
        switch (operationKind) {
            case 0:
                // Kind 0 hands everything to the idempotent lookup, so nothing is posted to the
                // cancellations endpoint on this path.
                return PendingOperationHandle.lookupIdempotent(
                        callContext, WalletManager.getInstance().store, request);
            default:
                int defaultKind = WalletDetailActivity.DEFAULT_KIND;
                String orderId = request.resourceId;
                Integer expectedVersion = request.expectedVersion;
                // Throws NullPointerException before any request is built if the operation has no
                // expected version.
                expectedVersion.getClass();
                String idempotencyKey = request.idempotencyKey;

                RequestContext ctx = callContext;
                ctx.getClass();
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("expectedVersion", expectedVersion);
                body.put("reason", "\u7528\u6237\u53d6\u6d88");
                WalletClient client = (WalletClient) ctx.target;
                // The order id goes through RequestContext.urlEncode before it is placed between
                // the two fixed path segments.
                String path = "/withdrawals/" + RequestContext.urlEncode(orderId) + "/cancellations";
                ApiRequest apiRequest = ApiRequest.post(path, body);
                // Reusing the operation's stored idempotency key means a repeated cancellation
                // carries the same key as the first attempt.
                apiRequest.idempotencyKey = idempotencyKey;
                return client.execute(apiRequest).body;
        }
    }
}
