/*
 * Posts the edited receiving-method draft. When the server returns a usable quote, the quote is
 * wrapped in a PendingOperationHandle and a RequestController is started and stored on the
 * activity as pendingRequest. Errors are sorted by code: a missing holder name, a QR problem on a
 * QR-based method, or anything else.
 */
package app.wallet.handlers;

import android.support.v4.media.c_2;
import android.support.v4.media.g_2;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletReceivingMethodsActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import app.callback.RequestContext;
import app.connection.TaskDispatcher;
import app.network.NetworkCall;
import app.network.ResultCallback;
import app.network.WalletManager;
import app.trade.ApiException;
import app.trade.ApiRequest;
import app.trade.JsonHelper;
import app.trade.PendingOperationHandle;
import app.trade.WalletClient;
import app.ui.layout.ViewUtils;

import java.util.LinkedHashMap;

/** Submits a receiving-method draft and starts the verified save from the returned quote. */
public final class ReceivingMethodSaveTask implements NetworkCall, ResultCallback {
    public final LinkedHashMap draft;
    public final WalletReceivingMethodsActivity activity;
    @Override
    public Object execute2(RequestContext ctx) throws ApiException {
        TaskDispatcher presenter = activity.presenter;
        ApiRequest request = ApiRequest.post("/receiving-method-drafts", draft);
        WalletClient client = (WalletClient) presenter.first;
        request.tag = presenter.second;
        return TaskDispatcher.extractData(client.send(request));
    }

    @Override
    public void onResult2(Object data, ApiException error) {
        JsonObject result = (JsonObject) data;
        activity.loading = false;
        ViewUtils.dismissProgressDialog();
        // The draft map is the same object the caller passed in, so clearing it here empties the
        // caller's map too, on success and on error alike.
        draft.clear();
        if (error != null) {
            if (error.hasErrorCode("HOLDER_NAME_REQUIRED")) {
                activity.showHolderNameError();
            } else if (WalletReceivingMethodsActivity.isQrMethod(activity.editingType)
                    && (error.hasErrorCode("QR_REQUIRED") || error.hasErrorCode("QR_TYPE_MISMATCH")
                    || error.hasErrorCode("QR_UNRECOGNIZED") || error.isNotFound())) {
                activity.qrUploader.reset();
                activity.buildEditorForm();
                ViewUtils.showConfirmDialog(activity, "请重新上传", error.errorMessage, null, null);
            } else {
                activity.showError(error);
            }
            return;
        }
        // activity.editingType must be non-null here. A reply for another type, or one lacking
        // quoteId or snapshotDigest, is rejected with a retry toast and no verification starts.
        if (!activity.editingType.equals(JsonHelper.getString(result, "type"))
                || JsonHelper.getString(result, "quoteId") == null
                || JsonHelper.getString(result, "snapshotDigest") == null) {
            ToastUtil.toastShortMessage("保存资料的确认信息无效，请重试");
            return;
        }
        String account = JsonHelper.getString(result, "accountMasked");
        // A null masked account becomes an empty string before it is passed to g_2.l.
        if (account == null) account = "";
        // The title starts with add when no method is being edited and with replace otherwise,
        // followed by the type label.
        String verifyTitle = (activity.editingMethod == null ? "添加" : "替换")
                + WalletReceivingMethodsActivity.getTypeLabel(activity.editingType) + "收款方式";
        if ("BANK_CARD".equals(activity.editingType)) {
            verifyTitle = g_2.l(verifyTitle, " ", account);
        }
        final PendingOperationHandle operation = new PendingOperationHandle(
                WalletManager.getInstance().session,
                WalletManager.getInstance().store,
                "RECEIVING_METHOD_SAVE",
                result,
                verifyTitle);
        // Unlike the view flow in ReceivingMethodDeleteTask, the last argument is null here, so no
        // follow-up task is attached.
        activity.pendingRequest = new RequestController(
                activity,
                operation,
                verifyTitle,
                new c_2(activity, 18), null);
        activity.pendingRequest.execute();
    }

    public ReceivingMethodSaveTask(WalletReceivingMethodsActivity activity, LinkedHashMap draft) {
        this.activity = activity;
        this.draft = draft;
    }

}
