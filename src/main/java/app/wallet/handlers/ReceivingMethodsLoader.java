/*
 * Loads the receiving-methods screen in one background call and applies the result when it
 * completes. execute2 fetches the /me/c57/summary config, scans stored pending operations for
 * unfinished receiving-method saves, then fetches /me/receiving-methods, and packs all three into
 * a ReceivingMethodsResult. onResult2 stores them on the activity and redraws. The same instance
 * is both the NetworkCall and its ResultCallback.
 */
package app.wallet.handlers;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.core.PendingOperation;
import com.calviro.im.wallet.ui.WalletReceivingMethodsActivity;

import app.callback.RequestContext;
import app.network.NetworkCall;
import app.network.ResultCallback;
import app.network.WalletManager;
import app.connection.TaskDispatcher;
import app.trade.ApiException;
import app.trade.ApiQuote;
import app.trade.ApiRequest;
import app.trade.LookupResult;
import app.trade.PendingOperationHandle;
import app.trade.WalletClient;

public final class ReceivingMethodsLoader implements NetworkCall, ResultCallback {
    public final WalletReceivingMethodsActivity activity;

    public ReceivingMethodsLoader(WalletReceivingMethodsActivity activity) { this.activity = activity; }

    @Override public Object execute2(RequestContext context) throws ApiException {
        TaskDispatcher presenter = activity.presenter;
        ApiRequest summaryRequest = ApiRequest.get("/me/c57/summary");
        WalletClient client = (WalletClient) presenter.first;
        // Both GET requests use presenter.first as the client and carry presenter.second as their
        // tag.
        summaryRequest.tag = presenter.second;
        JsonObject config = TaskDispatcher.extractData(client.execute(summaryRequest));
        // refreshToken supplies the account key and wallet uid that select this user's stored
        // operations.
        ApiQuote user = ((WalletClient) context.target).refreshToken(null);
        boolean pending = false;
        // Only RECEIVING_METHOD_SAVE entries from the list returned by pruneExpired are examined;
        // other actions are skipped.
        for (PendingOperation operation : WalletManager.getInstance().store.pruneExpired(user.account.getKey(), user.walletUid)) {
            if (!"RECEIVING_METHOD_SAVE".equals(operation.action)) continue;
            LookupResult result = PendingOperationHandle.lookupIdempotent(context, WalletManager.getInstance().store, operation);
            // Operations whose idempotent lookup status isn't 2 are skipped and don't count as
            // pending.
            if (result.status != 2) continue;
            ApiException error = result.error;
            // A status-2 operation is removed from the store only when the lookup error is
            // not-found and its quote has expired. Any other status-2 result, including one with a
            // null error, marks the changes as pending.
            if (error != null && error.isNotFound() && PendingOperationHandle.isQuoteExpired(context, operation))
                WalletManager.getInstance().store.remove(operation);
            else pending = true;
        }
        TaskDispatcher methodsPresenter = activity.presenter;
        ApiRequest methodsRequest = ApiRequest.get("/me/receiving-methods");
        WalletClient methodsClient = (WalletClient) methodsPresenter.first;
        methodsRequest.tag = methodsPresenter.second;
        JsonObject methodsInfo = TaskDispatcher.extractData(methodsClient.execute(methodsRequest));
        return new ReceivingMethodsResult(config, methodsInfo, pending);
    }

    @Override public void onResult2(Object value, ApiException error) {
        ReceivingMethodsResult result = (ReceivingMethodsResult) value;
        // loading and the refresh spinner are reset first, on success and failure alike.
        activity.loading = false;
        activity.refreshLayout.setRefreshing(false);
        if (error == null) {
            activity.config = result.summary;
            activity.methodsData = result.methodsInfo;
            activity.resultPending = result.hasPendingChanges;
        } else activity.config = null;
        // The redraw is skipped while editingType is set. The error is still shown in that case.
        if (activity.editingType == null) activity.renderMethods();
        if (error != null) activity.showError(error);
    }
}
