package app.trade;

import android.os.Handler;
import android.os.Looper;

import android.support.v4.media.c_2;

import app.common2.TaskCallback;
import app.dispatch.TaskRunnable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The wallet service's client. It opens a wallet session with the app's login token (POST
 * /sessions), sends later calls with the session's access token as Bearer, adds the idempotency
 * key and the operation authorization token that a call carries, keeps the server's clock from
 * the Date header, and turns every failure into an {@link ApiException}.
 *
 * <p>All state belongs to one generation: when the user, the login token or the server line
 * changes, a new generation starts, the old session is revoked, its calls are cancelled and the
 * listeners are told.
 */
public final class WalletClient {

    public static final String HEADER_IDEMPOTENCY_KEY = "Idempotency-Key";
    public static final String HEADER_OPERATION_AUTHORIZATION = "X-Operation-Authorization";
    public static final String HEADER_TRACE_ID = "X-Trace-Id";

    /** Refreshed this long before the session's end, so that no call goes out with a dying token. */
    private static final long EXPIRY_MARGIN_MS = 30000L;

    public final c_2 transport;
    public final TaskCallback store;
    public final Object lock = new Object();
    /** Serialises session opening, so that concurrent calls share one POST /sessions. */
    private final Object sessionLock = new Object();
    public final CopyOnWriteArrayList<ApiCallback> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Identity of the current generation; compared by reference. */
    public volatile Object generation = new Object();
    /** The scope of the current generation, or null before the first call. */
    public WalletScope scope;
    /** The open session, or null. */
    public volatile ApiQuote token;
    /** Server clock minus device clock, in millis. */
    private volatile long clockOffset;
    /** Learned after the session opened (password set or reset); overrides the session's answer. */
    private volatile Boolean paymentPasswordSet;

    public WalletClient(c_2 transport, TaskCallback store) {
        this.transport = transport;
        this.store = store;
    }

    public Object currentGeneration() {
        synchronized (lock) {
            ensureReady();
            return generation;
        }
    }

    public boolean isCurrentGeneration(Object generation) {
        return generation == this.generation;
    }

    /** The server's clock now (device clock corrected by the last Date header). */
    public long serverTimeMillis() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** The open session, or null; no call is made. */
    public ApiQuote getToken() {
        return token;
    }

    public Boolean isPaymentPasswordSet() {
        Boolean known = paymentPasswordSet;
        if (known != null) {
            return known;
        }
        ApiQuote session = token;
        return session == null ? null : session.paymentPasswordSet;
    }

    public void setPaymentPasswordSet(Boolean set) {
        paymentPasswordSet = set;
    }

    /**
     * Starts a new generation when the login or the server line changed since the last call.
     * Callers hold {@link #lock}.
     */
    public void ensureReady() {
        WalletScope current = TaskCallback.currentUserInfo();
        if (!Objects.equals(current, scope)) {
            startGeneration(current);
        }
    }

    /** Drops the session and starts a new generation for the same login (after a logout, or a 401). */
    public void reset() {
        synchronized (lock) {
            startGeneration(TaskCallback.currentUserInfo());
        }
    }

    private void startGeneration(WalletScope newScope) {
        Object oldGeneration = generation;
        ApiQuote oldSession = token;
        WalletScope oldScope = scope;
        generation = new Object();
        scope = newScope;
        token = null;
        paymentPasswordSet = null;
        if (oldScope != null) {
            // Calls of the old generation are cancelled and the listeners told, on the main thread.
            mainHandler.post(new TaskRunnable(this, oldGeneration, 20));
        }
        if (oldSession != null) {
            // The old session is revoked in the background; a failure is not reported.
            Thread revoke = new Thread(new TaskRunnable(this, oldSession, 21), "wallet-revoke");
            revoke.setDaemon(true);
            revoke.start();
        }
    }

    /**
     * The open session, opening one when there is none, it is {@code stale} (refused by the
     * server), or it is about to expire.
     */
    public ApiQuote refreshToken(ApiQuote stale) throws ApiException {
        synchronized (sessionLock) {
            WalletScope currentScope;
            Object currentGeneration;
            synchronized (lock) {
                ensureReady();
                currentScope = scope;
                currentGeneration = generation;
                ApiQuote session = token;
                if (session != null && session != stale && session.account.equals(currentScope)
                        && session.expiresAt - EXPIRY_MARGIN_MS > serverTimeMillis()) {
                    return session;
                }
                if (session != null && session == stale) {
                    token = null;
                }
            }
            if (currentScope == null) {
                throw new ApiException(ApiException.AUTH, 401, null, "请先登录", null, null, null);
            }
            return (ApiQuote) new SessionTask(this, currentScope, currentGeneration, 0).call();
        }
    }

