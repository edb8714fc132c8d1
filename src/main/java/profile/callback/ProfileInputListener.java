/*
 * Handles text from a popup input card on SelfDetailActivity: mode 0 treats it as a new user id,
 * checks its format and sends a change request over HTTP, while any other mode saves it directly
 * as the nickname.
 */
package profile.callback;

import android.widget.Toast;

import com.chen.apilibrary.bean.BaseRequestBean;
import com.chen.apilibrary.http.HttpClient;
import com.calviro.im.profile.SelfDetailActivity;
import com.tencent.qcloud.tuikit.timcommon.component.PopupInputCard;

import app.connection.TaskDispatcher;
import app.ui.layout.ViewUtils;

public final class ProfileInputListener implements PopupInputCard.OnClickListener {
    public final int mode;
    public final SelfDetailActivity activity;

    public ProfileInputListener(SelfDetailActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(String text) {
        switch (mode){
            case 0:
                // New user id: letters followed by digits, at least 6 characters
                if (text.matches("^[a-zA-Z]+[0-9]+$") && text.length() > 5) {
                    BaseRequestBean bean = new BaseRequestBean();
                    bean.addParams("appid", text);
                    // The blocking progress dialog is shown before the request; the TaskDispatcher
                    // built with the activity, the id and code 7 receives the response.
                    ViewUtils.showProgressDialog(activity, "", false);
                    HttpClient.changeUserId(bean, new TaskDispatcher(activity, text, 7), 1);
                } else {
                    Toast.makeText(activity.getApplicationContext(),
                            "\u5b57\u6bcd\u5f00\u5934+\u6570\u5b57 \u6700\u4f4e6\u4f4d\u6570\u7684ID\u53f7", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                activity.nickName = text;
                activity.updateProfile();
                break;
        }
    }
}
