/*
 * Part of the server replacement (ApiServer): the wallet's deposits (a TRON deposit address per wallet, deposits that
 * `server deposit` lines bring and that are credited after their confirmations), the withdrawal address book with
 * versions, withdrawal quotes, withdrawals (held under review, cancelled by the user, completed or failed by `server
 * withdrawal` lines) and transfers between friends. Each is a ledger movement and a wallet-event IM card.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.IMServer;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps every deposit address, deposit, address-book entry, withdrawal, transfer and recipient
 * token in static in-memory maps, mostly guarded by the Wallets class lock. Deposits and
 * withdrawal outcomes change only when the `server deposit`, `confirm` and `withdrawal` console
 * commands are run.
 */
final class WalletFundsApi {
    static final String NETWORK = "TRON_MAINNET";
    /** The USDT token contract on TRON. */
    static final String CONTRACT = "TR7NHqjeKQxGTCi8q8ZY4pL8otSzgjLj6t";
    private static final int MAX_ADDRESSES = 20;
    private static final long RECIPIENT_MS = 10 * 60_000L;

    /** walletUid -> deposit address; address -> wallet. */
    private static final Map<String, String> ADDRESS_OF = new HashMap<>();
    private static final Map<String, Wallets.Wallet> OWNER_OF = new HashMap<>();
    /** Per wallet, newest first. */
    private static final Map<String, List<JSONObject>> DEPOSITS = new HashMap<>();
    private static final Map<String, List<JSONObject>> WITHDRAWALS = new HashMap<>();
    private static final Map<String, List<JSONObject>> TRANSFERS = new HashMap<>();
    private static final Map<String, List<JSONObject>> BOOK = new HashMap<>();
    /** recipientToken -> {payer wallet, payee wallet, expiresAt}. */
    private static final Map<String, Object[]> RECIPIENTS = new HashMap<>();

    private WalletFundsApi() {
    }

