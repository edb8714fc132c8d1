package app.wallet.handlers;

import android.view.View;

import com.calviro.im.wallet.ui.WalletHomeActivity;

/** Switches the home toggle to the given state and rebuilds the wallet view. */
public final class ToggleClickListener implements View.OnClickListener {
    public final WalletHomeActivity activity;
    public final boolean checked;
    @Override
    public final void onClick(View v) {
        // Tapping the state that is already active does nothing and skips the rebuild.
        if (this.activity.c57Selected == this.checked) return;
        this.activity.c57Selected = this.checked;
        this.activity.buildWalletView();
    }

    public ToggleClickListener(WalletHomeActivity activity, boolean checked) {
        this.activity = activity;
        this.checked = checked;
    }

}
