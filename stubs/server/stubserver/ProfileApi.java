/*
 * Part of the server replacement (ApiServer): the profile and security calls of the app's API under /wuquan/userApi/
 * (com.chen.apilibrary.http): privacy settings, the custom ID, binding and changing the phone and e-mail with codes
 * sent by getCode, and the login devices that the logins record.
 */
package stubserver;

import stubserver.Accounts.Account;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ProfileApi {
    /** The purpose that getCode sends every code for; a code is checked for the same one. */
    static final String CODE_PURPOSE = "code";

    private ProfileApi() {
    }

    static void register(ApiServer server) {
        server.on("POST", "/wuquan/userApi/privateSetting", ProfileApi::privateSetting);
        server.on("POST", "/wuquan/userApi/updateAppId", ProfileApi::updateAppId);
        server.on("POST", "/wuquan/userApi/bindPhonenumber", call -> bind(call, false));
        server.on("POST", "/wuquan/userApi/bindEmail", call -> bind(call, true));
        server.on("POST", "/wuquan/userApi/updatePhonenumber", call -> change(call, false));
        server.on("POST", "/wuquan/userApi/updateEmail", call -> change(call, true));
        server.on("GET", "/wuquan/userApi/getLoginDeviceRecords", ProfileApi::devices);
    }

    /**
     * A privateSetting value ("1" on, "2" off): 1 device binding, 2 account, 3 phone, 4 QR and 5 card search, 6
     * code-only login. Searches are on until the user turns them off; binding and code-only login are off.
     */
    public static String setting(Account a, int type) {
        synchronized (a) {
            String v = a.settings.get(type);
            return v != null ? v : type >= 2 && type <= 5 ? "1" : "2";
        }
    }

    /** Whether the setting is on. */
    public static boolean on(Account a, int type) {
        return "1".equals(setting(a, type));
    }

    /** Whether a login from the device may go on: any device while binding is off, else only the bound one. */
    public static boolean deviceAllowed(Account a, String deviceId) {
        synchronized (a) {
            return !on(a, 1) || BOUND.get(a) == null || BOUND.get(a).equals(deviceId);
        }
    }

    /** The device that binding holds the account to: the one it was last logged in from when binding was turned on. */
    private static final Map<Account, String> BOUND = new java.util.WeakHashMap<>();

    static Account user(Call call) {
        Account a = Accounts.of(call);
        if (a == null) throw new Reply.Failure(AppApi.fail("401", "登录已失效，请重新登录"));
        return a;
    }

    private static Reply privateSetting(Call call) {
        Account a = user(call);
        int type;
        try {
            type = Integer.parseInt(String.valueOf(call.field("type")));
        } catch (NumberFormatException e) {
            return AppApi.fail("500", "设置类型错误");
        }
        String value = call.field("value");
        if (type < 1 || type > 6) return AppApi.fail("500", "设置类型错误");
        if (!"1".equals(value) && !"2".equals(value)) return AppApi.fail("500", "设置值错误");
        synchronized (a) {
            a.settings.put(type, value);
            if (type == 1) {
                String latest = null, at = "";
                for (String[] d : a.devices) {
                    if (d[2] != null && d[2].compareTo(at) >= 0) {
                        latest = d[0];
                        at = d[2];
                    }
                }
                if ("1".equals(value)) BOUND.put(a, latest);
                else BOUND.remove(a);
            }
        }
        return AppApi.ok(null);
    }

    private static Reply updateAppId(Call call) {
        Account a = user(call);
        String appid = call.field("appid");
        if (appid == null || !appid.matches("^[a-zA-Z]+[0-9]+$") || appid.length() < 6) {
            return AppApi.fail("500", "字母开头+数字 最低6位数的ID号");
        }
        synchronized (Accounts.class) {
            Account other = Accounts.find(a.serverId, appid);
            if (other != null && other != a) return AppApi.fail("500", "该ID已被使用");
            a.appid = appid;
        }
        return AppApi.ok(null);
    }

    /** bindPhonenumber {phonenumber, code, emailCode}, bindEmail {email, code, smsCode}: the other channel vouches. */
    private static Reply bind(Call call, boolean email) {
        Account a = user(call);
        String value = call.field(email ? "email" : "phonenumber");
        String current = email ? a.phone : a.email;
        if (!empty(email ? a.email : a.phone)) return AppApi.fail("500", email ? "已绑定邮箱" : "已绑定手机号");
        Reply refused = checkNew(a, value, email);
        if (refused != null) return refused;
        if (empty(current)) return AppApi.fail("500", "未绑定可验证的手机号或邮箱");
        refused = checkCode(current, call.field(email ? "smsCode" : "emailCode"), "原验证码");
        if (refused == null) refused = checkCode(value, call.field("code"), "新验证码");
        if (refused != null) return refused;
        return store(a, value, email);
    }

    /** updatePhonenumber {phonenumber, code, oldPhone, oldCode}, updateEmail {email, code, oldCode}. */
    private static Reply change(Call call, boolean email) {
        Account a = user(call);
        String value = call.field(email ? "email" : "phonenumber");
        String old = email ? a.email : a.phone;
        if (empty(old)) return AppApi.fail("500", email ? "未绑定邮箱" : "未绑定手机号");
        if (!email && !old.equals(call.field("oldPhone"))) return AppApi.fail("500", "原手机号不正确");
        Reply refused = checkNew(a, value, email);
        if (refused == null) refused = checkCode(old, call.field("oldCode"), "原验证码");
        if (refused == null) refused = checkCode(value, call.field("code"), "新验证码");
        if (refused != null) return refused;
        return store(a, value, email);
    }

    private static Reply checkNew(Account a, String value, boolean email) {
        if (empty(value) || !value.trim().matches(email ? "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$" : "^\\+?[0-9]{6,15}$")) {
            return AppApi.fail("500", email ? "请输入正确邮箱地址！" : "请输入正确手机号码！");
        }
        Account other = Accounts.find(a.serverId, value);
        if (other != null) return AppApi.fail("500", email ? "该邮箱已被使用" : "该手机号已被使用");
        return null;
    }

    private static Reply checkCode(String destination, String code, String label) {
        switch (Codes.check(destination, CODE_PURPOSE, code)) {
            case OK: return null;
            case EXPIRED: return AppApi.fail("500", label + "已过期，请重新获取");
            case USED: return AppApi.fail("500", label + "已使用，请重新获取");
            default: return AppApi.fail("500", label + "错误");
        }
    }

    private static Reply store(Account a, String value, boolean email) {
        synchronized (Accounts.class) {
            if (Accounts.find(a.serverId, value) != null) return AppApi.fail("500", "该账号已被使用");
            if (email) a.email = value;
            else a.phone = value;
        }
        return AppApi.ok(null);
    }

    /** [{deviceId, loginDeviceType, lastLoginTime}], the latest login first. */
    private static Reply devices(Call call) {
        Account a = user(call);
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (a) {
            for (String[] d : a.devices) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("deviceId", d[0]);
                item.put("loginDeviceType", d[1]);
                item.put("lastLoginTime", d[2]);
                list.add(item);
            }
        }
        list.sort((x, y) -> String.valueOf(y.get("lastLoginTime")).compareTo(String.valueOf(x.get("lastLoginTime"))));
        return AppApi.ok(list);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
