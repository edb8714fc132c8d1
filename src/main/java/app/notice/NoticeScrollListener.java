/*
 * Serves the notice screen in three roles. As a page-select listener it switches category and
 * reloads. As a scroll listener it fetches the next page near the bottom. As a result callback,
 * selector 0 handles the support-config reply and any other selector handles the reply to a sent
 * support message. All roles read and write fields on the shared activity.
 */
package app.notice;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.google.gson.JsonObject;
import com.calviro.im.notice.NoticeActivity;
import com.calviro.im.wallet.ui.WalletBaseActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.util.NoticeCardBridge;

import app.network.ResultCallback;
import app.trade.ApiException;
import app.trade.JsonHelper;
import app.ui.layout.ViewUtils;
import app.wallet.handlers.PageSelectListener;

public final class NoticeScrollListener implements ResultCallback, NestedScrollView.OnScrollChangeListener, PageSelectListener {

    public final NoticeActivity activity;
    public final int action;

    public NoticeScrollListener(NoticeActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int i) {
        final NoticeActivity act = activity;
        act.categoryIndex = i;
        // Switching category resets the entries, cursor, end flag and failure flag before a
        // first-page load with a null cursor, so entries from the old category never mix in.
        act.notices.clear();
        act.retentionHint = null;
        act.reachedEnd = false;
        act.loadFailed = false;
        act.loadNotices(null);
    }

    @Override
    public void onResult2(Object object, ApiException apiErr) {
        JsonObject response = (JsonObject) object;
        final NoticeActivity act = activity;
        switch (action) {
            case 0:
                // A reply with tickets enabled opens the support dialog even if an error was also
                // passed. Otherwise the error is shown. If there is neither, a generic
                // "unavailable" toast appears.
                if (response != null && JsonHelper.getBooleanOrFalse(response, "ticketEnabled")) {
                    act.showSupportDialog();
                    return;
                }
                if (apiErr != null) {
                    WalletBaseActivity.showToastError(apiErr);
                    return;
                }
                ToastUtil.toastShortMessage("官方客服暂不可用，请稍后再试");
                return;
            default:
                // The loading flag is cleared first, on success or failure, so the message dialog
                // accepts another send.
                act.loading = false;
                if (apiErr != null) {
                    WalletBaseActivity.showToastError(apiErr);
                    return;
                }
                // On success the draft and the stored client request id are cleared, so the next
                // message gets a new id.
                act.draftText = null;
                act.lastError = null;

                // With no ticket yet, the reply's new ticket id opens a notice screen for that
                // ticket. With an existing ticket, the thread is reloaded in place.
                if (act.supportTicketId == null) {
                    String ticketId = JsonHelper.getString(response, "ticketId");
                    if (NoticeCardBridge.validId(ticketId)) {
                        NoticeActivity.start(act, act.noticeId, ticketId);
                    }
                    return;
                }
                act.loadSupportTicket();
                return;
        }
    }

    @Override
    public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        View child = nestedScrollView.getChildAt(0);
        if (child == null) {
            return;
        }
        // Loads the next page once the visible bottom comes within 120 dp of the content's end,
        // unless a request is running, the last one failed or no cursor is left. Example: height
        // 800 and scrollY 1500 give a bottom of 2300. With content height 2500 and 120 dp at 300
        // px, the threshold is 2200, so a load starts.
        int scrollBottom = nestedScrollView.getHeight() + scrollY;
        final NoticeActivity act = activity;
        if (scrollBottom >= child.getHeight() - ViewUtils.dpToPx(act, 120.0f)
                && !act.requested
                && !act.loadFailed) {
            String retentionHint = act.retentionHint;
            if (retentionHint == null || retentionHint.isEmpty()) return;
            act.loadNotices(act.retentionHint);
        }
    }
}
