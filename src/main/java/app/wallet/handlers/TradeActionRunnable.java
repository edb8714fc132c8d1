/*
 * Runnable for follow-up actions on the trade screen. Action 1 reloads the trade data. Action 2
 * shows a loading indicator and starts a WalletLoader(5) request whose result goes to
 * TradeCallback mode 6. Any other value opens identity verification.
 */
package app.wallet.handlers;

import com.calviro.im.wallet.ui.WalletIdentityActivity;
import com.calviro.im.wallet.ui.WalletTradeActivity;

import app.network.WalletManager;

public final class TradeActionRunnable implements Runnable {
    public final int action;
    public final WalletTradeActivity activity;

    public TradeActionRunnable(WalletTradeActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int action = this.action;
        WalletTradeActivity activity = this.activity;
        switch (action) {
            case 0:
                String[] c0 =
                        WalletTradeActivity.AMOUNT_CHOICES;
                activity.getClass();
                WalletIdentityActivity.startWalletIdentity(activity);
                return;
            case 1:
                String[] c1 =
                        WalletTradeActivity.AMOUNT_CHOICES;
                activity.loadData();
                return;
            case 2:
                String[] c2 =
                        WalletTradeActivity.AMOUNT_CHOICES;
                // showLoading runs before the request is issued, so the indicator is up while the
                // request is in flight. ActivityRefreshListener wraps the same activity.
                activity.showLoading();
                WalletManager.getInstance().request(new WalletLoader(5),
                        new ActivityRefreshListener(activity), new TradeCallback(activity, 6));
                return;
            default:
                String[] c3 =
                        WalletTradeActivity.AMOUNT_CHOICES;
                activity.getClass();
                WalletIdentityActivity.startWalletIdentity(activity);
                return;
        }
    }
}
