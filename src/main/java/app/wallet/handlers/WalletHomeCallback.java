/*
 * Loads the wallet home screen in chained steps, checking each step against the activity's current
 * requestSeq so that results from an older refresh are ignored. onResult stores the LoadResult
 * snapshot and then starts a second request with a new instance of kind 1. When that answers, kind
 * 1 fills in the balance and wallet accounts or the failure reason. All other kinds only store
 * stats JSON. Every accepted result ends by rebuilding the wallet view.
 */
package app.wallet.handlers;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletHomeActivity;

import app.account.AccountTypes;
import app.network.ResultCallback;
import app.network.WalletManager;
import app.push.ResultDispatcher;
import app.trade.ApiException;

public final class WalletHomeCallback implements ResultCallback2, ResultCallback {
    /**
     * A value of 1 handles the account response in onResult2, and any other value handles stats.
     */
    public final int requestKind;
    public final WalletHomeActivity activity;
    public final int requestSeq;

    public WalletHomeCallback(WalletHomeActivity activity, int requestSeq, int i) {
        requestKind = i;
        this.activity = activity;
        this.requestSeq = requestSeq;
    }

    @Override
    public final void onResult(LoadResult response) {
        WalletHomeActivity activity = this.activity;
        int i = activity.requestSeq;
        int requestSeq = this.requestSeq;
        // Ignore responses from superseded requests
        if (requestSeq != i) {
            return;
        }
        activity.snapshot = response;
        // The follow-up request keeps the same requestSeq, so it is also dropped if a newer
        // refresh has started.
        WalletManager.getInstance().request(new ResultDispatcher(24), new ActivityRefreshListener(activity), new WalletHomeCallback(activity, requestSeq, 1));
    }

    @Override
    public final void onResult2(Object response, ApiException apiException) {
        int requestKind = this.requestKind;
        JsonObject json = (JsonObject) response;
        int requestSeq = this.requestSeq;
        switch (requestKind) {
            case 1: {
                WalletHomeActivity activity = this.activity;
                int i = activity.requestSeq;
                if (requestSeq != i) {
                    return;
                }
                // The loading flag and the pull-to-refresh spinner are cleared whether the
                // response succeeded or failed.
                activity.loading = false;
                activity.refreshLayout.setRefreshing(false);
                if (json != null) {
                    // Account 2 goes into balanceJson and account 1 into walletJson. When there is
                    // no wallet account, c57Selected is reset.
                    activity.balanceJson = AccountTypes.accountOf(2, json);
                    activity.walletJson = AccountTypes.accountOf(1, json);
                    if (activity.walletJson == null) {
                        activity.c57Selected = false;
                    }
                    activity.unavailableReason = null;
                } else if (apiException != null && apiException.code != 4) {
                    activity.unavailableReason = apiException;
                }
                activity.buildWalletView();
                activity.settlePending(false);
                break;
            }
            default: {
                WalletHomeActivity activity = this.activity;
                int i = activity.requestSeq;
                // A stale or empty stats response is dropped silently, with no error shown.
                if (requestSeq != i || json == null) {
                    return;
                }
                activity.statsJson = json;
                activity.buildWalletView();
                break;
            }
        }
    }
}
