package app.wallet.handlers;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.core.PendingOperation;
import com.calviro.im.wallet.ui.WalletBaseActivity;
import com.calviro.im.wallet.ui.WalletReceivingMethodsActivity;

import app.callback.RequestContext;
import app.common2.ApiService;
import app.network.NetworkCall;
import app.network.ResultCallback;
import app.network.WalletManager;
import app.tasks.ControllerAction;
import app.trade.AccountInfo;
import app.trade.ApiException;
import app.trade.ApiRequest;
import app.trade.ApiResponse;
import app.trade.JsonHelper;
import app.trade.LookupResult;
import app.trade.OperationSession;
import app.trade.TimeFormat;
import app.trade.WalletClient;
import app.ui.layout.ViewUtils;

import java.util.Collections;
import java.util.UUID;

/**
 * One class serves several calls, chosen by mode. execute2 handles modes 0 and 1 and treats any
 * other value as the detail reveal. onResult2 handles modes 2 and 3 and treats any other value as
 * the reveal result.
 */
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
                OperationSession session = this.state.session;
                LookupResult result;
                // The whole send runs under the session lock, so other threads using that lock
                // wait. requestInProgress rejects with 409 any call that finds the flag already
                // set.
                synchronized (session) {
                    if (session.requestInProgress) {
                        throw OperationSession.failure(409, "REQUEST_IN_PROGRESS");
                    }
                    if (!session.hasOperationAuthorization()) {
                        throw OperationSession.failure(403, "OPERATION_AUTHORIZATION_REQUIRED");
                    }
                    // The record is marked sent before it is saved, so a recovered record counts
                    // as possibly delivered.
                    PendingOperation operation = PendingOperation.forCommand(
                            ((WalletClient) session.context.client).currentAccount(null), session.command,
                            session.idempotencyKey, session.quote, session.attributes, session.label,
                            ((WalletClient) session.context.client).currentSessionId());
                    operation.sent = true;
                    // Stored before sending so that an interrupted request can be recovered later.
                    session.pendingOperations.save(operation);
                    session.requestInProgress = true;
                    // The token is read and cleared before sending, so it goes out with at most
                    // one request whether the call succeeds or fails.
                    String token = session.operationToken;
                    session.operationToken = null;
                    try {
                        RequestContext context = session.context;
                        String command = session.command;
                        ApiResponse response = context.executeOperation(session.quote, command,
                                session.idempotencyKey, token);
                        // On success the recovery record is dropped and the token is marked
                        // consumed.
                        session.pendingOperations.remove(operation);
                        session.tokenConsumed = true;
                        return new LookupResult(1, response.data, null, null);
                    } catch (ApiException e) {
                        // Category 4 errors return the saved operation for recovery without the
                        // checks below. The record stays stored.
                        if (e.category == 4) {
                            return new LookupResult(2, null, operation, e);
                        }
                        // Network errors, timeouts and authorization errors keep the record and
                        // return status 2 for recovery. Any other error deletes the record and
                        // propagates.
                        if (!e.isNetworkError() && !e.isTimeout() && !e.hasErrorCode("OPERATION_AUTHORIZATION_INVALID")
                                && !e.hasErrorCode("OPERATION_AUTHORIZATION_REQUIRED")) {
                            session.pendingOperations.remove(operation);
                            throw e;
                        }
                        result = new LookupResult(2, null, operation, e);
                    } finally {
                        // This runs on every exit, including a rethrow, so one failed send never
                        // blocks later requests.
                        session.requestInProgress = false;
                    }
                }
                return result;
            }
            case 1: {
                OperationSession session = this.state.session;
                synchronized (session) {
                    // An expired quote is rejected before any challenge is requested.
                    if (session.isQuoteExpired()) {
                        throw OperationSession.failure(409, "QUOTE_EXPIRED");
                    }
                    AccountInfo account = ((WalletClient) session.context.client).currentAccount(null);
                    JsonObject challenge = session.context.createChallenge(session.command,
                            JsonHelper.getString(session.quote, "quoteId"), session.idempotencyKey,
                            UUID.randomUUID().toString());
                    String challengeId = JsonHelper.getString(challenge, "challengeId");
                    if (challengeId == null) {
                        throw ApiException.invalidResponse("challenge without id", null);
                    }
                    JsonObject snapshot = JsonHelper.getJsonObject(challenge, "snapshot");
                    // The snapshot is optional, but when present it must match the session's
                    // command and quote.
                    if (snapshot != null && !OperationSession.matchesSnapshot(session.command, session.quote, snapshot)) {
                        throw OperationSession.failure(409, "QUOTE_MISMATCH");
                    }
                    String factorType = JsonHelper.getString(challenge, "factorType");
                    // A missing factorType is accepted; any other value must be PAYMENT_PASSWORD.
                    if (factorType != null && !"PAYMENT_PASSWORD".equals(factorType)) {
                        throw OperationSession.failure(409, "UNSUPPORTED_AUTH_FACTOR");
                    }
                    // The session records the challenge with the generation and account current at
                    // creation. Any token left from an earlier challenge is cleared.
                    session.challengeId = challengeId;
                    session.challengeExpiresAt = TimeFormat.parse(JsonHelper.getString(challenge, "expiresAt"));
                    session.challengeGeneration = OperationSession.generation.get();
                    session.challengeAccount = account;
                    session.operationToken = null;
                }
                return Boolean.TRUE;
            }
            default: {
                RequestController controller = this.state;
                RevealRequest request = controller.revealRequest;
                OperationSession session = controller.session;
                String token;
                // Only the token handoff is locked; the reveal request itself is sent outside the
                // lock.
                synchronized (session) {
                    if (!session.hasOperationAuthorization()) {
                        throw OperationSession.failure(403, "OPERATION_AUTHORIZATION_REQUIRED");
                    }
                    token = session.operationToken;
                    session.operationToken = null;
                    // The token is marked consumed before sending, so the flag stays set even if
                    // the request fails.
                    session.tokenConsumed = true;
                }
                WalletReceivingMethodsActivity activity = request.activity;
                String methodId = request.methodId;
                ApiService api = activity.receivingApi;
                String quoteId = JsonHelper.getString(session.quote, "quoteId");
                String idempotencyKey = session.idempotencyKey;
                ApiRequest apiRequest = ApiRequest.post(
                        "/me/receiving-methods/" + RequestContext.encodePath(methodId) + "/detail-reveals",
                        Collections.singletonMap("quoteId", quoteId));
                apiRequest.idempotencyKey = idempotencyKey;
                apiRequest.operationToken = token;
                WalletClient client = (WalletClient) api.client;
                apiRequest.scope = api.scope;
                return ApiService.toJson(client.execute(apiRequest));
            }
        }
    }

    @Override
    public void onResult2(Object data, ApiException error) {
        switch (this.mode) {
            case 2: {
                RequestController controller = this.state;
                WalletBaseActivity activity = controller.activity;
                ViewUtils.dismissProgressDialog();
                if (error != null) {
                    // busy is cleared only on error. On success it stays set while the password
                    // prompt takes over.
                    controller.busy = false;
                    // Quote expiry, quote mismatch and an expired recipient token go to the
                    // listener as recoverable; other errors are shown.
                    if (!error.hasErrorCode("QUOTE_EXPIRED") && !error.hasErrorCode("QUOTE_MISMATCH")
                            && !error.hasErrorCode("RECIPIENT_TOKEN_EXPIRED")) {
                        controller.showError(error);
                    } else {
                        controller.listener.onRecoverableError(error);
                    }
                } else {
                    new PasswordPromptDialog(activity, controller.details, new ControllerAction(controller, 19)).show();
                }
                return;
            }
            case 3: {
                LookupResult result = (LookupResult) data;
                RequestController controller = this.state;
                OperationListener listener = controller.listener;
                WalletBaseActivity activity = controller.activity;
                ViewUtils.dismissProgressDialog();
                if (error != null) {
                    controller.busy = false;
                    if (!error.hasErrorCode("QUOTE_EXPIRED") && !error.hasErrorCode("QUOTE_MISMATCH")) {
                        controller.showError(error);
                    } else {
                        listener.onRecoverableError(error);
                    }
                } else if (result.status == 1) {
                    controller.busy = false;
                    listener.onCompleted(result.data);
                } else {
                    PendingOperation operation = result.operation;
                    ApiException cause = result.error;
                    activity.showLoading();
                    WalletManager manager = WalletManager.getInstance();
                    OperationRecoveryTask recovery = new OperationRecoveryTask(controller, operation, cause, 0, 0);
                    manager.mainHandler.post(recovery);
                }
                return;
            }
            default: {
                JsonObject result = (JsonObject) data;
                RequestController controller = this.state;
                OperationListener listener = controller.listener;
                ViewUtils.dismissProgressDialog();
                // busy is always cleared here. Errors of category 4 produce neither a message nor
                // a callback.
                controller.busy = false;
                if (error == null) {
                    listener.onCompleted(result);
                } else if (error.category != 4) {
                    // Network errors, timeouts, quote, authorization and version conflicts, and
                    // server errors are reported as recoverable; any other error is shown.
                    if (!error.isNetworkError() && !error.isTimeout() && !error.hasErrorCode("QUOTE_EXPIRED")
                            && !error.hasErrorCode("QUOTE_MISMATCH")
                            && !error.hasErrorCode("OPERATION_AUTHORIZATION_INVALID")
                            && !error.hasErrorCode("OPERATION_AUTHORIZATION_REQUIRED")
                            && !error.hasErrorCode("VERSION_CONFLICT") && !error.isServerError()) {
                        controller.showError(error);
                    } else {
                        listener.onRecoverableError(error);
                    }
                }
                return;
            }
        }
    }
}
