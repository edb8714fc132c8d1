/*
 * Fetches a red packet with GET /red-packets/ plus the URL-encoded redPacketId, using the
 * WalletClient from the request context, and returns the response body. onResult2 clears claiming,
 * stores the body as claimJson on success, and reloads the packet detail on both success and
 * failure.
 */
package app.wallet.handlers;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletRedPacketActivity;

import app.callback.RequestContext;
import app.network.NetworkCall;
import app.network.ResultCallback;
import app.trade.ApiException;
import app.trade.ApiRequest;
import app.trade.WalletClient;
import app.ui.layout.ViewUtils;

public final class RedPacketClaimCallback implements NetworkCall,ResultCallback {
    public final WalletRedPacketActivity activity;
    public RedPacketClaimCallback(WalletRedPacketActivity activity) { this.activity = activity; }
    @Override
    public Object execute2(RequestContext ctx) throws ApiException { String redPacketId = activity.redPacketId; return ((WalletClient) ctx.target).execute(ApiRequest.get("/red-packets/" + RequestContext.urlEncode(redPacketId))).body; }
    @Override
    public void onResult2(Object t, ApiException e) {
        JsonObject jsonObject = (JsonObject) t;
        WalletRedPacketActivity activity = this.activity;
        activity.claiming = false;
        if (e != null) {
            // A retryable failure leaves the claim unconfirmed; the dialog says a second tap
            // checks the same claim rather than claiming twice. A missing payment password gets
            // its own prompt, and other errors go to showError.
            if (e.isRetryable()) {
                ViewUtils.showConfirmDialog(activity, "结果确认中", "未确认是否领取成功，请稍后刷新。再次点击会核对同一次领取，不会重复领取。", null, null);
            } else if (e.hasErrorCode("PAYMENT_PASSWORD_NOT_SET")) {
                ViewUtils.showConfirmDialog(activity, null, "领取红包前需要先设置支付密码。", null, null);
            } else {
                activity.showError(e);
            }
            activity.loadPacketDetail();
            return;
        }
        activity.claimJson = jsonObject;
        activity.loadPacketDetail();
    }
}
