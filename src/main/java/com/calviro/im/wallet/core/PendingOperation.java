/*
 * Records one wallet request that is waiting to be sent, tied to the account key and wallet uid
 * taken from an ApiQuote. The two factories fill different fields: forCommand stores the quote id
 * read from the quote data together with its expiry time, while forResource stores a resource id
 * and an expected version. Fields a factory does not set keep Java defaults, so a command
 * operation has a null resourceId and expectedVersion, and a resource operation has a null quoteId
 * and a zero expiry. belongsTo matches a stored operation against a quote by wallet uid and
 * account key.
 */
package com.calviro.im.wallet.core;

import com.google.gson.JsonObject;

import app.trade.ApiQuote;
import app.trade.JsonHelper;

public final class PendingOperation {
    public String accountKey;
    public String action;
    public String idempotencyKey;
    public String quoteId;
    /**
     * Boxed so that command operations can leave it null, which stays distinct from a version of
     * 0.
     */
    public Integer expectedVersion;
    public String resourceId;
    public String walletUid;
    public long quoteExpiresAtMillis;
    public long createdAtMillis;
    public String summary;
    public boolean sent;

    /**
     * Reads "quoteId" from quoteData through JsonHelper and reads the key and wallet uid from
     * quoteInput, so quoteInput and its account must be non-null.
     */
    public static PendingOperation forCommand(ApiQuote quoteInput, String action, String idempotencyKey, JsonObject quoteData, long quoteExpiresAtMillis, String summary, long createdAtMillis) {
        PendingOperation operation = new PendingOperation();
        operation.accountKey = quoteInput.account.getKey();
        operation.walletUid = quoteInput.walletUid;
        operation.action = action;
        operation.idempotencyKey = idempotencyKey;
        operation.quoteId = JsonHelper.getString(quoteData, "quoteId");
        operation.quoteExpiresAtMillis = quoteExpiresAtMillis;
        operation.createdAtMillis = createdAtMillis;
        operation.summary = summary;
        return operation;
    }

    /**
     * Like forCommand but with no quote id or expiry; the caller passes the resource id and
     * version to check.
     */
    public static PendingOperation forResource(ApiQuote quote, String action, String idempotencyKey, String resourceId, Integer expectedVersion, String summary, long createdAtMillis) {
        PendingOperation operation = new PendingOperation();
        operation.accountKey = quote.account.getKey();
        operation.walletUid = quote.walletUid;
        operation.action = action;
        operation.idempotencyKey = idempotencyKey;
        operation.resourceId = resourceId;
        operation.expectedVersion = expectedVersion;
        operation.createdAtMillis = createdAtMillis;
        operation.summary = summary;
        return operation;
    }

    public boolean belongsTo(ApiQuote quote) {
        // A null quote gives false; equals is called on the quote's values, so a null stored
        // walletUid or accountKey simply does not match.
        return quote != null && quote.walletUid.equals(walletUid) && quote.account.getKey().equals(accountKey);
    }
}
