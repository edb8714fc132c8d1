/*
 * Re-renders the wallet pay screen's tab bar. Mode 0 can run on any thread and reposts itself as
 * mode 1 onto the UI thread. Mode 1 rebuilds the tabs into the given layout.
 */
package app.main.support;

import android.widget.LinearLayout;

import com.calviro.im.wallet.ui.WalletPayActivity;

public final class WalletPayTask implements Runnable {
    public final int mode;
    public final WalletPayActivity activity;
    public final LinearLayout layout;

    public WalletPayTask(WalletPayActivity activity, LinearLayout layout, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                activity.runOnUiThread(new WalletPayTask(activity, layout, 1));
                return;
            default:
                WalletTabs.renderTabs(activity, layout);
                return;
        }
    }
}
