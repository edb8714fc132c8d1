/*
 * Helpers shared by the chat screens' tests: signing users up, switching and logging out through a
 * Phone, logging a user into the chat SDK directly, and searching a view tree for a text. newUsers
 * and switchTo both log out first, so they can start from the main screen or the login screen.
 * login bypasses the screens and completes by running the main looper once.
 */
package com.tencent.qcloud.tuikit;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calviro.im.Phone;
import com.calviro.im.SignUp;
import com.calviro.im.login.newui.NewLoginActivity;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;

import org.robolectric.shadows.ShadowLooper;

/** What the chat screens' tests share: logging a user in or out, and finding a text on a screen. */
public final class ChatScreens {
    private ChatScreens() {
    }

    public static void login(Application app, String user) {
        // The array lets the anonymous callback record success for the check below.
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
        // Running the main looper lets the login deliver its callback. If success was not
        // delivered by then, the assertion fails.
        ShadowLooper.idleMainLooper();
        assertTrue(done[0]);
    }

    /** Registers and logs in each name in turn as a new user, and returns their IM IDs; the last one stays logged in. */
    public static String[] newUsers(Phone phone, String... names) {
        String[] ids = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            // Logging out first lets each name register from the login screen. logout returns at
            // once when that screen is already showing.
            logout(phone);
            SignUp.newUser(phone, names[i]);
            dismissDeviceBind(phone);
            // Each id is the account id the stub server gave the new user. The ids come back in
            // the order the names were given.
            ids[i] = stubserver.Accounts.find(null, names[i]).accid;
        }
        phone.idle(300);
        return ids;
    }

    /** The main screen asks a new device to bind the account: the user declines. */
    public static void dismissDeviceBind(Phone phone) {
        phone.idle(300);
        // The prompt is recognised by its device-name view, and cancelled only when present.
        if (phone.has("tv_device_name", false)) phone.tap("btn_cancel");
    }

    /** Logs out from the main screen's profile tab, confirming; the phone shows the login screen. */
    public static void logout(Phone phone) {
        for (int i = 0; i < 5 && !(phone.top() instanceof com.calviro.im.main.MainActivity); i++) {
            // The login screen may be reached while backing out. In that case there is nothing to
            // log out of.
            if (phone.top() instanceof NewLoginActivity) return;
            phone.back();
        }
        phone.tap("logout_btn");
        // The confirmation is tapped only when an OK button shows, and the method always ends by
        // waiting for the login screen.
        if (phone.has("OK", false)) phone.tap("OK");
        phone.await(NewLoginActivity.class);
    }

    /** Logs out from the main screen's profile tab and logs the name in; the phone shows the main screen. */
    public static void switchTo(Phone phone, String name) {
        logout(phone);
        SignUp.login(phone, name, SignUp.PASSWORD);
        dismissDeviceBind(phone);
    }

    public static boolean shows(View view, String text) {
        return find(view, TextView.class, text) != null;
    }

    /** The first view of the type whose text contains text. */
    public static <T extends TextView> T find(View view, Class<T> type, String text) {
        // Matching is by substring, and the tree is walked depth first with a parent checked
        // before its children. The first match in that order is returned, or null if no view of
        // the type contains the text.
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
