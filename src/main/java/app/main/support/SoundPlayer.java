/*
 * Plays short notification sounds through one MediaPlayer shared in static fields. play replays
 * the player when the same sound is requested and it is prepared; otherwise it releases it, builds
 * a new one from a raw resource and prepares it asynchronously, and SoundPreparedListener then
 * marks it prepared and starts it. Names outside the known list fall back to "ding" for both the
 * resource and the display string. getHandler lazily starts one background thread for posting
 * work.
 */
package app.main.support;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.linkoo.chat.R;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;

public abstract class SoundPlayer {
    public static MediaPlayer player;
    public static String currentSoundName;
    /**
     * Set only by SoundPreparedListener for the current player; false between prepareAsync and the
     * prepared callback.
     */
    public static boolean prepared;
    /**
     * Uptime of the last prepareAsync call, used to give up on a preparation still pending after
     * 5000 ms.
     */
    public static long lastPlayTime;
    /**
     * Ring time in the caller's clock, written by MessageSoundTask after a successful play; 0
     * means none yet.
     */
    public static long lastRingTime;
    public static Handler handler;
    public static final String[] KNOWN_SOUND_NAMES = {"dingdong", "ding", "marimba", "chord", "twotone", "bubble"};

    public static String getSoundDisplayName(final BaseLightActivity activity, final String soundName) {
        switch (getValidSoundName(soundName)) {
            case "dingdong":
                return activity.getString(R.string.wq_sound_dingdong);
            case "marimba":
                return activity.getString(R.string.wq_sound_marimba);
            case "chord":
                return activity.getString(R.string.wq_sound_chord);
            case "twotone":
                return activity.getString(R.string.wq_sound_twotone);
            case "bubble":
                return activity.getString(R.string.wq_sound_bubble);
            default:
                return activity.getString(R.string.wq_sound_ding);
        }
    }

    public static boolean play(final Context context, final String soundName) {
        final Context localContext = context.getApplicationContext();
        try {
            // Same sound and already prepared: rewinds and replays the existing player instead of
            // loading the file again.
            if (player != null && soundName.equals(currentSoundName)) {
                if (prepared) {
                    player.seekTo(0);
                    player.start();
                    return true;
                }
                // drop a player whose preparation has been pending for too long
                if (SystemClock.uptimeMillis() - lastPlayTime >= 5000L)
                    release();
            }
            // A same-sound player still preparing for under 5000 ms is left alone and counts as
            // success, since the prepared callback will start it.
            if (player != null && soundName.equals(currentSoundName))
                return true;
            release();
            final AudioManager audioManager = (AudioManager)localContext.getSystemService("audio");
            if (audioManager == null)
                return false;
            final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            player = new MediaPlayer();
            // Name and flag are set before loading, so the fast path above never replays a player
            // that is not yet ready.
            currentSoundName = soundName;
            prepared = false;
            player.setAudioAttributes(audioAttributes);
            player.setAudioSessionId(audioManager.generateAudioSessionId());
            final Resources resources = localContext.getResources();
            final String validName = getValidSoundName(soundName);
            final int resId;
            switch (validName) {
                case "dingdong":
                    resId = R.raw.wq_sound_dingdong;
                    break;
                case "marimba":
                    resId = R.raw.wq_sound_marimba;
                    break;
                case "chord":
                    resId = R.raw.wq_sound_chord;
                    break;
                case "twotone":
                    resId = R.raw.wq_sound_twotone;
                    break;
                case "bubble":
                    resId = R.raw.wq_sound_bubble;
                    break;
                default:
                    resId = R.raw.wq_sound_ding;
                    break;
            }

            // The descriptor is closed once setDataSource returns; MediaPlayer does not need it
            // kept open after that call.
            try (final AssetFileDescriptor afd = resources.openRawResourceFd(resId)) {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }

            player.setOnErrorListener(new PlayerErrorListener());
            player.setOnPreparedListener(new SoundPreparedListener());
            lastPlayTime = SystemClock.uptimeMillis();
            player.prepareAsync();
            return true;
        } catch (final Exception e) {
            release();
            return false;
        }
    }

    /**
     * Clears the name and flag along with the player, so the next play builds a fresh one.
     */
    public static void release() {
        if (player != null) {
            player.release();
            player = null;
            currentSoundName = null;
            prepared = false;
        }
    }

    /**
     * Exact, case-sensitive match; e.g. "Ding" or null both return "ding".
     */
    public static String getValidSoundName(final String soundName) {
        for (final String knownSound : KNOWN_SOUND_NAMES) {
            if (knownSound.equals(soundName)) {
                return knownSound;
            }
        }
        return "ding";
    }

    /**
     * Synchronized, so concurrent first calls create only one HandlerThread, which every later
     * call then reuses.
     */
    public static synchronized Handler getHandler() {
        if (handler == null) {
            final HandlerThread handlerThread = new HandlerThread("wq-message-sound");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        return handler;
    }
}
