/*
 * Decodes a wallet event from a custom message's JSON payload and builds all card text locally.
 * onProcessMessage resets every field, then checks the schema in both the extension and the data
 * before filling the kind, event ID, resource ID and optional data fields. The getters and the
 * title, subtitle and display methods read only that state. The static helpers let callers test a
 * message for the wallet schema and spot repeat messages for an event without building a bean, and
 * they share one synchronized first-seen map across all instances.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Wallet event card carried in a custom message marked with the wallet schema.
 * <p>
 * All display text is built locally from the event kind and data fields.
 */
public class WalletEventMessageBean extends TUIMessageBean {

    public static final String SCHEMA = "57im.wallet.v1";
    public static final String KIND_RED_PACKET_CREATED = "RED_PACKET_CREATED";
    public static final String KIND_RED_PACKET_CLAIMED = "RED_PACKET_CLAIMED";
    public static final String KIND_RED_PACKET_EXPIRED = "RED_PACKET_EXPIRED";
    public static final String KIND_TRANSFER_CREATED = "TRANSFER_CREATED";
    public static final String KIND_DEPOSIT_CREDITED = "DEPOSIT_CREDITED";
    /**
     * A longer red packet ID makes getRedPacketId return null.
     */
    private static final int MAX_PACKET_ID_LENGTH = 64;

    /**
     * True only when onProcessMessage found the schema, an event ID and a kind, so kind is
     * non-null whenever this is true.
     */
    private boolean valid;
    private String dataPacketId;
    private String kind;
    private String eventId;
    private String greeting;
    private String asset;
    private String resourceId;
    /**
     * Set once by takePacketRefresh and never reset, not even by onProcessMessage.
     */
    private boolean packetRefreshAsked;

