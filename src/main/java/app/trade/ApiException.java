package app.trade;

import com.google.gson.JsonObject;

import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

/**
 * A failed wallet call. {@code code} tells where it failed: 1 the server refused it with an error
 * code, 2 the server answered with an error status and no error code, 3 the network failed, 4 it
 * was cancelled or the account or server line was switched meanwhile (shown to nobody), 5 the
 * entry is not HTTPS, 6 the wallet login is no longer valid, 7 the reply could not be used.
 */
public final class ApiException extends Exception {

    public static final int API = 1;
    public static final int HTTP = 2;
    public static final int NETWORK = 3;
    public static final int CANCELLED = 4;
    public static final int NOT_HTTPS = 5;
    public static final int AUTH = 6;
    public static final int BAD_RESPONSE = 7;

    public final int code;
    public final int httpStatus;
    public final String errorCode;
    public final String errorMessage;
    public final String requestId;
    /** The error body's {@code details} object, when the server sent one. */
    public final JsonObject data;

    public ApiException(int code, int httpStatus, String errorCode, String errorMessage, String requestId,
            JsonObject data, Throwable cause) {
        super(errorMessage != null ? errorMessage : (errorCode != null ? errorCode : "wallet error " + code), cause);
        this.code = code;
        this.httpStatus = httpStatus;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.requestId = requestId;
        this.data = data;
    }

    /** A reply that arrived but can't be used (missing fields, wrong shape). */
    public static ApiException badResponse(String message, String requestId) {
        return new ApiException(BAD_RESPONSE, 0, null, message, requestId, null, null);
    }

    /** A call that was dropped on purpose; callers show nothing for it. */
    public static ApiException cancelled() {
        return new ApiException(CANCELLED, 0, null, null, null, null, null);
    }

    public boolean hasErrorCode(String errorCode) {
        return errorCode != null && errorCode.equals(this.errorCode);
    }

    public boolean isNetworkError() {
        return code == NETWORK;
    }

    public boolean isTimeout() {
        Throwable cause = getCause();
        // OkHttp reports an expired call timeout as a plain InterruptedIOException.
        return code == NETWORK && (cause instanceof SocketTimeoutException || cause instanceof InterruptedIOException);
    }

    public boolean isServerError() {
        return (code == API || code == HTTP) && httpStatus >= 500;
    }

    public boolean isNotFound() {
        return (code == API || code == HTTP) && (httpStatus == 404 || "NOT_FOUND".equals(errorCode));
    }

    /** The thing acted on changed or went away on the server since it was read. */
    public boolean isStale() {
        return (code == API || code == HTTP) && (httpStatus == 404 || httpStatus == 409 || httpStatus == 410);
    }

    public boolean isAuthError() {
        return code == AUTH || (code == API || code == HTTP) && httpStatus == 401;
    }

    /**
     * Whether the server may have done the work although no answer arrived: the network failed, the
     * server failed, or an earlier submission with the same key is still running. The same request
     * (same idempotency key) may then be sent again to learn the outcome.
     */
    public boolean isRetryable() {
        return code == NETWORK || isServerError()
                || code == API && httpStatus == 409 && ("REQUEST_IN_PROGRESS".equals(errorCode)
                || "IDEMPOTENCY_CONFLICT".equals(errorCode));
    }
}
