package app.trade;

import com.google.firebase.messaging.r_2;

import java.util.Map;

/**
 * One HTTP exchange.
 */
public final class ApiRequest
{

    public final String method;
    public final String url;

    /**
     * Defaults to three; callers may change it per request.
     */
    public int retryCap = 3;
    public final String jsonBody;
    public r_2 body;
    public String traceId;
    public Object tag;
    public String errorMessage;
    /** Sent as the idempotency key, so that a repeated submission is answered, not done twice. */
    public String idempotencyKey;
    /** The operation authorization token that a payment-password check gave. */
    public String authToken;
    /** 1: public data, sent without opening a wallet session when none is open. */
    public int mode;


    public ApiRequest(String method, String url, String jsonBody)
    {
        this.method = method;
        this.url = url;
        this.jsonBody = jsonBody;
        // Every call that changes something gets its own key unless the caller sets or clears it.
        if (!"GET".equals(method)) {
            this.idempotencyKey = java.util.UUID.randomUUID().toString();
        }
    }

    /**
     * GET requests carry no JSON body.
     */
    public static ApiRequest get(String path)
    {
        return new ApiRequest("GET", path, null);
    }

    public static ApiRequest post(String path, Map fields)
    {
        // Fields are serialized with the shared Gson instance, in the map's iteration order.
        return new ApiRequest("POST", path, JsonHelper.GSON.toJson(fields));
    }

    public static ApiRequest postMultipart(String path, Map fields, String fileName, String contentType, byte data[])
    {
        ApiRequest request = new ApiRequest("POST", path, null);
        // Multipart requests leave jsonBody null and carry the form in body instead.
        request.body = new r_2(fileName, data, fields, contentType);
        return request;
    }
}
