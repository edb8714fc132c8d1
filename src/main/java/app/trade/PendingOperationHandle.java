/*
 * Wraps one pending wallet operation's payload together with a cached access-token session. Static
 * helpers check a quote's expiry with a minute of grace, and run an idempotency lookup that
 * removes a finished operation from the store. Another helper decides whether two payloads
 * describe the same operation. A cached session is valid only while it is still the client's
 * current token and its generation equals the shared counter, so changing that counter invalidates
 * every handle's cache at once.
 */
package app.trade;

import app.callback.RequestContext;
import app.dialog.PendingOperationStore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.calviro.im.wallet.core.PendingOperation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Per-operation entry around a pending wallet operation.
 */
public final class PendingOperationHandle
{

    /**
     * Shared by all handles; isSessionValid accepts a cache only while its generation equals this
     * counter's current value.
     */
    public static final AtomicInteger generationCounter = new AtomicInteger();

    // Immutable addressing and payload once created.
    public final RequestContext client;
    public final PendingOperationStore listener;
    public final String label;
    public final JsonObject payload;
    public final String namespace;
    public final String operationId;
    public final long quoteExpiresAtMillis;

    // Mutable token session.
    public String cacheKey;
    public int generation = -1;
    public ApiQuote session;
    public String accessToken;
    public long validUntilMillis;
    public long cachedAtMillis;

    public boolean revoked;
    public boolean dirty;


    public PendingOperationHandle(RequestContext client, PendingOperationStore listener, String label, JsonObject payload, String namespace)
    {
        operationId = UUID.randomUUID().toString();
        this.client = client;
        this.listener = listener;
        this.label = label;
        this.payload = payload;
        this.namespace = namespace;
        // isExpired treats a value of zero or below as no expiry.
        quoteExpiresAtMillis = TimeFormat.parseIsoTime(JsonHelper.getString(payload, "expiresAt"));
    }


    /**
     * Allows a one-minute grace. With an expiry of 1,000,000, the quote counts as expired only
     * once serverTimeMillis() passes 1,060,000.
     */
    public static boolean isQuoteExpired(RequestContext client, PendingOperation operation)
    {
        // With no recorded expiry, the quote never expires here.
        if(operation.quoteExpiresAtMillis <= 0L)
        {
            return false;
        }
        return ((WalletClient) client.target).serverTimeMillis() > operation.quoteExpiresAtMillis + 60000L;
    }


    public static ApiException createError(int httpStatus, String message)
    {
        // Uses code 1, the code that SessionTask checks together with HTTP 401 to detect a
        // rejected session.
        return new ApiException(1, httpStatus, message, null, null, null, null);
    }


    public static LookupResult lookupIdempotent(RequestContext client, PendingOperationStore store, PendingOperation operation)
    {
        try
        {
            String action = operation.action;
            String idempotencyKey = operation.idempotencyKey;
            Map request = new LinkedHashMap();
            request.put("action", action);
            request.put("idempotencyKey", idempotencyKey);
            // Asks the server for the stored outcome of the submission with this action and
            // idempotency key; the reply must carry a "result" object.
            JsonObject result = JsonHelper.getJsonObject(((WalletClient) client.target).execute(ApiRequest.post("/idempotency-lookups", request)).body, "result");
            if(result == null)
            {
                // The operation stays in the store on both failure paths, so a later lookup can
                // try it again.
                return new LookupResult(2, null, operation, ApiException.badResponse("lookup without result", null));
            } else
            {
                // The operation is removed only once a result is in hand.
                store.remove(operation);
                return new LookupResult(1, result, null, null);
            }
        }
        catch(ApiException error)
        {
            return new LookupResult(2, null, operation, error);
        }
    }


