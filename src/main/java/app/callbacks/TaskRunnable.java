/*
 * A Runnable whose run branches on kind and casts target and argument to the types that branch
 * expects. The constructor's three values must therefore be chosen together; a mismatch throws
 * ClassCastException only when the runnable runs. Branches 1 to 3 first check that their screen is
 * still alive, since the runnable can run after the screen has closed. Any other kind throws
 * UnsupportedOperationException.
 */
package app.callbacks;

import android.view.View;

import com.calviro.im.login.newui.NewLoginActivity;
import com.calviro.im.login.serverurl.ServerUrlListActivity;
import com.calviro.im.main.MainActivity;
import com.calviro.im.main.MainMinimalistActivity;
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult;

import java.util.ArrayList;

/**
 * UI-thread updates selected by kind.
 * Kind 0: the one-tap number prefetch found this phone's number; it is kept on the login screen,
 * whose shortcut then shows on the login tab.
 * Kind 1: the classic server-URL list shows the loaded routes.
 * Kind 2: the classic main screen shows the unread friend-application count on the contacts tab.
 * Kind 3: the same for the minimalist main screen.
 */
public final class TaskRunnable implements Runnable {
    public final Object target;
    public final Object argument;
    public final int kind;

    public TaskRunnable(Object target, Object argument, int kind) {
        this.target = target;
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // Kind 0 reaches the screen through the listener's activity field; the shortcut
                // stays hidden outside the login tab even once a number is known.
                NewLoginActivity activity = ((PreMobileNumberListener) target).activity;
                activity.currentPhoneNumber = (String) argument;
                activity.loginByPhoneText.setVisibility(activity.isLoginTab ? View.VISIBLE : View.GONE);
                return;
            }
            case 1: {
                ServerUrlListActivity activity = (ServerUrlListActivity) target;
                // A closing or destroyed screen, or one whose adapter isn't set yet, ignores the
                // update.
                if (activity.isFinishing() || activity.isDestroyed() || activity.adapter == null) {
                    return;
                }
                // The list is handed over by reference, and notifyDataSetChanged redraws every
                // row.
                activity.adapter.items = (ArrayList) argument;
                activity.adapter.notifyDataSetChanged();
                return;
            }
            case 2: {
                // target is a c_2 whose own target field holds the screen.
                MainActivity activity = (MainActivity) ((android.support.v4.media.c_2) target).target;
                V2TIMFriendApplicationResult result = (V2TIMFriendApplicationResult) argument;
                if (activity.isFinishing() || activity.isDestroyed() || activity.contactTab == null) {
                    return;
                }
                // A null result counts as zero unread.
                activity.contactTab.unreadCount = result == null ? 0 : result.getUnreadCount();
                activity.notifyTabChanged(activity.contactTab);
                return;
            }
            case 3: {
                MainMinimalistActivity activity = (MainMinimalistActivity) ((android.support.v4.media.c_2) target).target;
                V2TIMFriendApplicationResult result = (V2TIMFriendApplicationResult) argument;
                if (activity.isFinishing() || activity.isDestroyed() || activity.contactTab == null) {
                    return;
                }
                activity.contactTab.unreadCount = result == null ? 0 : result.getUnreadCount();
                // The minimalist screen refreshes its whole UI, whereas the classic screen only
                // tells the one tab that it changed.
                activity.refreshUi();
                return;
            }
            default:
                // Kinds 19 to 21 (app.task completion listeners) need their listeners' types,
                // which are not in this tree yet.
                throw new UnsupportedOperationException("TaskRunnable kind " + kind);
        }
    }
}
