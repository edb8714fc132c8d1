/*
 * Part of the server replacement (ApiServer): the app's own API under /wuquan/ (com.chen.apilibrary.http), answered
 * as {code, msg, data}.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AppApi {
    private AppApi() {
    }

    static void register(ApiServer server) {
    }

    /** {code:"200", msg:"success", data}. */
    public static Reply ok(Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", "200");
        body.put("msg", "success");
        body.put("data", data);
        return Reply.json(200, body);
    }

    /** {code, msg} with HTTP 200, as the app's API answers a refusal. */
    public static Reply fail(String code, String msg) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", null);
        return Reply.json(200, body);
    }
}
