/*
 * Click handler for the notice list's retry controls. It clears the failure flag and reloads
 * either the failed later page or the whole list from the first page.
 */
package app.notice;

import android.view.View;

import com.calviro.im.notice.NoticeActivity;

public final class RetryClickListener implements View.OnClickListener {

    public final NoticeActivity activity;
    public final int action;

    public RetryClickListener(NoticeActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final NoticeActivity act = activity;
        switch (action) {
            case 0:
                // Retries from the stored cursor only when a later page failed and entries are
                // already shown. Otherwise it starts over with a null cursor. Both selector values
                // follow the same logic.
                if (act.pendingRefresh && !act.notices.isEmpty()) {
                    act.loadFailed = false;
                    act.loadNotices(act.retentionHint);
                    return;
                } else {
                    act.loadFailed = false;
                    act.loadNotices(null);
                    return;
                }
            default:
                if (act.pendingRefresh && !act.notices.isEmpty()) {
                    act.loadFailed = false;
                    act.loadNotices(act.retentionHint);
                    return;
                } else {
                    act.loadFailed = false;
                    act.loadNotices(null);
                    return;
                }
        }
    }
}
