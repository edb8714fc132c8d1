/*
 * Part of the server replacement (ApiServer): the app's accounts, per server ID, with their login tokens. The other
 * modules (wallet, notices) find the user of a request here.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Accounts {
    /** One user of the app. */
    public static final class Account {
        public final String serverId;
        /** The IM user ID (accid), made at registration. */
        public final String accid;
        public String phone;
        public String email;
        public String password;
        public String nickname;
        /** The custom ID (appid) that other users search by. */
        public String appid;
        /** privateSetting types 1 device binding, 2 account, 3 phone, 4 QR, 5 card search, 6 code-only login: "1" on, "2" off. */
        public final Map<Integer, String> settings = new LinkedHashMap<>();
        /** Login records: {deviceId, loginDeviceType, lastLoginTime}. */
        public final List<String[]> devices = new ArrayList<>();
        /** The avatar URL, or null. */
        public String avatar;
        /** Set by `server reset-password`: the next login answers -999 with a reset token. */
        public boolean mustResetPassword;
        /** The reset token that the last -999 answer handed out, good until resetTokenExpiresAt. */
        public String resetToken;
        public long resetTokenExpiresAt;
        public final long createdAt = System.currentTimeMillis();

        Account(String serverId, String accid) {
            this.serverId = serverId;
            this.accid = accid;
        }
    }

    /** The IM app id (SDKAppID) that logins hand back with the user's UserSig. */
    public static final String IM_APP_ID = "1400000001";
    /** How long a UserSig issued at login is good. */
    static final long USER_SIG_LIFETIME_SECONDS = 7 * 24 * 3600;

    private static final List<Account> ALL = new ArrayList<>();
    private static final Map<String, Account> TOKENS = new LinkedHashMap<>();

    private Accounts() {
    }

    /**
     * A new account with a fresh IM user ID (also its first custom ID), its privacy settings at their defaults (found
     * by phone, account, QR and card; no device binding; password login allowed), and its IM account made in the IM
     * replacement.
     */
    public static synchronized Account create(String serverId, String nickname) {
        Account a = new Account(serverId, "u" + (100000 + ALL.size() + 1));
        a.nickname = nickname;
        a.appid = a.accid;
        for (int type = 1; type <= 6; type++) {
            a.settings.put(type, type == 1 || type == 6 ? "2" : "1");
        }
        ALL.add(a);
        com.tencent.imsdk.v2.IMServer.get().importAccount(a.accid, nickname, null);
        return a;
    }

    public static Account create(String serverId) {
        return create(serverId, null);
    }

    /** A UserSig for the account's IM user, signed as the app's server signs them. */
    public static String userSig(Account a) {
        return com.tencent.imsdk.v2.IMServer.get().genUserSig(a.accid, USER_SIG_LIFETIME_SECONDS);
    }

    /** The account of a server ID whose phone, e-mail, custom ID or IM ID is the given name, or null. */
    public static synchronized Account find(String serverId, String name) {
        if (name == null) return null;
        for (Account a : ALL) {
            if (serverId != null && !serverId.equals(a.serverId)) continue;
            if (name.equals(a.phone) || name.equals(a.email) || name.equals(a.appid) || name.equals(a.accid)) return a;
        }
        return null;
    }

    public static synchronized List<Account> all() {
        return new ArrayList<>(ALL);
    }

    /** A new login token for the account. */
    public static synchronized String issueToken(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, a);
        return token;
    }

    /** The account that a login token belongs to, or null. */
    public static synchronized Account byToken(String token) {
        return token == null ? null : TOKENS.get(token);
    }

    /** The request's user, by its Authorization header, or null. */
    public static Account of(Call call) {
        return byToken(call.token());
    }

    /** Ends every login token of the account. */
    public static synchronized void revokeTokens(Account a) {
        TOKENS.values().removeIf(x -> x == a);
    }
}
