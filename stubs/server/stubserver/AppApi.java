/*
 * Part of the server replacement (ApiServer): the app's own API under /wuquan/ (com.chen.apilibrary.http), answered
 * as {code, msg, data}: codes, registration, the logins (password, code, one-tap), the password resets, the user's
 * info and the app version with its download. The `server reset-password` and `server publish-version` lines.
 */
package stubserver;

import stubserver.Accounts.Account;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public final class AppApi {
    /** The purpose that getCode sends every code for (the request names none); a code is checked for the same. */
    static final String CODE_PURPOSE = ProfileApi.CODE_PURPOSE;
    static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{6,15}$");
    static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    static final long RESET_TOKEN_LIFETIME_MS = 30 * 60_000L;

    /** The installed build's version (its "2.21 (2026120106)"), until a `server publish-version` line. */
    private static long versionCode = 2026120106L;
    private static boolean forceUpdate;
    private static String updateContent = "";

    private AppApi() {
    }

    static void register(ApiServer server) {
        server.on("POST", "/wuquan/userApi/getCode", AppApi::getCode);
        server.on("POST", "/wuquan/userApi/userRegister", AppApi::register);
        server.on("POST", "/wuquan/userApi/userLogin", AppApi::login);
        server.on("POST", "/wuquan/userApi/userLoginByOneKey", AppApi::loginByOneKey);
        server.on("POST", "/wuquan/userApi/forgotPassword", AppApi::forgotPassword);
        // The client's path has no leading slash, so it resolves against the route's root.
        server.on("POST", "/user/resetPwdByToken", AppApi::resetPwdByToken);
        server.on("GET", "/wuquan/userApi/getUserInfo", AppApi::userInfo);
        server.on("GET", "/wuquan/versionApi/getAndroidVersion", AppApi::version);
        server.on("GET", "/download/{file}", AppApi::download);
        server.command("reset-password", "ACCOUNT", AppApi::requireReset);
        server.command("publish-version", "VERSIONCODE [force] [TEXT...]", AppApi::publishVersion);
    }

    /** {code:"200", msg:"success", data}. */
    public static Reply ok(Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", "200");
        body.put("msg", "success");
        body.put("data", data);
        return Reply.json(200, body);
    }

    /** {code, msg} with HTTP 200, as the app's API answers a refusal. */
    public static Reply fail(String code, String msg) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", null);
        return Reply.json(200, body);
    }

    /** The account name of a request, checked against its type ("1" phone, "2" e-mail). */
    private static String accountName(Call call) {
        String name = trim(call.field("userName"));
        String type = call.field("type");
        if (name == null || name.isEmpty()) throw new Reply.Failure(fail("500", "请输入账号"));
        if ("2".equals(type)) {
            if (!EMAIL.matcher(name).matches()) throw new Reply.Failure(fail("500", "请输入正确邮箱地址！"));
        } else if ("1".equals(type)) {
            if (!PHONE.matcher(name).matches()) throw new Reply.Failure(fail("500", "请输入正确手机号码！"));
        } else {
            throw new Reply.Failure(fail("500", "账号类型错误"));
        }
        return name;
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    private static String serverId(Call call) {
        String id = trim(call.field("serverId"));
        if (id == null || id.isEmpty()) throw new Reply.Failure(fail("500", "请先选择服务器ID！"));
        return id;
    }

    /** Refuses a code that isn't the last one sent to the name, is used, or is old. */
    static void checkCode(String name, String code) {
        switch (Codes.check(name, CODE_PURPOSE, code)) {
            case WRONG:
                throw new Reply.Failure(fail("500", "验证码错误"));
            case USED:
                throw new Reply.Failure(fail("500", "验证码已使用，请重新获取"));
            case EXPIRED:
                throw new Reply.Failure(fail("500", "验证码已过期，请重新获取"));
            default:
        }
    }

    /** 8-15 characters, letters and digits, no spaces (the app's PasswordValidator). */
    private static void checkPassword(String password) {
        if (password == null || password.length() < 8 || password.length() > 15 || password.matches(".*\\s.*")
                || !password.matches(".*[A-Za-z].*") || !password.matches(".*[0-9].*")) {
            throw new Reply.Failure(fail("500", "密码需为8-15位字母和数字组合"));
        }
    }

    private static Reply getCode(Call call) {
        Codes.send(accountName(call), CODE_PURPOSE);
        return ok(null);
    }

    private static Reply register(Call call) {
        String name = accountName(call);
        String serverId = serverId(call);
        String password = call.field("password");
        checkPassword(password);
        if (Accounts.find(serverId, name) != null) return fail("500", "该账号已注册");
        checkCode(name, call.field("code"));
        String nickName = trim(call.field("nickName"));
        Account a;
        synchronized (Accounts.class) {
            if (Accounts.find(serverId, name) != null) return fail("500", "该账号已注册");
            a = Accounts.create(serverId, nickName == null || nickName.isEmpty() ? name : nickName);
            if ("2".equals(call.field("type"))) a.email = name;
            else a.phone = name;
            a.password = password;
        }
        ApiServer.console("registered " + name + " on server ID " + serverId + " as IM user " + a.accid);
        return ok(null);
    }

    private static Reply login(Call call) {
        String name = accountName(call);
        Account a = Accounts.find(serverId(call), name);
        if (a == null) return fail("500", "账号不存在，请先注册");
        String password = call.field("password");
        String code = call.field("code");
        if (code == null || code.isEmpty()) {
            if (ProfileApi.on(a, 6)) return fail("500", "该账号已开启仅验证码登录，请使用验证码登录");
            if (password == null || !password.equals(a.password)) return fail("500", "账号或密码错误");
        } else {
            checkCode(name, code);
        }
        return loggedIn(a, call);
    }

    /** One-tap login: the carrier's token is checked with the carrier, which can't be reached from here. */
    private static Reply loginByOneKey(Call call) {
        serverId(call);
        String token = call.field("token"), accessToken = call.field("accessToken");
        if (token == null || token.isEmpty() || accessToken == null || accessToken.isEmpty()) {
            return fail("500", "一键登录失败，请使用其他方式登录");
        }
        // Even with both tokens present every request ends here, so one-tap login never succeeds
        // against this replacement, while the app's servers log in a user whose number the carrier
        // confirms.
        return fail("500", "本机号码校验失败，请使用其他方式登录");
    }

    /** A checked login: the reset it must do first (-999), or the device recorded, a token and the IM login data. */
    private static Reply loggedIn(Account a, Call call) {
        String deviceId = trim(call.field("deviceId"));
        if (!ProfileApi.deviceAllowed(a, deviceId)) return fail("500", "该账号已绑定其他设备，无法在本设备登录");
        boolean newDevice;
        synchronized (a) {
            if (a.mustResetPassword) {
                a.resetToken = UUID.randomUUID().toString().replace("-", "");
                a.resetTokenExpiresAt = System.currentTimeMillis() + RESET_TOKEN_LIFETIME_MS;
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("code", "-999");
                body.put("msg", "为了账号安全，请先重置密码");
                body.put("data", null);
                body.put("resetToken", a.resetToken);
                return Reply.json(200, body);
            }
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            String type = trim(call.field("loginDeviceType"));
            newDevice = !a.devices.isEmpty() && !a.devices.removeIf(d -> d[0] != null && d[0].equals(deviceId));
            a.devices.add(0, new String[] {deviceId, type, now});
        }
        if (newDevice) {
            NoticeApi.add(a, "SECURITY", "新设备登录", "你的账号在新设备 " + call.field("loginDeviceType") + " 上登录。",
                    NoticeApi.action("OPEN_DEVICES", "查看设备"));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("imAppid", Accounts.IM_APP_ID);
        data.put("accid", a.accid);
        data.put("token", Accounts.userSig(a));
        data.put("access_token", Accounts.issueToken(a));
        data.put("avatar", a.avatar);
        data.put("nickName", a.nickname);
        data.put("appid", a.appid);
        data.put("phonenumber", a.phone);
        data.put("email", a.email);
        return ok(data);
    }

    /** Forgot password, and the change with a code: a code sent to the account's phone or e-mail sets a new password. */
    private static Reply forgotPassword(Call call) {
        String name = accountName(call);
        Account a = Accounts.find(serverId(call), name);
        if (a == null) return fail("500", "账号不存在");
        String password = call.field("password");
        checkPassword(password);
        checkCode(name, call.field("code"));
        synchronized (a) {
            a.password = password;
        }
        NoticeApi.add(a, "SECURITY", "密码已修改", "你的登录密码已修改；如非本人操作，请检查登录设备。",
                NoticeApi.action("OPEN_DEVICES", "查看设备"));
        return ok(null);
    }

    /** The reset that a -999 login asked for: the token of that answer and the new password twice. */
    private static Reply resetPwdByToken(Call call) {
        String name = trim(call.field("username"));
        String token = call.field("resetToken");
        String password = call.field("password");
        if (!java.util.Objects.equals(password, call.field("rePassword"))) return fail("500", "两次输入的密码不一致");
        checkPassword(password);
        for (Account a : Accounts.all()) {
            synchronized (a) {
                if (token == null || !token.equals(a.resetToken)) continue;
                if (name == null || !(name.equals(a.phone) || name.equals(a.email))) break;
                if (System.currentTimeMillis() > a.resetTokenExpiresAt) return fail("500", "重置已失效，请重新登录");
                a.password = password;
                a.mustResetPassword = false;
                a.resetToken = null;
            }
            NoticeApi.add(a, "SECURITY", "密码已重置", "你的登录密码已按要求重置。", NoticeApi.action("OPEN_DEVICES", "查看设备"));
            return ok(null);
        }
        return fail("500", "重置已失效，请重新登录");
    }

    private static Reply userInfo(Call call) {
        Account a = ProfileApi.user(call);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", a.accid);
        data.put("accid", a.accid);
        data.put("appid", a.appid);
        data.put("phonenumber", a.phone);
        data.put("email", a.email);
        data.put("nickName", a.nickname);
        data.put("avatar", a.avatar);
        data.put("deviceStatus", ProfileApi.setting(a, 1));
        data.put("appSearch", ProfileApi.setting(a, 2));
        data.put("phoneSearch", ProfileApi.setting(a, 3));
        data.put("qrSearch", ProfileApi.setting(a, 4));
        data.put("cardSearch", ProfileApi.setting(a, 5));
        data.put("codeLogin", ProfileApi.setting(a, 6));
        return ok(data);
    }

    private static synchronized Reply version(Call call) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("versionCode", versionCode);
        data.put("downloadUrl", ApiServer.get().url() + "/download/" + apkName(versionCode));
        data.put("updateContent", updateContent);
        data.put("forceUpdate", forceUpdate ? "1" : "0");
        return ok(data);
    }

    private static String apkName(long code) {
        return "app-" + code + ".apk";
    }

    /**
     * The published build's package: the app's own package as the build made and signed it (the resources package that
     * aapt wrote, which holds the app's manifest), named by the run's Robolectric config; else a stand-in file naming the
     * version.
     */
    private static synchronized Reply download(Call call) throws java.io.IOException {
        if (!apkName(versionCode).equals(call.param("file"))) return Reply.text(404, "not found");
        byte[] body = ("stand-in package of version " + versionCode + "\n").getBytes(StandardCharsets.UTF_8);
        try (java.io.InputStream in = AppApi.class.getClassLoader()
                .getResourceAsStream("com/android/tools/test_config.properties")) {
            java.util.Properties config = new java.util.Properties();
            if (in != null) config.load(in);
            String apk = config.getProperty("app_signed_apk");
            if (apk != null && new java.io.File(apk).isFile()) body = java.nio.file.Files.readAllBytes(java.nio.file.Path.of(apk));
        }
        return new Reply(200, "application/vnd.android.package-archive", body);
    }

    private static String requireReset(String[] args) {
        Account a = Accounts.find(null, args[0]);
        if (a == null) return "no account " + args[0];
        synchronized (a) {
            a.mustResetPassword = true;
        }
        return args[0] + " must set a new password at the next login";
    }

    private static String publishVersion(String[] args) {
        long code = Long.parseLong(args[0]);
        boolean force = args.length > 1 && "force".equals(args[1]);
        StringBuilder text = new StringBuilder();
        for (int i = force ? 2 : 1; i < args.length; i++) text.append(text.length() == 0 ? "" : " ").append(args[i]);
        synchronized (AppApi.class) {
            versionCode = code;
            forceUpdate = force;
            updateContent = text.length() == 0 ? "版本 " + code : text.toString();
        }
        return "published version " + code + (force ? " (forced)" : "") + ": " + ApiServer.get().url() + "/download/"
                + apkName(code);
    }
}
