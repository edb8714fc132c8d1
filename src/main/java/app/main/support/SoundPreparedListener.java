/*
 * Marks the shared player prepared and starts it; a callback from a player already replaced in
 * SoundPlayer is ignored.
 */
package app.main.support;

import android.media.MediaPlayer;

public final class SoundPreparedListener implements MediaPlayer.OnPreparedListener {
    @Override
    public final void onPrepared(final MediaPlayer localPlayer) {
        if (localPlayer == SoundPlayer.player) {
            SoundPlayer.prepared = true;
            localPlayer.start();
        }
    }
}
