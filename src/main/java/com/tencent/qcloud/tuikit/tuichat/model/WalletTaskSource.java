/*
 * Bundles several wallet and chat requests behind one object whose kind and string argument select
 * the action. execute reads a C2C appeal to get its version, then posts a withdrawal carrying that
 * version. execute2 switches on kind: an ad lookup (2), a TRON deposit search (3), a GET on the
 * path given in argument (4), a red packet claim tracked in the pending operation store (5), and a
 * recipient resolution for any other kind. fetch passes argument, page index and message to one of
 * two ChatProvider history loaders, depending on whether kind is 0.
 */
package com.tencent.qcloud.tuikit.tuichat.model;

import android.support.v4.media.c_2;
import android.support.v4.media.g_2;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.core.PendingOperation;
import com.calviro.im.wallet.ui.WalletDepositActivity;
import com.calviro.im.wallet.ui.WalletExchangeRecordsActivity;
import com.calviro.im.wallet.ui.WalletRedPacketActivity;
import com.calviro.im.wallet.ui.WalletTradeOrdersActivity;
import com.calviro.im.wallet.ui.WalletTransferActivity;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.util.PagedHistoryLoader;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.callback.RequestContext;
import app.dialog.PendingOperationStore;
import app.network.NetworkCall;
import app.network.WalletManager;
import app.trade.AddressValidator;
import app.trade.AmountUtils;
import app.trade.ApiException;
import app.trade.ApiRequest;
import app.trade.JsonHelper;
import app.trade.WalletClient;
import app.trade.ApiQuote;
import app.wallet.handlers.JsonRequest;
import app.wallet.handlers.WalletSecureActivity;

/**
 * kind chooses what execute2 and fetch do, and the meaning of argument changes with it. It can be an ad
 * id, a deposit address, a request path, a red packet id or an IM user id. execute ignores kind
 * and treats argument as an appeal id.
 */
public final class WalletTaskSource implements PagedHistoryLoader.Source, NetworkCall, JsonRequest {
    public final int kind;
    public final String argument;

    public WalletTaskSource(String str, int i) {
        this.kind = i;
        this.argument = str;
    }

    @Override
    public JsonObject execute(c_2 client) throws ApiException {
        int xi = WalletTradeOrdersActivity.defaultTab;

        String appealId = this.argument;
        c_2.checkResourceId(appealId);
        // For appealId 42 the appeal is read from /c2c/appeals/42, and the withdrawal goes to a
        // path built from that base and /withdrawals.
        String basePath = "/c2c/appeals/" + appealId;
        JsonObject json = client.get(basePath);
        // The version comes from the GET just made and is sent with the post, so the read has to
        // happen first for the withdrawal to carry the current appeal version.
        long versionQuery = WalletSecureActivity.versionOf(json);
        return client.postVersioned(g_2.k(basePath, "/withdrawals"), versionQuery, Collections.emptyMap());
    }

