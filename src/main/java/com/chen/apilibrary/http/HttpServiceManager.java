/*
 * Lazily builds one Retrofit service and one OkHttpClient, shared across the process. getRetrofit
 * is synchronized, so the first caller creates both and later callers get the same
 * RetrofitInterface. The base URL given to Retrofit is read only at that point. The interceptor
 * then rewrites every request to the server URL current at send time, so a change in
 * ServerConfigUtils takes effect without a rebuild. The same interceptor adds authorization
 * headers when a token exists and reports unreachable routes or route-error status codes to
 * RouteFailures.
 */
package com.chen.apilibrary.http;

import android.text.TextUtils;

import app.server.ServerConfigUtils;
import app.util2.CommonUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpServiceManager {
    /**
     * Assigned together with retrofitInterface in getRetrofit; null means neither has been built
     * yet.
     */
    private static Retrofit retrofit;
    private static OkHttpClient client;
    private static RetrofitInterface retrofitInterface;
    //设置超时时间
    private static final int CONNECT_TIMEOUT = 10;
    /**
     * In seconds and applied to both reading and writing; the connect timeout above is also in
     * seconds.
     */
    private static final int READ_WRITE_TIMEOUT = 30;

    /**
     * Once retrofit is set, nothing is rebuilt, so the baseUrl passed here stays fixed.
     * Per-request routing depends on the interceptor's URL rewrite instead.
     */
    public static synchronized RetrofitInterface getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(ServerConfigUtils.getCurrentServerUrl())
                    .client(initOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofitInterface = retrofit.create(RetrofitInterface.class);
        }
        return retrofitInterface;
    }

    private static OkHttpClient initOkHttpClient() {
        if (client == null) {
            try {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
                // At level NONE the logging interceptor passes requests through and never calls
                // HttpLogger.
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);


                client = new OkHttpClient.Builder()
                        .dns(OkHttpDns.getInstance())
                        .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                        .readTimeout(READ_WRITE_TIMEOUT, TimeUnit.SECONDS)
                        .writeTimeout(READ_WRITE_TIMEOUT, TimeUnit.SECONDS)
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request request = chain.request();
                                Request newRequest;

                                String newUrl;
                                String baseUrl = ServerConfigUtils.getCurrentServerUrl();
                                String oldUrlPath = request.url().encodedPath();
                                String oldQuery = request.url().encodedQuery();
                                // Only the path and query of the URL Retrofit built are kept;
                                // scheme, host and port come from the current server URL, joined
                                // as plain text.
                                newUrl = baseUrl + oldUrlPath;
                                if (!TextUtils.isEmpty(oldQuery)) {
                                    newUrl = newUrl + "?" + oldQuery;
                                }


                                // With a token, an Authorization header already on the request is
                                // kept, otherwise the stored token is used as is.
                                // App-Authorization is added with addHeader, which appends rather
                                // than replaces. Without a token, headers stay untouched and only
                                // the URL changes.
                                if (!TextUtils.isEmpty(CommonUtils.getHttpToken())) {
                                    newRequest = request.newBuilder()
                                            .header("Authorization", request.header("Authorization") != null ? request.header("Authorization") : CommonUtils.getHttpToken())
                                            .addHeader("App-Authorization", "APP_AUTHORIZATION_PLACEHOLDER")
                                            .method(request.method(), request.body())
                                            .url(newUrl)
                                            .build();
                                } else {
                                    newRequest = request.newBuilder()
                                            .method(request.method(), request.body())
                                            .url(newUrl)
                                            .build();

                                }

                                Response response;
                                try {
                                    response = chain.proceed(newRequest);
                                } catch (IOException exception) {
                                    // Only exceptions that RouteFailures classifies as unreachable
                                    // are reported. The exception is rethrown in every case, so
                                    // the RxJava onError path in HttpClient still receives it.
                                    if (RouteFailures.isUnreachable(exception)) {
                                        RouteFailures.report();
                                    }
                                    throw exception;
                                }
                                // A response carrying a route-error status is still returned after
                                // reporting, so callers see the HTTP error as usual.
                                if (RouteFailures.isRouteError(response.code())) {
                                    RouteFailures.report();
                                }
                                return response;
                            }
                        })
                        .addInterceptor(loggingInterceptor)
                        .build();
            } catch (Exception e) {
                // Wraps any build failure as unchecked. client and retrofit both stay null, so the
                // next getRetrofit call tries again.
                throw new RuntimeException(e);

            }

        }
        return client;
    }
}
