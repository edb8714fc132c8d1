/*
 * Handles the token result of one-tap login for NewLoginActivity. Both outcomes first close the
 * quick-login page. A failure also clears the library's cache for the activity and shows the
 * message. A success sends the tokens, the chosen server id and device details to the one-key
 * login request.
 */
package app.callbacks;

import android.text.TextUtils;

import app.route.ServerUrlUtils;
import app.ui.layout.ViewUtils;
import app.ui2.SessionRestorer;
import com.chen.apilibrary.bean.BaseRequestBean;
import com.chen.apilibrary.http.HttpClient;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.calviro.im.login.newui.NewLoginActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;

public final class QuickLoginTokenHandler implements QuickLoginTokenListener {
  public final NewLoginActivity activity;

  public QuickLoginTokenHandler(NewLoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onGetTokenError(String token, int code, String message) {
    QuickLogin.getInstance().quitActivity();
    QuickLogin.getInstance().clearScripCache(this.activity);
    ToastUtil.toastShortMessage(message);
  }

  @Override
  public final void onGetTokenSuccess(String token, String accessToken) {
    QuickLogin.getInstance().quitActivity();
    // Without a chosen server id, no request is sent and the user only sees a prompt.
    if (TextUtils.isEmpty((CharSequence)this.activity.serviceId)) {
      ToastUtil.toastShortMessage("请先选择服务器ID！");
    } else {
      ViewUtils.showProgressDialog(this.activity, "", false);
      BaseRequestBean request = new BaseRequestBean();
      request.addParams("token", token);
      request.addParams("accessToken", accessToken);
      request.addParams("serverId", this.activity.serviceId);
      request.addParams("deviceId", ServerUrlUtils.getDeviceId(this.activity));
      request.addParams("loginDeviceType", ServerUrlUtils.getLoginDeviceType(this.activity));
      SessionRestorer.retryIfPending();
      // The activity is passed as the receiver, with 10003 as the request code.
      HttpClient.userLoginByOneKey(request, this.activity, 10003);
    }
  }
}
