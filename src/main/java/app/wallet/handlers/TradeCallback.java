/*
 * Serves the trade screen as page listener, result callback and scroll listener, with tabIndex
 * choosing the behaviour. For page changes, 0 means the trade tab and any other value the
 * sell-status tab. For results, 2 handles a delist reply, 3 handles a conflicting open order, and
 * any other value handles a sell-eligibility check. Scrolling near the bottom loads the next page
 * of the list, whatever tabIndex is.
 */
package app.wallet.handlers;

import android.support.v4.media.c_2;
import app.trade.JsonHelper;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import app.network.ResultCallback;
import app.network.WalletManager;
import app.trade.ApiException;
import app.ui.layout.ViewUtils;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletTradeActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;

public final class TradeCallback implements PageSelectListener, ResultCallback, NestedScrollView.OnScrollChangeListener {

    public final int tabIndex;
    public final WalletTradeActivity activity;

    public TradeCallback(WalletTradeActivity activity, int tabIndex) {
        this.tabIndex = tabIndex;
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int index) {
        switch (tabIndex) {
            case 0:
                // Reselecting the current tab does nothing. A new tab resets state, rebuilds the
                // content and reloads.
                if (index != activity.tradeTab) {
                    activity.tradeTab = index;
                    activity.resetState();
                    activity.rebuildContent();
                    activity.loadData();
                }
                return;
            default:
                if (index != activity.sellStatusTab) {
                    activity.sellStatusTab = index;
                    activity.resetState();
                    activity.rebuildContent();
                    activity.loadData();
                }
        }
    }

    @Override
    public void onResult2(Object value, ApiException error) {
        int matchId = tabIndex;
        WalletTradeActivity activity = this.activity;
        switch (matchId) {
            case 2: {
                JsonObject order = (JsonObject) value;
                // busy is cleared and the progress dialog closed before any branch runs, so every
                // outcome unlocks the screen.
                activity.busy = false;
                ViewUtils.dismissProgressDialog();
                if (order != null) {
                    // A "CLOSING" status gets a different message from any other returned status,
                    // and both cases reload the list.
                    ToastUtil.toastShortMessage("CLOSING".equals(JsonHelper.getString(order, "status"))
                            ? "下架中，订单结清后退回剩余部分" : "已下架，未售出的 C 已退回");
                    activity.loadData();
                    return;
                }
                // A VERSION_CONFLICT error is reported as a changed sell-order status, and the
                // list is reloaded instead of showing the raw error.
                if (error != null && error.hasErrorCode("VERSION_CONFLICT")) {
                    ToastUtil.toastShortMessage("卖单状态已变化");
                    activity.loadData();
                    return;
                }
                activity.showError(error);
                return;
            }
            case 3: {
                String conflictOrderId = (String) value;
                ViewUtils.dismissProgressDialog();
                activity.showConfirmDialog("你有一笔购买订单还没完成，完成或取消后才能再买。", "查看订单", new OrdersOpenRunnable(activity, conflictOrderId, 1));
                return;
            }
            default: {
                JsonObject eligibility = (JsonObject) value;
                ViewUtils.dismissProgressDialog();
                if (eligibility != null) {
                    activity.sellEligibility = eligibility;
                }
                // 无数据或状态为 1、6 时按状态 2 提示
                int status = 2;
                int statusCode;
                if (eligibility == null) {
                    statusCode = 2;
                } else {
                    // For example, a gate state of 4 is shown as 4, while 1 or 6 falls back to 2.
                    statusCode = c_2.kycGateState(eligibility);
                }
                if (statusCode != 1 && statusCode != 6) {
                    status = statusCode;
                }
                activity.showConfirmDialog(c_2.kycBlockedMessage(status), c_2.kycActionLabel(status), new TradeActionRunnable(activity, 3));
                return;
            }
        }
    }

    @Override
    public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        View content = view.getChildAt(0);
        // The load triggers when the visible bottom is within 80 dp of the content's end, the
        // first load is done, no page request is pending and a non-empty cursor exists.
        if (content != null && scrollY + view.getHeight() >= content.getHeight() - ViewUtils.dpToPx(activity, 80)
                && activity.loaded && !activity.dataPending && activity.nextCursor != null && !activity.nextCursor.isEmpty()) {
            // dataPending is set before the request so further scroll events cannot start a second
            // page load.
            activity.dataPending = true;
            int requestId = activity.requestId;
            String cursor = activity.nextCursor;
            boolean currentTab = activity.tradeTab == 0;
            boolean currentSellTab = activity.sellStatusTab == 0;
            String amount = activity.amountFilter;
            String paymentId = activity.paymentFilter;
            // TradeRequest's parameters are (tradeId, status, sellerId, isBuy, includeActive), so
            // the amount filter, the payment filter and the cursor arrive in those first three
            // slots.
            WalletManager.getInstance().request(new TradeRequest(amount, paymentId, cursor, currentTab, currentSellTab), new ActivityRefreshListener(activity), new TradeListLoader(activity, requestId, currentTab, 0));
        }
    }

}
