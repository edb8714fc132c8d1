/*
 * Runs the background and result halves of authorized wallet operations for a RequestController,
 * and the mode chooses the step. In execute2, mode 0 submits the pending operation with the
 * one-time access token and mode 1 fetches a payment-password authorization challenge and stores
 * it on the session. Any other mode in execute2 reveals a receiving method's details. In
 * onResult2, mode 2 opens the password dialog after a challenge, mode 3 interprets a submission's
 * LookupResult and hands unsettled outcomes to recovery, and other modes deliver a plain JSON
 * result. Session fields are changed only inside synchronized blocks on the shared
 * PendingOperationHandle.
 */
package app.wallet.handlers;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.core.PendingOperation;
import com.calviro.im.wallet.ui.WalletBaseActivity;
import com.calviro.im.wallet.ui.WalletReceivingMethodsActivity;

import app.callback.RequestContext;
import app.connection.TaskDispatcher;
import app.network.NetworkCall;
import app.network.ResultCallback;
import app.network.WalletManager;
import app.common2.TaskCallback;
import app.trade.ApiQuote;
import app.trade.ApiException;
import app.trade.ApiRequest;
import app.trade.ApiResponse;
import app.trade.JsonHelper;
import app.trade.LookupResult;
import app.trade.PendingOperationHandle;
import app.trade.TimeFormat;
import app.trade.WalletClient;
import app.ui.layout.ViewUtils;

import java.util.Collections;
import java.util.UUID;

public final class WalletOperationTask implements NetworkCall, ResultCallback {
    public final int mode;
    public final RequestController state;

    public WalletOperationTask(RequestController state, int mode) {
        this.mode = mode;
        this.state = state;
    }

    @Override
    public Object execute2(RequestContext ctx) throws ApiException {
        switch (this.mode) {
            case 0: {
                PendingOperationHandle session = this.state.client;
                LookupResult result;
                // Holding the session lock makes the in-progress check, token consumption and
                // submission atomic against other tasks using the same handle.
                synchronized (session) {
                    // dirty marks a submission already running; a second submit on the same
                    // session fails with 409 REQUEST_IN_PROGRESS.
                    if (session.dirty) {
                        throw PendingOperationHandle.createError(409, "REQUEST_IN_PROGRESS");
                    }
                    // Requires a valid session and an unused token; the token is nulled on use, so
                    // one authorization sends at most once.
                    if (!(session.isSessionValid() && session.accessToken != null)) {
                        throw PendingOperationHandle.createError(403, "OPERATION_AUTHORIZATION_REQUIRED");
                    }
                    PendingOperation operation = PendingOperation.forCommand(
                            ((WalletClient) session.client.target).refreshToken(null), session.label,
                            session.operationId, session.payload, session.quoteExpiresAtMillis, session.namespace,
                            ((WalletClient) session.client.target).serverTimeMillis());
                    operation.sent = true;
                    // Stored before sending so that an interrupted request can be recovered later.
                    session.listener.add(operation);
                    session.dirty = true;
                    // The token is taken and cleared before the call, so it is spent even if the
                    // request fails.
                    String token = session.accessToken;
                    session.accessToken = null;
                    try {
                        RequestContext context = session.client;
                        String command = session.label;
                        ApiResponse response = context.submitOperation(session.payload, command,
                                token, session.operationId);
                        // On success the pending record is removed and the session marked revoked;
                        // status 1 carries the response body.
                        session.listener.remove(operation);
                        session.revoked = true;
                        return new LookupResult(1, response.body, null, null);
                    } catch (ApiException e) {
                        // Error code 4 returns status 2 with the stored operation so its outcome
                        // can be recovered; finally still clears dirty.
                        if (e.code == 4) {
                            return new LookupResult(2, null, operation, e);
                        }
                        // Network errors, timeouts and the two authorization codes keep the stored
                        // record and yield status 2 for recovery. Any other error removes the
                        // record and is rethrown as a definite failure.
                        if (!e.isNetworkError() && !e.isTimeout() && !e.hasErrorCode("OPERATION_AUTHORIZATION_INVALID")
                                && !e.hasErrorCode("OPERATION_AUTHORIZATION_REQUIRED")) {
                            session.listener.remove(operation);
                            throw e;
                        }
                        result = new LookupResult(2, null, operation, e);
                    } finally {
                        // Runs on every path, including the early return and the rethrow, so the
                        // session never stays marked in progress.
                        session.dirty = false;
                    }
                }
                return result;
            }
            case 1: {
                PendingOperationHandle session = this.state.client;
                synchronized (session) {
                    // An expired quote is rejected before any challenge is requested.
                    if (session.isExpired()) {
                        throw PendingOperationHandle.createError(409, "QUOTE_EXPIRED");
                    }
                    ApiQuote account = ((WalletClient) session.client.target).refreshToken(null);
                    JsonObject challenge = session.client.createAuthorizationChallenge(session.label,
                            JsonHelper.getString(session.payload, "quoteId"), session.operationId,
                            UUID.randomUUID().toString());
                    String challengeId = JsonHelper.getString(challenge, "challengeId");
                    if (challengeId == null) {
                        throw ApiException.badResponse("challenge without id", null);
                    }
                    JsonObject snapshot = JsonHelper.getJsonObject(challenge, "snapshot");
                    // When the challenge includes a snapshot, it must match the session's label
                    // and payload, or the call fails with 409 QUOTE_MISMATCH; a missing snapshot
                    // skips this check.
                    if (snapshot != null && !PendingOperationHandle.isSameOperation(session.label, session.payload, snapshot)) {
                        throw PendingOperationHandle.createError(409, "QUOTE_MISMATCH");
                    }
                    String factorType = JsonHelper.getString(challenge, "factorType");
                    // A missing factorType is accepted; a present one must be PAYMENT_PASSWORD.
                    if (factorType != null && !"PAYMENT_PASSWORD".equals(factorType)) {
                        throw PendingOperationHandle.createError(409, "UNSUPPORTED_AUTH_FACTOR");
                    }
                    // Stores the challenge id, the expiry parsed from expiresAt, the current
                    // generation counter and the account. accessToken is cleared so no earlier
                    // token can be used against the new challenge.
                    session.cacheKey = challengeId;
                    session.cachedAtMillis = TimeFormat.parseIsoTime(JsonHelper.getString(challenge, "expiresAt"));
                    session.generation = PendingOperationHandle.generationCounter.get();
                    session.session = account;
                    session.accessToken = null;
                }
                return Boolean.TRUE;
            }
            default: {
                RequestController controller = this.state;
                ReceivingMethodQuoteTask request = controller.retryPolicy;
                PendingOperationHandle session = controller.client;
                String token;
                synchronized (session) {
                    // The token is consumed and the session marked revoked before the request is
                    // sent, unlike mode 0, which revokes only after success.
                    if (!(session.isSessionValid() && session.accessToken != null)) {
                        throw PendingOperationHandle.createError(403, "OPERATION_AUTHORIZATION_REQUIRED");
                    }
                    token = session.accessToken;
                    session.accessToken = null;
                    session.revoked = true;
                }
                WalletReceivingMethodsActivity activity = request.activity;
                String methodId = request.type;
                TaskDispatcher api = activity.presenter;
                String quoteId = JsonHelper.getString(session.payload, "quoteId");
                String idempotencyKey = session.operationId;
                // The method id is URL-encoded into the path, the quoteId goes in the body, and
                // the session's operationId serves as the idempotency key.
                ApiRequest apiRequest = ApiRequest.post(
                        "/me/receiving-methods/" + RequestContext.urlEncode(methodId) + "/detail-reveals",
                        Collections.singletonMap("quoteId", quoteId));
                apiRequest.idempotencyKey = idempotencyKey;
                apiRequest.authToken = token;
                WalletClient client = (WalletClient) api.first;
                apiRequest.tag = api.second;
                return TaskDispatcher.extractData(client.execute(apiRequest));
            }
        }
    }

