// Replaces the chat UI kit's contact module glue: IM callbacks handed on to screen callbacks on the main thread.
package com.tencent.qcloud.tuikit.tuicontact.presenter;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;

/**
 * Wraps IM callbacks so the UI callback runs on the main looper. Both wrappers pass null on
 * success, dropping any value, and skip a null callback.
 */
final class Callbacks {
    private static final Handler main = new Handler(Looper.getMainLooper());

    private Callbacks() {}

    static V2TIMCallback done(IUIKitCallback<Void> callback) {
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
                main.post(() -> {
                    if (callback != null) callback.onSuccess(null);
                });
            }

            @Override
            public void onError(int code, String desc) {
                main.post(() -> {
                    if (callback != null) callback.onError("TUIContact", code, desc);
                });
            }
        };
    }

    static <T> V2TIMValueCallback<T> value(IUIKitCallback<Void> callback) {
        return new V2TIMValueCallback<T>() {
            @Override
            public void onSuccess(T data) {
                main.post(() -> {
                    if (callback != null) callback.onSuccess(null);
                });
            }

            @Override
            public void onError(int code, String desc) {
                main.post(() -> {
                    if (callback != null) callback.onError("TUIContact", code, desc);
                });
            }
        };
    }

    static void post(Runnable runnable) {
        main.post(runnable);
    }
}
