/*
 * Runs main-activity work chosen by mode: mode 0 copies the initialized flag into connected and
 * refreshes the title, mode 1 rechecks session readiness, and any other mode plays the new-message
 * sound.
 */
package app.main.support;

import com.calviro.im.main.MainActivity;

public final class MainActivityTask implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MainActivityTask(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                activity.connected = activity.initialized;
                activity.refreshTitleIfSelected();
                return;
            case 1:
                // Guarded because the task may run after the activity has gone away.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.checkSessionReady();
                }
                return;
            default:
                activity.playNewMessageSound();
                return;
        }
    }
}
