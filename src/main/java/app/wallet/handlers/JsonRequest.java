/*
 * A single call that returns a JsonObject or throws ApiException.
 */
package app.wallet.handlers;

import android.support.v4.media.c_2;

import app.trade.ApiException;

import com.google.gson.JsonObject;

public interface JsonRequest {
    JsonObject execute(c_2 callback) throws ApiException;
}
