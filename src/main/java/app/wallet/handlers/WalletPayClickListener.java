/*
 * Handles taps on WalletPayActivity: actionId 0 acts as back, and any other id submits the
 * payment, requesting a new quote first if the current one has expired.
 */
package app.wallet.handlers;

import android.view.View;

import com.calviro.im.wallet.ui.WalletPayActivity;

/**
 * WalletPayActivity 的点击处理：0 为返回，其余为提交。
 */
public final class WalletPayClickListener implements View.OnClickListener {
    public final int actionId;
    public final WalletPayActivity activity;

    public WalletPayClickListener(WalletPayActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (actionId) {
            case 0: {
        WalletPayActivity host = activity;
                host.onBackPressed();
                break;
            }
            default: {
        WalletPayActivity host = activity;
                RequestController controller = host.paymentTask;
                // Taps do nothing when there is no payment task or a request is already in flight,
                // so repeated taps do not start a second submission.
                if (controller != null && !controller.inFlight) {
                    // 报价失效时先重新报价，否则直接提交
                    if (host.quote.isExpired()) host.requestQuote();
                    else host.paymentTask.execute();
                }
                break;
            }
        }
    }
}
