// Replaces the chat UI kit's deferred pay-password check: once the password state is fetched, the check runs again.
package com.tencent.qcloud.tuikit.tuichat.newui.widget.message;

import com.calviro.im.wallet.ui.WalletPayActivity;

public final class a_2 implements Runnable {
    private final WalletPayActivity activity;
    private final int page;
    private final int result;
    private final Runnable callback;

    public a_2(WalletPayActivity activity, int page, int result, Runnable callback) {
        this.activity = activity;
        this.page = page;
        this.result = result;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Without a fetched password state the screen keeps the error the fetch left.
        if (activity.passwordInput != null) activity.checkPayPassword(page, result, callback);
    }
}
