/*
 * Part of the server replacement (ApiServer): the C2C trade's cases, beside TradeApi. Appeals on a paid order and
 * payment disputes on a cancelled one, with evidence images uploaded as multipart, the case detail for both parties,
 * added evidence and withdrawal; `server c2c-rule CASE BUYER_WINS|SELLER_WINS [TEXT]` is the support agent's ruling,
 * which completes or cancels the order (an appeal) or gives the buyer the amount (a payment dispute).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TradeCases {
    static final List<String> BUYER_REASONS = Arrays.asList("PAID_NOT_RELEASED", "OTHER");
    static final List<String> SELLER_REASONS = Arrays.asList("PAYMENT_NOT_RECEIVED", "PAYER_NAME_MISMATCH",
            "AMOUNT_MISMATCH", "OTHER");

    /** An appeal or a payment dispute on an order. */
    static final class Case {
        String id;
        boolean dispute;
        TradeApi.Order order;
        Wallets.Wallet openedBy;
        String reason;
        String description;
        /** OPEN, then WITHDRAWN, RESOLVED (ruled) or CLOSED (a withdrawn dispute). */
        String status = "OPEN";
        final List<Object[]> evidence = new ArrayList<>(); // {wallet, uploadIds, description, time}
        String rulingResult, rulingText;
        int version = 1;
        long createdAt = System.currentTimeMillis(), updatedAt = createdAt;
    }

    static final Map<String, Case> CASES = new LinkedHashMap<>();

    private TradeCases() {
    }

    static boolean isOpen(Case c) {
        return c != null && "OPEN".equals(c.status);
    }

    static void register(ApiServer s, String p) {
        s.on("POST", p + "/c2c/appeal-evidence-uploads", TradeCases::upload);
        s.on("POST", p + "/c2c/orders/{id}/appeals", c -> open(c, false));
        s.on("POST", p + "/c2c/orders/{id}/payment-disputes", c -> open(c, true));
        for (String kind : new String[] {"appeals", "payment-disputes"}) {
            boolean dispute = kind.equals("payment-disputes");
            s.on("GET", p + "/c2c/" + kind + "/{id}", c -> {
                Wallets.Wallet w = Wallets.caller(c);
                synchronized (TradeApi.class) {
                    return Wallets.ok(json(caseOf(w, c.param("id"), dispute), w));
                }
            });
            s.on("POST", p + "/c2c/" + kind + "/{id}/evidence", c -> addEvidence(c, dispute));
            s.on("POST", p + "/c2c/" + kind + "/{id}/withdrawals", c -> withdraw(c, dispute));
        }
        s.command("c2c-rule", "CASE_ID BUYER_WINS|SELLER_WINS [TEXT...]", TradeCases::rule);
    }

    static Reply upload(Call c) {
        Wallets.Wallet w = Wallets.caller(c);
        Call.Part orderPart = c.parts().get("orderId");
        byte[] data = TradeApi.filePart(c).data;
        if (data.length > 8 * 1024 * 1024) throw Wallets.fail(413, "INVALID_IMAGE", "图片过大");
        TradeApi.image(data);
        synchronized (TradeApi.class) {
            TradeApi.Order o = TradeApi.orderOf(w, orderPart == null ? null : orderPart.text());
            TradeApi.Upload u = new TradeApi.Upload();
            u.id = Wallets.id("evu");
            u.owner = w;
            u.orderId = o.id;
            u.data = data;
            u.contentType = TradeApi.contentType(data);
            u.expiresAt = System.currentTimeMillis() + TradeApi.UPLOAD_MS;
            TradeApi.UPLOADS.put(u.id, u);
            JSONObject j = new JSONObject(true);
            j.put("uploadId", u.id);
            j.put("expiresAt", Wallets.iso(u.expiresAt));
            return Wallets.created(j);
        }
    }

    /** The request's description (1..500 after trimming) and its evidence uploads for the order (at most 6). */
    static Object[] submission(Call c, Wallets.Wallet w, TradeApi.Order o, boolean evidenceRequired) {
        String description = c.json().getString("description");
        String trimmed = description == null ? "" : description.trim();
        if (trimmed.isEmpty() || trimmed.length() > 500) throw Wallets.fail(422, "INVALID_REQUEST", "说明须为 1 到 500 字");
        JSONArray ids = c.json().getJSONArray("evidenceUploadIds");
        List<String> uploads = new ArrayList<>();
        for (Object id : ids == null ? new JSONArray() : ids) {
            TradeApi.Upload u = TradeApi.UPLOADS.get(String.valueOf(id));
            if (u == null || u.owner != w || !o.id.equals(u.orderId)) throw Wallets.fail(404, "NOT_FOUND", "证据图片已失效，请重新上传");
            if (!uploads.contains(u.id)) uploads.add(u.id);
        }
        if (uploads.size() > 6) throw Wallets.fail(422, "INVALID_REQUEST", "最多 6 张证据");
        if (evidenceRequired && uploads.isEmpty()) throw Wallets.fail(422, "INVALID_REQUEST", "请至少添加一张证据");
        return new Object[] {w, uploads, description, System.currentTimeMillis()};
    }

    static Reply open(Call c, boolean dispute) throws Exception {
        Wallets.Wallet w = Wallets.caller(c);
        return Wallets.idempotent(c, w, dispute ? "C2C_PAYMENT_DISPUTE" : "C2C_APPEAL", call -> {
            synchronized (TradeApi.class) {
                TradeApi.Order o = TradeApi.orderOf(w, call.param("id"));
                TradeApi.expect(call, o.version);
                boolean buyer = o.buyer == w;
                if (!TradeApi.actions(o, w, System.currentTimeMillis()).contains(dispute ? "OPEN_PAYMENT_DISPUTE" : "APPEAL")) {
                    throw Wallets.fail(409, "VERSION_CONFLICT", "订单状态已变化，请刷新");
                }
                String reason = null;
                if (!dispute) {
                    reason = call.json().getString("reason");
                    if (!(buyer ? BUYER_REASONS : SELLER_REASONS).contains(reason)) {
                        throw Wallets.fail(422, "INVALID_REQUEST", "请选择申诉原因");
                    }
                }
                Object[] first = submission(call, w, o, false);
                Case k = new Case();
                k.id = Wallets.id(dispute ? "pd" : "ap");
                k.dispute = dispute;
                k.order = o;
                k.openedBy = w;
                k.reason = dispute ? "PAYMENT_AFTER_CANCELLATION" : reason;
                k.description = (String) first[2];
                k.evidence.add(first);
                CASES.put(k.id, k);
                if (dispute) o.dispute = k;
                else o.appeal = k;
                o.version++;
                ApiServer.console((dispute ? "payment dispute " : "appeal ") + k.id + " on order " + o.id + " opened by "
                        + w.displayName() + " (" + ((List<?>) first[1]).size() + " images)");
                TradeApi.notice(buyer ? o.seller : o.buyer, dispute ? "买家申请核实付款" : "对方发起了申诉",
                        "客服会通过系统通知联系买卖双方，请及时补充证据。", o);
                return Wallets.created(json(k, w));
            }
        });
    }

    static Case caseOf(Wallets.Wallet w, String id, boolean dispute) {
        Case k = id == null ? null : CASES.get(id);
        if (k == null || k.dispute != dispute || k.order.buyer != w && k.order.seller != w) {
            throw Wallets.fail(404, "NOT_FOUND", "no such case");
        }
        return k;
    }

    static Reply addEvidence(Call c, boolean dispute) throws Exception {
        Wallets.Wallet w = Wallets.caller(c);
        return Wallets.idempotent(c, w, "C2C_CASE_EVIDENCE", call -> {
            synchronized (TradeApi.class) {
                Case k = caseOf(w, call.param("id"), dispute);
                TradeApi.expect(call, k.version);
                if (!isOpen(k)) throw Wallets.fail(409, "VERSION_CONFLICT", "案件状态已变化");
                k.evidence.add(submission(call, w, k.order, true));
                k.version++;
                k.updatedAt = System.currentTimeMillis();
                return Wallets.ok(json(k, w));
            }
        });
    }

    static Reply withdraw(Call c, boolean dispute) throws Exception {
        Wallets.Wallet w = Wallets.caller(c);
        return Wallets.idempotent(c, w, "C2C_CASE_WITHDRAW", call -> {
            synchronized (TradeApi.class) {
                Case k = caseOf(w, call.param("id"), dispute);
                TradeApi.expect(call, k.version);
                if (!isOpen(k) || k.openedBy != w) throw Wallets.fail(409, "VERSION_CONFLICT", "案件状态已变化");
                k.status = dispute ? "CLOSED" : "WITHDRAWN";
                k.version++;
                k.updatedAt = System.currentTimeMillis();
                k.order.version++;
                ApiServer.console("case " + k.id + " withdrawn by " + w.displayName());
                return Wallets.ok(json(k, w));
            }
        });
    }

    static String role(Case k, Wallets.Wallet w) {
        return k.order.buyer == w ? "BUYER" : "SELLER";
    }

    static JSONObject json(Case k, Wallets.Wallet w) {
        JSONObject j = new JSONObject(true);
        j.put("caseId", k.id);
        j.put("type", k.dispute ? "PAYMENT_DISPUTE" : "APPEAL");
        j.put("status", k.status);
        j.put("orderId", k.order.id);
        j.put("version", k.version);
        j.put("role", role(k, w));
        j.put("reason", k.reason);
        j.put("openedBy", role(k, k.openedBy));
        j.put("description", k.description);
        JSONArray evidence = new JSONArray();
        int count = 0;
        for (Object[] e : k.evidence) {
            List<?> ids = (List<?>) e[1];
            count += ids.size();
            JSONObject item = new JSONObject(true);
            item.put("submittedBy", role(k, (Wallets.Wallet) e[0]));
            item.put(e[0] == w ? "uploadIds" : "files", new JSONArray(new ArrayList<Object>(ids)));
            item.put("description", e[2]);
            item.put("createdAt", Wallets.iso((Long) e[3]));
            evidence.add(item);
        }
        j.put("evidence", evidence);
        j.put("evidenceCount", count);
        if (k.rulingResult != null) {
            JSONObject ruling = new JSONObject(true);
            ruling.put("result", k.rulingResult);
            ruling.put("text", k.rulingText);
            j.put("ruling", ruling);
            j.put("resolution", k.rulingText);
        }
        JSONArray actions = new JSONArray();
        if (isOpen(k)) {
            actions.add("ADD_EVIDENCE");
            if (!k.dispute && k.openedBy == w) actions.add("WITHDRAW_APPEAL");
        }
        j.put("availableActions", actions);
        j.put("createdAt", Wallets.iso(k.createdAt));
        j.put("updatedAt", Wallets.iso(k.updatedAt));
        return j;
    }

    /** `server c2c-rule CASE BUYER_WINS|SELLER_WINS [TEXT]`. */
    static String rule(String[] args) {
        String result = args[1].toUpperCase(java.util.Locale.ROOT);
        if (!result.equals("BUYER_WINS") && !result.equals("SELLER_WINS")) return "usage: server c2c-rule CASE_ID BUYER_WINS|SELLER_WINS [TEXT]";
        String text = args.length > 2 ? String.join(" ", Arrays.copyOfRange(args, 2, args.length))
                : result.equals("BUYER_WINS") ? "经核实买家已付款，C 已放给买家。" : "经核实卖家未收到付款，订单已取消。";
        synchronized (TradeApi.class) {
            Case k = CASES.get(args[0]);
            if (k == null) return "no case " + args[0];
            if (!isOpen(k)) return "case " + k.id + " is " + k.status;
            TradeApi.Order o = k.order;
            String did;
            if (!k.dispute) {
                if (result.equals("BUYER_WINS")) TradeApi.complete(o);
                else TradeApi.cancel(o, "APPEAL_RULED");
                did = "order " + o.id + " " + o.status.toLowerCase();
            } else if (result.equals("BUYER_WINS")) {
                if (o.seller.available(Wallets.C57).compareTo(o.amount) < 0) {
                    return "the seller's available 57C is below " + o.amount + "; nothing ruled";
                }
                Wallets.debit(o.seller, Wallets.C57, o.amount, "C2C_DISPUTE_OUT", k.id, "售后核实");
                Wallets.credit(o.buyer, Wallets.C57, o.amount, "C2C_DISPUTE_IN", k.id, "售后核实");
                did = o.amount + " C moved from " + o.seller.displayName() + " to " + o.buyer.displayName();
            } else {
                did = "no funds moved";
            }
            k.status = "RESOLVED";
            k.rulingResult = result;
            k.rulingText = text;
            k.version++;
            k.updatedAt = System.currentTimeMillis();
            o.version++;
            for (Wallets.Wallet party : new Wallets.Wallet[] {o.buyer, o.seller}) {
                TradeApi.notice(party, k.dispute ? "售后核实已处理" : "申诉已裁定", text, o);
            }
            return "case " + k.id + " ruled " + result + ": " + did;
        }
    }
}
