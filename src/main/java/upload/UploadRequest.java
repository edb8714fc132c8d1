/*
 * A fixed request of a URL, an untyped body and an API key string, all final and set by the
 * constructor.
 */
package upload;

import java.net.URL;

/**
 * One upload request: the address, the batch of events to send, and the API key, if any.
 */
public final class UploadRequest {
    public final URL url;
    public final Object body;
    public final String apiKey;

    public UploadRequest(URL url, Object body, String apiKey) {
        this.url = url;
        this.body = body;
        this.apiKey = apiKey;
    }
}