    static void register(ApiServer s) {
        String b = WalletApi.BASE;
        s.on("POST", b + "/me/deposit-address", call -> {
            Wallets.Wallet w = Wallets.caller(call);
            if (!Wallets.USDT.equals(call.field("asset")) || !NETWORK.equals(call.field("network"))) {
                throw Wallets.fail(422, "INVALID_REQUEST", "only USDT on TRON_MAINNET");
            }
            return Wallets.ok(depositAddress(w, true));
        });
        s.on("GET", b + "/me/deposit-address", call -> Wallets.ok(depositAddress(Wallets.caller(call), false)));
        s.on("GET", b + "/me/deposits", call -> Wallets.page(call, list(DEPOSITS, Wallets.caller(call))));
        s.on("GET", b + "/me/deposits/{id}", call -> Wallets.ok(WalletApi.find(list(DEPOSITS, Wallets.caller(call)), call.param("id"))));

        s.on("GET", b + "/me/withdrawal-addresses", call -> {
            JSONObject o = new JSONObject(true);
            o.put("items", list(BOOK, Wallets.caller(call)));
            o.put("limit", MAX_ADDRESSES);
            return Wallets.ok(o);
        });
        s.on("POST", b + "/me/withdrawal-addresses", call -> {
            Wallets.Wallet w = Wallets.caller(call);
            return Wallets.idempotent(call, w, "WITHDRAWAL_ADDRESS_CREATE", c -> Wallets.created(addAddress(w, call)));
        });
        s.on("PATCH", b + "/me/withdrawal-addresses/{id}", call -> {
            Wallets.Wallet w = Wallets.caller(call);
            return Wallets.idempotent(call, w, "WITHDRAWAL_ADDRESS_UPDATE", c -> {
                synchronized (Wallets.class) {
                    JSONObject a = versioned(list(BOOK, w), call);
                    a.put("alias", alias(call.field("alias")));
                    a.put("version", a.getIntValue("version") + 1);
                    a.put("updatedAt", Wallets.iso(System.currentTimeMillis()));
                    return Wallets.ok(a);
                }
            });
        });
        s.on("DELETE", b + "/me/withdrawal-addresses/{id}", call -> {
            Wallets.Wallet w = Wallets.caller(call);
            return Wallets.idempotent(call, w, "WITHDRAWAL_ADDRESS_DELETE", c -> {
                synchronized (Wallets.class) {
                    JSONObject a = versioned(list(BOOK, w), call);
                    BOOK.get(w.walletUid).remove(a);
                    JSONObject o = new JSONObject(true);
                    o.put("addressId", a.getString("addressId"));
                    o.put("deleted", true);
                    return Wallets.ok(o);
                }
            });
        });

        s.on("POST", b + "/withdrawal-quotes", WalletFundsApi::withdrawalQuote);
        s.on("POST", b + "/withdrawals", call -> {
            Wallets.Wallet w = Wallets.caller(call);
            return Wallets.idempotent(call, w, "WITHDRAWAL_CREATE", c -> Wallets.created(withdraw(w, call)));
        });
        s.on("GET", b + "/me/withdrawals", call -> Wallets.page(call, list(WITHDRAWALS, Wallets.caller(call))));
        s.on("GET", b + "/me/withdrawals/{id}", call -> Wallets.ok(WalletApi.find(list(WITHDRAWALS, Wallets.caller(call)), call.param("id"))));
        s.on("POST", b + "/withdrawals/{id}/cancellations", call -> {
            Wallets.Wallet w = Wallets.caller(call);
            return Wallets.idempotent(call, w, "WITHDRAWAL_CANCEL", c -> {
                synchronized (Wallets.class) {
                    JSONObject wd = versioned(list(WITHDRAWALS, w), call);
                    if (!"REVIEW_PENDING".equals(wd.getString("status"))) {
                        throw Wallets.fail(409, "NOT_ELIGIBLE", "only a withdrawal under review can be cancelled");
                    }
                    settle(w, wd, "CANCELLED", call.field("reason"));
                    return Wallets.ok(wd);
                }
            });
        });

        s.on("POST", b + "/recipient-resolutions", WalletFundsApi::resolve);
        s.on("POST", b + "/transfer-quotes", WalletFundsApi::transferQuote);
        s.on("POST", b + "/transfers", call -> {
            Wallets.Wallet w = Wallets.caller(call);
            return Wallets.idempotent(call, w, "TRANSFER_CREATE", c -> Wallets.created(transfer(w, call)));
        });
        s.on("GET", b + "/me/transfers", call -> {
            Wallets.Wallet w = Wallets.caller(call);
            return Wallets.page(call, WalletApi.filter(list(TRANSFERS, w), call.query("asset")));
        });
        s.on("GET", b + "/me/transfers/{id}", call -> Wallets.ok(WalletApi.find(list(TRANSFERS, Wallets.caller(call)), call.param("id"))));

        s.command("deposit", "ACCOUNT|ADDRESS AMOUNT   (a USDT transfer on TRON reaches the wallet's deposit address)",
                args -> deposit(args[0], args[1]));
        s.command("confirm", "DEPOSIT_ID [N]   (N more block confirmations, default all that are missing)",
                args -> confirm(args[0], args.length > 1 ? Integer.parseInt(args[1]) : Integer.MAX_VALUE));
        s.command("withdrawal", "WITHDRAWAL_ID approve|complete|fail|reject [REASON]   (review and chain outcome)",
                args -> withdrawalEvent(args[0], args[1], args.length > 2
                        ? String.join(" ", Arrays.copyOfRange(args, 2, args.length)) : null));
    }

    /** The wallet's list in one of the maps (made on first use). */
    static List<JSONObject> list(Map<String, List<JSONObject>> map, Wallets.Wallet w) {
        synchronized (Wallets.class) {
            return map.computeIfAbsent(w.walletUid, k -> new ArrayList<>());
        }
    }

    /** The list's item named by the path's {id} whose version equals the body's expectedVersion; 404 or 409. */
    private static JSONObject versioned(List<JSONObject> items, Call call) {
        JSONObject item = WalletApi.find(items, call.param("id"));
        Integer expected = call.json().getInteger("expectedVersion");
        if (expected == null || expected != item.getIntValue("version")) {
            JSONObject details = new JSONObject();
            details.put("currentVersion", item.getIntValue("version"));
            throw Wallets.fail(409, "VERSION_CONFLICT", "the record changed, reload it", details);
        }
        return item;
    }

    // ---- deposits ----

