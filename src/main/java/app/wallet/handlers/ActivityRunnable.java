package app.wallet.handlers;

import app.connection.TaskDispatcher;

import com.calviro.im.wallet.ui.WalletTradeOrdersActivity;

/**
 * Mode 0 refreshes the orders and any other mode requests a quote. `ref.second` must be a
 * WalletTradeOrdersActivity.
 */
public final class ActivityRunnable implements Runnable {
    public final int mode;
    public final TaskDispatcher ref;

    public ActivityRunnable(TaskDispatcher activityRef, int i) {
        this.mode = i;
        this.ref = activityRef;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                ((WalletTradeOrdersActivity) this.ref.second).refreshData();
                return;
            default:
                ((WalletTradeOrdersActivity) this.ref.second).requestQuote();
                return;
        }
    }
}
