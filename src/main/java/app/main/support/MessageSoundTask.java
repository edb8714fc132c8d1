/*
 * Plays a message sound unless one started less than 1500 ms before this request or a recording is
 * active. A successful play records the request time as the last ring; e.g. with a ring at 1000
 * ms, a request at 2000 ms is dropped and one at 2500 ms plays.
 */
package app.main.support;

import android.content.Context;
import android.media.AudioManager;

public final class MessageSoundTask implements Runnable {
    public final long requestTime;
    public final Context context;
    public final String soundName;

    public MessageSoundTask(final Context context, final long requestTime, final String soundName) {
        this.requestTime = requestTime;
        this.context = context;
        this.soundName = soundName;
    }

    @Override
    public final void run() {
        // A lastRingTime of 0 means no sound has played yet, so the first request is never
        // throttled.
        if (SoundPlayer.lastRingTime != 0L && this.requestTime - SoundPlayer.lastRingTime < 1500L) {
            return;
        }
        final Context context = this.context;
        final AudioManager audioManager = (AudioManager)context.getApplicationContext().getSystemService("audio");
        // stay silent while something is recording
        if (audioManager != null && !audioManager.getActiveRecordingConfigurations().isEmpty()) {
            return;
        }
        if (SoundPlayer.play(context, this.soundName)) {
            SoundPlayer.lastRingTime = this.requestTime;
        }
    }
}
