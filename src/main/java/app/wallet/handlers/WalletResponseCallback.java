/*
 * Adapts raw wallet responses for two screens, chosen by kind. Kind 0 validates an exchange quote
 * and forwards it, or an error, to the JsonResultCallback held as owner. The other kind treats
 * owner as the red packet screen and drops out-of-date pages by comparing startIndex with its
 * requestSeq. It then appends new claims without duplicating ids and sets up the next page request
 * from the returned cursor. The meaning of owner, the two indexes and payload changes with kind.
 */
package app.wallet.handlers;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletExchangeActivity;
import com.calviro.im.wallet.ui.WalletRedPacketActivity;

import app.network.ResultCallback;
import app.trade.AmountUtils;
import app.trade.ApiException;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;
import app.trade.PageQuery;

import java.util.List;

public final class WalletResponseCallback implements ResultCallback {

    public final int kind;
    public final Object owner;
    public final int startIndex;
    public final int endIndex;
    public final Object payload;

    public WalletResponseCallback(Object owner, int startIndex, int endIndex, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.payload = payload;
    }

    // Kind 0 checks an exchange quote against the request; otherwise a page of red packet claims is appended.
    @Override
    public void onResult2(Object data, ApiException error) {
        switch (kind) {
            case 0:
                JsonResultCallback callback = (JsonResultCallback) owner;
                // Here payload is the requested source amount string, which is compared with the
                // quote's fromAmount.
                String amount = (String) payload;
                JsonObject reply = (JsonObject) data;
                if (error != null) {
                    int limit = WalletExchangeActivity.STABILITY;
                    // An error is passed straight through without a quote.
                    callback.onResult(null, error);
                } else if (!WalletExchangeActivity.isValidQuote(reply, startIndex, endIndex)
                        || JsonHelper.getString(reply, "quoteId") == null
                        || AmountUtils.signumOf(JsonHelper.getString(reply, "toAmount")) <= 0
                        || AmountUtils.signumOf(JsonHelper.getString(reply, "fromAmount")) <= 0
                        || AmountUtils.compareAmounts(amount, JsonHelper.getString(reply, "fromAmount")) != 0) {
                    // Any failed check gives a bad-response error instead of the quote. A quote
                    // passes only if it suits the asset indexes, has a quoteId and positive to and
                    // from amounts, and compareAmounts finds the request and fromAmount equal.
                    callback.onResult(null, ApiException.badResponse("\u5151\u6362\u62a5\u4ef7\u4e0e\u8bf7\u6c42\u4e0d\u4e00\u81f4", null));
                } else {
                    callback.onResult(reply, null);
                }
                break;
            default:
                WalletRedPacketActivity activity = (WalletRedPacketActivity) owner;
                PageQuery request = (PageQuery) payload;
                JsonObject response = (JsonObject) data;
                List<JsonObject> claimList = activity.claims;
                // For this kind, startIndex holds the request sequence and endIndex the page
                // number. A response from an older request is ignored.
                if (startIndex == activity.requestSeq) {
                    activity.loading = false;
                    if (error == null && response != null) {
                        for (JsonObject claim : JsonHelper.getJsonObjectList(response, "items")) {
                            String id = JsonHelper.getString(claim, "id");
                            // Claims without an id are always added; a claim with an id is added
                            // only the first time seenIds sees that id.
                            if (id == null || activity.seenIds.add(id)) {
                                claimList.add(claim);
                            }
                        }
                        activity.claimListState = 2;
                        Integer total = JsonHelper.getInteger(response, "total");
                        if (total == null) {
                            total = 0;
                        }
                        // Takes the larger of the server total (0 when missing) and the list size,
                        // so the count never falls below what is loaded; for example, total 5 with
                        // 7 loaded gives 7.
                        activity.loadedClaimCount = Math.max(total, claimList.size());
                        String cursor = JsonHelper.getString(response, "nextCursor");
                        // More pages exist only when hasMore is true and a non-empty cursor came
                        // back.
                        activity.hasMore = JsonHelper.getBooleanOrFalse(response, "hasMore")
                                && !TextUtils.isEmpty(cursor);
                        activity.pageNumber = endIndex + 1;
                        if (activity.hasMore) {
                            // The next request keeps the page size and asset id, with the new
                            // cursor and the incremented page number.
                            activity.pageRequest = new PageQuery(
                                    cursor, activity.pageNumber, request.pageSize, request.assetId);
                        } else {
                            activity.pageRequest = null;
                        }
                        activity.renderContent();
                        return;
                    }
                    // A CLAIM_REQUIRED error sets state 3 whether or not claims are loaded. Any
                    // other failure, including a null response without an error, sets state 4 only
                    // when nothing is loaded; otherwise the loaded claims stay shown.
                    if (error != null && error.hasErrorCode("CLAIM_REQUIRED")) {
                        activity.claimListState = 3;
                    } else if (claimList.isEmpty()) {
                        activity.claimListState = 4;
                        activity.claimLoadError = error != null ? OrderFormatter.describeError(error) : null;
                    }
                    activity.renderContent();
                }
                break;
        }
    }
}
