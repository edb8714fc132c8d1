/*
 * Part of the server replacement (ApiServer): the wallet API's group red packets under {route}/wuquan/wallet/v1, as
 * the app's red-packet screens call them: quotes and creation (the amount held from the sender's available balance,
 * authorized by the payment password), the RED_PACKET_CREATED card sent into the group from the sender through the
 * IM replacement, claims split RANDOM (double-average) or EQUAL with the best luck, the packet, its claims and status
 * lookups for group members, the sender's and claimants' red-packet records, and expiry after 24 hours (or by
 * `server expire-red-packet ID`) with the rest refunded to the sender.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.IMServer;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RedPacketApi {
    static final String BASE = WalletApi.BASE;
    static final long LIFETIME_MS = 24 * 60 * 60_000L;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Packet> PACKETS = new LinkedHashMap<>();

    /** One red packet; guarded by Wallets.class like the balances it moves. */
    static final class Packet {
        String id;
        Wallets.Wallet sender;
        String asset;
        String mode;
        int count;
        BigDecimal total;
        String greeting;
        String groupId;
        long createdAt;
        long expiresAt;
        String status = "OPEN";
        BigDecimal remaining;
        int remainingCount;
        BigDecimal refunded;
        /** Claims in claim order: {id, walletUid, displayName, avatarUrl, createdAt, amount}. */
        final List<JSONObject> claims = new ArrayList<>();
    }

    private RedPacketApi() {
    }

    static void register(ApiServer s) {
        s.on("POST", BASE + "/red-packet-quotes", RedPacketApi::quote);
        s.on("POST", BASE + "/red-packets", Wallets.idempotent("RED_PACKET_CREATE", RedPacketApi::create));
        s.on("POST", BASE + "/red-packets/status-lookups", RedPacketApi::lookups);
        s.on("GET", BASE + "/red-packets/{id}", call -> {
            Wallets.Wallet w = Wallets.caller(call);
            synchronized (Wallets.class) {
                return Wallets.ok(json(visible(w, call.param("id")), w));
            }
        });
        s.on("POST", BASE + "/red-packets/{id}/claims", Wallets.idempotent("RED_PACKET_CLAIM", RedPacketApi::claim));
        s.on("GET", BASE + "/red-packets/{id}/claims", RedPacketApi::claims);
        s.on("GET", BASE + "/me/red-packets", RedPacketApi::records);
        s.command("expire-red-packet", "ID", args -> {
            synchronized (Wallets.class) {
                Packet p = PACKETS.get(args[0]);
                if (p == null) return "no red packet " + args[0];
                if (!"OPEN".equals(p.status)) return "red packet " + p.id + " is " + p.status;
                p.expiresAt = System.currentTimeMillis();
                expire(p);
                return "red packet " + p.id + " expired; refunded " + Wallets.str(p.asset, p.refunded) + " " + p.asset
                        + " to " + p.sender.displayName();
            }
        });
    }

    // ---- create ----

    private static Reply quote(Call call) {
        Wallets.Wallet w = Wallets.caller(call);
        JSONObject body = call.json();
        String asset = Wallets.need(call, "asset");
        Wallets.scale(asset);
        String mode = Wallets.need(call, "mode");
        if (!"RANDOM".equals(mode) && !"EQUAL".equals(mode)) {
            throw Wallets.fail(422, "INVALID_REQUEST", "mode must be RANDOM or EQUAL");
        }
        JSONObject groupRef = body.getJSONObject("groupRef");
        String groupId = groupRef == null ? null : groupRef.getString("groupId");
        if (groupId == null || groupId.isEmpty()) throw Wallets.fail(422, "INVALID_REQUEST", "groupRef.groupId is required");
        if (!IMServer.get().isGroupMember(groupId, w.imUserId())) {
            throw Wallets.fail(403, "GROUP_ACCESS_DENIED", "not a member of the group");
        }
        int count = body.getIntValue("count");
        BigDecimal total = Wallets.amount(asset, body.getString("totalAmount"));
        String greeting = body.getString("greeting");
        synchronized (Wallets.class) {
            if (!Boolean.FALSE.equals(Wallets.SETTINGS.getBoolean("redPacketPaused"))) {
                throw Wallets.fail(503, "SERVICE_PAUSED", "red packets are paused");
            }
            int max = Wallets.SETTINGS.getIntValue("redPacketMaxCount");
            if (count < 1 || max > 0 && count > max) {
                throw Wallets.fail(422, "INVALID_REQUEST", "count must be 1.." + max);
            }
            BigDecimal maximum = setting(asset, "maximumAmount");
            BigDecimal minimum = setting(asset, "minimumAmount");
            if (maximum != null && total.compareTo(maximum) > 0 || minimum != null && total.compareTo(minimum) < 0) {
                throw Wallets.fail(422, "LIMIT_EXCEEDED", "total amount out of range");
            }
            BigDecimal each = total.divide(BigDecimal.valueOf(count), Wallets.scale(asset), java.math.RoundingMode.DOWN);
            BigDecimal perPacket = setting(asset, "redPacketMinimum");
            if (each.signum() <= 0 || perPacket != null && each.compareTo(perPacket) < 0) {
                throw Wallets.fail(422, "INVALID_AMOUNT", "each packet below the minimum");
            }
            if ("EQUAL".equals(mode) && each.multiply(BigDecimal.valueOf(count)).compareTo(total) != 0) {
                throw Wallets.fail(422, "INVALID_AMOUNT", "an equal packet must split evenly");
            }
            if (w.available(asset).compareTo(total) < 0) {
                throw Wallets.fail(409, "INSUFFICIENT_FUNDS", "available balance too low");
            }
        }
        JSONObject q = new JSONObject(true);
        q.put("asset", asset);
        q.put("mode", mode);
        q.put("count", count);
        q.put("totalAmount", Wallets.str(asset, total));
        q.put("fee", Wallets.str(asset, Wallets.zero(asset)));
        q.put("totalDebit", Wallets.str(asset, total));
        q.put("greeting", greeting == null || greeting.trim().isEmpty() ? "恭喜发财，大吉大利" : greeting.trim());
        JSONObject ref = new JSONObject(true);
        ref.put("sourceSystemId", WalletApi.sourceSystemId(w.account));
        ref.put("groupId", groupId);
        q.put("groupRef", ref);
        return Wallets.ok(Wallets.quote(w, "RED_PACKET_CREATE", q, Wallets.QUOTE_MS));
    }

    private static BigDecimal setting(String asset, String name) {
        String v = Wallets.SETTINGS.getString(name);
        return v == null ? null : new BigDecimal(v).setScale(Wallets.scale(asset), java.math.RoundingMode.DOWN);
    }

    private static Reply create(Call call, Wallets.Wallet w) {
        String quoteId = Wallets.need(call, "quoteId");
        Packet p = new Packet();
        synchronized (Wallets.class) {
            JSONObject q = Wallets.quoteOf(w, "RED_PACKET_CREATE", quoteId);
            Wallets.authorize(call, w, "RED_PACKET_CREATE", quoteId);
            p.id = Wallets.id("rp");
            p.sender = w;
            p.asset = q.getString("asset");
            p.mode = q.getString("mode");
            p.count = q.getIntValue("count");
            p.total = new BigDecimal(q.getString("totalAmount"));
            p.greeting = q.getString("greeting");
            p.groupId = q.getJSONObject("groupRef").getString("groupId");
            Wallets.hold(w, p.asset, "redPacketHeld", p.total, "RED_PACKET_CREATE", p.id, p.greeting);
            Wallets.useQuote(q);
            p.createdAt = System.currentTimeMillis();
            p.expiresAt = p.createdAt + LIFETIME_MS;
            p.remaining = p.total;
            p.remainingCount = p.count;
            p.refunded = Wallets.zero(p.asset);
            PACKETS.put(p.id, p);
        }
        JSONObject data = new JSONObject(true);
        data.put("redPacketId", p.id);
        data.put("asset", p.asset);
        data.put("greeting", p.greeting);
        data.put("mode", p.mode);
        data.put("count", p.count);
        Wallets.event("RED_PACKET_CREATED", p.id, data, w.imUserId(), null, p.groupId);
        JSONObject o;
        synchronized (Wallets.class) {
            o = json(p, w);
        }
        o.put("redPacketId", p.id);
        o.put("totalDebit", Wallets.str(p.asset, p.total));
        return Wallets.created(o);
    }

    // ---- read ----

    /** The packet, expired first when its time is up; 404 NOT_FOUND, or 403 GROUP_ACCESS_DENIED for an outsider. */
    private static Packet visible(Wallets.Wallet w, String id) {
        Packet p = id == null ? null : PACKETS.get(id);
        if (p == null) throw Wallets.fail(404, "NOT_FOUND", "no such red packet");
        if (p.sender != w && claimOf(p, w) == null && !IMServer.get().isGroupMember(p.groupId, w.imUserId())) {
            throw Wallets.fail(403, "GROUP_ACCESS_DENIED", "not a member of the group");
        }
        if ("OPEN".equals(p.status) && p.expiresAt <= System.currentTimeMillis()) expire(p);
        return p;
    }

    private static JSONObject claimOf(Packet p, Wallets.Wallet w) {
        for (JSONObject c : p.claims) {
            if (w.walletUid.equals(c.getString("walletUid"))) return c;
        }
        return null;
    }

    private static JSONObject json(Packet p, Wallets.Wallet viewer) {
        JSONObject o = new JSONObject(true);
        o.put("id", p.id);
        o.put("status", p.status);
        o.put("asset", p.asset);
        o.put("mode", p.mode);
        o.put("count", p.count);
        o.put("remainingCount", p.remainingCount);
        o.put("totalAmount", Wallets.str(p.asset, p.total));
        o.put("remainingAmount", Wallets.str(p.asset, p.remaining));
        o.put("refundedAmount", Wallets.str(p.asset, p.refunded));
        o.put("greeting", p.greeting);
        o.put("createdAt", Wallets.iso(p.createdAt));
        o.put("expiresAt", Wallets.iso(p.expiresAt));
        o.put("senderWalletUid", p.sender.walletUid);
        JSONObject sender = new JSONObject(true);
        sender.put("displayName", p.sender.displayName());
        sender.put("avatarUrl", null);
        o.put("sender", sender);
        JSONObject ref = new JSONObject(true);
        ref.put("sourceSystemId", WalletApi.sourceSystemId(p.sender.account));
        ref.put("groupId", p.groupId);
        o.put("groupRef", ref);
        JSONObject mine = claimOf(p, viewer);
        if (mine != null) o.put("myClaim", claimJson(p, mine));
        return o;
    }

    /** A claim as listed; the largest claim of a finished lucky packet is the best luck. */
    private static JSONObject claimJson(Packet p, JSONObject c) {
        JSONObject o = new JSONObject(true);
        for (Map.Entry<String, Object> e : c.entrySet()) {
            if (!e.getKey().startsWith("_")) o.put(e.getKey(), e.getValue());
        }
        o.put("redPacketId", p.id);
        o.put("asset", p.asset);
        JSONObject best = null;
        if ("RANDOM".equals(p.mode) && "COMPLETED".equals(p.status) && p.claims.size() > 1) {
            for (JSONObject x : p.claims) {
                if (best == null || new BigDecimal(x.getString("amount")).compareTo(new BigDecimal(best.getString("amount"))) > 0) {
                    best = x;
                }
            }
        }
        o.put("bestLuck", best != null && best.getString("id").equals(c.getString("id")));
        return o;
    }

    private static Reply claims(Call call) {
        Wallets.Wallet w = Wallets.caller(call);
        synchronized (Wallets.class) {
            Packet p;
            try {
                p = visible(w, call.param("id"));
            } catch (Reply.Failure f) {
                if (f.reply.status == 403) throw Wallets.fail(403, "RED_PACKET_ACCESS_DENIED", "not a member of the group");
                throw f;
            }
            if ("OPEN".equals(p.status) && claimOf(p, w) == null) {
                throw Wallets.fail(403, "CLAIM_REQUIRED", "claim the red packet to see who claimed it");
            }
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : p.claims) list.add(claimJson(p, c));
            return Wallets.page(call, list);
        }
    }

    private static Reply lookups(Call call) {
        Wallets.Wallet w = Wallets.caller(call);
        JSONArray ids = call.json().getJSONArray("ids");
        if (ids == null || ids.size() > 50) throw Wallets.fail(422, "INVALID_REQUEST", "ids: 1..50 red packet ids");
        JSONArray items = new JSONArray();
        synchronized (Wallets.class) {
            for (Object id : ids) {
                Packet p;
                try {
                    p = visible(w, String.valueOf(id));
                } catch (Reply.Failure f) {
                    continue; // unknown or not visible: left out
                }
                JSONObject mine = claimOf(p, w);
                JSONObject o = new JSONObject(true);
                o.put("id", p.id);
                o.put("status", p.status);
                o.put("claimedByMe", mine != null);
                o.put("myClaimAmount", mine == null ? null : mine.getString("amount"));
                o.put("asset", p.asset);
                items.add(o);
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("items", items);
        return Wallets.ok(o);
    }

    /**
     * The caller's red packets, sent and claimed, newest first; each record's id is the packet's (the app keeps one row
     * per id and opens the packet by it), so a packet that the caller sent and also claimed from is its sent record.
     */
    private static Reply records(Call call) {
        Wallets.Wallet w = Wallets.caller(call);
        String asset = call.query("asset");
        List<Object[]> rows = new ArrayList<>();
        synchronized (Wallets.class) {
            for (Packet p : PACKETS.values()) {
                if (asset != null && !asset.isEmpty() && !asset.equals(p.asset)) continue;
                if ("OPEN".equals(p.status) && p.expiresAt <= System.currentTimeMillis()) expire(p);
                if (p.sender == w) {
                    JSONObject o = new JSONObject(true);
                    o.put("id", p.id);
                    o.put("createdAt", Wallets.iso(p.createdAt));
                    o.put("status", p.status);
                    o.put("asset", p.asset);
                    o.put("mode", p.mode);
                    o.put("count", p.count);
                    o.put("amount", Wallets.str(p.asset, p.total));
                    o.put("totalAmount", Wallets.str(p.asset, p.total));
                    o.put("totalDebit", Wallets.str(p.asset, p.total));
                    o.put("refundedAmount", Wallets.str(p.asset, p.refunded));
                    o.put("greeting", p.greeting);
                    o.put("senderWalletUid", p.sender.walletUid);
                    rows.add(new Object[] {p.createdAt, o});
                }
                JSONObject mine = claimOf(p, w);
                if (mine != null && p.sender != w) {
                    JSONObject o = new JSONObject(true);
                    o.put("id", p.id);
                    o.put("claimId", mine.getString("id"));
                    o.put("createdAt", mine.getString("createdAt"));
                    o.put("status", "CLAIMED");
                    o.put("asset", p.asset);
                    o.put("amount", mine.getString("amount"));
                    o.put("greeting", p.greeting);
                    o.put("senderWalletUid", p.sender.walletUid);
                    rows.add(new Object[] {mine.getLongValue("_at"), o});
                }
            }
        }
        rows.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
        List<JSONObject> list = new ArrayList<>();
        for (Object[] r : rows) list.add((JSONObject) r[1]);
        return Wallets.page(call, list);
    }

    // ---- claim and expiry ----

    private static Reply claim(Call call, Wallets.Wallet w) {
        Packet p;
        JSONObject c;
        boolean finished;
        synchronized (Wallets.class) {
            p = visible(w, call.param("id"));
            if (claimOf(p, w) != null) throw Wallets.fail(409, "ALREADY_CLAIMED", "already claimed");
            if ("EXPIRED".equals(p.status)) throw Wallets.fail(409, "RED_PACKET_EXPIRED", "red packet expired");
            if (!"OPEN".equals(p.status) || p.remainingCount <= 0) throw Wallets.fail(409, "RED_PACKET_EMPTY", "red packet empty");
            if (w.paymentPassword == null) {
                throw Wallets.fail(409, "PAYMENT_PASSWORD_NOT_SET", "set a payment password to claim");
            }
            BigDecimal amount = share(p);
            Wallets.spendHeld(p.sender, p.asset, "redPacketHeld", amount, "RED_PACKET_PAYOUT", p.id, p.greeting);
            Wallets.credit(w, p.asset, amount, "RED_PACKET_CLAIM", p.id, p.greeting);
            p.remaining = p.remaining.subtract(amount);
            p.remainingCount--;
            if (p.remainingCount == 0) p.status = "COMPLETED";
            long now = System.currentTimeMillis();
            c = new JSONObject(true);
            c.put("id", Wallets.id("rpc"));
            c.put("walletUid", w.walletUid);
            c.put("displayName", w.displayName());
            c.put("avatarUrl", null);
            c.put("createdAt", Wallets.iso(now));
            c.put("amount", Wallets.str(p.asset, amount));
            p.claims.add(c);
            c.put("_at", now);
            finished = "COMPLETED".equals(p.status);
        }
        if (p.sender != w) {
            JSONObject data = new JSONObject(true);
            data.put("redPacketId", p.id);
            data.put("asset", p.asset);
            data.put("amount", c.getString("amount"));
            data.put("claimant", w.displayName());
            data.put("finished", finished);
            Wallets.notify(p.sender, "RED_PACKET_CLAIMED", p.id, data);
        }
        synchronized (Wallets.class) {
            return Wallets.ok(claimJson(p, c));
        }
    }

    /** The next claim's amount in the packet's asset: the even share, or a double-average random share. */
    private static BigDecimal share(Packet p) {
        int scale = Wallets.scale(p.asset);
        long left = p.remaining.movePointRight(scale).longValueExact();
        long amount;
        if (p.remainingCount == 1) {
            amount = left;
        } else if ("EQUAL".equals(p.mode)) {
            amount = p.total.movePointRight(scale).longValueExact() / p.count;
        } else {
            BigDecimal min = setting(p.asset, "redPacketMinimum");
            long floor = Math.max(1, min == null ? 1 : min.movePointRight(scale).longValue());
            floor = Math.min(floor, left / p.remainingCount);
            long average = left / p.remainingCount;
            long spread = Math.max(0, 2 * (average - floor));
            amount = floor + (spread == 0 ? 0 : (long) (RANDOM.nextDouble() * (spread + 1)));
            amount = Math.max(1, Math.min(amount, left - floor * (p.remainingCount - 1)));
        }
        return BigDecimal.valueOf(amount, scale);
    }

    /** Ends an open packet: what is left goes back to the sender's available balance, who is told. */
    static void expire(Packet p) {
        p.status = "EXPIRED";
        BigDecimal rest = p.remaining;
        if (rest.signum() > 0) {
            Wallets.release(p.sender, p.asset, "redPacketHeld", rest, "RED_PACKET_REFUND", p.id, p.greeting);
        }
        p.refunded = rest;
        p.remaining = Wallets.zero(p.asset);
        p.remainingCount = 0;
        JSONObject data = new JSONObject(true);
        data.put("redPacketId", p.id);
        data.put("asset", p.asset);
        data.put("refundedAmount", Wallets.str(p.asset, rest));
        Wallets.notify(p.sender, "RED_PACKET_EXPIRED", p.id, data);
    }
}
