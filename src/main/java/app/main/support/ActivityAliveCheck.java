package app.main.support;

import com.calviro.im.main.MainActivity;

import network.StatusCheck;

/**
 * Status check tied to one activity; it fails once that activity is finishing or destroyed.
 */
public final class ActivityAliveCheck implements StatusCheck {
    public final int mode;
    public final MainActivity activity;

    public ActivityAliveCheck(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    // Every mode performs the same liveness check.
    @Override
    public final boolean check() {
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
