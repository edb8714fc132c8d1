/*
 * Forwards the IM SDK's conversation sync events to the main activity's UI thread, wrapping each
 * in an ActivityTimerTask with its own mode number (failure 0, start 1, finish 2), so all handling
 * runs on the main thread.
 */
package app.main.support;

import com.calviro.im.main.MainActivity;
import com.tencent.imsdk.v2.V2TIMConversationListener;

public final class ConversationSyncListener extends V2TIMConversationListener {
    public final MainActivity activity;

    public ConversationSyncListener(final MainActivity activity) {
        this.activity = activity;
        super();
    }

    @Override
    public final void onSyncServerFailed() {
        this.activity.runOnUiThread(new ActivityTimerTask(this, 0));
    }

    @Override
    public final void onSyncServerFinish() {
        this.activity.runOnUiThread(new ActivityTimerTask(this, 2));
    }

    @Override
    public final void onSyncServerStart() {
        this.activity.runOnUiThread(new ActivityTimerTask(this, 1));
    }
}
