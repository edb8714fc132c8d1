/*
 * Delivers the outcome of logout, kick-off and login calls to the code that started them, with one
 * branch per kind in onError and in onSuccess. The logout kinds end by clearing the stored user
 * and moving to a login screen. The login kind opens the main screen on success and reports the
 * error on the UI thread on failure. Kinds 0, 3 and 4 do the same work whether the call failed or
 * succeeded, so the user leaves the session either way.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calviro.im.DemoApplication;
import com.calviro.im.TIMAppService;
import com.calviro.im.bean.UserInfo;
import com.calviro.im.login.LoginForDevActivity;
import com.calviro.im.login.newui.NewOtherSettingActivity;
import com.calviro.im.main.MainActivity;
import com.calviro.im.main.MainMinimalistActivity;
import com.calviro.im.profile.newui.ProfileFragment;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import app.login.KickOffListener;
import app.ui2.ChatPageContext;
import app.ui2.ErrorRunnable;
import app.route.DemoLog;
import app.network.WalletManager;
import app.util2.CommonUtils;
import diagnostics.DiagnosticReports;
import profile.callback.LogoutClickListener;
import app.verify.VerificationCodeSender;

/**
 * One callback class shared by several call sites. kind decides what target is cast to: 0
 * NewOtherSettingActivity, 1 and 2 ClickActionListener, 3 KickOffListener, 4 DemoApplication,
 * others ChatPageContext. A kind that does not match its target throws ClassCastException.
 */
public final class LogoutCallback extends TUICallback {
    public final Object target;
    public final int kind;

    /**
     * Nothing is checked here; whether target fits kind is tested only by the casts when a
     * callback fires.
     */
    public LogoutCallback(Object that, int i) {
        this.kind = i;
        this.target = that;
    }

    @Override
    public final void onError(int code, String errorInfo) {
        switch (this.kind) {
            case 0:
                // Kind 0 logs the failure code, then runs the same local cleanup as on success,
                // posted to the activity's main handler as MiscTask action 0.
                DiagnosticReports.logEvent("退出登录：聊天服务退出失败 IM " + code + "，仍清除本机登录");
                NewOtherSettingActivity that = (NewOtherSettingActivity) this.target;
                android.os.Handler handler = that.mainHandler;
                MiscTask task = new app.callbacks.MiscTask(0);
                handler.post(task);
                break;
            case 1:
                // Kinds 1 and 2 only show the code and message; the stored login stays and no
                // screen changes.
                com.tencent.qcloud.tuicore.util.ToastUtil.toastLongMessage("logout fail: " + code + "=" + errorInfo);
                break;
            case 2:
                com.tencent.qcloud.tuicore.util.ToastUtil.toastLongMessage("logout fail: " + code + "=" + errorInfo);
                break;
            case 3:
                KickOffListener that2 = (KickOffListener) this.target;
                DemoApplication that21 = that2.application;
                that21.goToLoginPage();
                break;
            case 4:
                DemoApplication that3 = (DemoApplication) this.target;
                that3.goToLoginPage();
                break;
            default:
                // ErrorRunnable is passed to runOnUiThread so its work happens on the activity's
                // main thread whichever thread calls onError. The log line is written at once on
                // the calling thread.
                ChatPageContext that4 = (ChatPageContext) this.target;
                Activity act = that4.activity;
                ErrorRunnable task2 = new ErrorRunnable(this, code, errorInfo);
                act.runOnUiThread(task2);
                int loginCode = LoginForDevActivity.defaultValue;
                app.route.DemoLog.logInfo("LoginForDevActivity", "imLogin errorCode = " + code + ", errorInfo = " + errorInfo);
                break;
        }
    }

