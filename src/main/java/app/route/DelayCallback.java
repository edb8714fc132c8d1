package app.route;

import com.chen.apilibrary.bean.ServerUrlBean;
import com.chen.apilibrary.http.NetworkUtils;
import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletTradeCaseActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;

import app.network.ResultCallback;
import app.trade.ApiException;
import app.trade.JsonHelper;
import app.ui.layout.ViewUtils;
import app.wallet.handlers.AppealCancelTask;

/**
 * Serves two callers: route delay checks (list, selected route, manual flag)
 * and trade case submissions (activity, flag, success message).
 */
public final class DelayCallback implements NetworkUtils.NetworkUtilCallback, ResultCallback {

    /**
     * Each instance carries the fields of one constructor, so it may only receive the matching
     * callback. Calling getDelayDone on a trade-case instance, or onResult2 on a route instance,
     * fails on the casts.
     */
    public final Object source;

    public final Serializable extra;

    public final boolean flag;


    public DelayCallback(ArrayList arrayList, ServerUrlBean serverUrlBean, boolean flag) {
        this.source = arrayList;
        this.extra = serverUrlBean;
        this.flag = flag;
    }

    public DelayCallback(WalletTradeCaseActivity activity, boolean flag, String message) {
        this.source = activity;
        this.flag = flag;
        this.extra = message;
    }

    @Override
    public void getDelayDone(long delay) {
        // The measured delay goes to the main thread together with the list, the selected route
        // and the manual flag from the route constructor.
        RouteManager.mainHandler.post(new RouteCheckTask(delay, (ArrayList) this.source, (ServerUrlBean) this.extra, this.flag));
    }

    @Override
    public void onResult2(Object result, ApiException error) {
        WalletTradeCaseActivity activity = (WalletTradeCaseActivity) this.source;
        String message = (String) this.extra;
        JsonObject object = (JsonObject) result;
        // This is reset before any branch, so every outcome, error or success, allows a new
        // submission and clears the loading view.
        activity.isLoading = false;
        ViewUtils.dismissProgressDialog();
        boolean flag = this.flag;
        if (error != null) {
            if (error.isRetryable()) {
                // An unknown status ends here with a dialog and no reload.
                ViewUtils.showConfirmDialog(activity, "\u9700\u8981\u6838\u5bf9\u5904\u7406\u72b6\u6001",
                        "\u8bf7\u5237\u65b0\u8ba2\u5355\u548c\u6750\u6599\u8bb0\u5f55\u540e\u518d\u64cd\u4f5c\u3002",
                        null, new AppealCancelTask(activity, 1));
                return;
            }
            // 409: the order changed on the server side
            if (error.code == 409) {
                ToastUtil.toastShortMessage("\u8ba2\u5355\u72b6\u6001\u5df2\u53d8\u5316");
                activity.onSubmitFinished(flag);
                return;
            }
            activity.showError(error);
            return;
        }
        ToastUtil.toastShortMessage(message);
        // The screen closes only when both the flag and closeOnSuccess are set. Otherwise it
        // reloads.
        if (flag && activity.isSubmitted) {
            activity.finish();
            return;
        }
        String caseId = JsonHelper.getString(object, "caseId");
        // A case id from the response is adopted only if none is known yet. An existing id is
        // never overwritten, and a missing one is ignored.
        if (activity.caseId == null && caseId != null) {
            activity.caseId = caseId;
        }
        activity.onSubmitFinished(flag);
    }
}
