/*
 * Holder for one request's parts. Path, method, settings object and token are fixed at
 * construction, while query, body and digest stay mutable and addPair appends name/value pairs.
 */
package app.wallet.handlers;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public final class ParamBundle {
    public String query;
    public String body;
    public String digest;
    public final String method;
    public final ArrayList<String[]> pairs = new ArrayList<>();
    public final String path;
    public final JsonObject settings;
    public final String token;

    public ParamBundle(JsonObject jsonObject, String str, String str2, String str3) {
        this.path = str;
        this.method = str2;
        this.settings = jsonObject;
        this.token = str3;
    }

    public final void addPair(String str, String str2) {
        // Each pair is a two-element array, name first; pairs keep call order and duplicates are
        // kept.
        this.pairs.add(new String[]{str, str2});
    }
}