    private static JSONObject depositAddress(Wallets.Wallet w, boolean create) {
        synchronized (Wallets.class) {
            String address = ADDRESS_OF.get(w.walletUid);
            if (address == null) {
                if (!create) throw Wallets.fail(404, "ADDRESS_NOT_READY", "no deposit address yet");
                address = tronAddress("deposit|" + w.walletUid);
                ADDRESS_OF.put(w.walletUid, address);
                OWNER_OF.put(address, w);
                ApiServer.console("deposit address of " + w.walletUid + ": " + address);
            }
            int pending = 0;
            for (JSONObject d : list(DEPOSITS, w)) {
                if ("PENDING".equals(d.getString("status"))) pending++;
            }
            JSONObject o = new JSONObject(true);
            o.put("address", address);
            o.put("status", "ACTIVE");
            o.put("asset", Wallets.USDT);
            o.put("network", NETWORK);
            o.put("pendingDepositCount", pending);
            o.put("minimumCreditAmount", Wallets.SETTINGS.getString("minimumCreditAmount"));
            o.put("requiredConfirmations", Wallets.SETTINGS.getIntValue("depositConfirmations"));
            o.put("tokenContract", CONTRACT);
            return o;
        }
    }

    private static String deposit(String target, String amountText) {
        synchronized (Wallets.class) {
            Wallets.Wallet w = OWNER_OF.get(target);
            if (w == null) {
                w = Wallets.named(target);
                if (ADDRESS_OF.get(w.walletUid) == null) return "that wallet has no deposit address yet (open 充值 first)";
            }
            BigDecimal amount = Wallets.amount(Wallets.USDT, amountText);
            JSONObject d = new JSONObject(true);
            d.put("id", Wallets.id("dp"));
            d.put("walletUid", w.walletUid);
            d.put("asset", Wallets.USDT);
            d.put("network", NETWORK);
            d.put("address", ADDRESS_OF.get(w.walletUid));
            d.put("fromAddress", tronAddress("sender|" + UUID.randomUUID()));
            d.put("amount", Wallets.str(Wallets.USDT, amount));
            d.put("txid", txid());
            d.put("blockNumber", 60_000_000L + (System.currentTimeMillis() / 3000L) % 10_000_000L);
            d.put("confirmations", 0);
            d.put("requiredConfirmations", Wallets.SETTINGS.getIntValue("depositConfirmations"));
            d.put("status", "PENDING");
            d.put("createdAt", Wallets.iso(System.currentTimeMillis()));
            d.put("updatedAt", d.getString("createdAt"));
            d.put("version", 1);
            list(DEPOSITS, w).add(0, d);
            return "deposit " + d.getString("id") + " of " + d.getString("amount") + " USDT to " + d.getString("address")
                    + ": PENDING 0/" + d.getIntValue("requiredConfirmations") + " confirmations";
        }
    }

    private static String confirm(String depositId, int more) {
        JSONObject d = null;
        Wallets.Wallet w = null;
        synchronized (Wallets.class) {
            for (Map.Entry<String, List<JSONObject>> e : DEPOSITS.entrySet()) {
                for (JSONObject x : e.getValue()) {
                    if (x.getString("id").equals(depositId)) {
                        d = x;
                        w = Wallets.byUid(e.getKey());
                    }
                }
            }
            if (d == null) return "no deposit " + depositId;
            if (!"PENDING".equals(d.getString("status"))) return depositId + " is already " + d.getString("status");
            int need = d.getIntValue("requiredConfirmations");
            int now = (int) Math.min((long) need, (long) d.getIntValue("confirmations") + more);
            d.put("confirmations", now);
            d.put("updatedAt", Wallets.iso(System.currentTimeMillis()));
            if (now < need) return depositId + ": PENDING " + now + "/" + need + " confirmations";
            BigDecimal amount = new BigDecimal(d.getString("amount"));
            if (amount.compareTo(new BigDecimal(Wallets.SETTINGS.getString("minimumCreditAmount"))) < 0) {
                d.put("status", "BELOW_MINIMUM");
                d.put("version", d.getIntValue("version") + 1);
                return depositId + ": BELOW_MINIMUM, not credited";
            }
            JSONObject entry = Wallets.credit(w, Wallets.USDT, amount, "DEPOSIT", depositId, "TRC20 " + d.getString("txid"));
            d.put("status", "CREDITED_AVAILABLE");
            d.put("creditedAt", entry.getString("createdAt"));
            d.put("balanceAfter", entry.getString("balanceAfter"));
            d.put("version", d.getIntValue("version") + 1);
        }
        JSONObject data = new JSONObject(true);
        data.put("asset", Wallets.USDT);
        data.put("amount", d.getString("amount"));
        data.put("depositId", depositId);
        Wallets.notify(w, "DEPOSIT_CREDITED", depositId, data);
        return depositId + ": CREDITED_AVAILABLE, " + w.walletUid + " USDT available " + Wallets.str(Wallets.USDT, w.available(Wallets.USDT));
    }

