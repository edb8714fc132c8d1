/*
 * A click listener that keeps the activity and an action number; action 0 reloads, and every other
 * value, not only 1, opens the support dialog.
 */
package app.notice;

import android.view.View;

import com.calviro.im.notice.NoticeActivity;

/**
 * The support ticket's footer actions: 0 loads the ticket again (after a failed load), 1 opens the
 * dialog that leaves the next message.
 */
public final class RefreshListener implements View.OnClickListener {

    public final NoticeActivity activity;
    public final int action;

    public RefreshListener(NoticeActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        if (action == 0) {
            activity.refreshData();
        } else {
            activity.showSupportDialog();
        }
    }
}
