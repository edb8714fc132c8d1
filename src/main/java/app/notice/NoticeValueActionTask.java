/*
 * Runnable that pairs a string value with a selector code. Codes 0 to 3 open an order, a notice,
 * an exchange record or a support-ticket view for the value. Any other code marks the value as
 * read on the activity.
 */
package app.notice;

import android.content.Intent;

import com.calviro.im.notice.NoticeActivity;
import com.calviro.im.wallet.ui.WalletExchangeRecordsActivity;
import com.calviro.im.wallet.ui.WalletTradeOrdersActivity;

public final class NoticeValueActionTask implements Runnable {

    public final NoticeActivity activity;
    public final int action;
    public final String value;

    public NoticeValueActionTask(NoticeActivity activity, String str, int i) {
        this.action = i;
        this.activity = activity;
        this.value = str;
    }

    @Override
    public final void run() {
        String str = this.value;
        switch (action) {
            case 0:
                WalletTradeOrdersActivity.start(activity, str);
                return;
            case 1:
                NoticeActivity.startIfValid(activity, str);
                return;
            case 2:
                activity.startActivity(new Intent(activity, WalletExchangeRecordsActivity.class).putExtra("exchangeId", str));
                return;
            case 3:
                // Opens a notice screen for the current notice, with the value as its ticket id.
                NoticeActivity.start(activity, activity.noticeId, str);
                return;
            default:
                activity.markAsRead(str);
                return;
        }
    }
}
