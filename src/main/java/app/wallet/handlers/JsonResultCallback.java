/*
 * Receives a JSON object together with an ApiException for one request.
 */
package app.wallet.handlers;

import app.trade.ApiException;

import com.google.gson.JsonObject;

public interface JsonResultCallback {
    void onResult(JsonObject jsonObject, ApiException apiException);
}