    @Override
    public Object execute2(RequestContext requestContext) throws ApiException {
        int i = this.kind;
        JsonObject jsonObject = null;

        String id = this.argument;
        switch (i) {
            case 2: {
                c_2.checkResourceId(id);
                String path = "/c2c/ads/".concat(id);
                return ((WalletClient) requestContext.target).execute(ApiRequest.get(path)).body;
            }
            case 3: {
                int marker = WalletDepositActivity.clinitTrigger;
                // The session returned here supplies the walletUid that each deposit item is
                // compared against below.
                ApiQuote session = ((WalletClient) requestContext.target).refreshToken(null);
                // The clamp keeps pageSize within 1..100. With 1 as the input it yields 1, so the
                // query is ?page=1&pageSize=1 and only the first deposit of page 1 is checked.
                int pageSize = Math.max(1, Math.min(100, 1));
                WalletClient walletClient = (WalletClient) requestContext.target;
                String query = "?page=1&pageSize=" + pageSize;
                JsonObject page = walletClient.execute(ApiRequest.get("/me/deposits" + query)).body;
                String walletUid = session.walletUid;
                // An argument that fails the TRON address check skips the search and returns null,
                // as does a search that finds no matching item.
                if (AddressValidator.isValidTronAddress(id)) {
                    // Finds a USDT deposit on TRON for this wallet and address that has a status and a valid amount
                    for (JsonObject item : (List<JsonObject>) JsonHelper.getJsonObjectList(page, "items")) {
                        if (walletUid.equals(JsonHelper.getString(item, "walletUid")) && id.equals(JsonHelper.getString(item, "address"))
                                && "TRON_MAINNET".equals(JsonHelper.getString(item, "network"))) {
                            String asset = JsonHelper.getString(item, "asset");
                            // A missing asset counts as USDT, so items without an asset field can
                            // still match.
                            if (asset == null) {
                                asset = "USDT";
                            }
                            // An item that fails these checks moves the loop on to the next item
                            // rather than ending the search.
                            if (!"USDT".equals(asset) || JsonHelper.getString(item, "status") == null
                                    || AmountUtils.parseDecimal(JsonHelper.getString(item, "amount")) == null) {
                                continue;
                            }
                            return item;
                        }
                    }
                    return jsonObject;
                }
                return jsonObject;
            }
            case 4: {
                int marker = WalletExchangeRecordsActivity.clinitTrigger;
                // Here argument is the whole request path, so any query string must already be
                // part of it.
                return ((WalletClient) requestContext.target).execute(ApiRequest.get(id)).body;
            }
            case 5: {
                int marker = WalletRedPacketActivity.clinitTrigger;
                WalletClient walletClient = (WalletClient) requestContext.target;
                ApiQuote session = walletClient.refreshToken(null);
                PendingOperationStore store = WalletManager.getInstance().store;
                String packetId = this.argument;
                // Reusing a stored claim for this packet keeps its idempotency key, so a retry
                // sends the same key as the earlier attempt.
                PendingOperation pending = WalletRedPacketActivity.findPendingClaim(store, session, packetId);
                // A new operation gets a random UUID as its idempotency key and a timestamp taken
                // from the wallet client's server time.
                PendingOperation operation = pending == null
                        ? PendingOperation.forResource(session, "RED_PACKET_CLAIM", UUID.randomUUID().toString(), packetId,
                        null, "\u9886\u53d6\u7ea2\u5305", walletClient.serverTimeMillis()) : pending;
                // The operation is marked sent and stored before the request goes out, so it stays
                // recorded if the call throws.
                operation.sent = true;
                store.add(operation);
                try {
                    String idempotencyKey = operation.idempotencyKey;
                    // packetId is URL-encoded as a path segment; the claim posts an empty body and
                    // carries the operation's idempotency key.
                    ApiRequest request = ApiRequest.post("/red-packets/" + RequestContext.urlEncode(packetId) + "/claims", Collections.emptyMap());
                    request.idempotencyKey = idempotencyKey;
                    JsonObject result = walletClient.execute(request).body;
                    // On success the pending operation is removed, and a null body becomes an
                    // empty JsonObject, so this branch never returns null.
                    store.remove(operation);
                    return result == null ? new JsonObject() : result;
                } catch (ApiException e) {
                    // Keeps the pending claim when its outcome on the server is uncertain
                    if (!e.isRetryable() && e.code != 4 && e.httpStatus != 401) {
                        store.remove(operation);
                    }
                    // The exception is rethrown in every case; only the store cleanup depends on
                    // its type.
                    throw e;
                }
            }
            default: {
                int marker = WalletTransferActivity.UNSET;
                // LinkedHashMap keeps sourceSystemId ahead of imUserId in the posted body.
                Map<String, Object> body = new LinkedHashMap<>();
                WalletClient walletClient = (WalletClient) requestContext.target;
                // sourceSystemId is read from the session returned by refreshToken on each call.
                body.put("sourceSystemId", walletClient.refreshToken(null).sourceSystemId);
                body.put("imUserId", id);
                return walletClient.execute(ApiRequest.post("/recipient-resolutions", body)).body;
            }
        }
    }

    @Override
    public void fetch(int i, Object obj, PagedHistoryLoader.Callback callback) {
        // obj is cast to V2TIMMessage before either loader is called, so callers must pass a
        // V2TIMMessage or null.
        switch (this.kind) {
            case 0 -> ChatProvider.fetchHistoryPage(this.argument, i, (V2TIMMessage) obj, callback);
            default -> ChatProvider.fetchAlternateHistoryPage(this.argument, i, (V2TIMMessage) obj, callback);
        }
    }
}
