/*
 * Static helpers that show a toast from any thread: each call posts to the main looper, cancels
 * the toast kept from the previous call, builds a new one with the application context from
 * ServiceInitializer, applies the requested gravity and shows it. The shared toast field is read
 * and written only inside that posted runnable, so it is confined to the main thread.
 */
package com.tencent.qcloud.tuicore.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qcloud.tuicore.ServiceInitializer;

public class ToastUtil {
    private final static Handler handler = new Handler(Looper.getMainLooper());
    private static Toast toast;

    private static Toast getToast() {
        return toast;
    }

    private static void setToast(Toast toast) {
        ToastUtil.toast = toast;
    }

    /**
     * isLong picks LENGTH_LONG over LENGTH_SHORT; gravity goes to setGravity with zero offsets.
     */
    public static void show(String content, boolean isLong, int gravity) {
        toastMessage(content, isLong, gravity);
    }

    public static void toastLongMessage(final String s) {
        toastMessage(s, true, Gravity.BOTTOM);
    }

    private static void toastMessage(final String message, final boolean isLong, final int gravity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getToast() != null) {
                    getToast().cancel();
                    setToast(null);
                }
                setToast(Toast.makeText(ServiceInitializer.getAppContext(), message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT));
                getToast().setGravity(gravity, 0, 0);
                // Toast.getView can return null for plain text toasts on newer Android releases,
                // so centering the message text is tried only when the view and its message
                // TextView exist.
                View view = getToast().getView();
                if (null != view) {
                    TextView tv = (TextView) view.findViewById(android.R.id.message);
                    if (null != tv) {
                        tv.setGravity(Gravity.CENTER);
                    }
                }
                getToast().show();
            }
        });
    }

    public static void toastShortMessage(Context context, int resId) {
        // The string is resolved on the calling thread, before the post.
        String msg = context.getResources().getString(resId);
        toastMessage(msg, false, Gravity.BOTTOM);
    }

    public static void toastShortMessage(final String s) {
        toastMessage(s, false, Gravity.BOTTOM);
    }

}