    @Override
    public final void onSuccess() {
        switch (this.kind) {
            case 0:
                // Posting to mainHandler queues the cleanup to run after this callback returns,
                // not inside it.
                NewOtherSettingActivity that = (NewOtherSettingActivity) this.target;
                android.os.Handler handler = that.mainHandler;
                MiscTask task = new app.callbacks.MiscTask(0);
                handler.post(task);
                break;
            case 1:
                // User info is cleared before the login screen opens with the logout flag, and the
                // hosting activity is closed last.
                UserInfo userInfo = UserInfo.getInstance();
                userInfo.cleanUserInfo();
                Bundle extras = new Bundle();
                extras.putBoolean("logout", true);
                TUICore.startActivity("LoginForDevActivity", extras);
                ClickActionListener that2 = (ClickActionListener) this.target;
                // Kind 1 expects the ClickActionListener's target to be a LogoutClickListener; the
                // activity closed is the one holding that listener's fragment.
                LogoutClickListener listener = (LogoutClickListener) that2.target;
                Fragment frag = listener.fragment;
                // A detached fragment returns null from getActivity, and then there is nothing to
                // finish.
                if (frag.getActivity() != null) {
                    LogoutClickListener listener2 = (LogoutClickListener) that2.target;
                    Fragment fragment = listener2.fragment;
                    fragment.getActivity().finish();
                    break;
                } else {
                    break;
                }
            case 2:
                // The wallet client is reset only if the wallet manager has been created.
                WalletManager instance0 = WalletManager.instance;
                 {
                    if(instance0 != null)
                        instance0.apiClient.reset();
                }
                UserInfo userInfo1 = UserInfo.getInstance();
                userInfo1.cleanUserInfo();
                Context context = CommonUtils.fastChatContext;
                SharedPreferences sa = context.getSharedPreferences("fastChat", Context.MODE_PRIVATE);
                SharedPreferences.Editor eta = sa.edit();
                eta.putString("http_token", "");
                // commit writes synchronously, so the blanked token is stored before the login
                // screen starts.
                eta.commit();
                Bundle bundle = new Bundle();
                bundle.putBoolean("logout", true);
                TUICore.startActivity("NewLoginActivity", bundle);
                ClickActionListener that3 = (ClickActionListener) this.target;
                // Kind 2 expects the ClickActionListener's target to be the profile fragment
                // itself.
                ProfileFragment that4 = (ProfileFragment) that3.target;
                if (that4.getActivity() != null) {
                    ProfileFragment frag1 = (ProfileFragment) that3.target;
                    Activity activity = frag1.getActivity();
                    activity.finish();
                    break;
                } else {
                    break;
                }
            case 3:
                // Kind 3 reaches the login page through the listener's application, and kind 4
                // through the application directly.
                KickOffListener that5 = (KickOffListener) this.target;
                DemoApplication that6 = that5.application;
                that6.goToLoginPage();
                break;
            case 4:
                DemoApplication that7 = (DemoApplication) this.target;
                that7.goToLoginPage();
                break;
            // Login success. Auto-login and debug-login are set before the main screen opens.
            // VerificationCodeSender.uiStyle 0 picks MainActivity; any other value picks the
            // minimalist main screen. Offline push is registered before the login screen is
            // finished.
            default:
                ChatPageContext that8 = (ChatPageContext) this.target;
                UserInfo userInfo2 = UserInfo.getInstance();
                userInfo2.setAutoLogin(true);
                UserInfo userInfo3 = UserInfo.getInstance();
                userInfo3.setDebugLogin(true);
                if (VerificationCodeSender.uiStyle == 0) {
                    Activity activity2 = that8.activity;
                    Class mainClass = MainActivity.class;
                    Intent mainIntent = new Intent(activity2, mainClass);
                    activity2.startActivity(mainIntent);
                } else {
                    Activity activity3 = that8.activity;
                    Class mainMinimalistClass = MainMinimalistActivity.class;
                    Intent mainMinimalistIntent = new Intent(activity3, mainMinimalistClass);
                    activity3.startActivity(mainMinimalistIntent);
                }
                TIMAppService instance = TIMAppService.instance;
                instance.registerOfflinePush();
                Activity activity4 = that8.activity;
                activity4.finish();
                break;
        }
    }
}
