/*
 * Immutable holder that carries the summary config, the receiving-methods data and the
 * pending-save flag from ReceivingMethodsLoader's background call to its result handler.
 */
package app.wallet.handlers;

import com.google.gson.JsonObject;

public final class ReceivingMethodsResult {
    public final JsonObject summary;
    public final JsonObject methodsInfo;
    public final boolean hasPendingChanges;

    public ReceivingMethodsResult(JsonObject summary, JsonObject methodsInfo, boolean hasPendingChanges) {
        this.summary = summary; this.methodsInfo = methodsInfo; this.hasPendingChanges = hasPendingChanges;
    }
}
