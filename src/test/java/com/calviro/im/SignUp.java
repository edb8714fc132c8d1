/*
 * Drives a new user through the login screen with Phone's tap, type and await helpers. It tells
 * that the app has answered by polling the server replacement's printed codes and Robolectric's
 * count of shown toasts, each under a wall-clock deadline. register and login both call addRoute
 * first, so the server's route is selected before any request; newUser chains register and then
 * login with the fixed password.
 */
package com.calviro.im;

import com.calviro.im.login.newui.NewLoginActivity;
import com.calviro.im.main.MainActivity;

import app.server.ServerConfigUtils;

import stubserver.ApiServer;
import stubserver.Codes;

/**
 * A new user's first steps through the screens, for the job tests: the server's route added on the login screen's
 * route entry, registration with the code the server printed, and the password login into MainActivity.
 */
public final class SignUp {
    public static final String PASSWORD = "abc12345";

    private SignUp() {
    }

    /** On the login screen: adds the server's URL through the route entry ("选择网络线路") and selects it. */
    public static void addRoute(Phone phone) {
        String url = ApiServer.get().url();
        NewLoginActivity login = phone.await(NewLoginActivity.class);
        // On its first resume the screen picks the best route behind a loading dialog; a user waits for it to close.
        for (long end = System.currentTimeMillis() + 20_000; login.autoSetServerDialog != null
                && login.autoSetServerDialog.isShowing() && System.currentTimeMillis() < end; ) phone.idle(50);
        // The route already points at the server, so repeated calls from register and login leave
        // it alone.
        if (url.equals(ServerConfigUtils.getSelectedServerUrl().url)) return;
        phone.tap("server_url_view");
        // The route named 本机 is added only when the list lacks it, so later users reuse the one
        // added earlier.
        if (!phone.has("本机", false)) {
            phone.tap("btn_add").type("edit_name", "本机").type("edit_url", url).tap("btn_submit");
            phone.await("本机");
        }
        phone.tap("本机");
        phone.await(NewLoginActivity.class);
    }

    /** On the login screen: registers the phone number or e-mail with the password (code from the server's console). */
    public static void register(Phone phone, String name, String password) {
        addRoute(phone);
        phone.tap("tab_register").type("et_reg_account", name);
        phone.type("et_reg_code", code(phone, name, "tv_get_code_reg")).type("et_reg_pwd", password);
        // Taps only when unchecked, since a tap on a checked box would clear it.
        if (!((android.widget.CheckBox) phone.find("cb_agree")).isChecked()) phone.tap("cb_agree");
        String said = toast(phone, () -> phone.tap("btn_reg_submit"));
        // Any answer other than the success toast fails with the toast's text, including when no
        // toast came in time.
        if (!"注册成功".equals(said)) throw new IllegalStateException("registration refused: " + said);
    }

    /** Taps the view that sends a code to the name and returns the new code that the server printed. */
    public static String code(Phone phone, String name, String sendView) {
        // A send view still counting down from an earlier code (60 s) is waited for, as a user waits.
        for (int i = 0; i < 70 && !phone.find(sendView).isEnabled(); i++) phone.idle(1000);
        // The code already recorded for this name, so a code left from an earlier send isn't taken
        // as the new one.
        String before = Codes.last(name);
        int toasts = toasts();
        phone.tap(sendView);
        // A code counts only once it differs from the earlier one and a new toast has appeared.
        // After ten seconds without both, the call fails and names the last toast.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            String code = Codes.last(name);
            // The app's "验证码已发送" toast comes with the answer.
            if (code != null && !code.equals(before) && toasts() > toasts) return code;
            phone.idle(50);
        }
        throw new IllegalStateException("no code was sent to " + name + ": " + phone.toast());
    }

    /** Does the action and returns the toast it brings (the app's answer), waiting up to ten seconds for it. */
    public static String toast(Phone phone, Runnable action) {
        int before = toasts();
        action.run();
        for (long end = System.currentTimeMillis() + 10_000; toasts() == before && System.currentTimeMillis() < end; ) {
            phone.idle(50);
        }
        return phone.toast();
    }

    /**
     * The number of toasts Robolectric has recorded. Callers compare it before and after an
     * action, because the latest toast alone can't tell a new answer from an old one.
     */
    private static int toasts() {
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts().size();
    }

    /** On the login screen: the password login; returns the main screen. */
    public static MainActivity login(Phone phone, String name, String password) {
        addRoute(phone);
        phone.tap("tab_login").tap("sub_tab_pwd").type("et_login_account", name).type("et_login_pwd", password)
                .tap("btn_login_submit");
        return phone.await(MainActivity.class);
    }

    /** A new user: registers the name with {@link #PASSWORD} and logs in; the phone shows MainActivity. */
    public static MainActivity newUser(Phone phone, String name) {
        register(phone, name, PASSWORD);
        return login(phone, name, PASSWORD);
    }
}
