/*
 * Handles two chained wallet responses for the main activity. The default mode receives the wallet
 * configuration, stores whether the trade state applies in profileTabHidden, and if it does, sends
 * a follow-up request. The mode 0 callback for that request sets the trade tab's pending-order
 * badge. Both modes drop a response whose requestId no longer equals activity.requestCounter, so
 * only the latest round is applied.
 */
package app.main.support;

import com.google.gson.JsonObject;
import com.calviro.im.main.MainActivity;

import app.network.ResultCallback;
import app.network.WalletManager;
import app.push.ResultDispatcher;
import app.trade.ApiException;
import app.trade.JsonHelper;
import app.trade.WalletGate;

public final class MainDataCallback implements ResultCallback {
    public final int mode;
    public final MainActivity activity;
    public final int requestId;

    public MainDataCallback(MainActivity activity, int requestId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override
    public final void onResult2(Object result, ApiException error) {
        JsonObject data = (JsonObject) result;
        switch (mode) {
            case 0: {
                // Updates the pending order badge of the trade tab.
                if (requestId != activity.requestCounter || !activity.profileTabHidden) return;
                Integer pendingCount = data == null ? null : JsonHelper.getInteger(data, "pendingOrderCount");
                // A missing, null or negative count becomes 0; for example, -2 and an absent field
                // both clear the badge.
                long count = pendingCount != null && pendingCount >= 0 ? pendingCount : 0L;
                if (count != activity.tradeTab.unreadCount) {
                    activity.tradeTab.unreadCount = count;
                    activity.tabAdapter.notifyDataSetChanged();
                }
                return;
            }
            default: {
                if (requestId != activity.requestCounter) return;
                // A session that is not ready stops the chain before any tab state changes.
                if (!activity.checkSessionReady()) return;
                if (data != null) {
                    boolean configured = WalletGate.isC57Configured(data);
                    if (configured != activity.profileTabHidden) {
                        activity.profileTabHidden = configured;
                        // Leaving the trade state zeroes its badge, so no stale count remains.
                        if (!configured) {
                            activity.tradeTab.unreadCount = 0;
                        }
                        activity.tabAdapter.notifyDataSetChanged();
                    }
                }
                if (!activity.profileTabHidden) return;
                // The follow-up carries the same requestId, so its result is also ignored if a
                // newer round starts in the meantime; it also passes the activity liveness check.
                WalletManager.getInstance().request(
                        new ResultDispatcher(10),
                        new ActivityAliveCheck(activity, 0),
                        new MainDataCallback(activity, requestId, 0));
                return;
            }
        }
    }
}
