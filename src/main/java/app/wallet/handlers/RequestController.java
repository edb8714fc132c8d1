/*
 * Runs one wallet operation through the WalletManager singleton for a WalletBaseActivity, with the
 * inFlight flag guarding against overlapping calls. execute shows the activity's loading state and
 * hands two WalletOperationTask objects (modes 1 and 2) plus an ActivityRefreshListener to the
 * manager. handleError decides whether an ApiException reaches the user as a dialog, and the
 * callback can veto display through shouldSuppressError.
 */
package app.wallet.handlers;

import app.network.WalletManager;
import app.trade.ApiException;
import app.trade.OrderFormatter;
import app.trade.PendingOperationHandle;
import app.ui.layout.ViewUtils;

import com.calviro.im.wallet.ui.WalletBaseActivity;

public final class RequestController {
    public static final long[] RETRY_DELAYS_MS = {1500, 3000, 6000};
    public final WalletBaseActivity activity;
    public final WalletCallback callback;
    public final PendingOperationHandle client;
    /**
     * Set by execute and never cleared in this class; while it is true, further execute calls do
     * nothing.
     */
    public boolean inFlight;
    public final String name;
    public final ReceivingMethodQuoteTask retryPolicy;

    public RequestController(WalletBaseActivity walletBaseActivity, PendingOperationHandle pendingOperationHandle, String str, WalletCallback walletCallback, ReceivingMethodQuoteTask errorPolicy) {
        this.activity = walletBaseActivity;
        this.client = pendingOperationHandle;
        this.name = str;
        this.callback = walletCallback;
        this.retryPolicy = errorPolicy;
    }

    public final void handleError(ApiException apiException) {
        // errors of type 4 are not shown to the user
        if (apiException.code != 4 && !this.callback.shouldSuppressError(apiException)) {
            WalletBaseActivity walletBaseActivity = this.activity;
            // A missing payment password gets a dialog whose action runs PasswordStartRunnable;
            // any other error shows the formatted message with no action.
            if (apiException.hasErrorCode("PAYMENT_PASSWORD_NOT_SET")) {
                ViewUtils.showConfirmDialog(walletBaseActivity, null, "请先设置支付密码", "去设置", new PasswordStartRunnable(this, 0));
            } else {
                ViewUtils.showConfirmDialog(walletBaseActivity, "未完成", OrderFormatter.describeError(apiException), null, null);
            }
        }
    }

    public final void execute() {
        if (this.inFlight || this.client.revoked) {
            return;
        }
        this.inFlight = true;
        WalletBaseActivity walletBaseActivity = this.activity;
        walletBaseActivity.showLoading();
        WalletManager.getInstance().request(new WalletOperationTask(this, 1), new ActivityRefreshListener(walletBaseActivity), new WalletOperationTask(this, 2));
    }
}
