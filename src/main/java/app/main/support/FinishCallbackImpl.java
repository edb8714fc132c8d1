/*
 * Decides the main activity's fate from a FinishCallback result: true only clears the activity's
 * intent and keeps it open, false finishes the activity.
 */
package app.main.support;

import com.calviro.im.main.MainActivity;

import app.ui.layout.FinishCallback;

public final class FinishCallbackImpl implements FinishCallback {
    public final MainActivity activity;

    public FinishCallbackImpl(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final boolean isOnCall) {
        if (isOnCall) {
            this.activity.setIntent(null);
            return;
        }
        this.activity.finish();
    }
}