    // ---- withdrawal addresses ----

    private static JSONObject addAddress(Wallets.Wallet w, Call call) {
        String address = Wallets.need(call, "address");
        if (!Wallets.USDT.equals(call.field("asset")) || !NETWORK.equals(call.field("network"))) {
            throw Wallets.fail(422, "INVALID_REQUEST", "only USDT on TRON_MAINNET");
        }
        checkDestination(address);
        synchronized (Wallets.class) {
            List<JSONObject> book = list(BOOK, w);
            for (JSONObject a : book) {
                if (a.getString("address").equals(address)) throw Wallets.fail(409, "ADDRESS_EXISTS", "该地址已在地址簿中");
            }
            if (book.size() >= MAX_ADDRESSES) throw Wallets.fail(409, "LIMIT_EXCEEDED", "at most 20 addresses");
            JSONObject a = new JSONObject(true);
            String id = Wallets.id("wa");
            a.put("addressId", id);
            a.put("id", id);
            a.put("asset", Wallets.USDT);
            a.put("network", NETWORK);
            a.put("address", address);
            a.put("alias", alias(call.field("alias")));
            a.put("version", 1);
            a.put("createdAt", Wallets.iso(System.currentTimeMillis()));
            book.add(0, a);
            return a;
        }
    }

    private static String alias(String alias) {
        String a = alias == null ? "" : alias.trim();
        if (a.length() > 32) throw Wallets.fail(422, "INVALID_REQUEST", "alias too long");
        return a;
    }

    /** A valid TRON address that is not a deposit address of this platform; else 422 INVALID_ADDRESS. */
    private static void checkDestination(String address) {
        if (!validTron(address)) throw Wallets.fail(422, "INVALID_ADDRESS", "not a TRON address");
        synchronized (Wallets.class) {
            if (OWNER_OF.containsKey(address)) throw Wallets.fail(422, "INVALID_ADDRESS", "a deposit address of this platform");
        }
    }

    // ---- withdrawals ----

    private static Reply withdrawalQuote(Call call) {
        Wallets.Wallet w = Wallets.caller(call);
        if (!Wallets.USDT.equals(call.field("asset")) || !NETWORK.equals(call.field("network"))) {
            throw Wallets.fail(422, "INVALID_REQUEST", "only USDT on TRON_MAINNET");
        }
        if (Wallets.SETTINGS.getBooleanValue("withdrawalPaused")) throw Wallets.fail(409, "SERVICE_PAUSED", "withdrawals paused");
        String address = Wallets.need(call, "destinationAddress");
        checkDestination(address);
        BigDecimal amount = Wallets.amount(Wallets.USDT, call.field("amount"));
        if (amount.compareTo(new BigDecimal(Wallets.SETTINGS.getString("withdrawalMinimum"))) < 0) {
            throw Wallets.fail(422, "LIMIT_EXCEEDED", "below the withdrawal minimum");
        }
        BigDecimal fee = new BigDecimal(Wallets.SETTINGS.getString("withdrawalFee"));
        BigDecimal total = amount.add(fee);
        if (w.available(Wallets.USDT).compareTo(total) < 0) throw Wallets.fail(409, "INSUFFICIENT_FUNDS", "available balance too low");
        JSONObject q = new JSONObject(true);
        q.put("asset", Wallets.USDT);
        q.put("network", NETWORK);
        q.put("destinationAddress", address);
        q.put("amount", Wallets.str(Wallets.USDT, amount));
        q.put("fee", Wallets.str(Wallets.USDT, fee));
        q.put("totalDebit", Wallets.str(Wallets.USDT, total));
        return Wallets.created(Wallets.quote(w, "WITHDRAWAL_CREATE", q, Wallets.QUOTE_MS));
    }

