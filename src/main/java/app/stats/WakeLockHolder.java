/*
 * Wraps a reference-counted partial wake lock, which keeps the CPU running while the screen is
 * off. isHeld and forceRelease check and change the lock under the shared lock object.
 * scheduleRelease posts a TaskRunnable2 of type 8 to the main thread after the timeout.
 */
package app.stats;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

/**
 * A wake lock with a timeout: when the timeout passes while the lock is still held, it is
 * released by force (see TaskRunnable2 type 8).
 */
public final class WakeLockHolder {
    public final Object lock = new Object();
    public final String tag;
    public int forcedState;
    private final PowerManager.WakeLock wakeLock;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long timeoutMillis;

    public WakeLockHolder(Context context, String tag, long timeoutMillis) {
        this.tag = tag;
        this.timeoutMillis = timeoutMillis;
        this.wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        // With reference counting, each acquire needs its own release, so one forceRelease drops
        // only one of them.
        this.wakeLock.setReferenceCounted(true);
    }

    public boolean isHeld() {
        synchronized (lock) {
            return wakeLock.isHeld();
        }
    }

    /** Releases one hold of the lock. */
    public void forceRelease() {
        synchronized (lock) {
            // Releasing an unheld lock throws, hence the check inside the same synchronized block.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /** Checks the lock again once the timeout has passed. */
    public void scheduleRelease() {
        handler.postDelayed(new app.callbacks.TaskRunnable2(this, 8), timeoutMillis);
    }
}
