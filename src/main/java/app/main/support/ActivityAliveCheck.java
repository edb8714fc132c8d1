/*
 * Implements the scroll-checker callback as a liveness test of the main activity, so work gated by
 * it goes ahead only while that activity is neither finishing nor destroyed.
 */
package app.main.support;

import com.calviro.im.main.MainActivity;

import app.network.ScrollChecker;

public final class ActivityAliveCheck implements ScrollChecker {
    public final int mode;
    public final MainActivity activity;

    public ActivityAliveCheck(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    // Every mode performs the same liveness check.
    @Override
    public final boolean canChildScrollUp() {
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
