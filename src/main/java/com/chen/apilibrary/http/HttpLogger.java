/*
 * Writes OkHttp logging-interceptor lines to Android's debug log under the tag OkHttp.
 */
package com.chen.apilibrary.http;

import android.util.Log;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogger implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String message) {
        Log.d("OkHttp", message);
    }
}
