/*
 * Applies the result of an order refresh to the trade orders screen. The result is ignored unless
 * its sequence number still matches refreshSeq and the activity is resumed. On success it stores
 * the order, resets the countdown base from startTime and the server time, works out whether the
 * countdown is paused relative to the appeal time, and re-renders. When there is no order to keep,
 * or the order is not found, the screen is cleared down to a reload button; other errors leave the
 * current order shown.
 */
package app.wallet.handlers;

import android.os.SystemClock;
import app.trade.JsonHelper;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletBaseActivity;
import com.calviro.im.wallet.ui.WalletTradeOrdersActivity;

import app.network.ResultCallback;
import app.trade.ApiException;
import app.trade.OrderFormatter;
import app.trade.TimeFormat;
import app.ui.layout.ViewUtils;

public final class OrderRefreshCallback implements ResultCallback {
    public final WalletTradeOrdersActivity activity;
    public final int expectedState;
    public final long startTime;

    public OrderRefreshCallback(WalletTradeOrdersActivity activity, int expectedState, long startTime) {
        this.activity = activity;
        this.expectedState = expectedState;
        this.startTime = startTime;
    }

    @Override
    public final void onResult2(Object response, ApiException error) {
        JsonObject refreshedOrder = (JsonObject) response;
        WalletTradeOrdersActivity orderActivity = this.activity;
        int currentRefreshState = orderActivity.refreshSeq;
        // Both checks must pass: a newer refresh has bumped refreshSeq, or the activity is not
        // resumed, and either way the response is dropped.
        if (expectedState == currentRefreshState && orderActivity.resumed) {
            // The refresh spinner stops before the destroyed check, so it is cleared even when
            // nothing else runs.
            orderActivity.refreshLayout.setRefreshing(false);
            if (orderActivity.isDestroyed()) {
                return;
            }
            if (error == null) {
                orderActivity.order = refreshedOrder;
                // The startTime given at construction becomes the countdown base, paired with the
                // server time parsed next.
                orderActivity.countdownStartElapsed = startTime;
                String serverTime = JsonHelper.getString(refreshedOrder, "serverTime");
                orderActivity.remainingMillis = TimeFormat.parseIsoTime(serverTime);
                // Sets lastUpdateMillis 15000 ms ahead of the current elapsed realtime.
                orderActivity.lastUpdateMillis = SystemClock.elapsedRealtime() + 15000L;
                long remaining = orderActivity.getRemainingMillis();
                String availableAt = JsonHelper.getString(refreshedOrder, "buyerAppealAvailableAt");
                long appealAvailableTime = TimeFormat.parseIsoTime(availableAt);
                // Paused when the appeal time is absent or unparsable (0 or less), or when the
                // remaining value has already reached it.
                orderActivity.paused = appealAvailableTime <= 0L || remaining >= appealAvailableTime;
                // Phase 3 keeps the retry counter; any other phase resets it to 0.
                if (OrderFormatter.getOrderPhase(refreshedOrder, remaining) != 3) {
                    orderActivity.retryCount = 0;
                }
                orderActivity.renderOrder();
            } else if (orderActivity.order == null || error.isNotFound()) {
                orderActivity.order = null;
                orderActivity.clearActionViews();
                orderActivity.clearActionViews();
                // Stops the countdown task so it does not keep ticking for an order that is no
                // longer shown.
                orderActivity.mainHandler.removeCallbacks(orderActivity.countdownTask);
                orderActivity.setTitleText("\u8ba2\u5355");
                orderActivity.clearContent();
                String buttonText = "\u91cd\u65b0\u8bfb\u53d6\u8ba2\u5355";
                // TradeOrdersClickListener kind 1 backs the reload button.
                TradeOrdersClickListener clickListener = new TradeOrdersClickListener(orderActivity, 1);
                orderActivity.addSection(ViewUtils.createCardButton(orderActivity, buttonText, clickListener));
                orderActivity.showError(error);
            } else {
                // The error toast appears only outside phase 3; the previous order is re-rendered
                // either way.
                if (OrderFormatter.getOrderPhase(orderActivity.order, orderActivity.getRemainingMillis()) != 3) {
                    WalletBaseActivity.showToastError(error);
                }
                orderActivity.renderOrder();
            }
        }
    }
}
