/*
 * Links a WalletBaseActivity to a swipe-to-refresh gesture, which calls its refreshData, and to
 * the ScrollChecker check, which returns activity.isAlive(). Other handlers here also pass it to
 * WalletManager.request next to the request and its callback.
 */
package app.wallet.handlers;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calviro.im.wallet.ui.WalletBaseActivity;

import app.network.ScrollChecker;

public final class ActivityRefreshListener
        implements SwipeRefreshLayout.OnRefreshListener, ScrollChecker {
    public final WalletBaseActivity activity;

    public ActivityRefreshListener(WalletBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean canChildScrollUp() {
        return activity.isAlive();
    }

    @Override
    public void onRefresh() {
        activity.refreshData();
    }
}
