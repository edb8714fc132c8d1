package com.tencent.qcloud.tuikit;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;

import org.robolectric.shadows.ShadowLooper;

/** What the chat screens' tests share: logging a user in, and finding a text on a screen. */
public final class ChatScreens {
    private ChatScreens() {
    }

    public static void login(Application app, String user) {
        boolean[] done = new boolean[1];
        TUILogin.login(app, 1400000001, user, com.tencent.imsdk.v2.IMServer.get().genUserSig(user, 3600), new TUICallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        });
        ShadowLooper.idleMainLooper();
        assertTrue(done[0]);
    }

    public static boolean shows(View view, String text) {
        return find(view, TextView.class, text) != null;
    }

    /** The first view of the type whose text contains text. */
    public static <T extends TextView> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && ((TextView) view).getText().toString().contains(text)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
