/*
 * Drives the checks made before opening a trade order. Mode 0 handles the sell-eligibility result,
 * and mode 1 handles the unfinished-order lookup that mode 0 can start. Both compare version,
 * which is the activity's requestId when the callback was built, with the current requestId to
 * drop replies that a newer request has overtaken. When every check passes, the order dialog opens
 * for order.
 */
package app.wallet.handlers;

import android.support.v4.media.c_2;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletTradeActivity;

import app.dispatch.TaskRunnable;
import app.network.ResultCallback;
import app.network.WalletManager;
import app.trade.ApiException;
import app.trade.JsonHelper;
import app.ui.layout.ViewUtils;
import app.account.AccountTypeResolver;

/** Handles the sell-eligibility check and the unfinished-order lookup of a trade request. */
public final class TradeOrderLoadCallback implements ResultCallback {
    public final int mode;
    public final int version;
    public final WalletTradeActivity activity;
    public final JsonObject order;
    @Override
    public final void onResult2(Object data, ApiException error) {
        switch (this.mode) {
            case 0: {
                JsonObject result = (JsonObject) data;
                ViewUtils.dismissProgressDialog();
                if (result != null) {
                    // Any result is stored as sellEligibility before the staleness check.
                    this.activity.sellEligibility = result;
                }
                // A stale request is ignored unless it returned a result
                if (this.version != this.activity.requestId && result == null) return;
                // A null result gets the fixed state 6 instead of being passed to
                // c_2.kycGateState.
                int state = result == null ? 6 : c_2.kycGateState(result);
                int stateIndex = AccountTypeResolver.ordinalOf(state);
                // Index 0 lets the flow continue. Index 4 shows a plain message, index 5 offers a
                // retry through TaskRunnable mode 27 with the same order, and any other nonzero
                // index offers an action through TradeActionRunnable.
                if (stateIndex != 0) {
                    if (stateIndex == 4) {
                        ViewUtils.showConfirmDialog(this.activity, null, c_2.kycBlockedMessage(state), null, null);
                    } else if (stateIndex == 5) {
                        this.activity.showConfirmDialog(c_2.kycBlockedMessage(state), "重试", new TaskRunnable(this.activity, this.order, 27));
                    } else {
                        this.activity.showConfirmDialog(c_2.kycBlockedMessage(state), c_2.kycActionLabel(state), new TradeActionRunnable(this.activity, 0));
                    }
                    return;
                }
                // A non-empty activeBuyOrderId goes to checkUnfinishedOrder; a key that is present
                // but empty or null opens the order dialog directly.
                if (result != null && result.has("activeBuyOrderId")) {
                    String activeOrderId = JsonHelper.getString(result, "activeBuyOrderId");
                    String[] items = activeOrderId != null && !activeOrderId.isEmpty() ? new String[]{activeOrderId} : null;
                    if (items != null) {
                        this.activity.checkUnfinishedOrder(items[0]);
                    } else {
                        this.activity.showOrderDialog(this.order);
                    }
                } else {
                    // Without that key a second lookup runs, stamped with the current requestId
                    // and answered by a mode 1 callback.
                    this.activity.showLoading();
                    WalletManager.getInstance().request(new WalletLoader(3), new ActivityRefreshListener(this.activity), new TradeOrderLoadCallback(this.activity, this.activity.requestId, this.order, 1));
                }
                return;
            }
            default: {
                // Here data is the unfinished order id, or null when there is none; null opens the
                // order dialog.
                String unfinishedOrderId = (String) data;
                ViewUtils.dismissProgressDialog();
                if (this.version != this.activity.requestId) return;
                if (unfinishedOrderId == null) {
                    this.activity.showOrderDialog(this.order);
                } else {
                    this.activity.checkUnfinishedOrder(unfinishedOrderId);
                }
                return;
            }
        }
    }
    public TradeOrderLoadCallback(WalletTradeActivity walletTradeActivity, int version, JsonObject jsonObject, int mode) {
        this.mode = mode;
        activity = walletTradeActivity;
        this.version = version;
        order = jsonObject;
    }

}
