/*
 * Routes a dialog button press by mode. Mode 0 casts the target to WalletHomeActivity and calls
 * settlePending(true); any other mode casts it to UpdateDialog and dismisses it, so the target
 * must match the mode or the cast fails.
 */
package app.wallet.handlers;

import android.content.DialogInterface;

import com.calviro.im.wallet.ui.WalletHomeActivity;

import app.ui.dialog.UpdateDialog;

/** Dialog button handler: queries pending results or dismisses the update dialog. */
public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final Object target;

    public final int mode;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0: ((WalletHomeActivity) this.target).settlePending(true); return;
            default: ((UpdateDialog) this.target).dismiss(); return;
        }
    }
    public DialogConfirmListener(Object obj, int mode) {
        this.mode = mode;
        target = obj;
    }



}
