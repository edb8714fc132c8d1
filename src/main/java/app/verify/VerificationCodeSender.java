/*
 * sendCode checks the account, turns it into request parameters and posts the code request. The
 * server's answer goes to a TaskDispatcher that holds the activity and the countdown view. toast
 * is the guarded message helper used on every early return. The static fields are plain shared
 * values that other screens read; for example, the developer login passes sdkAppId to the IM
 * login.
 */
package app.verify;

import android.app.Activity;
import android.text.TextUtils;

import app.connection.TaskDispatcher;
import app.util3.AppUtils;

import com.chen.apilibrary.bean.BaseRequestBean;
import com.chen.apilibrary.http.HttpClient;
import com.chen.apilibrary.widget.CountdownTextView;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import java.util.Collections;
import java.util.Map;

/**
 * Sends the verification code to a phone (type 1) or an email (type 2) and starts the button's
 * countdown once the server accepts; also holds the app-wide login values set at start-up.
 */
public final class VerificationCodeSender {
    /** Interface style: 0 the classic screens, any other value the minimalist ones. */
    public static int uiStyle;
    public static int sdkAppId;
    public static String profileKey;
    /** Set once the app's secure random has been seeded. */
    public static boolean seeded;

    private VerificationCodeSender() {
    }

    /**
     * Returns without sending a request when the account is empty, a countdown is already running
     * or the account is malformed. Each of these cases shows a toast, except the running
     * countdown.
     */
    public static void sendCode(Activity activity, String account, int accountType, CountdownTextView codeView) {
        if (TextUtils.isEmpty(account)) {
            toast(activity, accountType == 2 ? "请输入邮箱地址" : "请输入手机号码");
            return;
        }
        // A running countdown means a code was just sent, so a second tap during it sends nothing.
        if (codeView != null && codeView.counting) {
            return;
        }
        Map params;
        try {
            params = AppUtils.buildAccountParams(accountType, account);
        } catch (IllegalArgumentException e) {
            toast(activity, accountType == 2 ? "请输入正确邮箱地址！" : "请输入正确手机号码！");
            return;
        }
        // The map is wrapped read-only before it is turned into the request bean.
        BaseRequestBean bean = AppUtils.toBaseRequestBean(Collections.unmodifiableMap(params));
        // The view comes first so that the dispatcher keeps the activity as first and the
        // countdown view as second; its result starts the countdown or shows the failure.
        HttpClient.sendCode(bean, new TaskDispatcher(codeView, activity, 15), 0);
    }

    /**
     * Skips the toast when the activity is null or finishing, or the message is empty, so a late
     * answer shows nothing over a closing screen.
     */
    public static void toast(Activity activity, String message) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(message)) {
            return;
        }
        ToastUtil.toastShortMessage(message);
    }
}
