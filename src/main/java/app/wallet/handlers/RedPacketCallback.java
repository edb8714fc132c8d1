/*
 * Handles red packet responses for a RedPacketDialog: mode 0 processes the result of a claim, any
 * other mode the packet details fetched by execute2, and canChildScrollUp reports whether the
 * dialog is still usable. Both modes update the stored packet state through RedPacketStatusUtils,
 * then either redraw the dialog or pass on to onOpenRequested(true).
 */
package app.wallet.handlers;

import app.callback.RequestContext;
import app.network.ScrollChecker;
import app.network.NetworkCall;
import app.network.RedPacketStatusUtils;
import app.network.ResultCallback;
import app.trade.ApiException;
import app.trade.ApiRequest;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;
import app.trade.WalletClient;
import app.ui.layout.ViewUtils;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletEventActivity;
import com.calviro.im.wallet.ui.WalletRedPacketActivity;

public final class RedPacketCallback implements ResultCallback, NetworkCall, ScrollChecker {
    public final RedPacketDialog holder;
    public final int mode;

    public RedPacketCallback(RedPacketDialog holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public boolean canChildScrollUp() {
        RedPacketDialog dialogHolder = this.holder;
        // True only while the dialog has not finished and its activity still exists.
        return !dialogHolder.finished && !dialogHolder.isActivityGone();
    }

    @Override
    public Object execute2(RequestContext requestContext) throws ApiException {
        String str = this.holder.redPacketId;
        // The packet id is URL-encoded before being placed in the /red-packets/ path.
        return ((WalletClient) requestContext.target).execute(ApiRequest.get("/red-packets/" + RequestContext.urlEncode(str))).body;
    }

    @Override
    public void onResult2(Object obj, ApiException apiException) {
        int mode = this.mode;
        JsonObject jsonObject = (JsonObject) obj;
        switch (mode) {
            case 0: {
                RedPacketDialog holder = this.holder;
                String str = holder.redPacketId;
                WalletEventActivity walletEventActivity = holder.activity;
                holder.setBusy(false);
                if (apiException == null) {
                    // On success a null body is replaced by an empty object, so the state update
                    // always receives one.
                    RedPacketStatusUtils.updatePacketState(str, holder.redPacket, jsonObject == null ? new JsonObject() : jsonObject);
                    if (!holder.busy) {
                        holder.onOpenRequested(true);
                    }
                } else if (apiException.hasErrorCode("RED_PACKET_EMPTY") || apiException.hasErrorCode("RED_PACKET_EXPIRED")) {
                    // An empty or expired packet is not shown as an error: the stored packet is
                    // marked COMPLETED or EXPIRED respectively and the dialog is rebound to show
                    // that state.
                    holder.redPacket.addProperty("status", apiException.hasErrorCode("RED_PACKET_EMPTY") ? "COMPLETED" : "EXPIRED");
                    RedPacketStatusUtils.updatePacketState(str, holder.redPacket, null);
                    holder.bindData();
                } else if (apiException.hasErrorCode("ALREADY_CLAIMED")) {
                    if (!holder.busy) {
                        holder.onOpenRequested(true);
                    }
                } else if (apiException.isRetryable()) {
                    // A retryable failure leaves the claim unconfirmed, so the user is told to
                    // check the packet details later rather than shown an error.
                    ViewUtils.showConfirmDialog(walletEventActivity, "结果确认中", "未确认是否领取成功，请稍后在红包详情查看。再次点击会核对同一次领取，不会重复领取。", null, null);
                } else if (apiException.hasErrorCode("PAYMENT_PASSWORD_NOT_SET")) {
                    ViewUtils.showConfirmDialog(walletEventActivity, null, "领取红包前需要先在钱包设置支付密码。", null, null);
                } else {
                    int code = apiException.code;
                    // Errors with code 4 show no dialog; any other unmatched error shows the text
                    // from describeError.
                    if (code != 4) {
                        ViewUtils.showConfirmDialog(walletEventActivity, null, OrderFormatter.describeError(apiException), null, null);
                    }
                }
                return;
            }
            default: {
                RedPacketDialog holder = this.holder;
                String str = holder.redPacketId;
                holder.busy = false;
                ViewUtils.dismissProgressDialog();
                // Details without myClaim lead to showing the packet in the dialog with a 200 ms
                // fade-in; a null body, or details with a claim after the state update, go to
                // onOpenRequested(true).
                if (jsonObject != null) {
                    JsonObject myClaim = JsonHelper.getJsonObject(jsonObject, "myClaim");
                    RedPacketStatusUtils.updatePacketState(str, jsonObject, myClaim);
                    WalletRedPacketActivity.clearPendingClaim(jsonObject, str);
                    if (myClaim == null) {
                        holder.redPacket = jsonObject;
                        try {
                            holder.show();
                        } catch (RuntimeException e) {
                            // When show throws a RuntimeException, the dialog is released unless
                            // it has already finished, and no fade runs.
                            if (holder.finished) {
                                return;
                            }
                            holder.release();
                            return;
                        }
                        holder.root.setAlpha(0.0f);
                        holder.root.animate().alpha(1.0f).setDuration(200L).start();
                        return;
                    }
                }
                holder.onOpenRequested(true);
                return;
            }
        }
    }
}
