/*
 * Reacts to the stages of the sell-order publish request on WalletPublishActivity; every handler
 * first clears forceRefresh and calls updateSubmitState so the submit control is re-evaluated.
 * onStart warns that the result is unconfirmed and asks for a refresh of sell orders, success
 * toasts and closes the screen, and an error shows its description with a request to confirm the
 * sale again.
 */
package app.wallet.handlers;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletPublishActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import app.ui.layout.ViewUtils;
import app.trade.ApiException;
import app.trade.OrderFormatter;

public final class PublishCallback implements WalletCallback {
    public final WalletPublishActivity activity;

    public PublishCallback(WalletPublishActivity activity) {
        this.activity = activity;
    }

    @Override public void onStart() {
        WalletPublishActivity a = activity;
        a.forceRefresh = false;
        a.updateSubmitState();
        // The dialog's action runs WalletActionRunnable with this callback and code 4.
        ViewUtils.showConfirmDialog(a, "结果待确认",
                        "请先刷新卖单查看最新状态。", null,
                        new WalletActionRunnable(this, 4));
    }
    @Override public void onSuccess2(JsonObject data) {
        WalletPublishActivity a = activity;
        a.forceRefresh = false;
        a.updateSubmitState();
        ToastUtil.toastShortMessage("卖单已发布");
        a.finish();
    }
    @Override public void onFinish() {
        WalletPublishActivity a = activity;
        a.forceRefresh = false;
        a.updateSubmitState();
    }
    @Override public void onError2(ApiException e) {
        WalletPublishActivity a = activity;
        a.forceRefresh = false;
        a.updateSubmitState();
        ViewUtils.showConfirmDialog(a, null,
                        OrderFormatter.describeError(e) + "\n请重新确认出售。",
                        null, null);
    }
}
