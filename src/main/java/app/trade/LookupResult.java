/*
 * Carries the outcome of an idempotency lookup: status 1 with the server's result object, or
 * status 2 with the still-pending operation and the error that stopped the lookup.
 */
package app.trade;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.core.PendingOperation;

/** Outcome of an idempotency lookup. */
public final class LookupResult
{

    /** 1 found, 2 failed. */
    public final int status;
    public final JsonObject result;
    public final PendingOperation operation;
    public final ApiException error;

    public LookupResult(int status, JsonObject result, PendingOperation operation, ApiException error)
    {
        this.status = status;
        this.result = result;
        this.operation = operation;
        this.error = error;
    }
}
