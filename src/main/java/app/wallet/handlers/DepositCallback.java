/*
 * Drives the loading of the deposit page in WalletDepositActivity. onResult checks a first result
 * and, if it passes, sends a second WalletManager request whose callback is a new instance in mode
 * 1; that mode stores the deposit info and may start a status query. Any other mode handles a
 * later refresh and posts the activity's timeout task again. Every step compares its requestId
 * with the activity's requestSeq, so answers to a superseded request are ignored.
 */
package app.wallet.handlers;

import app.common.AppHelper;
import app.network.ResultCallback;
import app.network.WalletManager;
import app.push.ResultDispatcher;
import app.trade.ApiException;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletDepositActivity;

import java.util.Objects;

public final class DepositCallback implements ResultCallback2, ResultCallback {
    public final WalletDepositActivity activity;
    public final int mode;
    public final int requestId;

    public DepositCallback(WalletDepositActivity activity, int requestId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override 
    public void onResult(LoadResult loadResult) {
        WalletDepositActivity activity = this.activity;
        int seq = activity.requestSeq;
        int requestId = this.requestId;
        if (requestId != seq) {
            return;
        }
        // A nonzero value from checkAccess is treated as an error code: loading stops and that
        // code's message is rendered, and no second request is sent.
        int errorCode = loadResult.error.checkAccess(1, 2);
        if (errorCode != 0) {
            activity.loading = false;
            activity.refreshLayout.setRefreshing(false);
            activity.errorMessage = AppHelper.getWalletErrorMessage(errorCode);
            activity.renderPage();
            return;
        }
        WalletManager.getInstance().request(new ResultDispatcher(21), new ActivityRefreshListener(activity), new DepositCallback(activity, requestId, 1));
    }

    @Override 
    public void onResult2(Object obj, ApiException apiException) {
        int mode = this.mode;
        JsonObject jsonObject = (JsonObject) obj;
        switch (mode) {
            case 1: {
                WalletDepositActivity activity = this.activity;
                int seq = activity.requestSeq;
                if (this.requestId == seq) {
                    activity.loading = false;
                    activity.refreshLayout.setRefreshing(false);
                    activity.depositInfo = jsonObject;
                    activity.depositStatus = apiException;
                    // depositId is set only when this address check passes, and the status query
                    // below runs only while depositId is non-null.
                    if (OrderFormatter.isActiveTronUsdtAddress(jsonObject)) {
                        activity.depositId = JsonHelper.getString(jsonObject, "address");
                    }
                    activity.renderPage();
                    if (activity.depositId != null) {
                        activity.queryDepositStatus();
                    }
                }
                return;
            }
            default: {
                WalletDepositActivity activity = this.activity;
                int seq = activity.requestSeq;
                if (this.requestId == seq && activity.resumed) {
                    // Only an error-free payload that differs from the last one stored redraws the
                    // page.
                    if (apiException == null && !Objects.equals(jsonObject, activity.lastDeposit)) {
                        activity.lastDeposit = jsonObject;
                        activity.renderPage();
                    }
                    activity.loading = false;
                    activity.refreshLayout.setRefreshing(false);
                    if (activity.resumed) {
                        // Posts timeoutTask again after 12000 ms, so refreshing continues only
                        // while the activity stays resumed.
                        activity.handler.postDelayed(activity.timeoutTask, 12000L);
                    }
                }
                return;
            }
        }
    }
}
