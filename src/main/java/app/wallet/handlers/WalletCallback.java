/*
 * Lifecycle callback for a wallet request; shouldSuppressError returns false unless an
 * implementation overrides it.
 */
package app.wallet.handlers;

import app.trade.ApiException;

import com.google.gson.JsonObject;

public interface WalletCallback {
    default boolean shouldSuppressError(ApiException apiException) {
        return false;
    }

    void onStart();

    void onSuccess2(JsonObject jsonObject);

    void onFinish();

    void onError2(ApiException apiException);
}