    @Override
    public void onResult2(Object data, ApiException error) {
        switch (this.mode) {
            // Mode 2 handles the challenge result. On error the in-flight flag is cleared; quote
            // expiry, quote mismatch and recipient token expiry go to the callback's onError2, and
            // any other error goes to handleError. On success the password dialog opens with a
            // TaskCallback of mode 19.
            case 2: {
                RequestController controller = this.state;
                WalletBaseActivity activity = controller.activity;
                ViewUtils.dismissProgressDialog();
                if (error != null) {
                    controller.inFlight = false;
                    if (!error.hasErrorCode("QUOTE_EXPIRED") && !error.hasErrorCode("QUOTE_MISMATCH")
                            && !error.hasErrorCode("RECIPIENT_TOKEN_EXPIRED")) {
                        controller.handleError(error);
                    } else {
                        controller.callback.onError2(error);
                    }
                } else {
                    new PasswordInputDialog(activity, controller.name, new TaskCallback(controller, 19)).show();
                }
                return;
            }
            case 3: {
                // data is null whenever error is set, so result is read only in the no-error
                // branches.
                LookupResult result = (LookupResult) data;
                RequestController controller = this.state;
                WalletCallback listener = controller.callback;
                WalletBaseActivity activity = controller.activity;
                ViewUtils.dismissProgressDialog();
                if (error != null) {
                    controller.inFlight = false;
                    if (!error.hasErrorCode("QUOTE_EXPIRED") && !error.hasErrorCode("QUOTE_MISMATCH")) {
                        controller.handleError(error);
                    } else {
                        listener.onError2(error);
                    }
                } else if (result.status == 1) {
                    controller.inFlight = false;
                    listener.onSuccess2(result.result);
                } else {
                    PendingOperation operation = result.operation;
                    ApiException cause = result.error;
                    activity.showLoading();
                    WalletManager manager = WalletManager.getInstance();
                    PendingOperationRunnable recovery = new PendingOperationRunnable(controller, operation, cause, 0, 0);
                    manager.mainHandler.post(recovery);
                }
                return;
            }
            // Any other mode delivers a plain JSON result and always clears the in-flight flag. An
            // error with code 4 produces no callback at all. Network, timeout, server, quote,
            // authorization and version-conflict errors go to onError2, and every other error to
            // handleError.
            default: {
                JsonObject result = (JsonObject) data;
                RequestController controller = this.state;
                WalletCallback listener = controller.callback;
                ViewUtils.dismissProgressDialog();
                controller.inFlight = false;
                if (error == null) {
                    listener.onSuccess2(result);
                } else if (error.code != 4) {
                    if (!error.isNetworkError() && !error.isTimeout() && !error.hasErrorCode("QUOTE_EXPIRED")
                            && !error.hasErrorCode("QUOTE_MISMATCH")
                            && !error.hasErrorCode("OPERATION_AUTHORIZATION_INVALID")
                            && !error.hasErrorCode("OPERATION_AUTHORIZATION_REQUIRED")
                            && !error.hasErrorCode("VERSION_CONFLICT") && !error.isServerError()) {
                        controller.handleError(error);
                    } else {
                        listener.onError2(error);
                    }
                }
                return;
            }
        }
    }
}
