/*
 * Runs deferred actions for the payment password screen, and kind picks the action. Kind 0
 * refreshes the countdown, and kind 1 clears sensitive state and opens the screen again in RESET
 * mode. Kind 2 flips the channel switch, and any other kind closes the activity.
 */
package app.wallet.handlers;

import android.content.Intent;

import com.calviro.im.wallet.ui.WalletPasswordActivity;
import com.calviro.im.wallet.ui.WalletUi$Segmented;

public final class WalletPasswordRunnable implements Runnable {
    public final int kind;
    public final WalletPasswordActivity activity;

    public WalletPasswordRunnable(WalletPasswordActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        WalletPasswordActivity activity = this.activity;
        switch (kind) {
            case 0: {
                int defaultCode = WalletPasswordActivity.defaultCode;
                activity.updateCountdown();
                return;
            }
            case 1: {
                int defaultCode = WalletPasswordActivity.defaultCode;
                // Sensitive state is cleared before the reset screen starts, and this activity
                // stays open.
                activity.clearSensitiveState();
                activity.startActivity((new Intent(activity, WalletPasswordActivity.class)).putExtra("mode", "RESET"));
                return;
            }
            case 2: {
                WalletUi$Segmented channelSwitch = activity.channelSwitch;
                // Toggles between segments 0 and 1, so any index other than 0 becomes 0.
                // resetIfChannelChanged then runs against the new selection.
                channelSwitch.setSelected(channelSwitch.selectedIndex == 0 ? 1 : 0);
                activity.resetIfChannelChanged();
                return;
            }
            default:
                activity.finish();
        }
    }
}