    private static JSONObject withdraw(Wallets.Wallet w, Call call) {
        String quoteId = Wallets.need(call, "quoteId");
        synchronized (Wallets.class) {
            JSONObject q = Wallets.quoteOf(w, "WITHDRAWAL_CREATE", quoteId);
            Wallets.authorize(call, w, "WITHDRAWAL_CREATE", quoteId);
            if (Wallets.SETTINGS.getBooleanValue("withdrawalPaused")) throw Wallets.fail(409, "SERVICE_PAUSED", "withdrawals paused");
            String id = Wallets.id("wd");
            BigDecimal total = new BigDecimal(q.getString("totalDebit"));
            Wallets.hold(w, Wallets.USDT, "withdrawalHeld", total, "WITHDRAWAL", id, q.getString("destinationAddress"));
            Wallets.useQuote(q);
            JSONObject wd = new JSONObject(true);
            wd.put("withdrawalId", id);
            wd.put("id", id);
            wd.put("walletUid", w.walletUid);
            wd.put("asset", Wallets.USDT);
            wd.put("network", NETWORK);
            wd.put("destinationAddress", q.getString("destinationAddress"));
            wd.put("amount", q.getString("amount"));
            wd.put("fee", q.getString("fee"));
            wd.put("totalDebit", q.getString("totalDebit"));
            wd.put("status", "REVIEW_PENDING");
            wd.put("quoteId", quoteId);
            wd.put("version", 1);
            wd.put("createdAt", Wallets.iso(System.currentTimeMillis()));
            wd.put("updatedAt", wd.getString("createdAt"));
            list(WITHDRAWALS, w).add(0, wd);
            ApiServer.console("withdrawal " + id + " of " + wd.getString("amount") + " USDT to "
                    + wd.getString("destinationAddress") + " is under review (server withdrawal " + id + " approve|complete|fail|reject)");
            return wd;
        }
    }

    /** Ends a withdrawal: COMPLETED pays the held amount out; CANCELLED, REJECTED and FAILED give it back. */
    private static void settle(Wallets.Wallet w, JSONObject wd, String status, String reason) {
        String id = wd.getString("id");
        BigDecimal total = new BigDecimal(wd.getString("totalDebit"));
        if ("COMPLETED".equals(status)) {
            Wallets.spendHeld(w, Wallets.USDT, "withdrawalHeld", total, "WITHDRAWAL", id, wd.getString("destinationAddress"));
            wd.put("completedAt", Wallets.iso(System.currentTimeMillis()));
        } else {
            Wallets.release(w, Wallets.USDT, "withdrawalHeld", total, "WITHDRAWAL_" + ("CANCELLED".equals(status) ? "CANCEL" : status),
                    id, reason);
            if (reason != null) wd.put("failureReason", reason);
        }
        wd.put("status", status);
        wd.put("version", wd.getIntValue("version") + 1);
        wd.put("updatedAt", Wallets.iso(System.currentTimeMillis()));
    }

