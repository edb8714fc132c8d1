/*
 * Runnable that runs one of two deferred jobs, chosen by which constructor set state. State 0
 * delivers a result and error to a ResultCallback, but only while the WalletManager's client still
 * reports the captured generation as current. Any other state passes a token error to an optional
 * quick-login listener, then reports and flushes the error through the shared ErrorReporter. The
 * fields are untyped slots, and run casts each one back to the type its constructor stored.
 */
package app.network;

import app.loginhelper.ErrorReporter;
import app.privacy.PrivacyTextBuilder;
import app.quicklogin.QuickLoginContext;
import app.trade.ApiException;

import com.netease.nis.quicklogin.listener.QuickLoginListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.io.Serializable;

public final class DeferredTask implements Runnable {
    /**
     * 0 for the result delivery built by the first constructor and 1 for the token error built by
     * the second; run treats every non-zero value as the error path.
     */
    public final int state;
    public final Object target;
    public final Object extra;
    public final Object param1;
    public final Object param2;
    public final Object data;
    public final Serializable param3;

    public DeferredTask(WalletManager manager, Object gen, ScrollChecker guard, ResultCallback callback, Object result, ApiException error) {
        state = 0;
        target = manager;
        extra = gen;
        param1 = guard;
        param2 = callback;
        data = result;
        param3 = error;
    }

    @Override
    public final void run() {
        switch (state) {
            case 0: {
                // These casts match what the first constructor stored; a slot holding another type
                // would throw ClassCastException here.
                WalletManager manager = (WalletManager) target;
                Object gen = extra;
                ScrollChecker guard = (ScrollChecker) param1;
                ResultCallback callback = (ResultCallback) param2;
                Object result = data;
                ApiException error = (ApiException) param3;
                // Deliver only if the client generation is unchanged and the guard, if any, allows it
                if (manager.apiClient.isCurrentGeneration(gen)) {
                    // A null guard adds no condition; with a guard, the callback runs only when
                    // canChildScrollUp returns true.
                    if (guard == null || guard.canChildScrollUp()) callback.onResult2(result, error);
                }
                break;
            }
            default: {
                QuickLoginContext context = (QuickLoginContext) target;
                QuickLoginListener listener = (QuickLoginTokenListener) extra;
                String result = (String) data;
                String vendor = (String) param1;
                String type = (String) param2;
                String message = (String) param3;
                // The listener is optional, and the error is still reported below when it is null.
                if (listener != null)
                    listener.onGetTokenError(result, PrivacyTextBuilder.parseCode(vendor), "联通 getToken [error]" + context.errorMessage);
                // The vendor string is parsed again into the numeric code that the report uses.
                int code = PrivacyTextBuilder.parseCode(vendor);
                String msg = context.requestInfo;
                ErrorReporter.getInstance().report("apiErr", "RETURN_DATA_ERROR", code, "cuGetToken", type, msg, message);
                ErrorReporter.getInstance().flush();
                break;
            }
        }
    }

    /**
     * Stores the message string in param3, which is declared Serializable.
     */
    public DeferredTask(QuickLoginContext context, QuickLoginTokenListener listener, String result, String vendor, String type, String message) {
        state = 1;
        target = context;
        extra = listener;
        data = result;
        param1 = vendor;
        param2 = type;
        param3 = message;
    }
}
