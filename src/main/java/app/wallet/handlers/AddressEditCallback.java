/*
 * Puts a supplied string into the address field with the cursor at its end, and handles a finished
 * request: success toasts that the address was deleted and closes the screen, a VERSION_CONFLICT
 * error reloads the address names, and any other error is shown.
 */
package app.wallet.handlers;

import com.calviro.im.wallet.ui.WalletAddressEditActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import app.trade.ApiException;
import app.trade.ApiResponse;
import app.network.ResultCallback;

public final class AddressEditCallback implements ResultCallback, StringResultCallback {
    public final WalletAddressEditActivity activity;

    public AddressEditCallback(WalletAddressEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onValue(String value) {
        activity.addressInput.setText(value);
        activity.addressInput.setSelection(
                activity.addressInput.getText().length());
    }

    @Override public void onResult2(Object v, ApiException e) {
        WalletAddressEditActivity a = activity;
        ApiResponse response = (ApiResponse) v;
        // Busy is cleared before branching, so every outcome unlocks the screen.
        a.setBusy(false);
        if (e == null) {
            ToastUtil.toastShortMessage("已删除");
            a.finish();
            return;
        }
        if (e.hasErrorCode("VERSION_CONFLICT")) {
            ToastUtil.toastShortMessage("地址已被修改，请刷新");
            a.loadAddressNames();
            return;
        }
        a.showError(e);
    }
}
