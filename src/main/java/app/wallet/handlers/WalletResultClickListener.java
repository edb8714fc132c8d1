/*
 * Click handler for WalletResultActivity; every actionId finishes the activity, so the id only
 * tells the two button bindings apart.
 */
package app.wallet.handlers;

import android.view.View;

import com.calviro.im.wallet.ui.WalletResultActivity;

/**
 * WalletResultActivity 的点击处理：两个按钮都结束页面。
 */
public final class WalletResultClickListener implements View.OnClickListener {
    public final int actionId;
    public final WalletResultActivity activity;

    public WalletResultClickListener(WalletResultActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Both branches do the same thing, so a new id needs no new case unless a button should
        // act differently.
        switch (actionId) {
            case 0: {
                activity.finish();
                break;
            }
            default: {
                activity.finish();
                break;
            }
        }
    }
}
