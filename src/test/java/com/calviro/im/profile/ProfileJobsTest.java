/*
 * Walks the profile and settings screens of a signed-in user and checks each change where it
 * lands. That can be on screen, in the server's Accounts and ProfileApi records, in the IM SDK's
 * profile, in Hawk storage, on disk, or in the intents the app starts. The class runs under
 * Phone.Runner so that flows which end the process can have it started again. freshProcess clears
 * the cached AppDatabase before every test. meTab and dismissPrompt bring a new user to the Me
 * tab, until polls a condition, and imProfile reads a profile back through the IM SDK's callback
 * API.
 */
package com.calviro.im.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calviro.im.Phone;
import com.calviro.im.SignUp;
import com.calviro.im.login.account.AccountListActivity;
import com.calviro.im.login.newui.NewAboutUsActivity;
import com.calviro.im.login.newui.NewAccountListActivity;
import com.calviro.im.login.newui.NewBindEmailActivity;
import com.calviro.im.login.newui.NewChangePasswordActivity;
import com.calviro.im.login.newui.NewDeviceManagementActivity;
import com.calviro.im.login.newui.NewLoginActivity;
import com.calviro.im.login.newui.NewOtherSettingActivity;
import com.calviro.im.login.newui.NewSecuritySettingActivity;
import com.calviro.im.login.newui.PrivacySettingActivity;
import com.calviro.im.login.newui.ServerUrlListActivityNew;
import com.calviro.im.main.MainActivity;
import com.calviro.im.profile.newui.ChatStyleActivity;
import com.calviro.im.profile.newui.MessageSoundActivity;
import com.calviro.im.profile.newui.NewSelfDetailActivity;
import com.orhanobut.hawk.Hawk;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.timcommon.component.activities.ImageSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.Accounts;
import stubserver.ApiServer;
import stubserver.ProfileApi;

/** The profile and settings jobs of a new user, from the start through the screens, against the server replacement. */
@RunWith(Phone.Runner.class) // the restart in other settings and the account switch end the process; the phone starts it again
public class ProfileJobsTest {
    /** Each test is a new phone: the app's database of stored accounts isn't the one an earlier test's app opened. */
    @org.junit.Before
    public void freshProcess() {
        com.chen.database.AppDatabase.instance = null;
    }

    /**
     * Reads the text of the view found by id or shown text, or a path such as row/child. It fails
     * if that view is not a TextView.
     */
    private static String text(Phone phone, String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    /** A new user on the profile tab, the device-bind prompt of the main screen answered "Cancel". */
    private static Accounts.Account meTab(Phone phone, String name) {
        // The account is looked up after the Me tab shows, so its nickname and appid are the
        // values the server assigned at registration.
        SignUp.newUser(phone, name);
        dismissPrompt(phone);
        phone.tap("Me").await("me_name");
        return Accounts.find(null, name);
    }

    /**
     * The device-bind prompt shows on the first main screen after a login; the first one of a test may be rebuilt
     * (the IM session of the test before) and lose it.
     */
    private static void dismissPrompt(Phone phone) {
        // Waits one second for the prompt and cancels it only if it is there. It then waits until
        // a single window is left, so no dialog covers the tab when the caller's first tap runs.
        phone.idle(1000);
        if (phone.has("tv_device_name", false)) phone.tap("btn_cancel");
        until(phone, () -> phone.windows().size() == 1);
    }

    /** The user's profile as the IM replacement gives it to anyone who asks (a friend's screens read the same). */
    private static V2TIMUserFullInfo imProfile(Phone phone, String userId) {
        // The callback's result is carried out of the anonymous class through the AtomicReference.
        // The caller polls it on the main looper.
        AtomicReference<V2TIMUserFullInfo> got = new AtomicReference<>();
        V2TIMManager.getInstance().getUsersInfo(Collections.singletonList(userId),
                new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
                    @Override
                    public void onSuccess(List<V2TIMUserFullInfo> list) {
                        // Only the first entry is used, since exactly one id is requested.
                        got.set(list.get(0));
                    }

                    @Override
                    public void onError(int code, String desc) {
                        // An error from the SDK throws from inside the callback rather than
                        // leaving got empty until the poll runs out.
                        throw new AssertionError(desc);
                    }
                });
        // Up to 50 idles of 50 ms, which is 2.5 seconds, for the callback to run. The
        // assertNotNull that follows turns a timeout into a failure.
        for (int i = 0; i < 50 && got.get() == null; i++) phone.idle(50);
        assertNotNull(got.get());
        return got.get();
    }

