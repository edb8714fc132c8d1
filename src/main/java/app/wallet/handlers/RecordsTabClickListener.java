package app.wallet.handlers;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.calviro.im.wallet.ui.WalletHomeActivity;
import com.calviro.im.wallet.ui.WalletRecordsActivity;
import com.calviro.im.wallet.ui.WalletUi$Segmented;

/**
 * Click listener with two uses, chosen by {@code mode}:
 * <ul>
 *   <li>{@code 0} — opens {@link WalletRecordsActivity} from the wallet home screen with
 *       {@link #value} as the "kind" extra.</li>
 *   <li>otherwise — selects segment {@link #value} of a {@link WalletUi$Segmented} and notifies
 *       its listener, unless it is already selected or the control is disabled.</li>
 * </ul>
 */
public final class RecordsTabClickListener implements View.OnClickListener {
    public final int mode;
    public final KeyEvent.Callback target;
    public final int value;

    /**
     * For mode 0, target must be a WalletHomeActivity; for any other mode, a WalletUi$Segmented.
     * Anything else fails the cast in onClick.
     */
    public RecordsTabClickListener(KeyEvent.Callback target, int value, int mode) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void onClick(View _view) {
        int mode = this.mode;
        int value = this.value;
        KeyEvent.Callback target = this.target;
        switch (mode) {
            case 0: {
                Context activity = (WalletHomeActivity) target;
                int i = WalletHomeActivity.DEFAULT_PAGE;
                activity.getClass();
                activity.startActivity(
                        new Intent(activity, WalletRecordsActivity.class).putExtra("kind", value));
                return;
            }
            default:
                WalletUi$Segmented segment = (WalletUi$Segmented) target;
                // Tapping the selected segment again, or a disabled control, does nothing, so the
                // listener only sees real changes.
                if (segment.selectedIndex != value && segment.isEnabled()) {
                    // The selection is updated before the listener runs, so the listener sees the
                    // new selectedIndex.
                    segment.setSelected(value);
                    SegmentSelectionListener listener = segment.changeListener;
                    // The listener is optional.
                    if (listener != null) {
                        listener.onSegmentSelected(value);
                    }
                }
                return;
        }
    }
}
