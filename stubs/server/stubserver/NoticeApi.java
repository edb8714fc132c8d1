/*
 * Part of the server replacement (ApiServer): the notice service under {origin}/notice/v1 (app.notice.NoticeHelper,
 * Bearer <app login token>) — the notification accounts, notices with categories, cursor paging, read marks and the
 * unread count, support tickets and their messages — and GET /wuquan/userApi/getCustomerService. Each new notice is
 * also sent, as the service sends it, as a custom IM message ("57im.notice.v1" pointer) from the notification account.
 * `server ...` lines post a notice, answer or close a ticket as the support agent, and end a user's sessions.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NoticeApi {
    /** The IM account that sends notice cards (notificationAccount) and the wallet's (walletNotificationAccount). */
    public static final String NOTICE_ACCOUNT = "10001";
    public static final String WALLET_ACCOUNT = "10002";
    static final String SCHEMA = "57im.notice.v1";
    static final List<String> CATEGORIES = Arrays.asList("SECURITY", "ACCOUNT", "TRADE", "WALLET", "ANNOUNCEMENT");
    /** What the inbox keeps: the last 15 days, at most 50 notices a user. */
    static final int KEEP = 50;
    static final long RETAIN_MS = 15L * 24 * 3600 * 1000;

    static final class Notice {
        String id;
        Accounts.Account owner;
        String category;
        String title;
        String summary;
        String body;
        long at;
        String readAt;
        JSONArray actions;
    }

    static final class Ticket {
        String id;
        Accounts.Account owner;
        String noticeId;
        String status = "OPEN";
        final List<JSONObject> messages = new ArrayList<>();
        /** clientRequestId → the answer it had, so a repeated send is not stored twice. */
        final Map<String, JSONObject> requests = new LinkedHashMap<>();
    }

    private static final List<Notice> NOTICES = new ArrayList<>();
    private static final Map<String, Ticket> TICKETS = new LinkedHashMap<>();
    /** The customer-service IM account that getCustomerService names, or null when none is configured. */
    private static String customerService;
    private static long seq;

    private NoticeApi() {
    }

    static void register(ApiServer server) {
        IMServer.get().importAccount(NOTICE_ACCOUNT, "系统通知", null);
        IMServer.get().importAccount(WALLET_ACCOUNT, "官方钱包", null);
        server.on("GET", "/notice/v1/me/config", call -> {
            user(call);
            JSONObject o = new JSONObject(true);
            o.put("notificationAccount", NOTICE_ACCOUNT);
            o.put("walletNotificationAccount", WALLET_ACCOUNT);
            o.put("sdkAppId", Accounts.IM_APP_ID);
            o.put("inboxEnabled", true);
            o.put("ticketEnabled", true);
            return Reply.json(200, o);
        });
        server.on("GET", "/notice/v1/me/notices", NoticeApi::list);
        server.on("GET", "/notice/v1/me/notices/{id}", call -> Reply.json(200, detail(notice(user(call), call.param("id")))));
        server.on("PUT", "/notice/v1/me/notices/{id}/read", call -> {
            Notice n = notice(user(call), call.param("id"));
            synchronized (NoticeApi.class) {
                if (n.readAt == null) n.readAt = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
            }
            JSONObject o = new JSONObject(true);
            o.put("noticeId", n.id);
            o.put("readAt", n.readAt);
            return Reply.json(200, o);
        });
        server.on("POST", "/notice/v1/me/support-tickets", NoticeApi::openTicket);
        server.on("GET", "/notice/v1/me/support-tickets/{id}", call -> {
            Ticket t = ticket(user(call), call.param("id"));
            synchronized (NoticeApi.class) {
                return Reply.json(200, ticketJson(t));
            }
        });
        server.on("POST", "/notice/v1/me/support-tickets/{id}/messages", NoticeApi::postMessage);
        server.on("GET", "/wuquan/userApi/getCustomerService", call -> {
            if (Accounts.of(call) == null) return AppApi.fail("401", "登录已失效，请重新登录");
            Map<String, Object> o = new LinkedHashMap<>();
            String account = customerService;
            o.put("configured", account != null);
            o.put("account", account);
            return AppApi.ok(o);
        });

        server.command("notice", "ACCOUNT CATEGORY TITLE | BODY [| ACTION LABEL [key=value ...]]...",
                NoticeApi::postCommand);
        server.command("notices", "ACCOUNT", args -> {
            Accounts.Account a = account(args[0]);
            if (a == null) return "no account " + args[0];
            int all = 0, unread = 0;
            synchronized (NoticeApi.class) {
                prune(a);
                for (Notice n : NOTICES) {
                    if (n.owner != a) continue;
                    all++;
                    if (n.readAt == null) unread++;
                }
            }
            return all + " notices, " + unread + " unread";
        });
        server.command("tickets", "[ACCOUNT]", args -> {
            StringBuilder sb = new StringBuilder();
            synchronized (NoticeApi.class) {
                for (Ticket t : TICKETS.values()) {
                    if (args.length > 0 && t.owner != account(args[0])) continue;
                    JSONObject last = t.messages.get(t.messages.size() - 1);
                    sb.append(t.id).append(' ').append(t.status).append(" user ").append(name(t.owner))
                            .append(" messages ").append(t.messages.size()).append(", last ")
                            .append(last.getString("authorRole")).append(": ").append(last.getString("text")).append('\n');
                }
            }
            return sb.length() == 0 ? "no tickets" : sb.toString().trim();
        });
        server.command("ticket-reply", "TICKET TEXT...", args -> {
            String text = String.join(" ", Arrays.copyOfRange(args, 1, args.length)).trim();
            if (text.isEmpty()) throw new ArrayIndexOutOfBoundsException();
            synchronized (NoticeApi.class) {
                Ticket t = TICKETS.get(args[0]);
                if (t == null) return "no ticket " + args[0];
                if ("CLOSED".equals(t.status)) return "ticket " + t.id + " is closed";
                t.messages.add(message("AGENT", text));
                t.status = "ANSWERED";
            }
            String noticeId = add(TICKETS.get(args[0]).owner, "ACCOUNT", "客服已回复你的工单", text,
                    action("OPEN_SUPPORT", "查看工单", "ticketId", args[0]));
            return "agent replied on " + args[0] + " (notice " + noticeId + ")";
        });
        server.command("ticket-close", "TICKET", args -> {
            synchronized (NoticeApi.class) {
                Ticket t = TICKETS.get(args[0]);
                if (t == null) return "no ticket " + args[0];
                t.status = "CLOSED";
                return "ticket " + t.id + " closed";
            }
        });
        server.command("customer-service", "IM_ACCOUNT|off", args -> {
            if ("off".equals(args[0])) {
                customerService = null;
                return "customer service: not configured";
            }
            IMServer.get().importAccount(args[0], "官方客服", null);
            customerService = args[0];
            return "customer service: " + args[0];
        });
        server.command("im-send", "FROM TO TEXT...   (a text message from one user to another, as the IM service's admin send)", args -> {
            Accounts.Account from = account(args[0]), to = account(args[1]);
            String text = String.join(" ", Arrays.copyOfRange(args, 2, args.length)).trim();
            if (from == null || to == null) return "no account " + (from == null ? args[0] : args[1]);
            if (text.isEmpty()) throw new ArrayIndexOutOfBoundsException();
            int code = IMServer.get().sendMessage(from.accid, to.accid, null, V2TIMManager.getMessageManager().createTextMessage(text));
            return code == 0 ? "sent from " + from.accid + " to " + to.accid : "not sent: " + code;
        });
        server.command("kick", "ACCOUNT", args -> {
            Accounts.Account a = account(args[0]);
            if (a == null) return "no account " + args[0];
            IMServer.get().kickOffline(a.accid);
            return a.accid + " logged in elsewhere: the IM session ended";
        });
        server.command("expire-sig", "ACCOUNT", args -> {
            Accounts.Account a = account(args[0]);
            if (a == null) return "no account " + args[0];
            IMServer.get().expireUserSigs(a.accid);
            return "IM signatures of " + a.accid + " expired";
        });
        server.command("expire-session", "ACCOUNT", args -> {
            Accounts.Account a = account(args[0]);
            if (a == null) return "no account " + args[0];
            Accounts.revokeTokens(a);
            return "login tokens of " + name(a) + " revoked: the next call answers 401";
        });
    }

    // ---- the Java API for the other modules ----

    /**
     * Raises a notice for the account and sends its card from the notification account; returns the notice id.
     * category: SECURITY, ACCOUNT, TRADE, WALLET or ANNOUNCEMENT; actions from {@link #action}.
     */
    public static String add(Accounts.Account a, String category, String title, String body, JSONObject... actions) {
        Notice n = new Notice();
        synchronized (NoticeApi.class) {
            n.id = "N" + (100000 + ++seq);
            n.owner = a;
            n.category = category;
            n.title = title;
            n.body = body;
            n.summary = body == null ? null : body.length() > 60 ? body.substring(0, 60) + "…" : body;
            n.at = System.currentTimeMillis();
            n.actions = new JSONArray();
            for (JSONObject act : actions) n.actions.add(act);
            NOTICES.add(n);
            prune(a);
        }
        JSONObject pointer = new JSONObject(true);
        pointer.put("schema", SCHEMA);
        pointer.put("noticeId", n.id);
        V2TIMMessage msg = V2TIMManager.getMessageManager().createCustomMessage(
                pointer.toJSONString().getBytes(StandardCharsets.UTF_8), title, SCHEMA.getBytes(StandardCharsets.UTF_8));
        int code = IMServer.get().sendMessage(NOTICE_ACCOUNT, a.accid, null, msg);
        ApiServer.console("notice " + n.id + " for " + name(a) + " [" + category + "] " + title
                + (code == 0 ? "" : " (card not sent: " + code + ")"));
        return n.id;
    }

    /** One action of a notice: NoticeApi.action("OPEN_ORDER", "查看订单", "orderId", id). */
    public static JSONObject action(String action, String label, String... keyValues) {
        JSONObject o = new JSONObject(true);
        o.put("action", action);
        o.put("label", label);
        for (int i = 0; i + 1 < keyValues.length; i += 2) o.put(keyValues[i], keyValues[i + 1]);
        return o;
    }

    // ---- handlers ----

    private static Reply list(Call call) {
        Accounts.Account a = user(call);
        String category = call.query("category");
        if (category != null && !CATEGORIES.contains(category)) throw error(400, "INVALID_REQUEST", "未知的通知分类");
        int limit = 20;
        try {
            if (call.query("limit") != null) limit = Math.max(1, Math.min(KEEP, Integer.parseInt(call.query("limit"))));
        } catch (NumberFormatException e) {
            throw error(400, "INVALID_REQUEST", "limit 不正确");
        }
        String cursor = call.query("cursor");
        JSONArray items = new JSONArray();
        String next = null;
        int unread = 0;
        synchronized (NoticeApi.class) {
            prune(a);
            boolean started = cursor == null || cursor.isEmpty();
            boolean cursorSeen = started;
            for (int i = NOTICES.size() - 1; i >= 0; i--) {
                Notice n = NOTICES.get(i);
                if (n.owner != a) continue;
                if (n.readAt == null) unread++;
                if (category != null && !category.equals(n.category)) continue;
                if (!started) {
                    if (n.id.equals(cursor)) {
                        started = true;
                        cursorSeen = true;
                    }
                    continue;
                }
                if (items.size() == limit) {
                    if (next == null) next = ((JSONObject) items.get(items.size() - 1)).getString("noticeId");
                    continue;
                }
                items.add(summary(n));
            }
            if (!cursorSeen) throw error(400, "CURSOR_MISMATCH", "筛选条件已变化，请重新加载");
        }
        JSONObject o = new JSONObject(true);
        o.put("items", items);
        o.put("nextCursor", next);
        o.put("unreadCount", unread);
        return Reply.json(200, o);
    }

    private static Reply openTicket(Call call) {
        Accounts.Account a = user(call);
        String text = text(call);
        String requestId = call.field("clientRequestId");
        String noticeId = call.field("noticeId");
        synchronized (NoticeApi.class) {
            for (Ticket t : TICKETS.values()) {
                if (t.owner == a && requestId != null && t.requests.containsKey(requestId)) {
                    return Reply.json(200, t.requests.get(requestId)).header("Idempotency-Replayed", "true");
                }
            }
            if (noticeId != null) notice(a, noticeId);
            Ticket t = new Ticket();
            t.id = "T" + (100000 + ++seq);
            t.owner = a;
            t.noticeId = noticeId;
            t.messages.add(message("USER", text));
            JSONObject o = new JSONObject(true);
            o.put("ticketId", t.id);
            o.put("status", t.status);
            if (requestId != null) t.requests.put(requestId, o);
            TICKETS.put(t.id, t);
            ApiServer.console("ticket " + t.id + " from " + name(a) + ": " + text);
            return Reply.json(201, o);
        }
    }

    private static Reply postMessage(Call call) {
        Accounts.Account a = user(call);
        Ticket t = ticket(a, call.param("id"));
        String text = text(call);
        String requestId = call.field("clientRequestId");
        synchronized (NoticeApi.class) {
            if (requestId != null && t.requests.containsKey(requestId)) {
                return Reply.json(200, t.requests.get(requestId)).header("Idempotency-Replayed", "true");
            }
            if ("CLOSED".equals(t.status)) throw error(409, "TICKET_CLOSED", "工单已关闭");
            JSONObject m = message("USER", text);
            t.messages.add(m);
            t.status = "OPEN";
            JSONObject o = new JSONObject(true);
            o.put("ticketId", t.id);
            o.put("messageId", t.id + "-" + t.messages.size());
            if (requestId != null) t.requests.put(requestId, o);
            ApiServer.console("ticket " + t.id + " from " + name(a) + ": " + text);
            return Reply.json(201, o);
        }
    }

    private static String postCommand(String[] args) {
        Accounts.Account a = account(args[0]);
        if (a == null) return "no account " + args[0];
        String category = args[1].toUpperCase();
        if (!CATEGORIES.contains(category)) return "category is one of " + CATEGORIES;
        String[] parts = String.join(" ", Arrays.copyOfRange(args, 2, args.length)).split("\\|");
        if (parts[0].trim().isEmpty()) throw new ArrayIndexOutOfBoundsException();
        List<JSONObject> actions = new ArrayList<>();
        for (int i = 2; i < parts.length; i++) {
            String[] w = parts[i].trim().split("\\s+");
            if (w.length < 2) return "an action is ACTION LABEL [key=value ...]";
            JSONObject act = action(w[0], w[1]);
            for (int k = 2; k < w.length; k++) {
                int eq = w[k].indexOf('=');
                if (eq > 0) act.put(w[k].substring(0, eq), w[k].substring(eq + 1));
            }
            actions.add(act);
        }
        String id = add(a, category, parts[0].trim(), parts.length > 1 ? parts[1].trim() : "", actions.toArray(new JSONObject[0]));
        return "posted " + id + " to " + name(a);
    }

    // ---- helpers ----

    private static Accounts.Account user(Call call) {
        Accounts.Account a = Accounts.of(call);
        if (a == null) throw error(401, "UNAUTHENTICATED", "请先登录");
        return a;
    }

    /** An account by phone, e-mail, custom ID or IM ID, on any server ID. */
    static Accounts.Account account(String name) {
        return Accounts.find(null, name);
    }

    private static String name(Accounts.Account a) {
        return a.phone != null ? a.phone : a.email != null ? a.email : a.accid;
    }

    private static synchronized Notice notice(Accounts.Account a, String id) {
        for (Notice n : NOTICES) {
            if (n.id.equals(id) && n.owner == a) return n;
        }
        throw error(404, "NOT_FOUND", "通知不存在或已过期");
    }

    private static synchronized Ticket ticket(Accounts.Account a, String id) {
        Ticket t = TICKETS.get(id);
        if (t == null || t.owner != a) throw error(404, "NOT_FOUND", "工单不存在");
        return t;
    }

    private static String text(Call call) {
        String text = call.field("text");
        text = text == null ? "" : text.trim();
        if (text.isEmpty() || text.length() > 4000) throw error(400, "INVALID_REQUEST", "留言内容不能为空且不超过 4000 字");
        return text;
    }

    /** Keeps the last 15 days and the newest 50 of the account's notices. */
    private static void prune(Accounts.Account a) {
        long oldest = System.currentTimeMillis() - RETAIN_MS;
        int kept = 0;
        for (int i = NOTICES.size() - 1; i >= 0; i--) {
            Notice n = NOTICES.get(i);
            if (n.owner != a) continue;
            if (n.at < oldest || ++kept > KEEP) NOTICES.remove(i);
        }
    }

    private static JSONObject summary(Notice n) {
        JSONObject o = new JSONObject(true);
        o.put("noticeId", n.id);
        o.put("title", n.title);
        o.put("summary", n.summary);
        o.put("category", n.category);
        o.put("occurredAt", Instant.ofEpochMilli(n.at).truncatedTo(ChronoUnit.SECONDS).toString());
        o.put("readAt", n.readAt);
        return o;
    }

    private static synchronized JSONObject detail(Notice n) {
        JSONObject o = new JSONObject(true);
        o.put("schema", SCHEMA);
        o.putAll(summary(n));
        o.put("body", n.body);
        o.put("actions", n.actions);
        return o;
    }

    private static JSONObject ticketJson(Ticket t) {
        JSONObject o = new JSONObject(true);
        o.put("ticketId", t.id);
        o.put("status", t.status);
        o.put("noticeId", t.noticeId);
        o.put("messages", t.messages);
        return o;
    }

    private static JSONObject message(String role, String text) {
        JSONObject m = new JSONObject(true);
        m.put("authorRole", role);
        m.put("text", text);
        m.put("createdAt", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        return m;
    }

    private static Reply.Failure error(int status, String code, String message) {
        JSONObject e = new JSONObject(true);
        e.put("code", code);
        e.put("message", message);
        JSONObject o = new JSONObject();
        o.put("error", e);
        return new Reply.Failure(Reply.json(status, o));
    }
}
