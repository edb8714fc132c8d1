/*
 * Sends a DELETE for one receiving method, with the expected version as the JSON body. On the
 * result it either reloads the list or, when the reply names the same method and carries a quote,
 * starts a RequestController whose follow-up runs ReceivingMethodQuoteTask for that method. The
 * two constructors differ only in argument order, so call sites in either (Integer, String) or
 * (String, Integer) order resolve.
 */
package app.wallet.handlers;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletReceivingMethodsActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import app.connection.TaskDispatcher;
import app.callback.RequestContext;
import app.network.NetworkCall;
import app.network.ResultCallback;
import app.network.WalletManager;
import app.trade.ApiException;
import app.trade.ApiRequest;
import app.trade.JsonHelper;
import app.trade.PendingOperationHandle;
import app.trade.WalletClient;
import app.ui.layout.ViewUtils;

import java.util.Collections;
import java.util.Map;

/** Deletes a receiving method, or starts the verified view of its full details from a quote. */
public final class ReceivingMethodDeleteTask implements ResultCallback, NetworkCall {

    public final WalletReceivingMethodsActivity activity;
    public final String methodId;
    public final String methodType;
    public final Integer expectedVersion;

    public ReceivingMethodDeleteTask(WalletReceivingMethodsActivity activity, String methodId,
                                     Integer expectedVersion, String methodType) {
        this.activity = activity;
        this.methodId = methodId;
        this.expectedVersion = expectedVersion;
        this.methodType = methodType;
    }

    @Override
    public Object execute2(RequestContext ctx) throws ApiException {
        TaskDispatcher presenter = activity.presenter;
        // The id is URL-encoded so characters such as '/' cannot change the path.
        String path = "/me/receiving-methods/" + RequestContext.urlEncode(methodId);
        Map map = Collections.singletonMap("expectedVersion", expectedVersion);
        ApiRequest request = new ApiRequest("DELETE", path, JsonHelper.GSON.toJson(map));
        request.authToken = methodType;
        // presenter.first supplies the client and presenter.second the request tag, the same
        // pairing the other receiving-method tasks use.
        WalletClient client = (WalletClient) presenter.first;
        request.tag = presenter.second;
        client.send(request);
        return Boolean.TRUE;
    }

    @Override
    public void onResult2(Object data, ApiException error) {
        JsonObject result = (JsonObject) data;
        activity.loading = false;
        ViewUtils.dismissProgressDialog();
        if (error != null) {
            activity.showError(error);
            return;
        }
        // The reply counts only if it echoes the same methodId, a non-null matching methodType
        // and, when a version was expected, the same version; for example, expectedVersion 3
        // against a returned version 4 fails.
        boolean valid = methodId.equals(JsonHelper.getString(result, "methodId"))
                && methodType != null && methodType.equals(JsonHelper.getString(result, "methodType"))
                && (expectedVersion == null || expectedVersion.equals(JsonHelper.getInteger(result, "version")));
        // A missing quote or any mismatch means the method changed meanwhile, so the user is told
        // to look again and the list is reloaded.
        if (JsonHelper.getString(result, "quoteId") == null || !valid) {
            ToastUtil.toastShortMessage("收款方式已更新，请重新查看");
            activity.refreshData();
            return;
        }
        String title = "查看" + WalletReceivingMethodsActivity.getTypeLabel(methodType) + "完整资料";
        final PendingOperationHandle operation = new PendingOperationHandle(
                WalletManager.getInstance().session,
                WalletManager.getInstance().store,
                "RECEIVING_METHOD_VIEW",
                result,
                title);
        // The controller is stored on the activity as pendingRequest before it runs; methodId is
        // passed as the quote task's type, so its detail-quote path targets this method.
        activity.pendingRequest = new RequestController(
                activity,
                operation,
                title,
                new TaskDispatcher(methodType, activity, 20),
                new ReceivingMethodQuoteTask(activity, methodId));
        activity.pendingRequest.execute();
    }

    public ReceivingMethodDeleteTask(WalletReceivingMethodsActivity activity, String methodId,
                                     String methodType, Integer expectedVersion) {
        this.activity = activity;
        this.methodId = methodId;
        this.methodType = methodType;
        this.expectedVersion = expectedVersion;
    }

}
