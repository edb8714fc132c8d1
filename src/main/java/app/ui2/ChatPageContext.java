/*
 * Wraps one activity handed in at construction; the public field and the getter return the same
 * reference, which is never replaced.
 */
package app.ui2;

import android.app.Activity;

/**
 * The page a chat login was started from; the login result opens the main screen from it and
 * closes it.
 */
public final class ChatPageContext {
    public final Activity activity;

    public ChatPageContext(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
