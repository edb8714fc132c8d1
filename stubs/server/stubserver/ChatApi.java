/*
 * Part of the server replacement (ApiServer): the chat paths of the app's API under /wuquan/ (friendsApi, teamApi),
 * acting on the IM replacement (IMServer) as the app's server acts on its IM service: user lookups by custom ID or
 * phone (as the privacy settings allow), friend requests, groups made with a custom ID (group_appid), group lookups,
 * the link policy, group levels with their expiry, and popular accounts.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMManager;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ChatApi {
    /** The group levels that an owner can open: {levelValue, name, monthly fee, days}. */
    private static final Object[][] LEVELS = {
            {1, "普通群", 0.0, 30, "最多 200 人"},
            {2, "高级群", 9.9, 30, "最多 500 人，群靓号"},
            {3, "至尊群", 29.9, 30, "最多 2000 人，群靓号，彩色群名"},
    };
    private static int nextGroupAppId = 800001;
    private static int nextPopular = 1;
    /** Group ID -> the popular accounts that the server added to it. */
    private static final Map<String, List<String>> POPULAR = new java.util.HashMap<>();
    /** {IM ID, name}: the official service, the notice and the wallet notification accounts. */
    private static final String[][] OFFICIAL_ACCOUNTS = {{"10000", "官方客服"}, {"10001", "系统通知"}, {"10002", "官方钱包"}};

    private ChatApi() {
    }

    static void register(ApiServer server) {
        server.on("POST", "/wuquan/friendsApi/queryFriends", ChatApi::queryFriends);
        server.on("POST", "/wuquan/friendsApi/queryFriendsAppid", ChatApi::queryAppid);
        server.on("POST", "/wuquan/friendsApi/addFriends", ChatApi::addFriends);
        server.on("POST", "/wuquan/teamApi/createTeam", ChatApi::createTeam);
        server.on("POST", "/wuquan/teamApi/queryTeam", ChatApi::queryTeam);
        server.on("GET", "/wuquan/teamApi/teamDetail/{id}", ChatApi::teamDetail);
        server.on("POST", "/wuquan/teamApi/queryUserAccid", ChatApi::queryUserAccid);
        server.on("POST", "/wuquan/teamApi/linkable", ChatApi::linkable);
        server.on("GET", "/wuquan/teamApi/getGroupLevelConfig", call -> AppApi.ok(levels()));
        server.on("POST", "/wuquan/teamApi/openGroup", ChatApi::openGroup);
        server.on("POST", "/wuquan/teamApi/renewGroup", ChatApi::openGroup);
        server.on("POST", "/wuquan/teamApi/addPopularAccount", ChatApi::popularAccounts);
        server.on("POST", "/wuquan/teamApi/removePopularAccount", ChatApi::popularAccounts);
        // The official accounts, made in the IM service as its administrator makes them: open to follow, marked as
        // channels; the notice and wallet notification accounts among them.
        IMServer im = IMServer.get();
        for (String[] account : OFFICIAL_ACCOUNTS) {
            im.importAccount(account[0], account[1], null);
            im.setAllowType(account[0], com.tencent.imsdk.v2.V2TIMUserFullInfo.V2TIM_FRIEND_ALLOW_ANY);
            im.setUserCustomInfo(account[0], "channelId", account[0].getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Accounts.Account me(Call call) {
        Accounts.Account a = Accounts.of(call);
        if (a == null) throw new Reply.Failure(AppApi.fail("401", "登录已过期，请重新登录"));
        return a;
    }

    /** A user of the caller's server ID found by custom ID or phone, where that user lets them be found so. */
    private static Reply queryFriends(Call call) {
        Accounts.Account me = me(call);
        String number = call.json().getString("number");
        for (Accounts.Account a : Accounts.all()) {
            if (!a.serverId.equals(me.serverId) || number == null) continue;
            boolean byId = number.equals(a.appid) && ProfileApi.on(a, 2);
            boolean byPhone = number.equals(a.phone) && ProfileApi.on(a, 3);
            if (byId || byPhone) {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("accid", a.accid);
                data.put("appid", a.appid);
                return AppApi.ok(data);
            }
        }
        return AppApi.fail("500", "用户不存在");
    }

    private static Reply queryAppid(Call call) {
        me(call);
        Accounts.Account a = byAccid(call.json().getString("accid"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("appid", a == null ? null : a.appid);
        return AppApi.ok(data);
    }

    /** A friend request through the IM service; its refusals carry the IM codes that the profile screen tells apart. */
    private static Reply addFriends(Call call) {
        Accounts.Account me = me(call);
        JSONObject body = call.json();
        String to = body.getString("toAccount");
        if (to == null || to.isEmpty() || to.equals(me.accid)) return AppApi.fail("500", "不能添加该用户");
        String source = "2".equals(body.getString("type")) ? "group" : "search";
        int code = IMServer.get().addFriend(me.accid, to, body.getString("msg"), source);
        if (code == 0 || code == 30539) return AppApi.ok(null);
        return AppApi.fail(String.valueOf(code), code == 30010 ? "对方已是你的好友" : "添加好友失败");
    }

    /** A group owned by the caller with the chosen members, under a new custom ID. */
    private static Reply createTeam(Call call) {
        Accounts.Account me = me(call);
        JSONObject body = call.json();
        String name = body.getString("name");
        if (name == null || name.trim().isEmpty()) return AppApi.fail("500", "请输入群名称");
        List<String> members = new ArrayList<>();
        JSONArray list = body.getJSONArray("members");
        if (list != null) {
            for (Object m : list) {
                if (m != null && byAccid(m.toString()) != null) members.add(m.toString());
            }
        }
        String type = body.getString("type");
        String appid;
        synchronized (ChatApi.class) {
            appid = String.valueOf(nextGroupAppId++);
        }
        String tid = IMServer.get().createGroup(me.accid, type == null || type.isEmpty() ? V2TIMManager.GROUP_TYPE_PUBLIC : type,
                null, name.trim(), members);
        if (tid == null) return AppApi.fail("500", "创建群组失败");
        IMServer.get().setGroupCustomInfo(tid, "group_appid", appid.getBytes(StandardCharsets.UTF_8));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tid", tid);
        data.put("appid", appid);
        return AppApi.ok(data);
    }

    private static Reply queryTeam(Call call) {
        me(call);
        String tid = IMServer.get().findGroup(call.json().getString("appid"));
        if (tid == null) return AppApi.fail("500", "群组不存在");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tid", tid);
        data.put("appid", IMServer.get().groupCustomInfo(tid, "group_appid"));
        return AppApi.ok(data);
    }

    /** The group's level and expiry, as openGroup set them; a group never opened has neither. */
    private static Reply teamDetail(Call call) {
        me(call);
        String tid = IMServer.get().findGroup(call.param("id"));
        if (tid == null) return AppApi.fail("500", "群组不存在");
        Map<String, Object> data = new LinkedHashMap<>();
        String level = IMServer.get().groupCustomInfo(tid, "higher_status");
        if (level != null) data.putAll(levels().get(Integer.parseInt(level) - 1));
        data.put("tid", tid);
        data.put("expireDate", IMServer.get().groupCustomInfo(tid, "expire_date"));
        return AppApi.ok(data);
    }

    /** The member's IM ID behind a custom ID shown in a group, unless the group keeps its members private. */
    private static Reply queryUserAccid(Call call) {
        Accounts.Account me = me(call);
        JSONObject body = call.json();
        String tid = IMServer.get().findGroup(body.getString("fromTeamAppid"));
        if (tid != null && "1".equals(IMServer.get().groupCustomInfo(tid, "private_mode"))
                && !me.accid.equals(IMServer.get().groupOwner(tid))) {
            return AppApi.fail("500", "群组禁止发送用户ID");
        }
        Accounts.Account a = Accounts.find(me.serverId, body.getString("fromUserAppid"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("value", a == null ? null : a.accid);
        return AppApi.ok(data);
    }

    /** "1" when the group lets its members post links and user IDs (its "linkable" setting), else "2". */
    private static Reply linkable(Call call) {
        me(call);
        String tid = IMServer.get().findGroup(call.json().getString("appid"));
        if (tid == null) return AppApi.fail("500", "群组不存在");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("value", "1".equals(IMServer.get().groupCustomInfo(tid, "linkable")) ? "1" : "2");
        return AppApi.ok(data);
    }

    /**
     * The owner opens a level for the group, or renews (renewGroup) the level it has: its level and a new expiry (from
     * the later of now and the old one).
     */
    private static Reply openGroup(Call call) {
        Accounts.Account me = me(call);
        JSONObject body = call.json();
        String tid = IMServer.get().findGroup(body.getString("tid"));
        if (tid == null) return AppApi.fail("500", "群组不存在");
        if (!me.accid.equals(IMServer.get().groupOwner(tid))) return AppApi.fail("500", "只有群主可以升级群组");
        String current = IMServer.get().groupCustomInfo(tid, "higher_status");
        boolean renew = call.path.endsWith("/renewGroup");
        if (renew && current == null) return AppApi.fail("500", "群组未开通");
        Integer levelId = renew ? Integer.valueOf(current) : body.getInteger("levelId");
        if (levelId == null || levelId < 1 || levelId > LEVELS.length) return AppApi.fail("500", "请选择群等级");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long from = System.currentTimeMillis();
        String old = IMServer.get().groupCustomInfo(tid, "expire_date");
        try {
            if (old != null) from = Math.max(from, format.parse(old).getTime());
        } catch (java.text.ParseException ignored) {
        }
        String expire = format.format(new java.util.Date(from + (int) LEVELS[levelId - 1][3] * 86400000L));
        IMServer.get().setGroupCustomInfo(tid, "higher_status", String.valueOf(levelId).getBytes(StandardCharsets.UTF_8));
        IMServer.get().setGroupCustomInfo(tid, "expire_date", expire.getBytes(StandardCharsets.UTF_8));
        ApiServer.console("group " + tid + " opened at level " + LEVELS[levelId - 1][1] + " until " + expire);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", "200");
        reply.put("msg", (renew ? "续费成功" : "升级成功") + "，有效期至 " + expire);
        reply.put("data", null);
        return Reply.json(200, reply);
    }

    /**
     * The owner's popular accounts: accounts that the server makes and adds to the group as members (num, at most 700 in
     * all), or removes all of them (isDel other than 0, or removePopularAccount without isDel).
     */
    private static Reply popularAccounts(Call call) {
        Accounts.Account me = me(call);
        JSONObject body = call.json();
        String tid = IMServer.get().findGroup(body.getString("teamId"));
        if (tid == null) return AppApi.fail("500", "群组不存在");
        if (!me.accid.equals(IMServer.get().groupOwner(tid))) return AppApi.fail("500", "只有群主可以设置人气号");
        List<String> ids = POPULAR.computeIfAbsent(tid, k -> new ArrayList<>());
        String del = body.getString("isDel");
        if (del == null ? call.path.endsWith("/removePopularAccount") : !"0".equals(del)) {
            IMServer.get().changeGroupMembers(tid, ids, false);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("removed", ids.size());
            ids.clear();
            return AppApi.ok(reply);
        }
        Integer num = body.getInteger("num");
        if (num == null || num < 1 || ids.size() + num > 700) return AppApi.fail("500", "人气号最多 700 个");
        List<String> added = new ArrayList<>();
        for (int i = 0; i < num; i++) {
            String id = "pop" + (nextPopular++);
            IMServer.get().importAccount(id, "人气号" + id.substring(3), null);
            added.add(id);
        }
        IMServer.get().changeGroupMembers(tid, added, true);
        ids.addAll(added);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("count", ids.size());
        return AppApi.ok(reply);
    }

    private static List<Map<String, Object>> levels() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object[] l : LEVELS) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", l[0]);
            m.put("levelName", l[1]);
            m.put("levelValue", l[0]);
            m.put("monthlyFee", l[2]);
            m.put("remark", l[4]);
            list.add(m);
        }
        return list;
    }

    private static Accounts.Account byAccid(String accid) {
        if (accid == null) return null;
        for (Accounts.Account a : Accounts.all()) {
            if (a.accid.equals(accid)) return a;
        }
        return null;
    }
}