    private static String withdrawalEvent(String id, String what, String reason) {
        Wallets.Wallet w = null;
        JSONObject wd = null;
        synchronized (Wallets.class) {
            for (Map.Entry<String, List<JSONObject>> e : WITHDRAWALS.entrySet()) {
                for (JSONObject x : e.getValue()) {
                    if (x.getString("id").equals(id)) {
                        wd = x;
                        w = Wallets.byUid(e.getKey());
                    }
                }
            }
            if (wd == null) return "no withdrawal " + id;
            String status = wd.getString("status");
            boolean open = !Arrays.asList("COMPLETED", "FAILED", "REJECTED", "CANCELLED").contains(status);
            if (!open) return id + " is already " + status;
            switch (what) {
                case "approve":
                    if (!"REVIEW_PENDING".equals(status)) return id + " is " + status + ", not under review";
                    wd.put("status", "BROADCASTING");
                    wd.put("txid", txid());
                    wd.put("version", wd.getIntValue("version") + 1);
                    wd.put("updatedAt", Wallets.iso(System.currentTimeMillis()));
                    break;
                case "complete":
                    if (wd.getString("txid") == null) wd.put("txid", txid());
                    wd.put("blockNumber", 60_000_000L + (System.currentTimeMillis() / 3000L) % 10_000_000L);
                    settle(w, wd, "COMPLETED", null);
                    break;
                case "fail":
                    settle(w, wd, "FAILED", reason == null ? "链上广播失败" : reason);
                    break;
                case "reject":
                    if (!"REVIEW_PENDING".equals(status)) return id + " is " + status + ", not under review";
                    settle(w, wd, "REJECTED", reason == null ? "审核未通过" : reason);
                    break;
                default:
                    return "usage: server withdrawal ID approve|complete|fail|reject [REASON]";
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("asset", Wallets.USDT);
        data.put("amount", wd.getString("amount"));
        data.put("status", wd.getString("status"));
        Wallets.notify(w, "WITHDRAWAL_" + wd.getString("status"), id, data);
        return id + ": " + wd.getString("status") + "; " + w.walletUid + " USDT available "
                + Wallets.str(Wallets.USDT, w.available(Wallets.USDT)) + ", held " + Wallets.str(Wallets.USDT, w.amount(Wallets.USDT, "withdrawalHeld"));
    }

    // ---- transfers ----

    private static Reply resolve(Call call) {
        Wallets.Wallet w = Wallets.caller(call);
        String imUserId = Wallets.need(call, "imUserId");
        String system = call.field("sourceSystemId");
        Wallets.Wallet payee = Wallets.byImUser(imUserId);
        if (payee == null || system != null && !system.equals(WalletApi.sourceSystemId(payee.account))) {
            throw Wallets.fail(404, "RECIPIENT_NOT_FOUND", "no such user");
        }
        if (payee == w) throw Wallets.fail(409, "SELF_TRANSFER_NOT_ALLOWED", "cannot transfer to yourself");
        if (!IMServer.get().isFriend(w.imUserId(), payee.imUserId())) {
            throw Wallets.fail(403, "FRIENDSHIP_REQUIRED", "only mutual friends");
        }
        String token = "rt_" + UUID.randomUUID().toString().replace("-", "");
        long expires = System.currentTimeMillis() + RECIPIENT_MS;
        synchronized (RECIPIENTS) {
            RECIPIENTS.put(token, new Object[] {w, payee, expires});
        }
        JSONObject o = new JSONObject(true);
        o.put("recipient", recipient(payee));
        o.put("recipientToken", token);
        o.put("expiresAt", Wallets.iso(expires));
        return Wallets.ok(o);
    }

    private static JSONObject recipient(Wallets.Wallet payee) {
        JSONObject r = new JSONObject(true);
        r.put("walletUid", payee.walletUid);
        r.put("displayName", payee.displayName());
        r.put("userAccount", payee.account.appid != null ? payee.account.appid : payee.imUserId());
        r.put("imUserId", payee.imUserId());
        return r;
    }

    private static Reply transferQuote(Call call) {
        Wallets.Wallet w = Wallets.caller(call);
        String asset = Wallets.need(call, "asset");
        Wallets.scale(asset);
        if (Wallets.SETTINGS.getBooleanValue("transferPaused")) throw Wallets.fail(409, "SERVICE_PAUSED", "transfers paused");
        Object[] r;
        synchronized (RECIPIENTS) {
            r = RECIPIENTS.get(String.valueOf(call.field("recipientToken")));
        }
        if (r == null || r[0] != w || (Long) r[2] < System.currentTimeMillis()) {
            throw Wallets.fail(409, "RECIPIENT_TOKEN_EXPIRED", "resolve the recipient again");
        }
        Wallets.Wallet payee = (Wallets.Wallet) r[1];
        BigDecimal amount = Wallets.amount(asset, call.field("amount"));
        if (amount.compareTo(new BigDecimal(Wallets.SETTINGS.getString("minimumAmount"))) < 0
                || amount.compareTo(new BigDecimal(Wallets.SETTINGS.getString("maximumAmount"))) > 0) {
            throw Wallets.fail(422, "LIMIT_EXCEEDED", "amount out of the per-transfer range");
        }
        if (w.available(asset).compareTo(amount) < 0) throw Wallets.fail(409, "INSUFFICIENT_FUNDS", "available balance too low");
        String note = call.field("note");
        if (note != null && note.length() > 140) throw Wallets.fail(422, "INVALID_REQUEST", "note too long");
        JSONObject q = new JSONObject(true);
        q.put("asset", asset);
        q.put("amount", Wallets.str(asset, amount));
        q.put("fee", Wallets.str(asset, Wallets.zero(asset)));
        q.put("totalDebit", Wallets.str(asset, amount));
        if (note != null && !note.isEmpty()) q.put("note", note);
        q.put("recipient", recipient(payee));
        return Wallets.created(Wallets.quote(w, "TRANSFER_CREATE", q, Wallets.QUOTE_MS));
    }

    private static JSONObject transfer(Wallets.Wallet w, Call call) {
        String quoteId = Wallets.need(call, "quoteId");
        JSONObject t;
        Wallets.Wallet payee;
        synchronized (Wallets.class) {
            JSONObject q = Wallets.quoteOf(w, "TRANSFER_CREATE", quoteId);
            Wallets.authorize(call, w, "TRANSFER_CREATE", quoteId);
            if (Wallets.SETTINGS.getBooleanValue("transferPaused")) throw Wallets.fail(409, "SERVICE_PAUSED", "transfers paused");
            payee = Wallets.byUid(q.getJSONObject("recipient").getString("walletUid"));
            if (!IMServer.get().isFriend(w.imUserId(), payee.imUserId())) {
                throw Wallets.fail(403, "FRIENDSHIP_REQUIRED", "only mutual friends");
            }
            String asset = q.getString("asset");
            BigDecimal amount = new BigDecimal(q.getString("amount"));
            String id = Wallets.id("tr");
            String note = q.getString("note");
            Wallets.debit(w, asset, amount, "TRANSFER_OUT", id, note);
            Wallets.credit(payee, asset, amount, "TRANSFER_IN", id, note);
            Wallets.useQuote(q);
            t = new JSONObject(true);
            t.put("transferId", id);
            t.put("id", id);
            t.put("asset", asset);
            t.put("amount", q.getString("amount"));
            t.put("fee", q.getString("fee"));
            t.put("totalDebit", q.getString("totalDebit"));
            t.put("note", note);
            t.put("status", "COMPLETED");
            t.put("senderWalletUid", w.walletUid);
            t.put("senderName", w.displayName());
            t.put("recipientWalletUid", payee.walletUid);
            t.put("recipient", q.getJSONObject("recipient"));
            t.put("quoteId", quoteId);
            t.put("createdAt", Wallets.iso(System.currentTimeMillis()));
            list(TRANSFERS, w).add(0, t);
            list(TRANSFERS, payee).add(0, t);
        }
        JSONObject data = new JSONObject(true);
        data.put("asset", t.getString("asset"));
        data.put("amount", t.getString("amount"));
        data.put("transferId", t.getString("id"));
        Wallets.event("TRANSFER_CREATED", t.getString("id"), data, w.imUserId(), payee.imUserId(), null);
        return t;
    }

    // ---- TRON addresses ----

    private static final String B58 = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";

    /** A valid TRON address (0x41 + 20 bytes + double-SHA-256 checksum, base58) made from the seed. */
    static String tronAddress(String seed) {
        // On TRON, the 20 bytes after 0x41 are the last 20 bytes of the Keccak-256 hash of a
        // public key. Here they are the first 20 bytes of the SHA-256 hash of the seed string, so
        // the result passes the base58check test in validTron, but no key pair stands behind it.
        byte[] payload = new byte[21];
        payload[0] = 0x41;
        System.arraycopy(sha256(seed.getBytes(StandardCharsets.UTF_8)), 0, payload, 1, 20);
        byte[] check = sha256(sha256(payload));
        byte[] full = Arrays.copyOf(payload, 25);
        System.arraycopy(check, 0, full, 21, 4);
        StringBuilder sb = new StringBuilder();
        BigInteger v = new BigInteger(1, full);
        BigInteger base = BigInteger.valueOf(58);
        while (v.signum() > 0) {
            BigInteger[] qr = v.divideAndRemainder(base);
            sb.append(B58.charAt(qr[1].intValue()));
            v = qr[0];
        }
        return sb.reverse().toString();
    }

    static boolean validTron(String address) {
        if (address == null || address.length() != 34 || address.charAt(0) != 'T') return false;
        BigInteger v = BigInteger.ZERO;
        for (char c : address.toCharArray()) {
            int d = B58.indexOf(c);
            if (d < 0) return false;
            v = v.multiply(BigInteger.valueOf(58)).add(BigInteger.valueOf(d));
        }
        byte[] raw = v.toByteArray();
        byte[] full = new byte[25];
        if (raw.length > 25 && raw[0] == 0) raw = Arrays.copyOfRange(raw, raw.length - 25, raw.length);
        if (raw.length > 25) return false;
        System.arraycopy(raw, 0, full, 25 - raw.length, raw.length);
        if (full[0] != 0x41) return false;
        byte[] check = sha256(sha256(Arrays.copyOf(full, 21)));
        return Arrays.equals(Arrays.copyOfRange(check, 0, 4), Arrays.copyOfRange(full, 21, 25));
    }

    private static String txid() {
        return UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
