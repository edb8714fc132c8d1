/*
 * Flips the main activity's initialization and connection flags for a conversation-sync listener
 * and starts or stops the one-second title refresher to match. Mode 1 marks the activity
 * initialized, and any other mode resets both flags.
 */
package app.main.support;

import android.view.View;

import com.calviro.im.main.MainActivity;

public final class ActivityTimerTask implements Runnable {
    public final int mode;
    public final ConversationSyncListener listener;

    public ActivityTimerTask(ConversationSyncListener listener, int mode) {
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public void run() {
        MainActivity activity = listener.activity;
        switch (mode) {
            case 1: {
                activity.initialized = true;
                Runnable refresher = activity.titleRefresher;
                View titleText = activity.titleText;
                if (titleText != null) {
                    // Removing first leaves only one pending refresher, so repeated mode 1 runs
                    // never stack callbacks.
                    titleText.removeCallbacks(refresher);
                    activity.titleText.postDelayed(refresher, 1000L);
                }
                return;
            }
            default: {
                activity.initialized = false;
                activity.connected = false;
                View titleText = activity.titleText;
                if (titleText != null) {
                    titleText.removeCallbacks(activity.titleRefresher);
                }
                // Refreshes the title right away, since no delayed refresh is pending any more.
                activity.refreshTitleIfSelected();
                return;
            }
        }
    }
}
