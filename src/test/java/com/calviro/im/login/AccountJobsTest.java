/*
 * Drives a new user's account flows end to end through Phone, which boots the app, taps views by
 * id or shown text, types and awaits activities. SignUp supplies registration, login, verification
 * codes and the text of the toast a step produces. ApiServer answers the app's HTTP calls, and
 * Accounts exposes the server's stored accounts so results can be checked beyond the screen.
 * Server-side events, such as a required password reset, are triggered with phone.server commands.
 * Each test boots its own Phone, so no test depends on another's state.
 */
package com.calviro.im.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.calviro.im.Phone;
import com.calviro.im.SignUp;
import com.calviro.im.login.newui.NewForgetPasswordActivity;
import com.calviro.im.login.newui.NewLoginActivity;
import com.calviro.im.login.newui.ServerIdAddActivityNew;
import com.calviro.im.login.newui.ServerIdSelectActivityNew;
import com.calviro.im.login.newui.ServerUrlListActivityNew;
import com.calviro.im.main.MainActivity;
import com.tencent.imsdk.v2.V2TIMManager;

import app.server.ServerConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Accounts;
import stubserver.ApiServer;

/** The account jobs of a new user, from the start through the screens, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Reads the current text of the view found by id or shown text. It fails with a
     * ClassCastException if that view is not a TextView.
     */
    private static String text(Phone phone, String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    @Test
    public void routesListLatencyRefuseABadUrlAndAutoModeKeepsTheRouteThatAnswers() {
        Phone phone = new Phone().boot();
        phone.await(NewLoginActivity.class);
        phone.tap("server_url_view").await(ServerUrlListActivityNew.class);
        phone.tap("btn_add").type("edit_name", "本机").type("edit_url", "127.0.0.1");
        // A URL without a scheme is refused; the toast raised by the submit must mention http.
        assertTrue(SignUp.toast(phone, () -> phone.tap("btn_submit")).contains("http"));
        // Retyping the field with ApiServer's real URL lets the submit add the route, which then
        // shows as a row labelled with the name typed above.
        phone.type("edit_url", ApiServer.get().url()).tap("btn_submit").await("本机");
        // Matches a view dump where the row's name is followed on the next line by a tvDelay view
        // whose text is a millisecond count, for example "本机" then tvDelay … "42ms". The (?s) flag
        // lets .* run across lines.
        String latency = "(?s).*\"本机\"\\s*\\n\\s*tvDelay \\S+ \"\\d+ms\".*";
        // The latency appears asynchronously, so the dump is polled in 100 ms idles for up to ten
        // seconds. The assertion below prints the whole dump if the pattern never matches.
        for (long end = System.currentTimeMillis() + 10_000; !phone.views().matches(latency)
                && System.currentTimeMillis() < end; ) {
            phone.idle(100);
        }
        assertTrue(phone.views(), phone.views().matches(latency));

        // Tapping the row selects the route and returns to login; the selection is then read back
        // from ServerConfigUtils, not from the screen.
        phone.tap("本机").await(NewLoginActivity.class);
        assertEquals(ApiServer.get().url(), ServerConfigUtils.getSelectedServerUrl().url);

        phone.tap("server_url_view").await(ServerUrlListActivityNew.class);
        // Manual mode followed by a refresh starts a countdown. After 300 ms the countdown reads
        // 30S or a value from 10S to 29S, which the pattern allows for time already spent.
        phone.tap("tvManual").tap("llRefresh").idle(300);
        assertTrue(text(phone, "tvCountdown").matches("[12]\\dS|30S"));
        // The route sources are outside hosts and fail: auto mode keeps the route that answers.
        phone.tap("tvAuto");
        // Waits two seconds of real time and then idles the main looper, before checking that the
        // selection is still ApiServer's route. An interrupt becomes an AssertionError, so the
        // test fails instead of going on early.
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        phone.idle(500);
        assertEquals(ApiServer.get().url(), ServerConfigUtils.getSelectedServerUrl().url);
    }

    @Test
    public void serverIdsAddFromAScanEditDeleteAndPick() {
        Phone phone = new Phone().boot();
        phone.await(NewLoginActivity.class);
        // The server-id picker's add button leads to the add screen. There, tv_scan starts a scan
        // and phone.scan delivers the value 77. The add screen is awaited again before the name is
        // typed.
        phone.tap("tv_service_id1").await(ServerIdSelectActivityNew.class);
        phone.tap("btn_add").await(ServerIdAddActivityNew.class);
        phone.tap("tv_scan").scan("77");
        phone.await(ServerIdAddActivityNew.class);
        phone.type("edit_service_name", "测试").tap("btn_save").await(ServerIdSelectActivityNew.class);
        // In edit mode a row is tapped by its shown label, which carries the name saved just
        // before. After this save, the label carries the new name instead.
        phone.tap("编辑").tap("备注：测试").await(ServerIdAddActivityNew.class);
        phone.type("edit_service_name", "测试二").tap("btn_save").await(ServerIdSelectActivityNew.class);
        // A row that existed before the test's additions is deleted, and has then confirms its
        // label is gone from the list.
        phone.tap("备注：澳洲").tap("btn_delete").await(ServerIdSelectActivityNew.class);
        assertFalse(phone.has("备注：澳洲", false));
        // Once edit mode is left, tapping a row picks that id and returns to login, where
        // tv_service_id1 must show id 77.
        phone.tap("取消编辑").tap("备注：测试二").await(NewLoginActivity.class);
        assertEquals("服务器ID:77", text(phone, "tv_service_id1"));
    }

    @Test
    public void registerRefusesAMissingCodeAndTheUncheckedAgreementThenLogsInByPasswordAndByCode() {
        Phone phone = new Phone().boot();
        SignUp.addRoute(phone);
        // The register form is submitted without a code first. The toast must equal the
        // register_code_tip string resource of the top activity.
        phone.tap("tab_register").type("et_reg_account", "reg@example.com").type("et_reg_pwd", SignUp.PASSWORD);
        assertEquals(phone.top().getString(com.linkoo.chat.R.string.register_code_tip),
                SignUp.toast(phone, () -> phone.tap("btn_reg_submit")));
        // SignUp.code taps tv_get_code_reg for this account and returns the code, which is typed
        // in. The agreement box is still unchecked, so the next submit is refused; after cb_agree
        // is checked it succeeds.
        phone.type("et_reg_code", SignUp.code(phone, "reg@example.com", "tv_get_code_reg"));
        assertEquals("请阅读并同意服务条款和隐私政策", SignUp.toast(phone, () -> phone.tap("btn_reg_submit")));
        phone.tap("cb_agree");
        assertEquals("注册成功", SignUp.toast(phone, () -> phone.tap("btn_reg_submit")));
        // A second registration of the same account, made after returning to the register tab,
        // must be refused as already registered.
        phone.tap("tab_register");
        assertEquals("该账号已注册", SignUp.toast(phone, () -> phone.tap("btn_reg_submit")));

        // The login uses a wrong password first, then the right one with remember-password
        // checked. The remembered password is what refills et_login_pwd after the logout below.
        phone.tap("tab_login").type("et_login_account", "reg@example.com").type("et_login_pwd", "wrong123");
        assertEquals("账号或密码错误", SignUp.toast(phone, () -> phone.tap("btn_login_submit")));
        phone.type("et_login_pwd", SignUp.PASSWORD).tap("cb_remember_pwd").tap("btn_login_submit");
        phone.await(MainActivity.class);
        // The first login of a new account asks to bind this device; the user declines.
        phone.await("tv_device_name");
        phone.tap("btn_cancel");
        // Reads the server's record for this account under server id "88". Its accid must be the
        // IM SDK's login user, and it lists exactly one device even though the bind prompt was
        // declined.
        Accounts.Account account = Accounts.find("88", "reg@example.com");
        assertEquals(account.accid, V2TIMManager.getInstance().getLoginUser());
        assertEquals(1, account.devices.size());

        // Logout confirms through the button whose text is the sure string resource of the top
        // activity.
        phone.tap("Me").tap("logout_btn").tap(phone.top().getString(com.linkoo.chat.R.string.sure));
        phone.await(NewLoginActivity.class);
        assertEquals(SignUp.PASSWORD, text(phone, "et_login_pwd"));
        // The code sub-tab logs in by a code sent to the same account. It must reach the main
        // screen as the same IM user.
        phone.tap("sub_tab_code").type("et_login_code_account", "reg@example.com");
        phone.type("et_login_code", SignUp.code(phone, "reg@example.com", "tv_get_code_login")).tap("btn_login_code_submit");
        phone.await(MainActivity.class);
        assertEquals(account.accid, V2TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void forgotPasswordWithACodeReplacesThePassword() {
        Phone phone = new Phone().boot();
        // The account is created with SignUp.PASSWORD. The forgotten-password screen replaces that
        // password, so the old one must then be refused and the new one must log in through
        // SignUp.login.
        SignUp.register(phone, "13800000051", SignUp.PASSWORD);
        phone.tap("tv_forget_pwd").await(NewForgetPasswordActivity.class);
        phone.type("et_account", "13800000051");
        phone.type("et_code", SignUp.code(phone, "13800000051", "tv_get_code"));
        phone.type("et_new_pwd", "new12345").type("et_confirm_pwd", "new12345");
        assertEquals("设置成功，返回登陆", SignUp.toast(phone, () -> phone.tap("btn_submit")));
        phone.await(NewLoginActivity.class);
        phone.type("et_login_account", "13800000051").type("et_login_pwd", SignUp.PASSWORD);
        assertEquals("账号或密码错误", SignUp.toast(phone, () -> phone.tap("btn_login_submit")));
        SignUp.login(phone, "13800000051", "new12345");
    }

    @Test
    public void aResetThatTheServerRequiresOpensResetPasswordAndTheNewPasswordLogsIn() {
        Phone phone = new Phone().boot();
        SignUp.register(phone, "13800000061", SignUp.PASSWORD);
        // The reset-password server command marks this account. A correct password login is then
        // routed to ResetPasswordActivity instead of the main screen, and only the password set
        // there logs in afterwards.
        phone.server("reset-password 13800000061");
        phone.type("et_login_account", "13800000061").type("et_login_pwd", SignUp.PASSWORD).tap("btn_login_submit");
        phone.await(ResetPasswordActivity.class);
        phone.type("et_new_pwd", "new12345").type("et_confirm_pwd", "new12345");
        assertEquals("密码已重置，请重新登录", SignUp.toast(phone, () -> phone.tap("btn_submit")));
        phone.await(NewLoginActivity.class);
        SignUp.login(phone, "13800000061", "new12345");
    }

    @Test
    public void oneTapLoginIsNotAvailableAndTheFormStaysUsable() {
        Phone phone = new Phone().boot();
        phone.await(NewLoginActivity.class);
        // The one-tap view is checked after 500 ms so any delayed setup has run. It must not be
        // shown, and SignUp.newUser on the same form proves the form still works.
        phone.idle(500);
        assertFalse(phone.top().findViewById(com.linkoo.chat.R.id.tv_login_by_curr_phone_number).isShown());
        SignUp.newUser(phone, "13800000071");
    }

    @Test
    public void aRestartRestoresTheSessionAndAfterLogoutShowsTheLoginScreen() {
        Phone phone = new Phone().boot();
        SignUp.newUser(phone, "13800000081");
        String accid = Accounts.find("88", "13800000081").accid;
        // restart ends the app and starts it again, and the main screen must come up without a new
        // login.
        phone.restart().await(MainActivity.class);
        // The splash restores the session against the server, then logs in to the IM replacement with the stored UserSig.
        for (long end = System.currentTimeMillis() + 10_000; !accid.equals(V2TIMManager.getInstance().getLoginUser())
                && System.currentTimeMillis() < end; ) {
            // The IM login after the restore completes asynchronously, so the login user is polled
            // in 100 ms idles for up to ten seconds.
            phone.idle(100);
        }
        assertEquals(accid, V2TIMManager.getInstance().getLoginUser());
        phone.tap("Me").tap("logout_btn").tap(phone.top().getString(com.linkoo.chat.R.string.sure));
        phone.await(NewLoginActivity.class);
        // After the logout, a further restart must land on the login screen, so nothing of the
        // ended session is restored.
        phone.restart().await(NewLoginActivity.class);
    }
}
