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
        /** Set by `server reset-password`: the next login answers -999 with a reset token. */
        public boolean mustResetPassword;
        public final long createdAt = System.currentTimeMillis();

        Account(String serverId, String accid) {
            this.serverId = serverId;
            this.accid = accid;
        }
    }

    private static final List<Account> ALL = new ArrayList<>();
    private static final Map<String, Account> TOKENS = new LinkedHashMap<>();

    private Accounts() {
    }

    /** A new account with a fresh IM user ID. */
    public static synchronized Account create(String serverId) {
        Account a = new Account(serverId, "u" + (100000 + ALL.size() + 1));
        ALL.add(a);
        return a;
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
