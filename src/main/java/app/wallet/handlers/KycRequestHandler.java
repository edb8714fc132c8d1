/*
 * Loads the user's KYC record with GET /me/kyc and applies it to WalletIdentityActivity. execute2
 * runs the request on the client held by the activity's walletService and returns the extracted
 * data. onResult2 then takes one of two paths by mode: mode 1 is a plain load that ends the
 * pull-to-refresh, and any other mode finishes a submission and dismisses the progress dialog.
 * Both paths end by calling renderStatus.
 */
package app.wallet.handlers;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletBaseActivity;
import com.calviro.im.wallet.ui.WalletIdentityActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import app.callback.RequestContext;
import app.connection.TaskDispatcher;
import app.ui.layout.ViewUtils;
import app.network.NetworkCall;
import app.network.ResultCallback;
import app.trade.ApiException;
import app.trade.ApiRequest;
import app.trade.JsonHelper;
import app.trade.WalletClient;

public final class KycRequestHandler implements NetworkCall, ResultCallback {
    public final int mode;
    public final WalletIdentityActivity activity;
    public KycRequestHandler(WalletIdentityActivity activity, int mode) { this.mode = mode; this.activity = activity; }

    @Override
    public Object execute2(RequestContext requestContext) throws ApiException {
        TaskDispatcher dispatcher = this.activity.walletService;
        ApiRequest request = ApiRequest.get("/me/kyc");
        // The dispatcher's first holds the WalletClient, and its second is the tag set on the
        // request.
        WalletClient client = (WalletClient) dispatcher.first;
        request.tag = dispatcher.second;
        return TaskDispatcher.extractData(client.execute(request));
    }
    @Override
    public void onResult2(Object o, ApiException e) {
        WalletIdentityActivity activity = this.activity;
        JsonObject kyc = (JsonObject) o;
        switch(this.mode){
            case 1:
                activity.loading = false;
                activity.refreshLayout.setRefreshing(false);
                if(e == null) {
                    String statusString = JsonHelper.getString(kyc, "status");
                    // A missing status becomes empty, so it matches none of the states checked
                    // below.
                    if (statusString == null) statusString = "";
                    // rejectHandled stays set only while the latest status is REJECTED; any other
                    // status clears it.
                    if (!"REJECTED".equals(statusString)) activity.rejectHandled = false;
                    // A verified or pending record resets the images picked on this screen.
                    if ("VERIFIED".equals(statusString) || "PENDING".equals(statusString)) {
                        activity.resetImages();
                    }
                    activity.verifyInfo = kyc;
                    activity.loadFailed = false;
                }else {
                    // On failure, an earlier record is kept, and loadFailed is set only when no
                    // record was ever loaded.
                    JsonObject resp = activity.verifyInfo;
                    if (resp == null) activity.loadFailed = true;
                }
                activity.renderStatus();
                // If old data is still shown, the error is only a toast; with nothing loaded,
                // showError is used instead.
                if (e != null && activity.verifyInfo != null) {
                    WalletBaseActivity.showToastError(e);
                } else {
                    if (e != null) {
                        activity.showError(e);
                    }
                }
                return;
            default:
                int flag = WalletIdentityActivity.defaultFlag;
                ViewUtils.dismissProgressDialog();
                activity.submitting = false;
                if (e == null) {
                    activity.resetImages();
                    activity.rejectHandled = false;
                    activity.verifyInfo = kyc;
                    activity.renderStatus();
                    activity.refreshData();
                } else {
                    // A non-retryable failure drops the pending image path; a retryable one keeps
                    // it.
                    if (!e.isRetryable()) { activity.pendingPath = null; }
                    // These codes mean the photos must be taken again: the images are reset and
                    // the toast asks for clear photos of both sides (KYC_OCR_UNREADABLE) or for
                    // both sides of the ID card to be uploaded again.
                    if (e.hasErrorCode("NOT_FOUND")||e.hasErrorCode("INVALID_REQUEST") || e.hasErrorCode("KYC_OCR_UNREADABLE") || e.hasErrorCode("INVALID_IMAGE")) {
                        activity.resetImages();
                        ToastUtil.toastShortMessage(e.hasErrorCode("KYC_OCR_UNREADABLE") ? "证件文字无法识别，请重新拍摄清晰的双面照片" : "请重新上传身份证双面照片");
                        activity.renderStatus();
                    } else {
                        activity.renderStatus();
                        activity.showError(e);
                        // Retryable errors and HTTP 409 (conflict) reload the record, since the
                        // server state may differ from what is shown.
                        if (e.isRetryable() || e.httpStatus == 409) {
                            activity.refreshData();
                        }
                    }
                }
                return;
        }
    }
}
