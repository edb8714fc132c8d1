package com.chen.apilibrary.http;

import androidx.annotation.NonNull;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Application interceptor of the probing client: the delay clock starts when the
 * chain actually dispatches the call, not while it waits behind the concurrent probe cap.
 */
public final class TimingInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) {
        // IOException from the chain passes through unwrapped although this method declares none.
        return NetworkUtils.proceedWithTiming(chain);
    }
}
