package app.trade;

import com.google.gson.JsonObject;

import java.util.List;

/** What the sell-ad screen loads at once: receiving methods, the wallet and the wallet settings. */
public final class ResponseBody2 {
    /** GET /me/receiving-methods items. */
    public List items;
    /** GET /me/wallet. */
    public JsonObject meta;
    /** GET /config. */
    public JsonObject data;
}
