/*
 * Groups the callbacks of the trade orders screen around one WalletTradeOrdersActivity. They build
 * the release-quote and order-detail requests for the current orderId, check a returned quote
 * before starting the release payment, reset the list when a tab is picked, and load the next page
 * as the list nears its bottom. Each reads and writes the activity's fields directly, so its
 * orderId, order and paging fields must already be set.
 */
package app.wallet.handlers;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import app.connection.TaskDispatcher;
import app.network.NetworkCall;
import app.network.WalletManager;
import app.trade.AmountUtils;
import app.trade.ApiException;
import app.trade.ApiRequest;
import app.trade.JsonHelper;
import app.trade.PendingOperationHandle;
import app.trade.WalletClient;
import app.callback.RequestContext;
import app.ui.layout.ViewUtils;

import com.chen.apilibrary.http.MultiTaskCallback;
import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletTradeOrdersActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public final class OrderCallbacks implements NetworkCall, PageSelectListener, JsonRequest, ValueConsumer, NestedScrollView.OnScrollChangeListener {
    public final WalletTradeOrdersActivity activity;

    public OrderCallbacks(WalletTradeOrdersActivity walletTradeOrdersActivity) {
        this.activity = walletTradeOrdersActivity;
    }

    @Override
    public JsonObject execute(android.support.v4.media.c_2 callContext) throws ApiException {
        // POSTs with an empty body to the order's path plus /release-quotes; the idempotency key
        // is cleared before sending, and only the response body is returned.
        String str = android.support.v4.media.c_2.orderPath(this.activity.orderId) + "/release-quotes";
        Map map = Collections.EMPTY_MAP;
        WalletClient client = (WalletClient) ((RequestContext) callContext.target).target;
        ApiRequest request = ApiRequest.post(str, map);
        request.idempotencyKey = null;
        return client.execute(request).body;
    }

    @Override
    public void accept(Object obj) {
        PendingOperationHandle pendingOperationHandle;
        JsonObject quote = (JsonObject) obj;
        WalletTradeOrdersActivity walletTradeOrdersActivity = this.activity;
        // A quote for a different order than the one on screen aborts the release and reloads the
        // screen instead.
        if (!walletTradeOrdersActivity.orderId.equals(JsonHelper.getString(quote, "orderId"))) {
            ToastUtil.toastShortMessage("订单已变更，请刷新");
            walletTradeOrdersActivity.refreshData();
            return;
        }
        JsonObject jsonObject = walletTradeOrdersActivity.order;
        String amount = JsonHelper.getString(quote, "amount");
        if (amount == null) {
            amount = "";
        }
        // If the quote's amount is missing or does not parse as a decimal, the order's own amount
        // is used; either becomes "" when absent.
        if (AmountUtils.parseDecimal(amount) == null) {
            String orderAmount = JsonHelper.getString(jsonObject, "amount");
            amount = orderAmount != null ? orderAmount : "";
        }
        String str = "放币 " + android.support.v4.media.c_2.formatAmount(amount) + " C";
        // The label is 放币, then formatAmount's result, then C; it goes both to the pending
        // operation of type C2C_ORDER_RELEASE and to the controller, which is stored as payTask
        // and executed at once.
        pendingOperationHandle = new PendingOperationHandle(WalletManager.getInstance().session, WalletManager.getInstance().store, "C2C_ORDER_RELEASE", quote, str);
        walletTradeOrdersActivity.payTask = new RequestController(walletTradeOrdersActivity, pendingOperationHandle, str, new TaskDispatcher(jsonObject, walletTradeOrdersActivity, 21), null);
        walletTradeOrdersActivity.payTask.execute();
    }

    @Override
    public void onPageSelected(int tab) {
        WalletTradeOrdersActivity walletTradeOrdersActivity = this.activity;
        // The list, error and cursor are cleared and redrawn before loading, so the previous tab's
        // rows are gone before the new tab's load starts.
        walletTradeOrdersActivity.tabIndex = tab;
        walletTradeOrdersActivity.loaded = false;
        walletTradeOrdersActivity.loadError = null;
        walletTradeOrdersActivity.orders = new ArrayList<>();
        walletTradeOrdersActivity.nextCursor = null;
        walletTradeOrdersActivity.renderList();
        walletTradeOrdersActivity.loadOrders();
    }

    @Override
    public Object execute2(RequestContext requestContext) throws ApiException {
        String str = android.support.v4.media.c_2.orderPath(this.activity.orderId);
        return ((WalletClient) requestContext.target).execute(ApiRequest.get(str)).body;
    }

    @Override
    public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        int defaultTab = WalletTradeOrdersActivity.defaultTab;
        boolean scrolledUp = false;
        View childAt = nestedScrollView.getChildAt(0);
        // Example: with 80dp as 240 px, an 800 px tall view and a 2000 px child, the next page
        // loads once scrollY reaches 960, since 800 + 960 >= 2000 - 240.
        WalletTradeOrdersActivity walletTradeOrdersActivity = this.activity;
        // Load the next page once the bottom comes within 80dp
        if (childAt != null && nestedScrollView.getHeight() + scrollY >= childAt.getHeight() - ViewUtils.dpToPx(walletTradeOrdersActivity, 80.0f) && walletTradeOrdersActivity.loaded && !walletTradeOrdersActivity.pageEnded && !walletTradeOrdersActivity.loadingMore) {
            String str = walletTradeOrdersActivity.nextCursor;
            if (str != null) {
                // pageEnded is raised before the request so that further scroll events fail the
                // check above and do not request the same page again; a null cursor requests
                // nothing.
                walletTradeOrdersActivity.pageEnded = true;
                int seq = walletTradeOrdersActivity.listSeq;
                WalletManager.getInstance().request(new MultiTaskCallback(android.support.v4.media.c_2.statusesForTab(walletTradeOrdersActivity.tabIndex), str, 17), new ActivityRefreshListener(walletTradeOrdersActivity), new WalletTradeOrdersCallback(walletTradeOrdersActivity, seq, str, 1));
            }
        }
        if (scrollY < oldScrollY) {
            scrolledUp = true;
        }
        if (scrolledUp) {
            walletTradeOrdersActivity.loadingMore = false;
        }
    }
}
