/*
 * Runs one of two jobs as a Callable, chosen by kind. Kind 0 opens a wallet session: it POSTs to
 * /sessions with a bearer token and builds an ApiQuote from the reply. It installs that quote as
 * the client's token unless the client's generation changed while the request was in flight. Every
 * other kind submits the input Callable, wrapped with the extra TaskCallback, to the
 * WalletManager's executor and returns what submit returns.
 */
package app.trade;

import app.common2.TaskCallback;
import app.dispatch.DispatchRunnable;
import app.network.WalletManager;
import app.support.TaskRunnable;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.concurrent.Callable;

/**
 * Callable dispatching on {@code kind}: 0 opens a wallet session, anything
 * else submits the wrapped task to an executor.
 */
public final class SessionTask
    implements Callable
{

    public final int kind;
    public final Object owner;
    public final Object input;
    public final Object extra;

    public SessionTask(Object owner, Object input, Object extra, int kind)
    {
        this.kind = kind;
        this.owner = owner;
        this.input = input;
        this.extra = extra;
    }

    @Override
    public final Object call()
        throws ApiException
    {
        switch (kind)
        {
        case 0:
        {
            WalletClient walletclient = (WalletClient)owner;
            WalletScope scope = (WalletScope)input;
            Object generation = extra;
            // A non-HTTPS scope is refused with code 5 before any request is made.
            if(!scope.isHttps())
            {
                throw new ApiException(5, 0, null, "wallet needs an HTTPS entry", null, null, null);
            }
            LinkedHashMap headers = new LinkedHashMap();
            String token = scope.tokenHint.trim();
            // Adds the "Bearer " prefix unless it is already present in any case: "abc" becomes
            // "Bearer abc", while "bearer abc" is kept.
            headers.put("Authorization", !token.regionMatches(true, 0, "Bearer ", 0, 7) ? "Bearer ".concat(token) : token);
            ApiResponse response;
            try
            {
                String baseUrl = scope.baseUrl;
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                response = walletclient.send(new HttpRequest("POST", baseUrl, "/sessions", "{}", headers, generation), generation);
            }
            catch(ApiException error)
            {
                // Only a code-1 HTTP 401 is translated; every other failure propagates unchanged.
                if(error.code != 1 || error.httpStatus != 401)
                {
                    throw error;
                }
                // Before rethrowing as code 6, a DispatchRunnable is posted to the manager's
                // main-thread handler; the original error is kept as the cause.
                TaskCallback callback = walletclient.store;
                ((WalletManager)callback.target).mainHandler.post(new DispatchRunnable(callback, 24));
                throw new ApiException(6, 401, error.errorCode, error.errorMessage, error.requestId, null, error);
            }
            JsonObject body = response.body;
            long now = walletclient.serverTimeMillis();
            String accessToken = JsonHelper.getString(body, "accessToken");
            String walletUid = JsonHelper.getString(body, "walletUid");
            // A reply without a non-empty accessToken, or without walletUid, is a bad response.
            if(accessToken == null || accessToken.isEmpty() || walletUid == null)
            {
                throw ApiException.badResponse("session without accessToken/walletUid", null);
            }
            long expiresAt = TimeFormat.parseIsoTime(JsonHelper.getString(body, "expiresAt"));
            // Without expiresAt the session lasts five minutes (300000 ms) past the client's
            // serverTimeMillis() reading.
            long validUntil = expiresAt <= 0L ? 300000L + now : expiresAt;
            JsonObject sourceIdentity = JsonHelper.getJsonObject(body, "sourceIdentity");
            String sourceSystemId = JsonHelper.getString(sourceIdentity, "sourceSystemId");
            String sourceUserId = JsonHelper.getString(sourceIdentity, "sourceUserId");
            Boolean paymentPasswordSet = JsonHelper.getBoolean(body, "paymentPasswordSet");
            ApiQuote session = new ApiQuote(scope, accessToken, validUntil, walletUid, sourceSystemId, sourceUserId, paymentPasswordSet);
            // generation is compared by reference under the client's lock. Only the request that
            // is still current may install its session; a superseded one fails as cancelled.
            synchronized(walletclient.lock)
            {
                // A newer session request superseded this one.
                if(walletclient.generation != generation)
                {
                    throw ApiException.cancelled();
                }
                walletclient.token = session;
            }
            return session;
        }
        default:
            return ((WalletManager)owner).executor.submit(new TaskRunnable((Callable)input, (TaskCallback)extra, 7));
        }
    }
}
