/*
 * A Runnable for a failed read of an operator's reply. It first notifies the listener with a
 * message carrying the exception text. It then sends an apiErr report with the raw response and
 * the session's requestInfo, and flushes the reporter.
 */
package app.quicklogin;

import app.loginhelper.ErrorReporter;

import com.netease.nis.quicklogin.listener.QuickLoginListener;

/**
 * Tells the listener that an operator's answer could not be read (kind 0: the token request,
 * kind 1: the number prefetch), then reports the error.
 */
public final class QuickLoginErrorTask implements Runnable {
    private final QuickLoginContext context;
    private final QuickLoginListener listener;
    private final String key;
    private final Exception error;
    private final String response;
    private final int kind;

    public QuickLoginErrorTask(QuickLoginContext context, QuickLoginListener listener, String key, Exception error, String response, int kind) {
        this.context = context;
        this.listener = listener;
        this.key = key;
        this.error = error;
        this.response = response;
        this.kind = kind;
    }

    @Override
    public void run() {
        // valueOf turns a null message into the text "null", so the listener and the report always
        // get a non-null string.
        String message = String.valueOf(error.getMessage());
        // Kind 0 is the token path; every other kind takes the prefetch path.
        if (kind == 0) {
            // Without a listener, the error is still reported below.
            if (listener != null) {
                listener.onGetTokenError(key, -2, "联通 getToken [error]" + message);
            }
            ErrorReporter.getInstance().report("apiErr", "JSON_ENCRYPT_ERROR", -2, "cuGetToken", message, context.requestInfo, response);
        } else {
            if (listener != null) {
                listener.onGetMobileNumberError(key, "联通 prefetchMobileNumber [error]" + message);
            }
            ErrorReporter.getInstance().report("apiErr", "JSON_ENCRYPT_ERROR", -2, "cuPrefetchMobileNumber", message, context.requestInfo, response);
        }
        ErrorReporter.getInstance().flush();
    }
}
