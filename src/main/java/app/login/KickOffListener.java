/*
 * Handles loss of the chat login: both events log a diagnostic and show a long toast. A kick-off
 * goes straight to the login page, while an expired user signature first calls TUILogin.logout.
 */
package app.login;

import app.callbacks.LogoutCallback;

import androidx.annotation.NonNull;

import com.linkoo.chat.R;
import com.calviro.im.DemoApplication;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUILoginListener;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import diagnostics.DiagnosticReports;

public final class KickOffListener extends TUILoginListener {

    @NonNull
    public final DemoApplication application;

    public KickOffListener(@NonNull DemoApplication application) {
        this.application = application;
    }

    @Override
    public void onKickedOffline() {
        DiagnosticReports.logEvent("聊天被踢下线（其他设备登录），退出到登录页");
        ToastUtil.toastLongMessage(DemoApplication.instance.getString(R.string.repeat_login_tip));
        application.goToLoginPage();
    }

    @Override
    public void onUserSigExpired() {
        DiagnosticReports.logEvent("聊天登录票据过期，退出到登录页");
        ToastUtil.toastLongMessage(DemoApplication.instance.getString(R.string.expired_login_tip));
        // What follows the logout is left to LogoutCallback, built with this listener and 3.
        TUILogin.logout(new LogoutCallback(this, 3));
    }
}
