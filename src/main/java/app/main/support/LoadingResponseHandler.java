/*
 * Handles HTTP results for a DeviceBindDialog, with mode picking which request it answers. In mode
 * 0 a success response is converted to UserSettingInfo and the dialog is shown unless the device
 * status is exactly "1". Any other mode toasts the server message and dismisses the dialog.
 * Failures in every mode only toast the error message.
 */
package app.main.support;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.chen.apilibrary.bean.BaseResponseData;
import com.chen.apilibrary.http.HttpInterface;
import com.calviro.im.bean.UserSettingInfo;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import app.ui.dialog.DeviceBindDialog;

public final class LoadingResponseHandler implements HttpInterface {
    public final int mode;
    public final DeviceBindDialog dialog;

    public LoadingResponseHandler(DeviceBindDialog dialog, int mode) {
        super();
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override  // com.chen.apilibrary.http.HttpInterface
    public final void onComplete() {
    }

    @Override  // com.chen.apilibrary.http.HttpInterface
    public final void onFailure(int code, String msg) {
        switch(this.mode) {
            case 0: {
                ToastUtil.toastShortMessage(msg);
                return;
            }
            default: {
                ToastUtil.toastShortMessage(msg);
                return;
            }
        }
    }

    @Override  // com.chen.apilibrary.http.HttpInterface
    public final void onSuccess(int code, BaseResponseData responseData) {
        switch(this.mode) {
            case 0: {
                // The data is serialised back to JSON and parsed again, so whatever object getData
                // returns becomes a UserSettingInfo.
                UserSettingInfo info = JSON.parseObject(JSON.toJSONString(responseData.getData()), UserSettingInfo.class);
                if(info != null) {
                    // An empty or null status shows the dialog too; e.g. status "0" shows it, "1"
                    // leaves it hidden, and a null info does nothing.
                    if(!TextUtils.isEmpty(info.getDeviceStatus())) {
                        String status = info.getDeviceStatus();
                        if(status != null && !info.getDeviceStatus().equals("1")) {
                            this.dialog.show();
                            return;
                        }
                    }
                    else {
                        this.dialog.show();
                    }
                }
                break;
            }
            default: {
                ToastUtil.toastShortMessage(responseData.getMsg());
                this.dialog.dismiss();
                break;
            }
        }
    }
}
