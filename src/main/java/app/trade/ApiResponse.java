package app.trade;

import com.google.gson.JsonObject;

/** Parsed reply: the body object and its request id. */
public final class ApiResponse
{

    public final JsonObject body;
    public final String requestId;

    /**
     * Either field may be null; nothing here checks them.
     */
    public ApiResponse(JsonObject body, String requestId)
    {
        this.body = body;
        this.requestId = requestId;
    }
}
