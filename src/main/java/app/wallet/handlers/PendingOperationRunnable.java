/*
 * Drives the retry of a pending operation for a RequestController. Kind 0 schedules a kind-1 copy
 * of itself on the activity's decor view, after the delay found at RETRY_DELAYS_MS[retries]. Kind
 * 1 checks that the activity is still alive, runs the pending-operation lookup again through the
 * wallet manager, and hands the outcome to WalletOperationCallback with the same error and retry
 * count.
 */
package app.wallet.handlers;

import com.calviro.im.wallet.core.PendingOperation;
import com.calviro.im.wallet.ui.WalletBaseActivity;

import app.network.NetworkCall;
import app.network.WalletManager;
import app.trade.ApiException;

public final class PendingOperationRunnable implements Runnable {
    public final int kind;
    public final RequestController controller;
    public final PendingOperation operation;
    public final ApiException error;
    public final int retries;

    public PendingOperationRunnable(RequestController controller,
                                    PendingOperation operation,
                                    ApiException error,
                                    int retries,
                                    int kind) {
        this.kind = kind;
        this.controller = controller;
        this.operation = operation;
        this.error = error;
        this.retries = retries;
    }

    // Kind 0 schedules a delayed retry; otherwise the pending operation is looked up again.
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                RequestController controller0 = controller;
                int retries0 = retries;
                Runnable retryTask = new PendingOperationRunnable(
                        controller0, operation, error, retries0, 1);
                // retries indexes RETRY_DELAYS_MS directly, so it must lie within the array bounds
                // or an ArrayIndexOutOfBoundsException is thrown.
                controller0.activity.getWindow().getDecorView().postDelayed(retryTask, RequestController.RETRY_DELAYS_MS[retries0]);
                return;
            default:
                RequestController controller1 = controller;
                WalletBaseActivity activity = controller1.activity;
                // Skips the lookup when the activity is no longer alive, since the posted delay
                // may outlast it.
                if (!activity.isAlive()) {
                    return;
                }
                PendingOperation saved = operation;
                // CancelWithdrawalRequest kind 0 performs the idempotent lookup, not a
                // cancellation.
                NetworkCall cancelCall = new CancelWithdrawalRequest(saved, 0);
                WalletManager.getInstance().request(cancelCall,
                        new ActivityRefreshListener(activity),
                        new WalletOperationCallback(controller1, error, retries, saved));
        }
    }
}
