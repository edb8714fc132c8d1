package app.trade;

import com.google.firebase.messaging.r_2;

import java.util.Map;

/** One HTTP call as the transport sends it: a path under the wallet (or notice) base URL. */
public final class HttpRequest {

    public final String method;
    public final String baseUrl;
    public final String path;
    /** JSON text, or null. */
    public final String body;
    public final Map headers;
    /** Marks the call so that it can be cancelled together with the others of its generation. */
    public final Object tag;
    /** A multipart form that replaces the JSON body, or null. */
    public final r_2 multipart;
    /** Sent to the notice service instead of the wallet service. */
    public final boolean notice;

    public HttpRequest(String method, String baseUrl, String path, String body, Map headers, Object tag) {
        this(method, baseUrl, path, body, headers, tag, null, false);
    }

    public HttpRequest(String method, String baseUrl, String path, String body, Map headers, Object tag, r_2 multipart,
            boolean notice) {
        this.method = method;
        this.baseUrl = baseUrl;
        this.path = path;
        this.body = body;
        this.headers = headers;
        this.tag = tag;
        this.multipart = multipart;
        this.notice = notice;
    }
}
