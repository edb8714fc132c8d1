/*
 * Runs a given Runnable when a dialog button is tapped; kinds 0 and 1 call it unconditionally and
 * throw NullPointerException on a null runnable, while kind 2 and any other kind skip a null one.
 */
package app.wallet.handlers;

import android.content.DialogInterface;

import com.calviro.im.wallet.ui.WalletTradeActivity;

/**
 * 对话框按钮点击时执行给定的 Runnable, 按 kind 区分是否允许为空.
 */
public final class RunnableClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Runnable runnable;

    public RunnableClickListener(Runnable runnable, int kind) {
        this.kind = kind;
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
        case 0 -> {
            runnable.run();
        }
        case 1 -> {
            String[] choices = WalletTradeActivity.AMOUNT_CHOICES;
            runnable.run();
        }
        case 2 -> {
            if (runnable != null) runnable.run();
        }
        default -> {
            if (runnable != null) runnable.run();
        }
        }
    }
}
