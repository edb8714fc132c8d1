/*
 * Serves two roles chosen by constructor. As a result callback for WalletTradeActivity it handles
 * a full load (any mode but 0), filling sell, buy or pending lists, and a next-page load (mode 0)
 * that merges new items without duplicates; both drop responses whose requestId no longer matches
 * the activity's. The three-argument constructor sets mode 2 and stores a string id in the
 * activity field, and fetch forwards paging requests to ChatProvider.a.
 */
package app.wallet.handlers;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletBaseActivity;
import com.calviro.im.wallet.ui.WalletTradeActivity;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.model.ChatProvider;
import com.tencent.qcloud.tuikit.tuichat.util.PagedHistoryLoader;
import app.trade.ApiException;
import app.trade.JsonHelper;
import app.network.ResultCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public final class TradeListLoader implements ResultCallback, PagedHistoryLoader.Source {
    public final int mode;
    /**
     * Holds either the trade activity or, for fetch, a String id.
     */
    public final Object activity;
    public final int requestId;
    /**
     * Picks the buy side (true) or the sell and pending side (false) in the callback roles; fetch
     * passes it on as the before-time flag.
     */
    public final boolean append;

    public TradeListLoader(WalletTradeActivity a, int requestId, boolean append, int mode) {
        this.mode = mode;
        this.activity = a;
        this.requestId = requestId;
        this.append = append;
    }

    public TradeListLoader(int requestId, String addressId, boolean beforeTime) {
        this.mode = 2;
        this.requestId = requestId;
        this.append = beforeTime;
        this.activity = addressId;
    }

    @Override
    public void fetch(int count, Object anchor, PagedHistoryLoader.Callback callback) {
        ChatProvider.a(requestId, append,
                (String) activity,
                count, (V2TIMMessage) anchor, callback);
    }

    @Override public void onResult2(Object v, ApiException e) {
        switch (mode) {
        default: {
            WalletTradeActivity a = (WalletTradeActivity) activity;
            Object[] result = (Object[]) v;
            // A newer request has been started, so this stale response is ignored.
            if (requestId != a.requestId) return;
            a.refreshLayout.setRefreshing(false);
            boolean append = this.append;
            // On the buy side, a C2C_INELIGIBLE error marks trading suspended and counts as loaded
            // instead of an error; once loaded, other failures only toast.
            if (result == null) {
                if (append && e != null && e.hasErrorCode("C2C_INELIGIBLE")) {
                    a.tradingSuspended = true;
                    a.loaded = true;
                    a.loadError = null;
                    a.rebuildContent();
                } else if (a.loaded) {
                    if (e != null) {
                        WalletBaseActivity.showToastError(e);
                    }
                } else {
                    // Before the first successful load, a failure becomes the screen's load error,
                    // falling back to a generic one when no exception came.
                    a.loadError = e != null ? e
                            : ApiException.badResponse("加载失败", null);
                    a.rebuildContent();
                }
                return;
            }
            JsonObject data;
            if (append) {
                data = (JsonObject) result[0];
                // Suspension is lifted unless canBrowseMarket is explicitly false; a missing flag
                // counts as allowed.
                if (!Boolean.FALSE.equals(JsonHelper.getBoolean(a.sellEligibility, "canBrowseMarket"))) {
                    a.tradingSuspended = false;
                }
                a.buyOrders = JsonHelper.getJsonObjectList(data, "items");
            } else {
                // result[0] is the sell list and result[1] the pending page; pending items are
                // copied into a new list and then sorted.
                a.sellOrders = (List) result[0];
                data = (JsonObject) result[1];
                List<JsonObject> items = JsonHelper.getJsonObjectList(data, "items");
                List<JsonObject> pending = new ArrayList<>(items);
                Collections.sort(pending,
                        new com.tencent.qcloud.tuikit.tuigroup.classicui.widget.c_2(2));
                a.pendingOrders = pending;
            }
            a.nextCursor = JsonHelper.getString(data, "nextCursor");
            a.loaded = true;
            a.loadError = null;
            a.rebuildContent();
            break;
        }
        case 0: {
            WalletTradeActivity a = (WalletTradeActivity) activity;
            JsonObject result = (JsonObject) v;
            if (requestId != a.requestId) return;
            // dataPending is reset only after the stale check, so an outdated page leaves it set.
            a.dataPending = false;
            if (result != null) {
                // Buy data: dedup by adId
                // Pending data: dedup by orderId
                boolean append = this.append;
                String key = append ? "adId" : "orderId";
                List<JsonObject> src = append ? a.buyOrders : a.pendingOrders;
                // Example: existing buy ids A and B, incoming B, C and two items without adId
                // gives A, B, C and the first id-less item, because missing keys all count as the
                // empty string.
                HashSet<String> seen = new HashSet<>();
                for (JsonObject o : src) {
                    String k = JsonHelper.getString(o, key);
                    seen.add(k != null ? k : "");
                }
                List<JsonObject> items = new ArrayList<>(src);
                for (JsonObject item : JsonHelper.getJsonObjectList(result, "items")) {
                    String k = JsonHelper.getString(item, key);
                    if (k == null) k = "";
                    if (seen.add(k)) items.add(item);
                }
                if (append) a.buyOrders = items;
                else a.pendingOrders = items;
                a.nextCursor = JsonHelper.getString(result, "nextCursor");
                a.rebuildContent();
            } else if (e != null) {
                WalletBaseActivity.showToastError(e);
            }
            break;
        }
        }
    }
}
