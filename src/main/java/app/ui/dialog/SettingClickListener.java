/*
 * Handles both DeviceBindDialog buttons: kind 0 sends a user-setting change request, any other
 * kind just dismisses the dialog.
 */
package app.ui.dialog;

import android.view.View;

import com.chen.apilibrary.bean.BaseRequestBean;
import com.chen.apilibrary.http.HttpClient;

import app.main.support.LoadingResponseHandler;
import app.ui.layout.ViewUtils;

public final class SettingClickListener implements View.OnClickListener {

    public final DeviceBindDialog dialog;
    public final int kind;

    public SettingClickListener(DeviceBindDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                BaseRequestBean requestBean = new BaseRequestBean();
                requestBean.addParams("type", 1);
                requestBean.addParams("value", 1);
                // The progress dialog is shown on dialog.activity before the request goes out, so
                // that field must already be set; on this path the listener itself does not
                // dismiss the bind dialog.
                ViewUtils.showProgressDialog(this.dialog.activity, "", false);
                HttpClient.changeUserSetting(requestBean, new LoadingResponseHandler(this.dialog, 1), 1);
                break;
            default:
                this.dialog.dismiss();
                break;
        }
    }
}
