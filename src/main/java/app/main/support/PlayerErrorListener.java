/*
 * Releases any media player that reports an error, routing the shared SoundPlayer instance through
 * SoundPlayer.release.
 */
package app.main.support;

import android.media.MediaPlayer;

public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == SoundPlayer.player) {
            SoundPlayer.release();
        } else {
            mp.release();
        }
        // Returning true marks the error as handled, so the player does not also call its
        // completion listener.
        return true;
    }
}
