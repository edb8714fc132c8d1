package app.main.support;

import com.calviro.im.main.MainActivity;

/**
 * Applies a conversation sync event on the UI thread: mode 1 (sync started) shows the updating
 * line under the conversation title, modes 0 (failed) and 2 (finished) clear it.
 */
public final class ConversationSyncTask implements Runnable {
    public final ConversationSyncListener listener;
    public final int mode;

    public ConversationSyncTask(ConversationSyncListener listener, int mode) {
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public void run() {
        MainActivity activity = listener.activity;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.connected = mode == 1;
        activity.refreshTitleIfSelected();
    }
}
