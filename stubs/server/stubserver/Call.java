/*
 * Part of the server replacement (ApiServer): one request as a handler reads it.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Wraps one HTTP exchange as the request a handler reads. The constructor copies the method, raw
 * path and decoded query, and reads the whole body into memory; the accessors work from those. The
 * JSON body and the multipart parts are each parsed on first use and cached in their fields, so
 * repeated calls parse only once. field() lets a handler take a value from either the JSON body or
 * the query string.
 */
public final class Call {
    /** One part of a multipart body. */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Part(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    public final String method;
    public final String path;
    public final byte[] body;
    private final HttpExchange exchange;
    private final Map<String, String> params;
    private final Map<String, String> query = new LinkedHashMap<>();
    private JSONObject json;
    private Map<String, Part> parts;

    Call(HttpExchange exchange, Map<String, String> params) throws IOException {
        this.exchange = exchange;
        this.params = params;
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getRawPath();
        // The body is read here, once, because the exchange's stream can be consumed only once;
        // json() and parts() both work on these bytes.
        this.body = exchange.getRequestBody().readAllBytes();
        String q = exchange.getRequestURI().getRawQuery();
        if (q != null) {
            // Pairs are split on the raw '&' before decoding, so an encoded %26 stays inside its
            // value. A pair without '=' maps to "", and a repeated key keeps its last value:
            // "a=1&b&a=2" gives a=2 and b="".
            for (String pair : q.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }

    /** A `{name}` segment of the path. */
    public String param(String name) {
        return params.get(name);
    }

    /** A query parameter, or null. */
    public String query(String name) {
        return query.get(name);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The Authorization header's token, with or without "Bearer ". */
    public String token() {
        String auth = header("Authorization");
        if (auth == null || auth.isEmpty()) return null;
        // The prefix is matched case-insensitively and surrounding spaces are trimmed, so "bearer
        // abc " and "abc" both give "abc".
        return auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : auth.trim();
    }

    /** The JSON body; an empty object when there is none or it isn't an object. */
    public JSONObject json() {
        if (json == null) {
            Object o = null;
            try {
                // Malformed JSON is swallowed. A body that parses to an array or a scalar is also
                // replaced by an empty object, so callers never get null.
                o = body.length == 0 ? null : JSON.parse(new String(body, StandardCharsets.UTF_8));
            } catch (RuntimeException ignored) {
            }
            json = o instanceof JSONObject ? (JSONObject) o : new JSONObject();
        }
        return json;
    }

    /** A field of the JSON body, else a query parameter, as a string. */
    public String field(String name) {
        // A JSON field that is present wins over a query parameter of the same name.
        String v = json().getString(name);
        return v != null ? v : query(name);
    }

    /** The parts of a multipart/form-data body, by name. */
    public Map<String, Part> parts() {
        if (parts != null) return parts;
        parts = new LinkedHashMap<>();
        String type = header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return parts;
        // The boundary runs from "boundary=" to the next ';', with quotes removed:
        // multipart/form-data; boundary="xyz"; charset=utf-8 gives xyz.
        String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            // A delimiter followed by "--" is the closing one and ends parsing.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            // A part with no delimiter after it is dropped, because its end is unknown.
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            // The two bytes before the next delimiter are the CRLF that belongs to that delimiter,
            // not to this part's data.
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name"), fileName = attr(head, "filename"), contentType = null;
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) contentType = line.substring(13).trim();
            }
            // A part without a name is skipped, and a repeated name keeps the last part.
            if (name != null) parts.put(name, new Part(name, fileName, contentType, data));
            at = next;
        }
        return parts;
    }

    private static String attr(String head, String key) {
        // The key must follow ';' or a space and its value must be quoted. Looking up "name"
        // therefore does not match inside filename="a.png".
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
