/*
 * Part of the server replacement (ApiServer): the wallet API's exchange between USDT and 57C under
 * {route}/wuquan/wallet/v1, as WalletExchangeActivity and WalletExchangeRecordsActivity call it: the rates (always
 * quoted as 57C per USDT, with a spread on each side of the reference rate), quotes that expire after 30 seconds,
 * exchanges authorized by the payment password that debit one asset and credit the other, and their records.
 * `server exchange-rate REF` sets the reference rate.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ExchangeApi {
    static final String BASE = WalletApi.BASE;
    static final long QUOTE_MS = 30_000L;
    /** The reference rate, 57C per USDT; the user sells USDT below it and buys USDT above it. */
    static BigDecimal referenceRate = new BigDecimal("7.20");
    static final BigDecimal SPREAD = new BigDecimal("0.10");
    /** Exchanges per walletUid, newest first. */
    private static final Map<String, List<JSONObject>> RECORDS = new HashMap<>();

    private ExchangeApi() {
    }

    static void register(ApiServer s) {
        s.on("GET", BASE + "/exchange/rates", call -> {
            Wallets.Wallet w = Wallets.caller(call);
            eligible(w);
            return Wallets.ok(rate(call.query("from"), call.query("to")));
        });
        s.on("POST", BASE + "/exchange-quotes", ExchangeApi::quote);
        s.on("POST", BASE + "/exchanges", Wallets.idempotent("EXCHANGE_CREATE", ExchangeApi::exchange));
        s.on("GET", BASE + "/me/exchanges", call -> {
            Wallets.Wallet w = Wallets.caller(call);
            synchronized (Wallets.class) {
                return Wallets.page(call, new ArrayList<>(records(w)));
            }
        });
        s.on("GET", BASE + "/me/exchanges/{id}", call -> {
            Wallets.Wallet w = Wallets.caller(call);
            synchronized (Wallets.class) {
                for (JSONObject r : records(w)) {
                    if (r.getString("id").equals(call.param("id"))) return Wallets.ok(r);
                }
            }
            throw Wallets.fail(404, "NOT_FOUND", "no such exchange");
        });
        s.command("exchange-rate", "REF (57C per USDT)", args -> {
            BigDecimal v = new BigDecimal(args[0]).setScale(4, RoundingMode.DOWN);
            if (v.compareTo(SPREAD.multiply(BigDecimal.valueOf(2))) <= 0) return "the rate must be above " + SPREAD.multiply(BigDecimal.valueOf(2));
            synchronized (Wallets.class) {
                referenceRate = v;
            }
            return "exchange reference rate " + v.stripTrailingZeros().toPlainString() + " 57C per USDT";
        });
    }

    private static List<JSONObject> records(Wallets.Wallet w) {
        return RECORDS.computeIfAbsent(w.walletUid, k -> new ArrayList<>());
    }

    private static void eligible(Wallets.Wallet w) {
        synchronized (Wallets.class) {
            if (!Wallets.exchangeEnabled) throw Wallets.fail(503, "SERVICE_PAUSED", "exchange is paused");
            if (!w.fundingEnabled) throw Wallets.fail(403, "EXCHANGE_INELIGIBLE", "wallet funding is off");
        }
    }

    /** The rate of one direction: {fromAsset, toAsset, rateUnit, executionRate, referenceRate, min/maxFromAmount}. */
    private static JSONObject rate(String from, String to) {
        if (from == null || to == null || from.equals(to)) {
            throw Wallets.fail(422, "INVALID_REQUEST", "from and to must be USDT and 57C");
        }
        Wallets.scale(from);
        Wallets.scale(to);
        BigDecimal ref;
        synchronized (Wallets.class) {
            ref = referenceRate;
        }
        boolean sellUsdt = Wallets.USDT.equals(from);
        JSONObject o = new JSONObject(true);
        o.put("fromAsset", from);
        o.put("toAsset", to);
        o.put("rateUnit", "C_PER_USDT");
        o.put("executionRate", (sellUsdt ? ref.subtract(SPREAD) : ref.add(SPREAD)).stripTrailingZeros().toPlainString());
        o.put("referenceRate", ref.stripTrailingZeros().toPlainString());
        o.put("minFromAmount", sellUsdt ? "1.000000" : "10.00");
        o.put("maxFromAmount", sellUsdt ? "10000.000000" : "70000.00");
        o.put("asOf", Wallets.iso(System.currentTimeMillis()));
        return o;
    }

    private static Reply quote(Call call) {
        Wallets.Wallet w = Wallets.caller(call);
        eligible(w);
        String from = Wallets.need(call, "fromAsset");
        JSONObject q = rate(from, Wallets.need(call, "toAsset"));
        BigDecimal amount = Wallets.amount(from, call.field("fromAmount"));
        if (amount.compareTo(new BigDecimal(q.getString("minFromAmount"))) < 0
                || amount.compareTo(new BigDecimal(q.getString("maxFromAmount"))) > 0) {
            JSONObject details = new JSONObject(true);
            details.put("minFromAmount", q.getString("minFromAmount"));
            details.put("maxFromAmount", q.getString("maxFromAmount"));
            throw Wallets.fail(422, "LIMIT_EXCEEDED", "amount out of the exchange limits", details);
        }
        if (w.available(from).compareTo(amount) < 0) {
            throw Wallets.fail(409, "INSUFFICIENT_FUNDS", "available balance too low");
        }
        BigDecimal rate = new BigDecimal(q.getString("executionRate"));
        BigDecimal toAmount = Wallets.USDT.equals(from)
                ? amount.multiply(rate).setScale(2, RoundingMode.DOWN)
                : amount.divide(rate, 6, RoundingMode.DOWN);
        if (toAmount.signum() <= 0) throw Wallets.fail(422, "INVALID_AMOUNT", "amount too small to exchange");
        q.put("fromAmount", Wallets.str(from, amount));
        q.put("toAmount", Wallets.str(q.getString("toAsset"), toAmount));
        q.put("fee", Wallets.str(from, Wallets.zero(from)));
        return Wallets.ok(Wallets.quote(w, "EXCHANGE_CREATE", q, QUOTE_MS));
    }

    private static Reply exchange(Call call, Wallets.Wallet w) {
        String quoteId = Wallets.need(call, "quoteId");
        JSONObject r = new JSONObject(true);
        synchronized (Wallets.class) {
            JSONObject q = Wallets.quoteOf(w, "EXCHANGE_CREATE", quoteId);
            Wallets.authorize(call, w, "EXCHANGE_CREATE", quoteId);
            String from = q.getString("fromAsset"), to = q.getString("toAsset");
            BigDecimal fromAmount = new BigDecimal(q.getString("fromAmount"));
            BigDecimal toAmount = new BigDecimal(q.getString("toAmount"));
            String id = Wallets.id("ex");
            String note = from + " → " + to;
            Wallets.debit(w, from, fromAmount, "EXCHANGE_OUT", id, note);
            Wallets.credit(w, to, toAmount, "EXCHANGE_IN", id, note);
            Wallets.useQuote(q);
            r.put("id", id);
            r.put("exchangeId", id);
            r.put("status", "COMPLETED");
            r.put("fromAsset", from);
            r.put("toAsset", to);
            r.put("fromAmount", q.getString("fromAmount"));
            r.put("toAmount", q.getString("toAmount"));
            r.put("rateUnit", "C_PER_USDT");
            r.put("executionRate", q.getString("executionRate"));
            r.put("referenceRate", q.getString("referenceRate"));
            r.put("quoteId", quoteId);
            r.put("createdAt", Wallets.iso(System.currentTimeMillis()));
            records(w).add(0, r);
        }
        return Wallets.created(r);
    }
}
