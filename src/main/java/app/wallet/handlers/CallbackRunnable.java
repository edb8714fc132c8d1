/*
 * Runnable that forwards to a BuyDialog. Action 0 calls updateCountdown and any other value calls
 * loadOrder, so one class can be posted for either task.
 */
package app.wallet.handlers;

public final class CallbackRunnable implements Runnable {
    public final int action;
    public final BuyDialog target;

    public CallbackRunnable(BuyDialog target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                target.updateCountdown();
                return;
            default:
                target.loadOrder();
                return;
        }
    }
}
