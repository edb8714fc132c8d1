package app.trade;

/** What the transport got back: status, body text and the headers that the wallet reads. */
public final class HttpResponse {

    public final int code;
    public final String body;
    public final String requestId;
    /** The server answered from an earlier call with the same idempotency key. */
    public final boolean replayed;
    /** The server's clock from the Date header, or -1. */
    public final long serverTime;

    public HttpResponse(int code, String body, String requestId, boolean replayed, long serverTime) {
        this.code = code;
        this.body = body;
        this.requestId = requestId;
        this.replayed = replayed;
        this.serverTime = serverTime;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