    public static boolean isSameOperation(String action, JsonObject first, JsonObject second)
    {
        // Viewing a receiving method compares only quoteId and methodId, and each only when both
        // sides have it.
        if("RECEIVING_METHOD_VIEW".equals(action))
        {
            String firstQuoteId = JsonHelper.getString(first, "quoteId");
            String secondQuoteId = JsonHelper.getString(second, "quoteId");
            if(firstQuoteId != null && secondQuoteId != null && !firstQuoteId.equals(secondQuoteId))
            {
                return false;
            }
            String firstMethodId = JsonHelper.getString(first, "methodId");
            String secondMethodId = JsonHelper.getString(second, "methodId");
            return firstMethodId == null || secondMethodId == null || firstMethodId.equals(secondMethodId);
        }
        // An absent asset defaults to "57C" for C2C actions and receiving-method saves, and to
        // "USDT" otherwise, so an omitted asset equals the explicit default.
        boolean isC2c = action.startsWith("C2C_") || action.equals("RECEIVING_METHOD_SAVE");
        String defaultAsset;
        if(isC2c)
        {
            defaultAsset = "57C";
        } else
        {
            defaultAsset = "USDT";
        }
        String firstAsset = JsonHelper.getString(first, "asset");
        if(firstAsset == null)
        {
            firstAsset = defaultAsset;
        }
        String secondAsset = JsonHelper.getString(second, "asset");
        if(secondAsset == null)
        {
            secondAsset = defaultAsset;
        }
        if(!firstAsset.equals(secondAsset))
        {
            return false;
        }
        if(isC2c)
        {
            // C2C actions need a snapshot digest on the first payload that the second matches
            // exactly; a missing digest on the first means not the same.
            String digest = JsonHelper.getString(first, "snapshotDigest");
            if(digest == null)
            {
                return false;
            }
            if(!digest.equals(JsonHelper.getString(second, "snapshotDigest")))
            {
                return false;
            }
        }
        String fields[] = {
            "quoteId", "kind", "amount", "fee", "totalDebit", "destinationAddress", "network", "mode", "count", "snapshotDigest", 
            "totalAmount", "fromAsset", "toAsset", "fromAmount", "toAmount", "executionRate", "rateSnapshotId", "adId", "orderId"
        };
        for(String field : fields)
        {
            // Fields present on only one side are ignored.
            if(first.has(field) && second.has(field))
            {
                JsonElement firstElement = first.get(field);
                JsonElement secondElement = second.get(field);
                boolean same;
                // In the four amount fields, "1.50" and "1.5" match numerically; as quoteId the
                // same strings would differ.
                if(firstElement.isJsonPrimitive() && secondElement.isJsonPrimitive())
                {
                    String firstValue = firstElement.getAsString();
                    String secondValue = secondElement.getAsString();
                    // Amount fields compare numerically when both sides parse.
                    if(!field.equals("amount") && !field.equals("fee") && !field.equals("totalDebit") && !field.equals("totalAmount") || AmountUtils.parseDecimal(firstValue) == null || AmountUtils.parseDecimal(secondValue) == null)
                    {
                        same = firstValue.equals(secondValue);
                    } else
                    {
                        same = AmountUtils.compareAmounts(firstValue, secondValue) == 0;
                    }
                } else
                {
                    // Objects and arrays compare structurally through JsonElement.equals.
                    same = firstElement.equals(secondElement);
                }
                if(!same)
                {
                    return false;
                }
            }
        }
        JsonObject firstRecipient = JsonHelper.getJsonObject(first, "recipient");
        JsonObject secondRecipient = JsonHelper.getJsonObject(second, "recipient");
        // Recipients differ only when both carry a walletUid and the two disagree.
        if(firstRecipient != null && secondRecipient != null)
        {
            String firstUid = JsonHelper.getString(firstRecipient, "walletUid");
            String secondUid = JsonHelper.getString(secondRecipient, "walletUid");
            if(firstUid != null && secondUid != null && !firstUid.equals(secondUid))
            {
                return false;
            }
        }
        return true;
    }


    public final synchronized void clearSession()
    {
        // With cacheKey cleared, isSessionValid returns false until a new session is cached.
        accessToken = null;
        cacheKey = null;
    }


    public final boolean isSessionValid()
    {
        if(cacheKey == null || generation != generationCounter.get())
        {
            return false;
        }
        // This is an identity comparison: a session replaced on the client, even with equal
        // content, invalidates this cache.
        if(session != ((WalletClient) client.target).getToken())
        {
            return false;
        }
        // A validUntilMillis of zero or below means no time limit.
        return validUntilMillis <= 0L || ((WalletClient) client.target).serverTimeMillis() < validUntilMillis;
    }


    public final boolean isExpired()
    {
        // Unlike isQuoteExpired there is no grace here: with an expiry of 1,000,000 this is true
        // from serverTimeMillis() 1,000,000 on.
        return quoteExpiresAtMillis > 0L && ((WalletClient) client.target).serverTimeMillis() >= quoteExpiresAtMillis;
    }

}
