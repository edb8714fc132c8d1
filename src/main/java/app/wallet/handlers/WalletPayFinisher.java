/*
 * Runnable for WalletPayActivity, taken from the TaskDispatcher's second slot: actionId 0 finishes
 * the activity, and any other id requests a new quote.
 */
package app.wallet.handlers;

import com.calviro.im.wallet.ui.WalletPayActivity;

import app.connection.TaskDispatcher;

/** 0：结束 WalletPayActivity；其余：重新报价。 */
public final class WalletPayFinisher implements Runnable {
    public final int actionId;
    public final TaskDispatcher holder;
    public WalletPayFinisher(TaskDispatcher holder, int actionId) {
        this.actionId = actionId;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0: {
        ((WalletPayActivity) holder.second).finish();
                break;
            }
            default: {
        ((WalletPayActivity) holder.second).requestQuote();
                break;
            }
        }
    }
}
