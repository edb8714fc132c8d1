package app.wallet.handlers;

import android.view.View;

import app.dispatch.CallbackDispatcher;

import com.calviro.im.wallet.ui.WalletExchangeActivity;

import java.math.BigDecimal;

/**
 * Both modes act only while canSubmit() is false. Mode 0 submits and any other mode dismisses the
 * dialog.
 */
public final class ExchangeClickListener2 implements View.OnClickListener {
    public final int mode;
    public final ExchangeConfirmDialog confirmDialog;

    public ExchangeClickListener2(ExchangeConfirmDialog exchangeConfirmDialog, int i) {
        this.mode = i;
        this.confirmDialog = exchangeConfirmDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ExchangeConfirmDialog exchangeConfirmDialog = this.confirmDialog;
        switch (this.mode) {
            case 0:
                if (!exchangeConfirmDialog.canSubmit()) {
                    // The request goes out only once the countdown reaches zero. Before that, a
                    // tap cancels the countdown and refreshes the views without submitting.
                    if (exchangeConfirmDialog.remainingSeconds() == 0) {
                        // `confirmed` is set and the views refreshed before the request starts, so
                        // the dialog shows the submitted state during the call.
                        exchangeConfirmDialog.confirmed = true;
                        exchangeConfirmDialog.refreshViews();
                        ExchangeRequest submitParams = exchangeConfirmDialog.request;
                        CallbackDispatcher onDone = new CallbackDispatcher(exchangeConfirmDialog, 20);
                        WalletExchangeActivity owner = (WalletExchangeActivity) submitParams.owner;
                        // The completion is a mode 19 dispatcher wrapping a mode 20 one bound to
                        // the dialog. `payload` must be a BigDecimal.
                        owner.submitExchange(submitParams.startIndex, submitParams.endIndex, (BigDecimal) submitParams.payload, new CallbackDispatcher(onDone, 19));
                    } else {
                        exchangeConfirmDialog.countdown.cancel();
                        exchangeConfirmDialog.refreshViews();
                    }
                }
                return;
            default:
                if (!exchangeConfirmDialog.canSubmit()) {
                    exchangeConfirmDialog.dialog.dismiss();
                }
                return;
        }
    }
}
