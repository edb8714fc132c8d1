/*
 * Recolours a server's status badge to match a measured delay, and is built to be posted to a
 * view's handler once a measurement is done. The mode picks the kind of callback object that holds
 * the target view. Mode 0 expects a ServerUrlDelayCallback, whose view gets a coloured dot, a
 * faint halo in the same colour and the selected server's name. Any other mode expects a
 * ServerDelayCallback, whose view gets only the dot and the name. The colour string comes from
 * NetworkUtils.getColorByDelay and must be a format that Color.parseColor accepts.
 */
package app.callbacks;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import app.server.ServerConfigUtils;
import app.ui.dialog.ServerDelayCallback;
import com.chen.apilibrary.http.NetworkUtils;
import com.linkoo.chat.R;

/** Shared {@link Runnable} that colours a server delay badge, selected by {@code mode}. */
public final class DelayBadgeUpdater implements Runnable {

    public final int mode;
    public final NetworkUtils.NetworkUtilCallback callback;
    public final long delay;

    public DelayBadgeUpdater(NetworkUtils.NetworkUtilCallback callback, long delay, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.delay = delay;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                // The colour is parsed before the cast and before any view work, so a string that
                // Color.parseColor rejects throws IllegalArgumentException before any badge
                // changes.
                int badge = Color.parseColor(NetworkUtils.getColorByDelay(delay));
                ServerUrlDelayCallback self = (ServerUrlDelayCallback) callback;
                GradientDrawable dot = (GradientDrawable) ContextCompat.getDrawable(
                        self.view.context, R.drawable.bg_gray_round);
                // When getDrawable returns null, the null is still passed to setBackground, which
                // removes the status view's background instead of tinting it.
                if (dot != null) dot.setColor(badge);
                self.view.statusView.setBackground(dot);

                GradientDrawable halo = (GradientDrawable) ContextCompat.getDrawable(
                        self.view.context, R.drawable.bg_api_badge_halo);
                if (halo != null) {
                    // The halo keeps the badge's RGB and uses alpha 46 of 255, about 18% opacity.
                    // For example, a badge of 0xFF4CAF50 gives a halo of 0x2E4CAF50.
                    halo.setColor(Color.argb(46, Color.red(badge), Color.green(badge), Color.blue(badge)));
                }
                self.view.statusHaloView.setBackground(halo);
                // The name text changes only when a server is selected; otherwise it keeps its
                // previous value.
                if (ServerConfigUtils.getSelectedServerUrl() != null) {
                    self.view.nameText.setText(ServerConfigUtils.getSelectedServerUrl().name);
                }
                break;
            }
            default: {
                ServerDelayCallback self = (ServerDelayCallback) callback;
                GradientDrawable dot = (GradientDrawable) ContextCompat.getDrawable(
                        self.view.context, R.drawable.bg_gray_round);
                if (dot != null) dot.setColor(Color.parseColor(NetworkUtils.getColorByDelay(delay)));
                self.view.statusView.setBackground(dot);
                self.view.nameView.setText(ServerConfigUtils.getSelectedServerUrl().name);
            }
        }
    }
}