    /**
     * Sends one wallet call with the session's token. A 401 opens a new session and sends the call
     * once more (with the same idempotency key); a GET that fails on the network is repeated up to
     * {@code retryCap} times in all.
     */
    public ApiResponse execute(ApiRequest request) throws ApiException {
        if (request.mode == 1 && token == null) {
            // Public data needs no session: it goes with the login's scope and no token, and only a
            // refusal (401) makes it open one.
            WalletScope currentScope;
            Object currentGeneration;
            synchronized (lock) {
                ensureReady();
                currentScope = scope;
                currentGeneration = generation;
            }
            if (currentScope != null) {
                try {
                    return send(buildRequest(request, null, currentScope, currentGeneration), currentGeneration);
                } catch (ApiException error) {
                    if (!error.isAuthError()) {
                        throw error;
                    }
                }
            }
        }
        ApiQuote session = refreshToken(null);
        int attempts = 0;
        boolean renewed = false;
        while (true) {
            attempts++;
            Object currentGeneration = generation;
            if (!session.account.equals(scope)) {
                // The login changed while the session was being opened.
                throw new ApiException(ApiException.CANCELLED, 0, null, null, null, null, null);
            }
            try {
                return send(buildRequest(request, session, session.account, currentGeneration), currentGeneration);
            } catch (ApiException error) {
                if ((error.code == ApiException.API || error.code == ApiException.HTTP) && error.httpStatus == 401) {
                    if (renewed) {
                        throw new ApiException(ApiException.AUTH, 401, error.errorCode, error.errorMessage,
                                error.requestId, error.data, error);
                    }
                    renewed = true;
                    session = refreshToken(session);
                    continue;
                }
                if (error.isNetworkError() && "GET".equals(request.method) && attempts < Math.max(1, request.retryCap)) {
                    continue;
                }
                throw error;
            }
        }
    }

    /** Same as {@link #execute(ApiRequest)}. */
    public ApiResponse send(ApiRequest request) throws ApiException {
        return execute(request);
    }

    private HttpRequest buildRequest(ApiRequest request, ApiQuote session, WalletScope target, Object currentGeneration) {
        LinkedHashMap headers = new LinkedHashMap();
        if (session != null) {
            headers.put("Authorization", "Bearer " + session.accessToken);
        }
        headers.put("Accept", "application/json");
        if (request.body == null) {
            headers.put("Content-Type", "application/json");
        }
        if (request.idempotencyKey != null && !request.idempotencyKey.isEmpty()) {
            headers.put(HEADER_IDEMPOTENCY_KEY, request.idempotencyKey);
        }
        if (request.authToken != null && !request.authToken.isEmpty()) {
            headers.put(HEADER_OPERATION_AUTHORIZATION, request.authToken);
        }
        if (request.traceId != null && !request.traceId.isEmpty()) {
            headers.put(HEADER_TRACE_ID, request.traceId);
        }
        return new HttpRequest(request.method, target.baseUrl, request.url, request.jsonBody, headers,
                currentGeneration, request.body, false);
    }

    /**
     * Sends a prepared call for {@code generation} and reads the reply: 2xx gives its JSON body,
     * anything else an ApiException with the server's error code, message and details.
     */
    public ApiResponse send(HttpRequest request, Object generation) throws ApiException {
        if (!isCurrentGeneration(generation)) {
            throw new ApiException(ApiException.CANCELLED, 0, null, null, null, null, null);
        }
        HttpResponse response;
        try {
            response = transport.send(request);
        } catch (IOException e) {
            if (!isCurrentGeneration(generation)) {
                throw new ApiException(ApiException.CANCELLED, 0, null, null, null, null, e);
            }
            if (e.getMessage() != null && e.getMessage().contains("HTTPS")) {
                throw new ApiException(ApiException.NOT_HTTPS, 0, null, e.getMessage(), null, null, e);
            }
            throw new ApiException(ApiException.NETWORK, 0, null, e.getMessage(), null, null, e);
        }
        if (response.serverTime > 0L) {
            clockOffset = response.serverTime - System.currentTimeMillis();
        }
        JsonObject body = parseObject(response.body);
        String requestId = response.requestId;
        if (requestId == null && body != null) {
            requestId = JsonHelper.getString(body, "requestId");
        }
        if (response.isSuccessful()) {
            if (body == null && response.body != null && !response.body.trim().isEmpty()) {
                throw ApiException.badResponse("wallet reply is not a JSON object", requestId);
            }
            return new ApiResponse(body, requestId);
        }
        JsonObject error = body;
        if (body != null && body.has("error") && body.get("error").isJsonObject()) {
            error = body.getAsJsonObject("error");
        }
        String errorCode = null;
        String message = null;
        JsonObject details = null;
        if (error != null) {
            errorCode = JsonHelper.getString(error, "code");
            message = JsonHelper.getString(error, "message");
            details = JsonHelper.getJsonObject(error, "details");
        }
        // A refusal with an error code is the service's answer; a bare status came from elsewhere.
        throw new ApiException(errorCode != null ? ApiException.API : ApiException.HTTP, response.code, errorCode, message,
                requestId, details, null);
    }

    private static JsonObject parseObject(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