    @Test
    public void profileCardCopiesTheIdEachRowOpensItsScreenAndLogoutEnds() {
        Phone phone = new Phone().boot();
        Accounts.Account a = meTab(phone, "13955500101");
        // The card shows the nickname and the appid after an "ID: " prefix, while the copy button
        // puts the bare appid on the clipboard.
        assertEquals(a.nickname, text(phone, "me_name"));
        assertEquals("ID: " + a.appid, text(phone, "me_id"));
        phone.tap("copy_uid_btn");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(a.appid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Each pair is a view to tap and the activity it must open. Back must return to
        // MainActivity after each one, so the next row is on screen; the cast of row[1] is
        // unchecked.
        Object[][] rows = {{"me_profile_card", NewSelfDetailActivity.class}, {"rl_privacy", PrivacySettingActivity.class},
                {"rl_security", NewSecuritySettingActivity.class}, {"rl_line_route", ServerUrlListActivityNew.class},
                {"rl_chat_style", ChatStyleActivity.class}, {"rl_about", NewAboutUsActivity.class},
                {"rl_settings", NewOtherSettingActivity.class}, {"change_account_btn", AccountListActivity.class}};
        for (Object[] row : rows) {
            phone.tap((String) row[0]);
            phone.await((Class<? extends android.app.Activity>) row[1]);
            phone.back().await(MainActivity.class);
        }
        // The logout is confirmed with OK, and afterwards TUILogin must report no logged-in user.
        phone.tap("logout_btn").tap("OK").await(NewLoginActivity.class);
        assertFalse(com.tencent.qcloud.tuicore.TUILogin.isUserLogined());
    }

    @Test
    public void selfDetailSetsNicknameSignatureAvatarAndACustomIdThatIsFreeAndLongEnough() {
        Phone phone = new Phone().boot();
        // A second account is registered first so that its appid gives an id that is already taken
        // for the duplicate check below.
        SignUp.register(phone, "13955500202", SignUp.PASSWORD);
        Accounts.Account other = Accounts.find(null, "13955500202");
        Accounts.Account a = meTab(phone, "13955500201");
        phone.tap("me_profile_card").await(NewSelfDetailActivity.class);

        phone.tap("item_nickname").type("et_nickname", "Alice");
        assertEquals("修改成功", SignUp.toast(phone, () -> phone.tap("btn_save")));
        phone.await(NewSelfDetailActivity.class);
        phone.tap("item_signature").type("et_signature", "hello there").tap("btn_save");
        phone.await(NewSelfDetailActivity.class);

        // Three saves are tried in turn. ab12 breaks the letter-then-digits, at-least-six rule,
        // and the other account's appid is refused as in use. alice2024 is accepted, and then
        // shows on the server's record a.
        phone.tap("item_id").type("et_id", "ab12");
        assertEquals("字母开头+数字 最低6位数的ID号", SignUp.toast(phone, () -> phone.tap("btn_save")));
        phone.type("et_id", other.appid);
        assertEquals("该ID已被使用", SignUp.toast(phone, () -> phone.tap("btn_save")));
        phone.type("et_id", "alice2024");
        assertEquals("修改成功", SignUp.toast(phone, () -> phone.tap("btn_save")));
        phone.await(NewSelfDetailActivity.class);
        assertEquals("alice2024", a.appid);

        phone.tap("row_avatar").await(ImageSelectActivity.class);
        phone.idle(100).tap("avatar_3.png");
        // The preset images' host is unreachable: each cell draws its placeholder; the chosen one is selected.
        assertNotNull(((android.widget.ImageView) phone.find("avatar_3.png")).getDrawable());
        assertTrue(phone.find("avatar_3.png").isSelected());
        assertFalse(phone.find("avatar_2.png").isSelected());
        phone.tap("OK").await(NewSelfDetailActivity.class);
        phone.idle(300);

        // The IM profile must carry the new nickname and signature, and a face URL ending in the
        // chosen file name. The new id must show on the detail screen.
        V2TIMUserFullInfo seen = imProfile(phone, a.accid);
        assertEquals("Alice", seen.getNickName());
        assertEquals("hello there", seen.getSelfSignature());
        assertTrue(seen.getFaceUrl(), seen.getFaceUrl().endsWith("/avatar_3.png"));
        assertTrue(phone.views(), phone.views().contains("\"alice2024\""));
    }

    /** Idles up to five seconds until the condition holds. */
    private static void until(Phone phone, java.util.function.BooleanSupplier condition) {
        // Allows 100 idles of 50 ms. The final assert checks the condition again, so a condition
        // that turns true on the last idle still passes.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) phone.idle(50);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void privacySwitchesReachTheServerAndCodeOnlyLoginRefusesThePassword() {
        Phone phone = new Phone().boot();
        Accounts.Account a = meTab(phone, "13955500301");
        // await returns the activity with its class type, which lets the test read
        // phoneSearchRow's switch directly.
        PrivacySettingActivity privacy = phone.tap("rl_privacy").await(PrivacySettingActivity.class);
        // The switches show the server's settings once they arrive: searches on.
        until(phone, () -> privacy.phoneSearchRow.getSwitchView().isChecked());
        // The path form finds pcrv_switch inside the pcrv_phone_search row. Each toggle waits for
        // the server flag and for any dialog to close before the next tap.
        phone.tap("pcrv_phone_search/pcrv_switch");
        until(phone, () -> !ProfileApi.on(a, 3) && phone.windows().size() == 1);
        phone.tap("pcrv_only_code_login/pcrv_switch");
        until(phone, () -> ProfileApi.on(a, 6) && phone.windows().size() == 1);
        // After both toggles, ProfileApi.on(a, 3) is false, on(a, 6) is true, and on(a, 2), which
        // was never toggled, is still true.
        assertFalse(ProfileApi.on(a, 3));
        assertTrue(ProfileApi.on(a, 6));
        assertTrue(ProfileApi.on(a, 2));

        // Choosing Allow anyone in the friend-verification dialog must show up as allow type 0 in
        // the IM profile.
        phone.tap("pcrv_add_friend_verify").tap("Allow anyone").await(PrivacySettingActivity.class);
        phone.idle(300);
        assertEquals(0, imProfile(phone, a.accid).getAllowType());

        phone.back().await(MainActivity.class);
        phone.tap("logout_btn").tap("OK").await(NewLoginActivity.class);
        // After logout, a password login is refused with the code-only toast, and the login
        // activity stays on top.
        phone.tap("tab_login").tap("sub_tab_pwd").type("et_login_account", "13955500301")
                .type("et_login_pwd", SignUp.PASSWORD);
        assertEquals("该账号已开启仅验证码登录，请使用验证码登录", SignUp.toast(phone, () -> phone.tap("btn_login_submit")));
        assertEquals(NewLoginActivity.class, phone.top().getClass());
    }

    @Test
    public void securityBindsTheEmailWithTwoCodesAndChangesThePasswordWithACode() {
        Phone phone = new Phone().boot();
        String number = "13955500401", mail = "p401@mail.example.com";
        Accounts.Account a = meTab(phone, number);
        phone.tap("rl_security").await(NewSecuritySettingActivity.class);
        assertTrue(phone.views().contains("\"" + number + "\""));

        phone.tap("pcrv_email").await(NewBindEmailActivity.class);
        // The current code goes to the phone number and the new one to the email address. The
        // wrong current code is picked so it can never equal the real one: 111111, or 222222 if
        // the real code is 111111.
        String current = SignUp.code(phone, number, "tv_get_curr_code");
        phone.type("et_new_info", mail);
        String fresh = SignUp.code(phone, mail, "tv_get_new_code");
        phone.type("et_new_code", fresh).type("et_curr_code", current.equals("111111") ? "222222" : "111111");
        assertEquals("原验证码错误", SignUp.toast(phone, () -> phone.tap("btn_submit")));
        phone.type("et_curr_code", current);
        assertEquals("操作成功，请重新登录", SignUp.toast(phone, () -> phone.tap("btn_submit")));
        // The email bind then returns to the security screen, with the email stored on the
        // server's record a.
        phone.await(NewSecuritySettingActivity.class);
        assertEquals(mail, a.email);

        phone.tap("pcrv_change_password").await(NewChangePasswordActivity.class);
        // A password change needs a code sent to the phone number. It succeeds with the re-login
        // toast, and the server's record holds the new password.
        phone.type("et_code", SignUp.code(phone, number, "tv_get_code"))
                .type("et_new_pwd", "newpass123").type("et_confirm_pwd", "newpass123");
        assertEquals("修改成功，请重新登录", SignUp.toast(phone, () -> phone.tap("btn_submit")));
        assertEquals("newpass123", a.password);
    }

    /** A login from another device, as that device's app sends it. */
    private static String otherDeviceLogin(String name, String deviceId, String deviceType) throws Exception {
        // Posts a JSON login to ApiServer's user login endpoint, as another device's app would,
        // with no involvement of the app under test. The body is built by concatenation with no
        // escaping, so the values must not contain quotes. getInputStream throws for an error
        // status, so only a successful reply's body is returned.
        HttpURLConnection c = (HttpURLConnection) new URL(ApiServer.get().url() + "/wuquan/userApi/userLogin").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        String body = "{\"userName\":\"" + name + "\",\"type\":\"1\",\"password\":\"" + SignUp.PASSWORD
                + "\",\"serverId\":\"88\",\"deviceId\":\"" + deviceId + "\",\"loginDeviceType\":\"" + deviceType + "\"}";
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void devicesListTheLoginsAndBindingRefusesAnotherDevice() throws Exception {
        Phone phone = new Phone().boot();
        String number = "13955500501";
        SignUp.register(phone, number, SignUp.PASSWORD);
        Accounts.Account a = Accounts.find(null, number);
        // The tablet-1 login is made before binding is switched on, and its reply must contain
        // "200".
        assertTrue(otherDeviceLogin(number, "tablet-1", "iPad#iOS#pad").contains("\"200\""));
        SignUp.login(phone, number, SignUp.PASSWORD);

        dismissPrompt(phone);
        PrivacySettingActivity privacy = phone.tap("Me").tap("rl_privacy").await(PrivacySettingActivity.class);
        until(phone, () -> privacy.phoneSearchRow.getSwitchView().isChecked());
        // Turning on device binding waits for ProfileApi.on(a, 1). After that, tablet-2's login is
        // refused, while the phone stays logged in.
        phone.tap("pcrv_bind_device/pcrv_switch");
        until(phone, () -> ProfileApi.on(a, 1) && phone.windows().size() == 1);
        phone.back().await(MainActivity.class);
        assertTrue(otherDeviceLogin(number, "tablet-2", "Pixel#Android").contains("已绑定其他设备"));

        // Device management must show this device, named Robolectric, as current, and under other
        // devices only the earlier tablet-1 login. Its type is read from the adapter's list.
        phone.tap("rl_security").tap("pcrv_devices").await(NewDeviceManagementActivity.class);
        phone.await("当前");
        String views = phone.views();
        assertTrue(views, views.matches("(?s).*current_device_row.*\"Robolectric\".*\"当前\".*\"Other devices\".*"));
        List<com.chen.apilibrary.bean.LoginDeviceBean> others = ((NewDeviceManagementActivity) phone.top()).deviceAdapter.devices;
        assertEquals(1, others.size());
        assertEquals("iPad#iOS#pad", others.get(0).getLoginDeviceType());
    }

    @Test
    public void otherSettingsNotificationsSoundCacheWipeAndLogout() {
        Phone phone = new Phone().boot();
        meTab(phone, "13955500601");
        phone.tap("rl_settings").await(NewOtherSettingActivity.class);
        // A finger keeps the switch pressed while its click runs; the app saves only a pressed switch's change.
        View notifications = phone.find("pcrv_notification/pcrv_switch");
        notifications.setPressed(true);
        phone.tap("pcrv_notification/pcrv_switch");
        notifications.setPressed(false);
        // Hawk's default here is true, so reading false proves that the tap saved the switch's new
        // value.
        assertFalse(Hawk.get("KEY_NEW_MESSAGE_REMIND", true));

        phone.tap("pcrv_message_sound").await(MessageSoundActivity.class);
        // Picking a sound and going back shows its name as the right value of the sound row.
        phone.tap("Marimba").back().await(NewOtherSettingActivity.class);
        assertEquals("Marimba", text(phone, "pcrv_message_sound/pcrv_right_value"));

        phone.tap("pcrv_clear_cache");
        // The cache clear is confirmed with OK, and the toast is captured from that confirmation.
        assertEquals("缓存已清理", SignUp.toast(phone, () -> phone.tap("OK")));
        // 清理 followed by 稍后 puts the clear off until a restart. The row then shows the pending
        // text, and getPendingClearKeys lists the pending names.
        phone.tap("pcrv_clear_message_store").tap("清理").tap("稍后");
        assertEquals("重启后完成", text(phone, "pcrv_clear_message_store/pcrv_right_value"));
        Context ctx = RuntimeEnvironment.getApplication();
        java.io.File chats = new java.io.File(ctx.getFilesDir(),
                (String) app.storage.ChatStorageUtils.getPendingClearKeys(ctx).iterator().next());
        chats.mkdirs();
        // Restart now: the process ends and starts again, wipes the chat data and comes back logged in.
        phone.tap("pcrv_clear_message_store").tap("立即重启").await(MainActivity.class);
        // After the restart the directory is gone, the pending list is empty, and TUILogin still
        // reports a logged-in user.
        assertFalse(chats.exists());
        assertTrue(app.storage.ChatStorageUtils.getPendingClearKeys(ctx).isEmpty());
        assertTrue(com.tencent.qcloud.tuicore.TUILogin.isUserLogined());

        // Logout through the settings row confirms with OK and ends on the login screen.
        phone.tap("Me").tap("rl_settings").tap("pcrv_logout").tap("OK").await(NewLoginActivity.class);
    }

    @Test
    public void accountsListAddAnotherAndDeleteIt() {
        Phone phone = new Phone().boot();
        meTab(phone, "13955500701");
        phone.tap("rl_settings").tap("pcrv_switch_account").await(NewAccountListActivity.class);
        // The list loads asynchronously, so a 1.5 second idle comes before checking that the
        // current account's nickname is shown.
        phone.idle(1500);
        assertTrue(phone.views(), phone.views().contains("\"" + Accounts.find(null, "13955500701").nickname + "\""));
        // Add account goes to the login screen. The new account is registered and then logged in
        // there, which adds it and returns to the list instead of opening the main screen.
        phone.tap("btn_add_account").await(NewLoginActivity.class);
        SignUp.register(phone, "13955500702", SignUp.PASSWORD);
        phone.tap("tab_login").tap("sub_tab_pwd").type("et_login_account", "13955500702")
                .type("et_login_pwd", SignUp.PASSWORD);
        assertEquals("账号添加成功", SignUp.toast(phone, () -> phone.tap("btn_login_submit")));
        phone.await(NewAccountListActivity.class);
        // The account in use stays; the added one can be switched to.
        phone.await("btn_switch");
        String first = Accounts.find(null, "13955500701").nickname, added = Accounts.find(null, "13955500702").nickname;
        assertTrue(phone.views(), phone.views().contains("\"" + added + "\""));

        // Switch: IM logout, login with the stored signature, the app restarts into the other user.
        phone.tap(added + "/btn_switch").await(MainActivity.class);
        // The switch restarts into the other user. The test waits until TUILogin's user is that
        // account's accid and then clears the new main screen's prompt.
        until(phone, () -> Accounts.find(null, "13955500702").accid.equals(com.tencent.qcloud.tuicore.TUILogin.getLoginUser()));
        dismissPrompt(phone);
        phone.tap("Me").tap("rl_settings").tap("pcrv_switch_account").await("btn_switch");

        // In manage mode, removing the account in use, which is now the added one, is refused by
        // toast. The first account is removed after OK and disappears from the list.
        phone.tap("管理");
        assertEquals("当前账号不可移除", SignUp.toast(phone, () -> phone.tap(added + "/btn_remove")));
        phone.tap(first + "/btn_remove").tap("OK");
        phone.idle(500);
        assertFalse(phone.views(), phone.views().contains(first));
    }

    @Test
    public void aboutChecksTheServersVersionDownloadsTheSignedPackageAsksToInstallAndOpensTheLinks() throws Exception {
        Phone phone = new Phone().boot();
        meTab(phone, "13955500801");
        phone.tap("rl_about").await(NewAboutUsActivity.class);
        // The about screen shows V2.21, and the first update check reports the latest version.
        assertEquals("V2.21", text(phone, "pcrv_version/pcrv_right_value"));
        assertEquals("当前已是最新版本", SignUp.toast(phone, () -> phone.tap("pcrv_check_update")));
        try {
            // publish-version takes a version code and optionally force and a description. An
            // update check then offers a dialog with btn_upload and the description text.
            phone.server("publish-version 2026120300 修复问题");
            phone.tap("pcrv_check_update").await("btn_upload");
            assertEquals("修复问题", text(phone, "description"));
            phone.tap("btn_upload");
            // the package passed the app's signature check against the installed app's: the installer is asked
            until(phone, () -> !phone.requests().isEmpty());
            Intent install = phone.requests().get(0).intent;
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(install.getDataString(), install.getDataString().endsWith("/app-2026120300.apk"));
            // A single window means the update dialog closed once the installer was asked.
            assertEquals(1, phone.windows().size());
            phone.tap("pcrv_privacy_policy");
            // The privacy policy row adds a second request, which views the policy URL.
            Intent view = phone.requests().get(1).intent;
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://app.example/privacy-policy", view.getDataString());
            // the app installed from a package signed with another key refuses the download
            android.content.pm.PackageInfo installed = org.robolectric.Shadows.shadowOf(phone.top().getPackageManager())
                    .getInternalMutablePackageInfo(phone.top().getPackageName());
            android.content.pm.SigningInfo own = installed.signingInfo;
            // The installed package's signing info is replaced with a certificate freshly
            // generated by OkHttp's HeldCertificate, so it no longer matches the download. The
            // original is kept in own and put back afterwards.
            installed.signingInfo = new android.content.pm.SigningInfo(new android.content.pm.SigningDetails(
                    new android.content.pm.Signature[] {new android.content.pm.Signature(
                            new okhttp3.tls.HeldCertificate.Builder().build().certificate().getEncoded())}, 3));
            phone.server("publish-version 2026120302");
            phone.tap("pcrv_check_update").await("btn_upload");
            // The mismatched download is refused by toast, and no install request is added, so the
            // count stays at 2.
            assertEquals("安装包校验失败，请稍后重试", SignUp.toast(phone, () -> phone.tap("btn_upload")));
            assertEquals(2, phone.requests().size());
            installed.signingInfo = own;
            phone.tap("close");
            // a forced version: no close, Back keeps the dialog, which offers the install again after the download
            phone.server("publish-version 2026120301 force 必须更新");
            phone.tap("pcrv_check_update").await("btn_upload");
            assertFalse(phone.has("close", false));
            phone.back().tap("btn_upload");
            // The finished download asks to install by itself, which makes three requests. The
            // button then reads 安装, and tapping it asks again, which makes four.
            until(phone, () -> phone.requests().size() == 3);
            assertEquals("安装", text(phone, "btn_upload"));
            phone.tap("btn_upload");
            assertEquals(4, phone.requests().size());
        } finally {
            // The finally block republishes 2026120106 even if an assertion fails, so the versions
            // published here do not stay on the server.
            phone.server("publish-version 2026120106");
        }
    }
}
