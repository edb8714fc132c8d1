/*
 * A Runnable that reports one prefetch failure in two ways: to the listener, if there is one, with
 * the key and the context's error message after a fixed prefix, and to ErrorReporter, which is
 * flushed at once so the report is logged right away.
 */
package app.network;

import app.loginhelper.ErrorReporter;
import app.privacy.PrivacyTextBuilder;
import app.quicklogin.QuickLoginContext;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;

/**
 * Tells the listener that the operator refused the number prefetch (kind 1), then reports the
 * refusal with the operator's code and data.
 */
public final class QuickLoginPrefetchTask implements Runnable {
    private final QuickLoginContext context;
    private final QuickLoginPreMobileListener listener;
    private final String key;
    private final String code;
    private final String data;
    private final int kind;

    public QuickLoginPrefetchTask(QuickLoginContext context, QuickLoginPreMobileListener listener, String key, String code, String data, int kind) {
        this.context = context;
        this.listener = listener;
        this.key = key;
        this.code = code;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onGetMobileNumberError(key, "联通 prefetchMobileNumber [error]" + context.errorMessage);
        }
        // kind chooses the api name recorded: 1 gives the prefetch name and any other value the
        // token name; parseCode turns the code string into the number reported.
        ErrorReporter.getInstance().report("apiErr", "RETURN_DATA_ERROR", PrivacyTextBuilder.parseCode(code),
                kind == 1 ? "cuPrefetchMobileNumber" : "cuGetToken", context.errorMessage, context.requestInfo, data);
        ErrorReporter.getInstance().flush();
    }
}
