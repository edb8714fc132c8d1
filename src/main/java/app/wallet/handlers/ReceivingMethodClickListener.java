/*
 * Handles taps on a receiving-method row in WalletReceivingMethodsActivity, using action to choose
 * what happens. Action 0 puts the activity into its loading state and hands WalletManager three
 * parts: a quote task, a refresh listener and a delete task built from the method's id, type and
 * version. Every other action opens a confirmation dialog, and its confirm button runs a
 * TaskRunnable of kind 26 on the same method JSON.
 */
package app.wallet.handlers;

import android.view.View;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletReceivingMethodsActivity;

import app.dispatch.TaskRunnable;
import app.network.WalletManager;
import app.trade.JsonHelper;
import app.ui.layout.ViewUtils;

public final class ReceivingMethodClickListener implements View.OnClickListener {
    public final int action;
    public final WalletReceivingMethodsActivity activity;
    public final JsonObject method;

    public ReceivingMethodClickListener(WalletReceivingMethodsActivity activity, JsonObject method, int action) {
        this.action = action;
        this.activity = activity;
        this.method = method;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        JsonObject method = this.method;
        WalletReceivingMethodsActivity activity = this.activity;
        switch (i) {
            case 0: {
                String[] methodTypes = WalletReceivingMethodsActivity.METHOD_TYPES;
                // While the activity reports busy, a tap does nothing, so a second request cannot
                // start on top of a running one.
                if (activity.isBusy()) {
                    return;
                }
                String id = JsonHelper.getString(method, "id");
                String type = JsonHelper.getString(method, "type");
                Integer version = JsonHelper.getInteger(method, "version");
                // A method with no id is ignored, and the loading flag and spinner stay untouched.
                if (id != null) {
                    activity.loading = true;
                    activity.showLoading();
                    WalletManager.getInstance().request(new ReceivingMethodQuoteTask(activity, id), new ActivityRefreshListener(activity), new ReceivingMethodDeleteTask(activity, id, type, version));
                    break;
                }
                break;
            }
            default: {
                String[] methodTypes = WalletReceivingMethodsActivity.METHOD_TYPES;
                if (activity.isBusy()) {
                    return;
                }
                // The warning depends on the inUse flag. A missing flag reads as false, which
                // selects the text saying buyers can no longer pay with this method.
                String tip = JsonHelper.getBooleanOrFalse(method, "inUse") ? "它正被卖单使用，删除后那张卖单将停止接单。" : "删除后，买家不能再用它向你付款。";
                // The dialog title joins the delete label with the display label for the method's
                // type.
                ViewUtils.showConfirmDialog(activity, "删除" + WalletReceivingMethodsActivity.getTypeLabel(JsonHelper.getString(method, "type")) + "？", tip, "删除", new TaskRunnable(activity, method, 26));
                break;
            }
        }
    }
}
