/*
 * Dialog button handler bound to a RequestController. Mode 0, set by the one-argument constructor,
 * clears the client's session and then runs the request again. Mode 1, set by the three-argument
 * constructor, calls the callback's onStart.
 */
package app.wallet.handlers;

import android.content.DialogInterface;

import app.trade.ApiException;

import com.calviro.im.wallet.core.PendingOperation;

public final class ConfirmClickListener implements android.content.DialogInterface.OnClickListener {
    public final int mode;
    public final RequestController controller;

    public ConfirmClickListener(RequestController requestController) {
        this.mode = 0;
        this.controller = requestController;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                {
                    RequestController requestController = this.controller;
                    requestController.client.clearSession();
                    // execute returns without a call if inFlight is set or the client is revoked,
                    // so in that state a tap only clears the session.
                    requestController.execute();
                    return;
                }
            default:
                this.controller.callback.onStart();
                return;
        }
    }

    public ConfirmClickListener(RequestController requestController, PendingOperation pendingOperation, ApiException apiException) {
        this.mode = 1;
        this.controller = requestController;
    }
}