    /**
     * First-seen message ID per conversation and event. The first message
     * recorded for an event wins; later different message IDs are
     * duplicates. Same-message observations are no-ops. LRU-bounded.
     */
    private static final Map<String, String> FIRST_MESSAGE =
            new LinkedHashMap<String, String>(256, 0.75f, true) {
        // The access-order map moves an entry to the end on each get, so once a put pushes the
        // size past 2000 the least recently used event is evicted.
        @Override public boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > 2000;
        }
    };

    /**
     * Record a message for an event and report whether it is a duplicate.
     * Messages without an event ID or message ID are never suppressed.
     */
    public static boolean isDuplicate(V2TIMMessage m) {
        JsonObject root = parse(m.getCustomElem() == null ? null : m.getCustomElem().getData());
        String eventId = root == null ? null : stringField(root, "eventId");
        String messageId = m.getMsgID();
        if (TextUtils.isEmpty(eventId) || TextUtils.isEmpty(messageId)) return false;
        // Null IDs become the text "null", so a one-to-one event from user u1 with ID e1 has the
        // key "null|u1|e1".
        String key = m.getGroupID() + "|" + m.getUserID() + "|" + eventId;
        // The lookup and the insert must run under one lock, or two threads could both record the
        // event as first.
        synchronized (FIRST_MESSAGE) {
            String first = FIRST_MESSAGE.get(key);
            if (first != null) return !first.equals(messageId); // same message: no-op
            FIRST_MESSAGE.put(key, messageId);
            return false;
        }
    }

    /**
     * True when the extension or the data's schema field carries the wallet schema.
     */
    public static boolean isWalletEvent(V2TIMMessage m) {
        V2TIMCustomElem elem = m == null ? null : m.getCustomElem();
        if (elem == null) return false;
        byte[] extension = elem.getExtension();
        // Without a matching extension, fall back to the schema field in the data.
        if (extension != null && SCHEMA.equals(new String(extension, StandardCharsets.UTF_8)))
            return true;
        JsonObject root = parse(elem.getData());
        return root != null && SCHEMA.equals(stringField(root, "schema"));
    }

    private static JsonObject parse(byte[] data) {
        if (data == null || data.length == 0) return null;
        try {
            JsonElement element =
                    new JsonParser().parse(new String(data, StandardCharsets.UTF_8));
            // A valid JSON array or primitive also counts as no payload.
            return element == null || !element.isJsonObject() ? null : element.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // Malformed JSON is treated as no payload.
            return null;
        }
    }

    private static String stringField(JsonObject object, String name) {
        JsonElement element = object == null ? null : object.get(name);
        // Numbers come back as text, so 42 gives "42", while booleans, JSON null, objects and
        // arrays give null.
        if (element == null || !element.isJsonPrimitive()) return null;
        return element.getAsJsonPrimitive().isString()
                || element.getAsJsonPrimitive().isNumber()
                ? element.getAsString() : null;
    }

    public boolean isValid() { return valid; }
    public String getKind() { return kind; }
    public String getEventId() { return eventId; }
    public String getAsset() { return asset; }
    public String getDataRedPacketId() {
        if (TextUtils.isEmpty(dataPacketId)) return null;
        return dataPacketId;
    }
    /** Red packet ID from the data, else the resource ID; null if absent or too long. */
    public String getRedPacketId() {
        if (!isRedPacket()) return null;
        // An empty data ID falls back to the resource ID. For example, a data ID of "" and a
        // resource ID of "rp1" give "rp1", and a 65-character ID gives null.
        String packetId = TextUtils.isEmpty(dataPacketId) ? resourceId : dataPacketId;
        return !TextUtils.isEmpty(packetId) && packetId.length() <= MAX_PACKET_ID_LENGTH
                ? packetId : null;
    }
    public String getResourceId() { return resourceId; }

    /** True only for a valid red-packet event. */
    public boolean isRedPacket() { return valid && kind.startsWith("RED_PACKET_"); }
    public boolean isRedPacketCreated() { return valid && KIND_RED_PACKET_CREATED.equals(kind); }
    public boolean isTransfer() { return valid && KIND_TRANSFER_CREATED.equals(kind); }

    /** True only on the first call for this instance. */
    public boolean takePacketRefresh() {
        // Lets a caller trigger one packet refresh per bean, however often it is asked.
        if (packetRefreshAsked) return false;
        packetRefreshAsked = true;
        return true;
    }

    public String getTitle() {
        if (!valid) return "钱包通知";
        // With no greeting the asset is used, so the default gives "USDT 红包".
        if (KIND_RED_PACKET_CREATED.equals(kind)) return TextUtils.isEmpty(greeting)
                ? asset + " 红包" : greeting;
        if (KIND_RED_PACKET_CLAIMED.equals(kind)) return "红包被领取";
        if (KIND_RED_PACKET_EXPIRED.equals(kind)) return "红包已过期";
        if (KIND_TRANSFER_CREATED.equals(kind)) return asset + " 转账";
        if (KIND_DEPOSIT_CREDITED.equals(kind)) return "充值到账通知";
        // Any kind starting with WITHDRAWAL_ shares one title, and unknown kinds fall through to
        // the generic one.
        if (kind.startsWith("WITHDRAWAL_")) return "提现进度通知";
        return "钱包通知";
    }

    public String getSubtitle() {
        if (!valid) return "无法识别此通知，可在钱包记录查看";
        if (isRedPacket()) return "查看红包";
        if (KIND_TRANSFER_CREATED.equals(kind) || KIND_DEPOSIT_CREDITED.equals(kind)
                || kind.startsWith("WITHDRAWAL_")) return "以钱包记录为准，点击查看";
        return "当前版本暂不支持此通知，可在钱包记录查看";
    }

    @Override
    public String onGetDisplayString() {
        if (!valid) return "[钱包通知]";
        // For example, a valid transfer in USDT displays "[转账] USDT 转账".
        String tag = isRedPacket() ? "[红包]" : KIND_TRANSFER_CREATED.equals(kind) ? "[转账]" : "[钱包]";
        return tag + " " + getTitle();
    }

    @Override
    public void onProcessMessage(V2TIMMessage m) {
        V2TIMCustomElem c = m.getCustomElem();
        JsonObject root = parse(c == null ? null : c.getData());
        byte[] ext = c == null ? null : c.getExtension();
        String extension = ext == null ? null : new String(ext, StandardCharsets.UTF_8);
        // An empty extension is accepted; otherwise it must equal the schema.
        boolean extensionOk = TextUtils.isEmpty(extension) || SCHEMA.equals(extension);
        // Every field is cleared first, so reprocessing a message that fails validation leaves no
        // stale values from an earlier one.
        valid = false;
        dataPacketId = null;
        greeting = null;
        resourceId = null;
        kind = null;
        eventId = null;
        // The default asset stays when the data object is missing or its asset is empty.
        asset = "USDT";
        // Both checks must pass: the extension must be empty or equal SCHEMA, and the data's
        // schema field must equal SCHEMA as well.
        if (root != null && extensionOk && SCHEMA.equals(stringField(root, "schema"))) {
            String nextEventId = stringField(root, "eventId");
            String nextKind = stringField(root, "kind");
            // A payload with the schema but without an event ID or kind stays invalid.
            if (!TextUtils.isEmpty(nextEventId) && !TextUtils.isEmpty(nextKind)) {
                valid = true;
                eventId = nextEventId;
                kind = nextKind;
                resourceId = stringField(root, "resourceId");
                JsonElement data = root.get("data");
                // The data object is optional, and its fields stay null or default when it is
                // absent or not an object.
                if (data != null && data.isJsonObject()) {
                    String nextAsset = stringField(data.getAsJsonObject(), "asset");
                    if (!TextUtils.isEmpty(nextAsset)) asset = nextAsset;
                    greeting = stringField(data.getAsJsonObject(), "greeting");
                    dataPacketId = stringField(data.getAsJsonObject(), "redPacketId");
                }
            }
        }
        // Runs after parsing, because the display string depends on valid and kind.
        setExtra(onGetDisplayString());
    }
}
