/*
 * Turns red-packet ids and server JSON into WalletRedPacketStatusCenter states. lookupStates
 * checks and dedupes ids, queries the status endpoint in chunks through the client in the
 * RequestContext, and maps each id to a parsed state. updatePacketState builds a state from a
 * single packet and claim and pushes it to the status center. setApiClient keeps the shared
 * resetHandler registered on exactly one wallet client; RedPacketLookupImpl and updatePacketState
 * call it before touching the center.
 */
package app.network;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.tencent.qcloud.tuikit.tuichat.bean.message.WalletRedPacketStatusCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.callback.RequestContext;
import app.trade.ApiException;
import app.trade.ApiRequest;
import app.trade.AmountUtils;
import app.trade.JsonHelper;
import app.trade.TimeFormat;
import app.trade.WalletClient;

public abstract class RedPacketStatusUtils {

    /**
     * Client that resetHandler is currently registered on; it changes only through setApiClient.
     */
    public static WalletClient apiClient;

    public static final RedPacketResetHandler resetHandler = new RedPacketResetHandler();

    /**
     * Every non-null input id ends up in the map unless its chunk's request failed. Null is
     * returned only when a request failed and the map is still empty.
     */
    public static HashMap lookupStates(RequestContext session, ArrayList ids) {
        HashMap res = new HashMap();
        ArrayList prepared = new ArrayList();
        int size = ids.size();
        int i = 0;
        while (i < size) {
            Object input = ids.get(i);
            i = i + 1;
            String id = (String) input;
            search:
            {
                // A valid id has 1 to 64 characters drawn from letters, digits, '-', '_', '.' and
                // ':'; for example "rp_01:a" passes and "rp 01" fails on the space.
                if (id != null && !id.isEmpty() && id.length() <= 64) {
                    for (int j = 0; j < id.length(); j++) {
                        char c = id.charAt(j);
                        boolean alphanum = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9');
                        if (!alphanum && c != '-' && c != '_' && c != '.' && c != ':')
                            break search;
                    }
                    // Each distinct valid id is queried once. A repeated invalid id just writes
                    // the same FORBIDDEN entry again.
                    if (!prepared.contains(id)) prepared.add(id);
                    continue;
                }
            }
            // Ids that are empty, too long or contain other characters are never queried
            if (id != null) {
                res.put(id, new WalletRedPacketStatusCenter.State("FORBIDDEN", false, null));
            }
        }
        boolean failed = false;
        // Requests go out in chunks of 50: 120 valid ids give chunks starting at 0, 50 and 100
        // with sizes 50, 50 and 20. A failed chunk only sets failed, so its ids stay out of the
        // map while later chunks still run.
        for (int k = 0; k < prepared.size(); k += 50) {
            ArrayList chunk = new ArrayList(prepared.subList(k, Math.min(prepared.size(), k + 50)));
            try {
                session.getClass();
                Map body = Collections.singletonMap("ids", chunk);
                WalletClient client = (WalletClient) session.target;
                JsonObject response = client.execute(ApiRequest.post("/red-packets/status-lookups", body)).body;
                HashMap index = new HashMap();
                List items = (List) JsonHelper.getJsonObjectList(response, "items");
                int itemIndex = 0;
                int len = items.size();
                while (itemIndex < len) {
                    Object raw = items.get(itemIndex);
                    itemIndex = itemIndex + 1;
                    JsonObject item = (JsonObject) raw;
                    String id = JsonHelper.getString(item, "id");
                    // The first item for each id wins, and later items with the same id are
                    // ignored.
                    if (id != null && !index.containsKey(id)) {
                        index.put(id, item);
                    }
                }
                int idIndex = 0;
                int len2 = chunk.size();
                while (idIndex < len2) {
                    Object rawId = chunk.get(idIndex);
                    idIndex = idIndex + 1;
                    String id = (String) rawId;
                    // An id the server left out maps to a null item, which parseState turns into
                    // FORBIDDEN.
                    res.put(id, parseState((JsonObject) index.get(id)));
                }
            } catch (ApiException e) {
                failed = true;
            }
        }
        if (failed && res.isEmpty()) return null;
        return res;
    }

    /**
     * Only OPEN can be active. An expiry of 0 or less counts as no expiry. Otherwise the expiry
     * must be later than serverTimeMillis.
     */
    public static boolean isActive(JsonObject obj) {
        String st = JsonHelper.getString(obj, "status");
        if (!"OPEN".equals(st)) return false;
        long exp = TimeFormat.parseIsoTime(JsonHelper.getString(obj, "expiresAt"));
        if (exp <= 0L) return true;
        long ts = WalletManager.getInstance().apiClient.serverTimeMillis();
        return exp > ts;
    }

    /**
     * Does nothing for an empty id or a null packet. An OPEN packet that isActive rejects is
     * stored as EXPIRED. claimed is true whenever a claim object is present, but its amount is
     * formatted only when it parses as a decimal.
     */
    public static void updatePacketState(String id, JsonObject packet, JsonObject claim) {
        if (TextUtils.isEmpty(id) || packet == null) return;
        String status = JsonHelper.getString(packet, "status");
        if ("OPEN".equals(status) && !isActive(packet)) status = "EXPIRED";
        String raw = null;
        if (claim != null) {
            String amt = JsonHelper.getString(claim, "amount");
            if (AmountUtils.parseDecimal(amt) != null) raw = AmountUtils.formatAmount(amt);
        }
        WalletManager manager = WalletManager.getInstance();
        setApiClient(manager.apiClient);
        boolean claimed = claim != null;
        String asset = JsonHelper.getString(packet, "asset");
        // A missing asset defaults to USDT, the same default that parseState uses.
        if (asset == null) asset = "USDT";
        WalletRedPacketStatusCenter.State state = new WalletRedPacketStatusCenter.State(status, claimed, raw, asset);
        WalletRedPacketStatusCenter.get().updatePacketId(id, state);
    }

    /**
     * A null item becomes FORBIDDEN with no claim. Otherwise myClaimAmount is read only when
     * claimedByMe is true, and the status is used as returned, without the expiry check that
     * updatePacketState applies.
     */
    public static WalletRedPacketStatusCenter.State parseState(JsonObject obj) {
        if (obj == null) {
            return new WalletRedPacketStatusCenter.State("FORBIDDEN", false, null);
        }
        boolean claimed = JsonHelper.getBooleanOrFalse(obj, "claimedByMe");
        String status = JsonHelper.getString(obj, "status");
        String raw = null;
        if (claimed) {
            String amt = JsonHelper.getString(obj, "myClaimAmount");
            if (AmountUtils.parseDecimal(amt) != null) raw = AmountUtils.formatAmount(amt);
        }
        String asset = JsonHelper.getString(obj, "asset");
        if (asset == null) asset = "USDT";
        return new WalletRedPacketStatusCenter.State(status, claimed, raw, asset);
    }

    /**
     * Moves the reset handler from the previous client to the given one, so only one client holds
     * it. Passing the current client does nothing.
     */
    public static synchronized void setApiClient(WalletClient client) {
        if (apiClient == client) return;
        WalletClient current = apiClient;
        if (current != null) {
            current.listeners.remove(resetHandler);
        }
        apiClient = client;
        client.listeners.add(resetHandler);
    }
}
