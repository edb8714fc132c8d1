/*
 * Dialog button handler with two jobs chosen by a selector. Selector 0 sends a support message
 * from the notice screen's text field. Any other value submits a request for an ad on the trade
 * screen. Each branch casts the stored activity and data to the types it expects. Each also checks
 * and sets a flag on that activity, so repeated taps send only one request.
 */
package app.notice;

import android.content.DialogInterface;
import app.trade.JsonHelper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.calviro.im.notice.NoticeActivity;
import com.calviro.im.wallet.ui.WalletBaseActivity;
import com.calviro.im.wallet.ui.WalletTradeActivity;

import java.util.HashMap;
import java.util.UUID;

import app.network.WalletManager;
import app.wallet.handlers.ActivityRefreshListener;
import app.wallet.handlers.TradeCallback;
import app.wallet.handlers.TransportContextSaver;
import app.wallet.handlers.WalletSecureActivity;

public final class TicketDialogClickListener implements DialogInterface.OnClickListener {

    public final WalletBaseActivity activity;
    public final Object data;
    public final int action;

    public TicketDialogClickListener(WalletBaseActivity activity, Object obj, int i) {
        this.action = i;
        this.activity = activity;
        this.data = obj;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object extra = this.data;
        WalletBaseActivity host = this.activity;
        switch (action) {
            case 0:
                NoticeActivity noticeActivity = (NoticeActivity) host;
                EditText input = (EditText) extra;
                String text = android.support.v4.media.g_2.trimmedText(input);
                // Blank text, or a send that is already running, is ignored.
                if (noticeActivity.loading || text.isEmpty()) {
                    return;
                }
                // A new request id only when the text changed, so a resend of the same text stays idempotent.
                if (!text.equals(noticeActivity.draftText) || noticeActivity.lastError == null) {
                    noticeActivity.lastError = UUID.randomUUID().toString();
                }
                noticeActivity.draftText = text;
                noticeActivity.loading = true;
                HashMap params = cn.com.chinatelecom.account.api.c.i_2.p("text", text);
                params.put("clientRequestId", noticeActivity.lastError);
                // Without a ticket, the message goes to the create endpoint with the notice id
                // attached. With a ticket, it is posted to that ticket's messages path. The reply
                // goes to the scroll-listener class with selector 1, which clears the loading
                // flag.
                if (noticeActivity.supportTicketId == null) {
                    params.put("noticeId", noticeActivity.noticeId);
                }
                NoticeHelper.request("POST",
                        noticeActivity.supportTicketId == null ? "/me/support-tickets"
                                : android.support.v4.media.g_2.q(new StringBuilder("/me/support-tickets/"),
                                        noticeActivity.supportTicketId, "/messages"),
                        params, new ActivityRefreshListener(noticeActivity), new NoticeScrollListener(noticeActivity, 1));
                return;
            default:
                WalletTradeActivity tradeActivity = (WalletTradeActivity) host;
                JsonObject ad = (JsonObject) extra;
                if (tradeActivity.busy) {
                    return;
                }
                // busy is set before the request so further taps are ignored. The ad id (empty if
                // absent) and its version travel with the request, and the trade callback with
                // selector 2 handles the reply.
                tradeActivity.busy = true;
                tradeActivity.showLoading();
                String sellerId = WalletSecureActivity.stringOrEmpty(ad, "adId");
                long version = WalletSecureActivity.versionOf(ad);
                WalletManager.getInstance().request(new TransportContextSaver(sellerId, version),
                        new ActivityRefreshListener(tradeActivity), new TradeCallback(tradeActivity, 2));
                return;
        }
    }
}
