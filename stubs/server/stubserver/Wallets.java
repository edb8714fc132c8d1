/*
 * Part of the server replacement (ApiServer): the wallet service's state and the small Java API that the wallet
 * modules (WalletApi, RedPacketApi, ExchangeApi, KycApi, TradeApi) share: each app account's wallet with its balances
 * per asset (available and held buckets) and its ledger, wallet sessions, quotes, operation authorizations checked
 * against the payment password, idempotency keys, list paging, the error and reply shapes that app.trade.WalletClient
 * reads, and the wallet-event cards sent as custom IM messages through the IM replacement.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class Wallets {
    /** The IM account that wallet notices come from (NoticeAccounts' wallet account, /me/config's walletNotificationAccount). */
    public static final String NOTIFY_ACCOUNT = "10002";
    /** The custom message schema that WalletEventMessageBean reads. */
    public static final String SCHEMA = "57im.wallet.v1";
    public static final String USDT = "USDT";
    public static final String C57 = "57C";
    /** The held buckets of an asset account, as GET /me/wallet names them. */
    public static final String[] HELD = {"withdrawalHeld", "tradeHeld", "redPacketHeld", "riskHeld"};
    public static final long SESSION_MS = 30 * 60_000L;
    public static final long QUOTE_MS = 2 * 60_000L;
    static final long CHALLENGE_MS = 5 * 60_000L;
    static final int PASSWORD_TRIES = 5;
    static final long LOCK_MS = 15 * 60_000L;

    private static final AtomicLong IDS = new AtomicLong(1000);

    /** One app account's wallet. Guard changes with {@code synchronized (Wallets.class)} (the methods here do). */
    public static final class Wallet {
        public final Accounts.Account account;
        public final String walletUid;
        /** The 6-digit payment password, or null before it is set. */
        public String paymentPassword;
        public int wrongTries;
        public long lockedUntil;
        public boolean fundingEnabled = true;
        /** asset -> bucket ("available" or a HELD name) -> amount. */
        final Map<String, Map<String, BigDecimal>> buckets = new LinkedHashMap<>();
        /** Newest first. */
        public final List<JSONObject> ledger = new ArrayList<>();

        Wallet(Accounts.Account account) {
            this.account = account;
            this.walletUid = "w" + account.accid;
            for (String asset : new String[] {USDT, C57}) {
                Map<String, BigDecimal> b = new LinkedHashMap<>();
                b.put("available", zero(asset));
                for (String h : HELD) {
                    b.put(h, zero(asset));
                }
                buckets.put(asset, b);
            }
        }

        /** The IM user ID. */
        public String imUserId() {
            return account.accid;
        }

        public String displayName() {
            return account.nickname != null && !account.nickname.isEmpty() ? account.nickname : account.accid;
        }

        public BigDecimal amount(String asset, String bucket) {
            synchronized (Wallets.class) {
                return buckets.get(asset(asset)).get(bucket);
            }
        }

        public BigDecimal available(String asset) {
            return amount(asset, "available");
        }

        /** An asset's account as GET /me/wallet lists it. */
        public JSONObject accountJson(String asset) {
            synchronized (Wallets.class) {
                JSONObject o = new JSONObject(true);
                o.put("asset", asset);
                BigDecimal held = zero(asset);
                for (Map.Entry<String, BigDecimal> e : buckets.get(asset).entrySet()) {
                    o.put(e.getKey(), str(asset, e.getValue()));
                    if (!"available".equals(e.getKey())) held = held.add(e.getValue());
                }
                o.put("held", str(asset, held));
                o.put("total", str(asset, held.add(buckets.get(asset).get("available"))));
                return o;
            }
        }
    }

    /** The ledger's names of the buckets (WalletRecordsActivity.bucketLabel). */
    private static final Map<String, String> LEDGER_BUCKETS = Map.of("withdrawalHeld", "withdrawal_hold",
            "redPacketHeld", "packet_escrow", "riskHeld", "risk_hold", "tradeHeld", "trade_hold");
    private static final Map<String, Wallet> BY_ACCOUNT = new HashMap<>();
    private static final Map<String, Object[]> SESSIONS = new HashMap<>(); // accessToken -> {wallet, expiresAt}
    private static final Map<String, JSONObject> QUOTES = new HashMap<>();
    private static final Map<String, Object[]> CHALLENGES = new HashMap<>(); // id -> {wallet, action, quoteId, key, expiresAt}
    private static final Map<String, Object[]> AUTHORIZATIONS = new HashMap<>(); // token -> {wallet, action, quoteId, key, expiresAt}
    private static final Map<String, Object[]> DONE = new HashMap<>(); // walletUid|key -> {action, path, Reply, JSONObject, inProgress}

    /** /config's settings; modules and `server wallet-set` change them. */
    public static final JSONObject SETTINGS = new JSONObject(true);
    /** /config's c57 settings (C2C). */
    public static final JSONObject C57_SETTINGS = new JSONObject(true);
    public static boolean exchangeEnabled = true;

    static {
        SETTINGS.put("withdrawalPaused", false);
        SETTINGS.put("transferPaused", false);
        SETTINGS.put("redPacketPaused", false);
        SETTINGS.put("withdrawalMinimum", "1.000000");
        SETTINGS.put("withdrawalFee", "1.000000");
        SETTINGS.put("withdrawalReviewThreshold", "1000.000000");
        SETTINGS.put("minimumAmount", "0.01");
        SETTINGS.put("maximumAmount", "50000.00");
        SETTINGS.put("redPacketMaxCount", 100);
        SETTINGS.put("redPacketMinimum", "0.01");
        SETTINGS.put("depositConfirmations", 19);
        SETTINGS.put("minimumCreditAmount", "1.000000");
        C57_SETTINGS.put("adMinAmount", "100.00");
        C57_SETTINGS.put("orderMinAmount", "10.00");
        C57_SETTINGS.put("paymentTimeoutMinutes", 15);
        C57_SETTINGS.put("paymentWarningRemainingPercent", 20);
        C57_SETTINGS.put("buyerAppealWaitMinutes", 10);
    }

    private Wallets() {
    }

    // ---- wallets ----

    /** The account's wallet, made on first use; its notification account exists in the IM replacement. */
    public static synchronized Wallet of(Accounts.Account account) {
        Wallet w = BY_ACCOUNT.get(account.accid);
        if (w == null) {
            w = new Wallet(account);
            BY_ACCOUNT.put(account.accid, w);
        }
        return w;
    }

    /** The wallet of an IM user ID, or null when that user has no account here. */
    public static Wallet byImUser(String imUserId) {
        Accounts.Account a = Accounts.find(null, imUserId);
        return a == null || !a.accid.equals(imUserId) ? null : of(a);
    }

    /** The wallet of a walletUid, or null. */
    public static Wallet byUid(String walletUid) {
        return walletUid != null && walletUid.startsWith("w") ? byImUser(walletUid.substring(1)) : null;
    }

    /** The wallet of a phone number, e-mail, custom ID or IM ID (for `server` lines), or a failure. */
    public static Wallet named(String name) {
        Accounts.Account a = Accounts.find(null, name);
        if (a == null) throw new IllegalArgumentException("no account " + name);
        return of(a);
    }

    /** Opens a wallet session for an app login token; null when the token is unknown. */
    static synchronized Object[] openSession(String loginToken) {
        Accounts.Account a = Accounts.byToken(loginToken);
        if (a == null) return null;
        String token = "wat_" + UUID.randomUUID().toString().replace("-", "");
        Object[] s = {of(a), System.currentTimeMillis() + SESSION_MS, token};
        SESSIONS.put(token, s);
        return s;
    }

    static synchronized void closeSession(String accessToken) {
        SESSIONS.remove(accessToken);
    }

    /** Ends every wallet session of the account (`server wallet-expire`). */
    static synchronized int expireSessions(Wallet w) {
        int n = 0;
        for (Object[] s : SESSIONS.values()) {
            if (s[0] == w) {
                s[1] = 0L;
                n++;
            }
        }
        return n;
    }

    /** The wallet of the request's session (Authorization: Bearer accessToken); else 401 UNAUTHENTICATED. */
    public static Wallet caller(Call call) {
        synchronized (Wallets.class) {
            Object[] s = call.token() == null ? null : SESSIONS.get(call.token());
            if (s != null && (Long) s[1] > System.currentTimeMillis()) {
                return (Wallet) s[0];
            }
        }
        throw fail(401, "UNAUTHENTICATED", "wallet session missing or expired");
    }

    // ---- amounts and money movements ----

    /** The decimals of an asset: USDT 6, 57C 2; any other asset is refused. */
    public static int scale(String asset) {
        if (USDT.equals(asset)) return 6;
        if (C57.equals(asset)) return 2;
        throw fail(422, "INVALID_ASSET", "unknown asset " + asset);
    }

    static String asset(String asset) {
        scale(asset);
        return asset;
    }

    public static BigDecimal zero(String asset) {
        return BigDecimal.ZERO.setScale(scale(asset));
    }

    /** A positive amount of the asset with no more decimals than it has; else 422 INVALID_AMOUNT. */
    public static BigDecimal amount(String asset, String text) {
        int scale = scale(asset);
        BigDecimal v;
        try {
            v = new BigDecimal(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            throw fail(422, "INVALID_AMOUNT", "amount is not a number");
        }
        if (v.signum() <= 0 || v.stripTrailingZeros().scale() > scale) {
            throw fail(422, "INVALID_AMOUNT", "amount must be positive with at most " + scale + " decimals");
        }
        return v.setScale(scale, RoundingMode.UNNECESSARY);
    }

    /** The amount as the service writes it: a plain decimal string at the asset's scale. */
    public static String str(String asset, BigDecimal v) {
        return v.setScale(scale(asset), RoundingMode.DOWN).toPlainString();
    }

    /** Adds to available: a credit. */
    public static synchronized JSONObject credit(Wallet w, String asset, BigDecimal amount, String businessType,
            String businessId, String note) {
        return move(w, asset, "available", amount, businessType, businessId, note);
    }

    /** Takes from available; 409 INSUFFICIENT_FUNDS when it is short. */
    public static synchronized JSONObject debit(Wallet w, String asset, BigDecimal amount, String businessType,
            String businessId, String note) {
        need(w, asset, "available", amount);
        return move(w, asset, "available", amount.negate(), businessType, businessId, note);
    }

    /** Moves available into a held bucket (withdrawalHeld, tradeHeld, redPacketHeld, riskHeld). */
    public static synchronized JSONObject hold(Wallet w, String asset, String bucket, BigDecimal amount,
            String businessType, String businessId, String note) {
        need(w, asset, "available", amount);
        move(w, asset, "available", amount.negate(), businessType, businessId, note);
        return move(w, asset, bucket, amount, businessType, businessId, note);
    }

    /** Moves a held amount back to available. */
    public static synchronized JSONObject release(Wallet w, String asset, String bucket, BigDecimal amount,
            String businessType, String businessId, String note) {
        need(w, asset, bucket, amount);
        move(w, asset, bucket, amount.negate(), businessType, businessId, note);
        return move(w, asset, "available", amount, businessType, businessId, note);
    }

    /** Takes a held amount out of the wallet (it was paid out). */
    public static synchronized JSONObject spendHeld(Wallet w, String asset, String bucket, BigDecimal amount,
            String businessType, String businessId, String note) {
        need(w, asset, bucket, amount);
        return move(w, asset, bucket, amount.negate(), businessType, businessId, note);
    }

    private static void need(Wallet w, String asset, String bucket, BigDecimal amount) {
        if (w.buckets.get(asset(asset)).get(bucket).compareTo(amount) < 0) {
            throw fail(409, "INSUFFICIENT_FUNDS", "available balance too low");
        }
    }

    /** One ledger entry: a signed change of one bucket. */
    private static JSONObject move(Wallet w, String asset, String bucket, BigDecimal delta, String businessType,
            String businessId, String note) {
        Map<String, BigDecimal> b = w.buckets.get(asset(asset));
        BigDecimal after = b.get(bucket).add(delta).setScale(scale(asset));
        b.put(bucket, after);
        JSONObject e = new JSONObject(true);
        e.put("id", id("le"));
        e.put("walletUid", w.walletUid);
        e.put("asset", asset);
        e.put("bucket", LEDGER_BUCKETS.getOrDefault(bucket, bucket));
        e.put("delta", str(asset, delta));
        e.put("amount", str(asset, delta.abs()));
        e.put("direction", delta.signum() >= 0 ? "IN" : "OUT");
        e.put("balanceAfter", str(asset, after));
        e.put("businessType", businessType);
        e.put("businessId", businessId);
        e.put("note", note);
        e.put("status", "COMPLETED");
        e.put("createdAt", iso(System.currentTimeMillis()));
        w.ledger.add(0, e);
        return e;
    }

    // ---- quotes and authorizations ----

    /** Stores a quote for an action (TRANSFER_CREATE ...): adds quoteId and expiresAt to the fields and returns them. */
    public static synchronized JSONObject quote(Wallet w, String action, JSONObject fields, long ttlMs) {
        String id = id("q");
        fields.put("quoteId", id);
        fields.put("expiresAt", iso(System.currentTimeMillis() + ttlMs));
        JSONObject stored = new JSONObject(true);
        stored.putAll(fields);
        stored.put("_wallet", w.walletUid);
        stored.put("_action", action);
        stored.put("_expires", System.currentTimeMillis() + ttlMs);
        QUOTES.put(id, stored);
        return fields;
    }

    /** The wallet's quote for the action, not yet used; 404 NOT_FOUND, 409 QUOTE_MISMATCH or 409 QUOTE_EXPIRED. */
    public static synchronized JSONObject quoteOf(Wallet w, String action, String quoteId) {
        JSONObject q = quoteId == null ? null : QUOTES.get(quoteId);
        if (q == null || !w.walletUid.equals(q.getString("_wallet"))) throw fail(404, "NOT_FOUND", "no such quote");
        if (!q.getString("_action").equals(action)) throw fail(409, "QUOTE_MISMATCH", "quote is for another action");
        if (q.getBooleanValue("_used") || q.getLongValue("_expires") < System.currentTimeMillis()) {
            throw fail(409, "QUOTE_EXPIRED", "quote expired");
        }
        return q;
    }

    /** Uses a quote up (after its operation was done). */
    public static synchronized void useQuote(JSONObject quote) {
        quote.put("_used", true);
    }

    /**
     * Checks the request's operation authorization (header X-Operation-Authorization) for the action and quote, and
     * that it was asked for this request's idempotency key; uses it up. 403 OPERATION_AUTHORIZATION_REQUIRED or
     * OPERATION_AUTHORIZATION_INVALID.
     */
    public static synchronized void authorize(Call call, Wallet w, String action, String quoteId) {
        String token = call.header("X-Operation-Authorization");
        if (token == null || token.isEmpty()) {
            throw fail(403, "OPERATION_AUTHORIZATION_REQUIRED", "payment password confirmation required");
        }
        Object[] a = AUTHORIZATIONS.get(token);
        if (a == null || a[0] != w || !action.equals(a[1]) || !String.valueOf(quoteId).equals(a[2])
                || a[3] != null && !a[3].equals(call.header("Idempotency-Key"))
                || (Long) a[4] < System.currentTimeMillis()) {
            throw fail(403, "OPERATION_AUTHORIZATION_INVALID", "authorization does not match or expired");
        }
        AUTHORIZATIONS.remove(token);
    }

    static synchronized JSONObject challenge(Wallet w, String action, String quoteId, String targetKey) {
        if (w.paymentPassword == null) throw fail(409, "PAYMENT_PASSWORD_NOT_SET", "payment password not set");
        JSONObject q = quoteOf(w, action, quoteId);
        String id = id("ch");
        long expires = Math.min(System.currentTimeMillis() + CHALLENGE_MS, q.getLongValue("_expires"));
        CHALLENGES.put(id, new Object[] {w, action, quoteId, targetKey, expires});
        JSONObject snapshot = new JSONObject(true);
        for (Map.Entry<String, Object> e : q.entrySet()) {
            if (!e.getKey().startsWith("_")) snapshot.put(e.getKey(), e.getValue());
        }
        JSONObject o = new JSONObject(true);
        o.put("challengeId", id);
        o.put("expiresAt", iso(expires));
        o.put("factorType", "PAYMENT_PASSWORD");
        o.put("action", action);
        o.put("snapshot", snapshot);
        return o;
    }

    static synchronized JSONObject authorization(Wallet w, String challengeId, String password) {
        Object[] c = challengeId == null ? null : CHALLENGES.get(challengeId);
        if (c == null || c[0] != w || (Long) c[4] < System.currentTimeMillis()) {
            throw fail(409, "CHALLENGE_EXPIRED", "challenge expired");
        }
        checkPassword(w, password);
        CHALLENGES.remove(challengeId);
        String token = "oat_" + UUID.randomUUID().toString().replace("-", "");
        long expires = Math.min(System.currentTimeMillis() + CHALLENGE_MS, (Long) c[4] + 60_000L);
        AUTHORIZATIONS.put(token, new Object[] {w, c[1], c[2], c[3], expires});
        JSONObject o = new JSONObject(true);
        o.put("authorizationToken", token);
        o.put("expiresAt", iso(expires));
        return o;
    }

    /** Checks the payment password: 422 format, 409 not set, 423 locked, 403 wrong (counted). */
    public static synchronized void checkPassword(Wallet w, String password) {
        if (password == null || !password.matches("\\d{6}")) {
            throw fail(422, "INVALID_PAYMENT_PASSWORD_FORMAT", "payment password must be 6 digits");
        }
        if (w.paymentPassword == null) throw fail(409, "PAYMENT_PASSWORD_NOT_SET", "payment password not set");
        if (w.lockedUntil > System.currentTimeMillis()) {
            throw fail(423, "PAYMENT_PASSWORD_LOCKED", "too many wrong payment passwords");
        }
        if (!w.paymentPassword.equals(password)) {
            if (++w.wrongTries >= PASSWORD_TRIES) {
                w.wrongTries = 0;
                w.lockedUntil = System.currentTimeMillis() + LOCK_MS;
                throw fail(423, "PAYMENT_PASSWORD_LOCKED", "too many wrong payment passwords");
            }
            JSONObject details = new JSONObject();
            details.put("remainingAttempts", PASSWORD_TRIES - w.wrongTries);
            throw fail(403, "INVALID_PAYMENT_PASSWORD", "wrong payment password", details);
        }
        w.wrongTries = 0;
    }

    // ---- idempotency ----

    /**
     * Runs a changing request once per idempotency key (header Idempotency-Key) and wallet: a repeat of a request that
     * succeeded gets the first answer again (header Idempotency-Replayed: true), a repeat while it runs 409
     * REQUEST_IN_PROGRESS, the key on another action or path 409 IDEMPOTENCY_CONFLICT. A failure is not kept, so a
     * repeat runs again. The kept result answers /idempotency-lookups for the action.
     */
    /** Answers a request of the caller's wallet. */
    public interface WalletHandler {
        Reply handle(Call call, Wallet w) throws Exception;
    }

    /** A handler that runs body for the caller's wallet once per idempotency key, as idempotent below does. */
    public static ApiServer.Handler idempotent(String action, WalletHandler body) {
        return call -> {
            Wallet w = caller(call);
            return idempotent(call, w, action, c -> body.handle(c, w));
        };
    }

    public static Reply idempotent(Call call, Wallet w, String action, ApiServer.Handler body) throws Exception {
        String key = call.header("Idempotency-Key");
        if (key == null || key.isEmpty()) return body.handle(call);
        String k = w.walletUid + "|" + key;
        synchronized (Wallets.class) {
            Object[] done = DONE.get(k);
            if (done != null) {
                if (!action.equals(done[0]) || !call.path.equals(done[1])) {
                    throw fail(409, "IDEMPOTENCY_CONFLICT", "idempotency key used for another request");
                }
                if (done[2] == null) throw fail(409, "REQUEST_IN_PROGRESS", "request in progress");
                Reply first = (Reply) done[2];
                return new Reply(first.status, first.contentType, first.body).header("X-Request-Id", id("req"))
                        .header("Idempotency-Replayed", "true");
            }
            DONE.put(k, new Object[] {action, call.path, null, null});
        }
        Reply reply = null;
        try {
            reply = body.handle(call);
            if (reply.status < 300 && loseAnswer()) {
                ApiServer.console("the answer to " + action + " (" + key + ") is lost on the way");
                return new Reply(0, "text/plain", new byte[0]); // ApiServer drops the connection

            }
            return reply;
        } finally {
            synchronized (Wallets.class) {
                if (reply != null && reply.status < 300) {
                    DONE.put(k, new Object[] {action, call.path, reply,
                            com.alibaba.fastjson.JSON.parseObject(new String(reply.body, StandardCharsets.UTF_8))});
                } else {
                    DONE.remove(k);
                }
            }
        }
    }

    /** `server wallet-lose-answer`: the next operations are done but their answers never reach the app (504). */
    static int loseAnswers;

    private static synchronized boolean loseAnswer() {
        return loseAnswers > 0 && loseAnswers-- > 0;
    }

    /** The kept result of the wallet's action under the key, or null. */
    static synchronized JSONObject lookup(Wallet w, String action, String key) {
        Object[] done = DONE.get(w.walletUid + "|" + key);
        return done == null || done[3] == null || !done[0].equals(action) ? null : (JSONObject) done[3];
    }

    // ---- replies ----

    /** 200 with the object as the body. */
    public static Reply ok(Object data) {
        return Reply.json(200, data).header("X-Request-Id", id("req"));
    }

    /** 201 with the object as the body. */
    public static Reply created(Object data) {
        return Reply.json(201, data).header("X-Request-Id", id("req"));
    }

    /** A refusal as WalletClient reads it: {"error":{code, message, details}} with X-Request-Id. Throw it. */
    public static Reply.Failure fail(int status, String code, String message) {
        return fail(status, code, message, null);
    }

    public static Reply.Failure fail(int status, String code, String message, JSONObject details) {
        JSONObject error = new JSONObject(true);
        error.put("code", code);
        error.put("message", message);
        if (details != null) error.put("details", details);
        String requestId = id("req");
        error.put("requestId", requestId);
        return new Reply.Failure(Reply.json(status, Collections.singletonMap("error", error)).header("X-Request-Id", requestId));
    }

    /** A required string field of the JSON body; 422 INVALID_REQUEST when missing. */
    public static String need(Call call, String field) {
        String v = call.field(field);
        if (v == null || v.trim().isEmpty()) throw fail(422, "INVALID_REQUEST", field + " is required");
        return v.trim();
    }

    /**
     * A list answer, newest first as given: `cursor` (an opaque position from nextCursor) or `page` (from 1), with
     * `pageSize` 1..100 (default 20): {items, nextCursor, hasMore, total, page, pageSize}.
     */
    public static Reply page(Call call, List<JSONObject> all) {
        return ok(pageOf(call, all));
    }

    public static JSONObject pageOf(Call call, List<JSONObject> all) {
        int size = 20;
        try {
            if (call.query("pageSize") != null) size = Integer.parseInt(call.query("pageSize"));
            else if (call.query("limit") != null) size = Integer.parseInt(call.query("limit"));
        } catch (NumberFormatException e) {
            throw fail(422, "INVALID_REQUEST", "bad pageSize");
        }
        size = Math.max(1, Math.min(100, size));
        int from = 0, page = 1;
        String cursor = call.query("cursor");
        if (cursor != null && !cursor.isEmpty()) {
            try {
                from = Integer.parseInt(new String(java.util.Base64.getUrlDecoder().decode(cursor), StandardCharsets.UTF_8).substring(4));
            } catch (RuntimeException e) {
                throw fail(400, "CURSOR_MISMATCH", "bad cursor");
            }
        } else if (call.query("page") != null) {
            try {
                page = Math.max(1, Integer.parseInt(call.query("page")));
            } catch (NumberFormatException e) {
                throw fail(422, "INVALID_REQUEST", "bad page");
            }
            from = (page - 1) * size;
        }
        from = Math.max(0, Math.min(from, all.size()));
        int to = Math.min(all.size(), from + size);
        JSONObject o = new JSONObject(true);
        o.put("items", new JSONArray(new ArrayList<>(all.subList(from, to))));
        boolean more = to < all.size();
        o.put("hasMore", more);
        o.put("nextCursor", more ? java.util.Base64.getUrlEncoder().withoutPadding()
                .encodeToString(("pos:" + to).getBytes(StandardCharsets.UTF_8)) : null);
        o.put("total", all.size());
        o.put("page", page);
        o.put("pageSize", size);
        return o;
    }

    // ---- events ----

    /**
     * Sends a wallet event as the service does: a custom IM message in the schema WalletEventMessageBean reads
     * ({schema, eventId, kind, resourceId, data, occurredAt}, extension = the schema), from {@code from} (the wallet
     * notification account for the user's own events, the payer for a transfer, the sender in a group) to a user or
     * a group. Returns the event id.
     */
    public static String event(String kind, String resourceId, JSONObject data, String from, String toUser, String groupId) {
        JSONObject root = new JSONObject(true);
        String eventId = id("ev");
        root.put("schema", SCHEMA);
        root.put("eventId", eventId);
        root.put("kind", kind);
        root.put("resourceId", resourceId);
        root.put("data", data == null ? new JSONObject() : data);
        root.put("occurredAt", iso(System.currentTimeMillis()));
        if (NOTIFY_ACCOUNT.equals(from)) IMServer.get().importAccount(NOTIFY_ACCOUNT, "官方钱包", null);
        V2TIMMessage msg = V2TIMManager.getMessageManager().createCustomMessage(
                root.toJSONString().getBytes(StandardCharsets.UTF_8), kind, SCHEMA.getBytes(StandardCharsets.UTF_8));
        int code = IMServer.get().sendMessage(from, toUser, groupId, msg);
        ApiServer.console("wallet event " + kind + " " + resourceId + " -> " + (groupId != null ? "group " + groupId : toUser)
                + (code == 0 ? "" : " (IM error " + code + ")"));
        return eventId;
    }

    /** A wallet event from the wallet notification account to the wallet's user. */
    public static String notify(Wallet w, String kind, String resourceId, JSONObject data) {
        return event(kind, resourceId, data, NOTIFY_ACCOUNT, w.imUserId(), null);
    }

    // ---- small helpers ----

    /** A new id with the prefix, e.g. "tr_1001". */
    public static String id(String prefix) {
        return prefix + "_" + IDS.incrementAndGet();
    }

    /** ISO-8601 UTC time as the service writes it. */
    public static String iso(long millis) {
        return Instant.ofEpochMilli(millis).toString();
    }
}
