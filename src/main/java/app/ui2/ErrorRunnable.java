/*
 * When run, puts up a long toast with the error code and text captured at construction, so the
 * values from a failed login can be shown later on whatever thread runs it.
 */
package app.ui2;

import app.callbacks.LogoutCallback;

import com.tencent.qcloud.tuicore.util.ToastUtil;

/**
 * Shows a failed chat login on the UI thread.
 */
public final class ErrorRunnable implements Runnable {
    public final LogoutCallback callback;
    public final int code;
    public final String errorInfo;

    public ErrorRunnable(LogoutCallback callback, int code, String errorInfo) {
        this.callback = callback;
        this.code = code;
        this.errorInfo = errorInfo;
    }

    @Override
    public void run() {
        ToastUtil.toastLongMessage("登录失败, errCode = " + code + ", errInfo = " + errorInfo);
    }
}
