/*
 * Builds the OkHttp client for wallet calls, with a custom DNS resolver, a 10 s connect timeout
 * and 30 s read and write timeouts.
 */
package app.network;

import com.chen.apilibrary.http.OkHttpDns;

import java.util.concurrent.TimeUnit;

import app.trade.WalletUrls;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public final class WalletHttpClient implements WalletUrls {

    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    public final OkHttpClient client;

    public WalletHttpClient() {
        // With retryOnConnectionFailure off, OkHttp does not retry on its own after a connection
        // failure. Redirects, including SSL ones, are returned to the caller instead of being
        // followed.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .dns(OkHttpDns.getInstance())
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .followRedirects(false)
                .followSslRedirects(false);
        client = builder.build();
    }

}
