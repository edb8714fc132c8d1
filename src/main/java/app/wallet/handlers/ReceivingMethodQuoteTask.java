/*
 * Groups three entry points that share the activity's presenter pair. request uploads a QR image
 * as multipart with a verification token, and execute2 posts an empty body to the detail-quotes
 * path for type. onResult2 finishes a delete by dropping cached state and reloading the list.
 */
package app.wallet.handlers;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletReceivingMethodsActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import app.connection.TaskDispatcher;
import app.callback.RequestContext;
import app.network.NetworkCall;
import app.network.ResultCallback;
import app.trade.ApiException;
import app.trade.ApiRequest;
import app.trade.WalletClient;
import app.ui.layout.ViewUtils;

import java.util.Collections;

/** Uploads a receiving-method QR image, requests a detail quote, and handles a delete result. */
public final class ReceivingMethodQuoteTask implements NetworkCall, ResultCallback, SignedRequester {

    public final WalletReceivingMethodsActivity activity;
    public final String type;

    public ReceivingMethodQuoteTask(WalletReceivingMethodsActivity activity, String type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public JsonObject request(String verificationToken, byte[] imageBytes) throws ApiException {
        TaskDispatcher presenter = activity.presenter;
        ApiRequest request = ApiRequest.postMultipart("/receiving-methods/qr-uploads",
                Collections.singletonMap("type", type), "image", "receiving.jpg", imageBytes);
        // The verification token is sent as the request's authToken, not as a form field.
        request.authToken = verificationToken;
        WalletClient client = (WalletClient) presenter.first;
        request.tag = presenter.second;
        return TaskDispatcher.extractData(client.send(request));
    }

    @Override
    public Object execute2(RequestContext ctx) throws ApiException {
        TaskDispatcher presenter = activity.presenter;
        // type is URL-encoded into the path; ReceivingMethodDeleteTask passes a method id here.
        ApiRequest request = ApiRequest.post("/me/receiving-methods/" + RequestContext.urlEncode(type)
                + "/detail-quotes", Collections.EMPTY_MAP);
        WalletClient client = (WalletClient) presenter.first;
        request.tag = presenter.second;
        return TaskDispatcher.extractData(client.send(request));
    }

    @Override
    public void onResult2(Object data, ApiException error) {
        activity.loading = false;
        ViewUtils.dismissProgressDialog();
        // A retryable error keeps the cached drawable so a retry can reuse it; success or a final
        // error removes it.
        if (error == null || !error.isRetryable()) {
            activity.drawableCache.remove(type);
        }
        if (error == null) {
            ToastUtil.toastShortMessage("收款方式已删除");
        } else {
            activity.showError(error);
        }
        // The list reloads on every outcome, success or error.
        activity.refreshData();
    }

}
