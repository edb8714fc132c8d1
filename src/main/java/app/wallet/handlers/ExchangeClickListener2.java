package app.wallet.handlers;

import android.view.View;

import app.dispatch.CallbackDispatcher;

import com.calviro.im.wallet.ui.WalletExchangeActivity;

import java.math.BigDecimal;

/**
 * Both modes act only while the dialog is not busy. Mode 0 confirms the quote, or asks for a new
 * one once it has expired; any other mode dismisses the dialog.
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
                if (!exchangeConfirmDialog.isBusy()) {
                    // An expired quote is quoted again; while it is valid, a tap submits the
                    // exchange through the dialog's request controller.
                    if (exchangeConfirmDialog.remainingSeconds() == 0) {
                        // `submitting` is set and the views refreshed before the request starts, so
                        // the dialog shows the submitted state during the call.
                        exchangeConfirmDialog.submitting = true;
                        exchangeConfirmDialog.refreshCountdown();
                        WalletResponseCallback submitParams = exchangeConfirmDialog.successCallback;
                        CallbackDispatcher onDone = new CallbackDispatcher(exchangeConfirmDialog, 20);
                        WalletExchangeActivity owner = (WalletExchangeActivity) submitParams.owner;
                        // The completion is a mode 19 dispatcher wrapping a mode 20 one bound to
                        // the dialog. `payload` must be a BigDecimal.
                        owner.requestExchangeQuote(submitParams.startIndex, submitParams.endIndex, (BigDecimal) submitParams.payload, new CallbackDispatcher(onDone, 19));
                    } else {
                        exchangeConfirmDialog.quote.execute();
                        exchangeConfirmDialog.refreshCountdown();
                    }
                }
                return;
            default:
                if (!exchangeConfirmDialog.isBusy()) {
                    exchangeConfirmDialog.dialog.dismiss();
                }
                return;
        }
    }
}
