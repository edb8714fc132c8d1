/*
 * The result of one upload: status code, redirect URL and a wait in milliseconds, all final and
 * set once by the constructor.
 */
package transport;

import java.net.URL;

/**
 * The answer to an upload: the HTTP status, where a redirect points, and how long to wait before
 * the next upload.
 */
public final class TransportResponse {
    public final int code;
    public final URL redirectUrl;
    public final long nextRequestMillis;

    public TransportResponse(int code, URL redirectUrl, long nextRequestMillis) {
        this.code = code;
        this.redirectUrl = redirectUrl;
        this.nextRequestMillis = nextRequestMillis;
    }
}
