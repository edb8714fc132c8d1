/*
 * Part of the server replacement (ApiServer): the wallet API's core under {route}/wuquan/wallet/v1, as
 * app.trade.WalletClient calls it: wallet sessions opened with the app's login token, /config, /me/security,
 * /me/wallet, operation-authorization challenges and authorizations (the payment password), idempotency lookups, the
 * payment password (set, change, reset with codes printed on the console), the ledger and its month summaries.
 * Deposits, withdrawals and transfers are in WalletFundsApi; the state and the shared helpers in Wallets.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WalletApi {
    /** The wallet API's path prefix under a route. */
    public static final String BASE = "/wuquan/wallet/v1";
    private static final ZoneOffset GMT8 = ZoneOffset.ofHours(8);
    /** Payment-password code challenges: id -> {wallet, purpose, destination}. */
    private static final Map<String, Object[]> CODE_CHALLENGES = new HashMap<>();

    private WalletApi() {
    }

    static void register(ApiServer s) {
        s.on("POST", BASE + "/sessions", WalletApi::openSession);
        s.on("DELETE", BASE + "/sessions/current", call -> {
            Wallets.caller(call);
            Wallets.closeSession(call.token());
            return new Reply(204, "application/json", new byte[0]);
        });
        s.on("GET", BASE + "/config", call -> Wallets.ok(config()));
        s.on("GET", BASE + "/me/security", call -> Wallets.ok(security(Wallets.caller(call))));
        s.on("GET", BASE + "/me/wallet", call -> Wallets.ok(wallet(Wallets.caller(call))));
        s.on("POST", BASE + "/operation-authorization-challenges", call -> {
            Wallets.Wallet w = Wallets.caller(call);
            return Wallets.created(Wallets.challenge(w, Wallets.need(call, "action"), Wallets.need(call, "quoteId"),
                    call.field("targetIdempotencyKey")));
        });
        s.on("POST", BASE + "/operation-authorizations", call -> {
            Wallets.Wallet w = Wallets.caller(call);
            return Wallets.created(Wallets.authorization(w, call.field("challengeId"), call.field("paymentPassword")));
        });
        s.on("POST", BASE + "/idempotency-lookups", call -> {
            Wallets.Wallet w = Wallets.caller(call);
            String action = Wallets.need(call, "action");
            JSONObject result = Wallets.lookup(w, action, Wallets.need(call, "idempotencyKey"));
            if (result == null) throw Wallets.fail(404, "NOT_FOUND", "no operation under this key");
            JSONObject o = new JSONObject(true);
            o.put("action", action);
            o.put("status", "COMPLETED");
            o.put("result", result);
            return Wallets.ok(o);
        });
        s.on("POST", BASE + "/security/payment-password/verification-codes", WalletApi::sendCode);
        s.on("POST", BASE + "/security/payment-password", call -> setPassword(call, "SET"));
        s.on("POST", BASE + "/security/payment-password/resets", call -> setPassword(call, "RESET"));
        s.on("POST", BASE + "/security/payment-password/changes", call -> {
            Wallets.Wallet w = Wallets.caller(call);
            return Wallets.idempotent(call, w, "PAYMENT_PASSWORD_CHANGE", c -> {
                String next = call.field("newPassword");
                synchronized (Wallets.class) {
                    Wallets.checkPassword(w, call.field("currentPassword"));
                    if (next == null || !next.matches("\\d{6}")) {
                        throw Wallets.fail(422, "INVALID_PAYMENT_PASSWORD_FORMAT", "payment password must be 6 digits");
                    }
                    if (next.equals(w.paymentPassword)) {
                        throw Wallets.fail(409, "PAYMENT_PASSWORD_UNCHANGED", "new password equals the old one");
                    }
                    w.paymentPassword = next;
                }
                ApiServer.console("payment password of " + w.walletUid + " changed");
                return Wallets.ok(security(w));
            });
        });
        s.on("GET", BASE + "/me/ledger-entries", call -> {
            Wallets.Wallet w = Wallets.caller(call);
            return Wallets.page(call, filter(w.ledger, call.query("asset")));
        });
        s.on("GET", BASE + "/me/ledger-entries/{id}", call -> {
            Wallets.Wallet w = Wallets.caller(call);
            return Wallets.ok(find(w.ledger, call.param("id")));
        });
        s.on("GET", BASE + "/me/ledger-summaries", WalletApi::summary);
        s.command("wallet-credit", "ACCOUNT ASSET AMOUNT   (adds funds to the wallet of a phone, e-mail or ID)", args -> {
            Wallets.Wallet w = Wallets.named(args[0]);
            String asset = args[1].toUpperCase();
            Wallets.credit(w, asset, Wallets.amount(asset, args[2]), "ADJUSTMENT", Wallets.id("adj"), "server credit");
            return w.walletUid + " " + asset + " available " + Wallets.str(asset, w.available(asset));
        });
        s.command("wallet-expire", "ACCOUNT   (ends the wallet sessions of an account)", args ->
                Wallets.expireSessions(Wallets.named(args[0])) + " wallet session(s) ended");
        s.command("wallet-lose-answer", "[N]   (the next N wallet operations are done, but the connection drops before their answers)", args -> {
            synchronized (Wallets.class) {
                Wallets.loseAnswers = args.length > 0 ? Integer.parseInt(args[0]) : 1;
            }
            return "the next " + Wallets.loseAnswers + " wallet operation answer(s) will be lost";
        });
        s.command("wallet-set", "SETTING VALUE   (a /config setting, e.g. withdrawalPaused true, exchangeEnabled false)", args -> {
            if ("exchangeEnabled".equals(args[0])) {
                Wallets.exchangeEnabled = Boolean.parseBoolean(args[1]);
            } else {
                JSONObject target = Wallets.C57_SETTINGS.containsKey(args[0]) ? Wallets.C57_SETTINGS : Wallets.SETTINGS;
                Object old = target.get(args[0]);
                target.put(args[0], old instanceof Boolean ? (Object) Boolean.parseBoolean(args[1])
                        : old instanceof Integer ? (Object) Integer.parseInt(args[1]) : args[1]);
            }
            return args[0] + " = " + args[1];
        });
        WalletFundsApi.register(s);
    }

    private static Reply openSession(Call call) {
        Object[] session = Wallets.openSession(call.token());
        if (session == null) throw Wallets.fail(401, "UNAUTHENTICATED", "app login token not valid");
        Wallets.Wallet w = (Wallets.Wallet) session[0];
        JSONObject o = new JSONObject(true);
        o.put("accessToken", session[2]);
        o.put("tokenType", "Bearer");
        o.put("walletUid", w.walletUid);
        o.put("expiresAt", Wallets.iso((Long) session[1]));
        JSONObject source = new JSONObject(true);
        source.put("sourceSystemId", sourceSystemId(w.account));
        source.put("sourceUserId", w.account.accid);
        o.put("sourceIdentity", source);
        o.put("paymentPasswordSet", w.paymentPassword != null);
        return Wallets.created(o);
    }

    /** The app system (server ID) that the wallet's IM users and groups belong to. */
    public static String sourceSystemId(Accounts.Account a) {
        return a.serverId == null || a.serverId.isEmpty() ? "default" : a.serverId;
    }

    static JSONObject config() {
        JSONObject o = new JSONObject(true);
        synchronized (Wallets.class) {
            o.put("settings", Wallets.SETTINGS.clone());
            o.put("exchangeEnabled", Wallets.exchangeEnabled);
            o.put("c57", Wallets.C57_SETTINGS.clone());
        }
        JSONArray assets = new JSONArray();
        assets.add(asset(Wallets.USDT, 6, "TRON_MAINNET", "DEPOSIT", "WITHDRAWAL", "TRANSFER", "RED_PACKET", "EXCHANGE"));
        assets.add(asset(Wallets.C57, 2, null, "TRANSFER", "RED_PACKET", "EXCHANGE", "C2C", "TRADE"));
        o.put("assets", assets);
        o.put("serverTime", Wallets.iso(System.currentTimeMillis()));
        return o;
    }

    private static JSONObject asset(String code, int decimals, String network, String... actions) {
        JSONObject a = new JSONObject(true);
        a.put("asset", code);
        a.put("decimals", decimals);
        if (network != null) a.put("network", network);
        JSONArray list = new JSONArray();
        for (String action : actions) list.add(action);
        a.put("actions", list);
        return a;
    }

    static JSONObject security(Wallets.Wallet w) {
        JSONObject o = new JSONObject(true);
        synchronized (Wallets.class) {
            o.put("paymentPasswordSet", w.paymentPassword != null);
            o.put("fundingEnabled", w.fundingEnabled);
            o.put("paymentPasswordLocked", w.lockedUntil > System.currentTimeMillis());
            o.put("smsAvailable", w.account.phone != null && !w.account.phone.isEmpty());
            o.put("emailAvailable", w.account.email != null && !w.account.email.isEmpty());
        }
        return o;
    }

    static JSONObject wallet(Wallets.Wallet w) {
        JSONObject o = new JSONObject(true);
        o.put("walletUid", w.walletUid);
        JSONArray accounts = new JSONArray();
        accounts.add(w.accountJson(Wallets.USDT));
        accounts.add(w.accountJson(Wallets.C57));
        o.put("accounts", accounts);
        o.put("balances", w.accountJson(Wallets.USDT));
        return o;
    }

    private static Reply sendCode(Call call) throws Exception {
        Wallets.Wallet w = Wallets.caller(call);
        String purpose = Wallets.need(call, "purpose");
        String channel = Wallets.need(call, "channel");
        if (!"SET".equals(purpose) && !"RESET".equals(purpose)) throw Wallets.fail(422, "INVALID_REQUEST", "purpose");
        if ("SET".equals(purpose) && w.paymentPassword != null) {
            throw Wallets.fail(409, "PAYMENT_PASSWORD_ALREADY_SET", "payment password already set");
        }
        if ("RESET".equals(purpose) && w.paymentPassword == null) {
            throw Wallets.fail(409, "PAYMENT_PASSWORD_NOT_SET", "payment password not set");
        }
        String destination = "SMS".equals(channel) ? w.account.phone : "EMAIL".equals(channel) ? w.account.email : null;
        if (destination == null || destination.isEmpty()) {
            throw Wallets.fail(409, "PAYMENT_CONTACT_UNAVAILABLE", "no " + channel + " bound");
        }
        return Wallets.idempotent(call, w, "PAYMENT_PASSWORD_CODE", c -> {
            Codes.send(destination, "wallet-payment-password-" + purpose);
            String id = Wallets.id("pc");
            synchronized (CODE_CHALLENGES) {
                CODE_CHALLENGES.put(id, new Object[] {w, purpose, destination});
            }
            JSONObject o = new JSONObject(true);
            o.put("challengeId", id);
            o.put("channel", channel);
            o.put("maskedDestination", mask(destination));
            o.put("resendAfterSeconds", 60);
            o.put("expiresAt", Wallets.iso(System.currentTimeMillis() + Codes.LIFETIME_MS));
            return Wallets.created(o);
        });
    }

    private static Reply setPassword(Call call, String purpose) throws Exception {
        Wallets.Wallet w = Wallets.caller(call);
        return Wallets.idempotent(call, w, "PAYMENT_PASSWORD_" + purpose, c -> {
            String next = call.field("newPassword");
            if (next == null || !next.matches("\\d{6}")) {
                throw Wallets.fail(422, "INVALID_PAYMENT_PASSWORD_FORMAT", "payment password must be 6 digits");
            }
            Object[] challenge;
            synchronized (CODE_CHALLENGES) {
                challenge = CODE_CHALLENGES.get(String.valueOf(call.field("challengeId")));
            }
            if (challenge == null || challenge[0] != w || !purpose.equals(challenge[1])) {
                throw Wallets.fail(422, "INVALID_VERIFICATION_CODE", "no such code challenge");
            }
            if ("SET".equals(purpose) && w.paymentPassword != null) {
                throw Wallets.fail(409, "PAYMENT_PASSWORD_ALREADY_SET", "payment password already set");
            }
            Codes.Check check = Codes.check((String) challenge[2], "wallet-payment-password-" + purpose, call.field("code"));
            if (check != Codes.Check.OK) {
                throw Wallets.fail(422, "INVALID_VERIFICATION_CODE", "code " + check.name().toLowerCase());
            }
            synchronized (Wallets.class) {
                w.paymentPassword = next;
                w.wrongTries = 0;
                w.lockedUntil = 0;
            }
            synchronized (CODE_CHALLENGES) {
                CODE_CHALLENGES.remove(call.field("challengeId"));
            }
            ApiServer.console("payment password of " + w.walletUid + " " + ("SET".equals(purpose) ? "set" : "reset"));
            return Wallets.ok(security(w));
        });
    }

    private static String mask(String destination) {
        int at = destination.indexOf('@');
        if (at > 0) return destination.charAt(0) + "***" + destination.substring(at);
        return destination.length() <= 7 ? destination
                : destination.substring(0, 3) + "****" + destination.substring(destination.length() - 4);
    }

    /** Ledger income and expense of one month (GMT+8), per asset. */
    private static Reply summary(Call call) {
        Wallets.Wallet w = Wallets.caller(call);
        String month = call.query("month");
        if (month == null || !month.matches("\\d{4}-\\d{2}")) throw Wallets.fail(422, "INVALID_DATE_RANGE", "month");
        String asset = call.query("asset") == null ? Wallets.USDT : call.query("asset");
        BigDecimal income = Wallets.zero(asset), expense = Wallets.zero(asset);
        synchronized (Wallets.class) {
            for (JSONObject e : w.ledger) {
                if (!asset.equals(e.getString("asset")) || !"available".equals(e.getString("bucket"))) continue;
                if (!month.equals(monthOf(e.getString("createdAt")))) continue;
                // A hold moves money from available into a held bucket: an expense only when it is spent.
                if (isInternal(w, e)) continue;
                BigDecimal d = new BigDecimal(e.getString("delta"));
                if (d.signum() > 0) income = income.add(d);
                else expense = expense.add(d.negate());
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("month", month);
        o.put("asset", asset);
        o.put("income", Wallets.str(asset, income));
        o.put("expense", Wallets.str(asset, expense));
        return Wallets.ok(o);
    }

    /** An available-bucket entry whose business moved the money only between the wallet's own buckets, in total. */
    private static boolean isInternal(Wallets.Wallet w, JSONObject entry) {
        String id = entry.getString("businessId");
        BigDecimal net = BigDecimal.ZERO;
        boolean heldSide = false;
        for (JSONObject e : w.ledger) {
            if (id != null && id.equals(e.getString("businessId")) && entry.getString("asset").equals(e.getString("asset"))) {
                net = net.add(new BigDecimal(e.getString("delta")));
                heldSide |= !"available".equals(e.getString("bucket"));
            }
        }
        return heldSide && net.signum() == 0;
    }

    static String monthOf(String iso) {
        ZonedDateTime t = Instant.parse(iso).atZone(GMT8);
        return String.format("%04d-%02d", t.getYear(), t.getMonthValue());
    }

    /** The entries of one asset, or all. */
    public static List<JSONObject> filter(List<JSONObject> items, String asset) {
        List<JSONObject> out = new ArrayList<>();
        synchronized (Wallets.class) {
            for (JSONObject o : items) {
                if (asset == null || asset.isEmpty() || asset.equals(o.getString("asset"))) out.add(o);
            }
        }
        return out;
    }

    /** The item with the id (field id), or 404 NOT_FOUND. */
    public static JSONObject find(List<JSONObject> items, String id) {
        synchronized (Wallets.class) {
            for (JSONObject o : items) {
                if (id != null && id.equals(o.getString("id"))) return o;
            }
        }
        throw Wallets.fail(404, "NOT_FOUND", "no such record");
    }
}
