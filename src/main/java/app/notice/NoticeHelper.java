/*
 * Holds shared static state and helpers for notice cards: an LRU of notice JSON, the callbacks
 * waiting on each in-flight notice id, and the cached inbox switch with its owner. pickActions
 * filters a notice's actions, and buildCard turns a notice into the bridge's Card using only the
 * labels of those actions. request wraps method, path and params in a DispatchCallback and hands
 * it to WalletManager. loadConfig and the delegate's notice load both go through request. The
 * fields are plain statics with no locking, so every caller reads and writes them directly.
 */
package app.notice;

import android.content.SharedPreferences;
import android.net.Uri;
import android.util.LruCache;

import app.trade.ApiRequest;
import app.callbacks.DispatchCallback;
import app.network.ResultCallback;
import app.network.ScrollChecker;
import app.network.WalletManager;
import app.trade.JsonHelper;
import app.trade.TimeFormat;

import com.google.gson.JsonObject;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuikit.timcommon.util.NoticeCardBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知卡片公用逻辑：通知缓存、动作筛选、卡片构建与请求发送。
 */
public abstract class NoticeHelper {

    /**
     * 筛出可安全执行的动作：文案非空且动作类型及其参数合法，最多保留两个。
     */
    public static ArrayList<JsonObject> pickActions(JsonObject notice) {
        // Actions are scanned in order, and the first two that pass are kept. For example, [no
        // label, OPEN_KYC, unknown, OPEN_ORDER with a valid id, OPEN_SUPPORT] gives OPEN_KYC and
        // OPEN_ORDER.
        ArrayList<JsonObject> result = new ArrayList<>();
        for (JsonObject act : (List<JsonObject>) JsonHelper.getJsonObjectList(notice, "actions")) {
            String label = JsonHelper.getString(act, "label");
            if (label == null || label.isEmpty()) {
                continue;
            }
            String action = JsonHelper.getString(act, "action");
            if (action == null) {
                // A missing action becomes the empty string, because a switch on a null String
                // throws. The empty string then falls to default.
                action = "";
            }
            boolean safe;
            switch (action) {
                case "OPEN_ORDER":
                    safe = NoticeCardBridge.validId(JsonHelper.getString(act, "orderId"));
                    break;
                case "OPEN_RECORD": {
                    String kind = JsonHelper.getString(act, "recordType");
                    if (kind == null) {
                        kind = "";
                    }
                    // Both a valid record id and a listed record type are required. A missing type
                    // becomes empty and fails the list check.
                    safe = NoticeCardBridge.validId(JsonHelper.getString(act, "recordId"))
                            && Arrays.asList(new String[]{"LEDGER", "EXCHANGE", "TRANSFER", "DEPOSIT",
                            "WITHDRAWAL", "RED_PACKET"}).contains(kind);
                    break;
                }
                case "OPEN_KYC":
                case "OPEN_DEVICES":
                case "OPEN_SUPPORT":
                case "OPEN_NOTICE_DETAIL":
                    // These actions carry no parameters to check.
                    safe = true;
                    break;
                default:
                    safe = false; // 未知动作一律忽略。
                    break;
            }
            if (!safe) {
                continue;
            }
            result.add(act);
            if (result.size() == 2) {
                break;
            }
        }
        return result;
    }

    /** 通知快照 → 卡片展示模型；未读取（无 readAt）时最后一项为 true。 */
    public static NoticeCardBridge.Card buildCard(JsonObject notice) {
        ArrayList<String> actions = new ArrayList<>();
        for (JsonObject act : pickActions(notice)) {
            actions.add(JsonHelper.getString(act, "label"));
        }
        // A missing occurredAt becomes 0 rather than being parsed.
        String occurredAt = JsonHelper.getString(notice, "occurredAt");
        return new NoticeCardBridge.Card(JsonHelper.getString(notice, "title"),
                JsonHelper.getString(notice, "body"), JsonHelper.getString(notice, "summary"), actions,
                JsonHelper.getString(notice, "category"),
                occurredAt == null ? 0L : TimeFormat.parseIsoTime(occurredAt),
                JsonHelper.getString(notice, "readAt") == null);
    }

    public static String configKey(String ownerKey, String suffix) {
        // A null or empty suffix yields null instead of a key. Otherwise the fixed prefix, owner
        // key, slash and suffix go to g_2.m.
        if (suffix == null || suffix.isEmpty()) {
            return null;
        }
        return android.support.v4.media.g_2.m("wq.notice.live.config.", ownerKey, "/", suffix);
    }

    /** 通知快照端点路径。 */
    public static String noticePath(String id) {
        // The id is checked here as well, so a bad id throws instead of producing a path.
        if (!NoticeCardBridge.validId(id)) {
            throw new IllegalArgumentException("无效通知编号");
        }
        // Uri.encode escapes reserved characters, so the id stays a single path segment.
        return "/me/notices/" + Uri.encode(id);
    }

    public static void loadConfig(NoticeCardBridge.Flag cb) {
        String appName = String.valueOf(TUILogin.getSdkAppId());
        String username = TUILogin.getLoginUser();
        // The generation, user and app id are captured now and travel with cb in the callback, so
        // the reply can be tied to the identity that asked.
        Object owner = WalletManager.getInstance().apiClient.currentGeneration();
        request("GET", "/me/config", null, null,
                new WalletAsyncTask(owner, username, appName, cb, 0));
    }

    public static void request(String method, String path, Map params, ScrollChecker progress,
            ResultCallback callback) {
        // Every helper request goes through WalletManager's request with the given progress
        // checker, which may be null.
        WalletManager.getInstance().request(new DispatchCallback(method, path, params), progress, callback);
    }

    public static boolean matchesNotice(JsonObject root, String id) {
        // root may be null, but id must not be, since it is the receiver of equals. A match needs
        // both the fixed schema string and the same noticeId.
        return root != null && "57im.notice.v1".equals(JsonHelper.getString(root, "schema"))
                && id.equals(JsonHelper.getString(root, "noticeId"));
    }

    public static SharedPreferences prefs = null;

    /** 当前通知缓存所属的身份，变化时清空缓存。 */
    public static Object cacheOwner = null;

    /** 已取得的通知总开关及其所属身份。 */
    public static Boolean cachedInboxEnabled;

    /**
     * This is the generation that owns cachedInboxEnabled. The delegate reuses the flag only while
     * this is the same object as the current generation.
     */
    public static Object configOwner;

    /**
     * Holds at most 64 notices keyed by id, and the least recently used entry is evicted first.
     */
    public static final LruCache<String, JsonObject> noticeCache = new LruCache<>(64);

    /** 按通知编号登记等待请求结果的回调。 */
    public static final HashMap<String, List<NoticeCardBridge.Callback>> pendingCallbacks = new HashMap<>();

    /**
     * Display labels, matched by index to categoryCodes.
     */
    public static final String[] categoryLabels = {"\u5168\u90e8", "\u5b89\u5168", "\u8d26\u53f7", "\u4ea4\u6613",
            "\u94b1\u5305", "\u516c\u544a"};

    /**
     * Index 0 has a null code, unlike the other five entries.
     */
    public static final String[] categoryCodes = {null, "SECURITY", "ACCOUNT", "TRADE", "WALLET", "ANNOUNCEMENT"};

}
