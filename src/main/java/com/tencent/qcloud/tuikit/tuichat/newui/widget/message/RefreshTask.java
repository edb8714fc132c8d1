/*
 * Carries a target object and its arguments to be run later, with the constructor used choosing
 * the kind. Kind 0 sends a message snapshot, refresh kind and argument to MessageAdapter's
 * refresh. Kind 1 dismisses the progress dialog and then asks a WalletPayActivity to check the pay
 * password with two ints and a follow-up Runnable.
 */
package com.tencent.qcloud.tuikit.tuichat.newui.widget.message;

import com.calviro.im.wallet.ui.WalletPayActivity;

import app.ui.layout.ViewUtils;

import java.util.List;

public final class RefreshTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int firstArg;
    public final int secondArg;
    public final Object payload;

    /**
     * firstArg is the refresh kind, secondArg the refresh argument, and payload the message
     * snapshot.
     */
    public RefreshTask(MessageAdapter target, List payload, int firstArg, int secondArg) {
        this.kind = 0;
        this.target = target;
        this.payload = payload;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    public RefreshTask(WalletPayActivity target, int firstArg, int secondArg, Runnable payload) {
        this.kind = 1;
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object payload = this.payload;
        int secondArg = this.secondArg;
        int firstArg = this.firstArg;
        Object target = this.target;
        // Any kind other than 0 takes the wallet path, and each cast matches what that kind's
        // constructor stored.
        switch (kind) {
            case 0:
                MessageAdapter.forwardViewNeedRefresh((MessageAdapter) target, (List) payload, firstArg, secondArg);
                return;
            default:
                WalletPayActivity walletPayActivity = (WalletPayActivity) target;
                Runnable runnable = (Runnable) payload;
                int state = WalletPayActivity.MODE_DEFAULT;
                // The progress dialog is dismissed before the password check starts.
                ViewUtils.dismissProgressDialog();
                walletPayActivity.checkPayPassword(firstArg, secondArg, runnable);
                return;
        }
    }
}
