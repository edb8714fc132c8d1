/*
 * Serves the privacy settings screen as both an IM value callback and an HTTP callback. An HTTP
 * success starts a new read of the current user through TaskCallback kind 4. A user list delivered
 * to onSuccess(Object) updates the add-friend row and its selected index. HTTP failures show the
 * server's message, and IM errors are ignored.
 */
package app.callbacks;

import com.chen.apilibrary.bean.BaseResponseData;
import com.chen.apilibrary.http.HttpClient;
import com.chen.apilibrary.http.HttpInterface;
import com.linkoo.chat.R;
import com.calviro.im.login.newui.PrivacySettingActivity;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import java.util.List;

import app.common2.TaskCallback;

public final class PrivacySettingCallback implements V2TIMValueCallback, HttpInterface {
    public final PrivacySettingActivity activity;

    public PrivacySettingCallback(PrivacySettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {}

    @Override
    public void onError(int code, String desc) {}

    @Override
    public void onFailure(int code, String msg) {
        ToastUtil.toastShortMessage(msg);
    }

    @Override
    public void onSuccess(Object row) {
        // A null or empty list is ignored, and only the first user is read.
        List userInfos = (List) row;
        if(userInfos != null) {
            if(userInfos.isEmpty() == false) {
                 {
                    V2TIMUserFullInfo userInfo = (V2TIMUserFullInfo) userInfos.get(0);
                    int defaultValue = PrivacySettingActivity.defaultValue;
                    PrivacySettingActivity that = this.activity;
                    int allowType = userInfo.getAllowType();
                    // The SDK allow type maps to the picker index in a different order: 0 gives 0,
                    // 2 gives 1, and 1 gives 2. Any other value leaves the row text and the index
                    // as they were.
                    if (allowType == 0) {
                        String text = that.getResources().getString(R.string.allow_type_allow_any);
                        that.addFriendVerifyRow.setRightValue(text);
                        that.allowTypeDefault = 0;
                    }else if(allowType == 2) {
                        String text2 = that.getResources().getString(R.string.allow_type_deny_any);
                        that.addFriendVerifyRow.setRightValue(text2);
                        that.allowTypeDefault = 1;
                    }else if(allowType == 1) {
                        String text3 = that.getResources().getString(R.string.allow_type_need_confirm);
                        that.addFriendVerifyRow.setRightValue(text3);
                        that.allowTypeDefault = 2;
                    }
                }
            }
        }
    }

    @Override
    public void onSuccess(int kind, BaseResponseData data) {
        // No data from the response is used; the current user is requested again with code 1.
        TaskCallback callback = new TaskCallback(this.activity, 4);
        HttpClient.getCurrUserInfo(callback, 1);
    }
}
