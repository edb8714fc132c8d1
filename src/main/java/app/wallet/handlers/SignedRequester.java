/*
 * Takes a string and a byte array, returns a JsonObject, and may throw ApiException.
 */
package app.wallet.handlers;

import app.trade.ApiException;

import com.google.gson.JsonObject;

public interface SignedRequester {
    JsonObject request(String str, byte[] bArr) throws ApiException;
}
