package com.tencent.qcloud.tuikit.timcommon.util;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges {@code 57im.notice.v1} notice messages to card bubbles.
 *
 * <p>Loading, opening and actions are handed to the host through {@link #delegate}. Bubbles showing the same
 * notice register weak callbacks with {@link #watch} and are updated together through {@link #changed}.</p>
 */
public final class NoticeCardBridge {

    /** Card data ready for display. */
    public static final class Card {
        public final String title;
        public final String body;
        public final String summary;
        public final List<String> actions;
        public final String category;
        public final long occurredAt;
        public final boolean unread;

        public Card(String title, String body, String summary, List<String> actions, String category,
                    long occurredAt, boolean unread) {
            this.title = title;
            this.body = body;
            this.summary = summary;
            // A null action list becomes an empty list, so readers of a Card never need to check
            // for null.
            this.actions = actions == null ? Collections.<String>emptyList() : actions;
            this.category = category;
            this.occurredAt = occurredAt;
            this.unread = unread;
        }

        /** A copy of this card marked as read. */
        public Card read() { return new Card(title, body, summary, actions, category, occurredAt, false); }
    }

    /** Tone of the bubble, chosen from the notice category. */
    public static final int TONE_GRAY = 0;
    public static final int TONE_ORANGE = 1;
    public static final int TONE_BLUE = 2;
    public static final int TONE_GREEN = 3;

    public interface Callback { void show(Card card); }

    public interface Flag { void on(boolean enabled); }

    /**
     * Host implementation of notice loading and navigation.
     */
    public interface Delegate {
        void inboxEnabled(Flag flag);
        void openCenter(Context context);
        void load(String noticeID, Callback callback);
        void open(Context context, String noticeID);
        void act(Context context, String noticeID, int actionIndex, String action);
    }

    public static Delegate delegate;
    /**
     * This is a plain HashMap with no locking. watch, changed and forgetAll must therefore be
     * called from one thread.
     */
    private static final Map<String, List<WeakReference<Callback>>> watchers = new HashMap<>();

    private NoticeCardBridge() {}

    /**
     * Returns the notice ID referenced by a custom message payload, or null if the payload is not a
     * {@code 57im.notice.v1} message with a valid {@code noticeId}.
     */
    public static String noticePointer(String customMessage) {
        // Reject oversized payloads before parsing.
        if (customMessage == null || customMessage.length() > 8192) return null;
        try {
            JSONObject object = new JSONObject(customMessage);
            // The schema must equal this exact string. opt returns a non-String value for a
            // non-string schema, and that also fails the check.
            if (!"57im.notice.v1".equals(object.opt("schema"))) return null;
            Object noticeID = object.opt("noticeId");
            // noticeId must be a JSON string. A numeric ID is rejected even if its digits would
            // pass validId.
            return noticeID instanceof String && validId((String) noticeID) ? (String) noticeID : null;
        } catch (JSONException ignored) {
            return null;
        }
    }

    /** Whether the value is an acceptable notice ID. */
    public static boolean validId(String value) { return value != null && value.matches("[A-Za-z0-9_-]{1,96}"); }

    /**
     * The card title, or a default title when empty.
     */
    public static String cardTitle(String title) {
        if (title != null && !title.isEmpty()) return title;
        return "系统通知";
    }

    /**
     * The card body: the body if present, else the summary, else the title, else a default hint.
     */
    public static String cardBody(String body, String summary, String title) {
        if (body != null && !body.isEmpty()) return body;
        if (summary != null && !summary.isEmpty()) return summary;
        if (title != null && !title.isEmpty()) return title;
        return "点击查看通知详情";
    }

    /**
     * The action titles, or a single default action when there are none.
     */
    public static List<String> rowTitles(List<String> actions) {
        // A non-empty list is returned as the caller's own instance. The default list is
        // immutable.
        return actions == null || actions.isEmpty() ? Collections.singletonList("查看详情") : actions;
    }

    /**
     * The sender name shown for a notice: the nickname if present, else a wallet or system default.
     */
    public static String senderName(String nickName, String sender) {
        if (nickName != null && !nickName.isEmpty()) return nickName;
        // The wallet check decides which default label is used when there is no nickname.
        return isWallet(sender) ? "官方钱包" : "系统通知";
    }

    /** Formats the notice time; only the time of day when it falls on the same day as {@code now}. */
    public static String timeText(long occurredAt, long now, TimeZone zone) {
        // A zero or negative time means no time, and callers get null.
        if (occurredAt <= 0) return null;
        Calendar formatted = Calendar.getInstance(zone);
        Calendar current = Calendar.getInstance(zone);
        formatted.setTimeInMillis(occurredAt);
        current.setTimeInMillis(now);
        // Year and day-of-year are compared in the given zone. For example, 23:59 and 00:01 on the
        // next day count as different days and show "MM-dd HH:mm".
        boolean sameDay = formatted.get(Calendar.YEAR) == current.get(Calendar.YEAR) &&
                formatted.get(Calendar.DAY_OF_YEAR) == current.get(Calendar.DAY_OF_YEAR);
        // Locale.US keeps the digits ASCII on every device locale. A new formatter is built per
        // call because SimpleDateFormat keeps mutable state.
        DateFormat formatter = new SimpleDateFormat(sameDay ? "HH:mm" : "MM-dd HH:mm", Locale.US);
        formatter.setTimeZone(zone);
        return formatter.format(new Date(occurredAt));
    }

    /** Category → tone. */
    public static int tone(String category) {
        // Category matching is case-sensitive. Null or unlisted categories fall through to gray.
        if ("TRADE".equals(category) || "WALLET".equals(category)) return TONE_GREEN;
        if ("SECURITY".equals(category)) return TONE_ORANGE;
        if ("ACCOUNT".equals(category) || "ANNOUNCEMENT".equals(category)) return TONE_BLUE;
        return TONE_GRAY;
    }

    private static boolean isWallet(String sender) {
        // Falls back to the default wallet account when NoticeAccounts cannot be used.
        try { return NoticeAccounts.isWalletAccount(sender); } catch (RuntimeException | LinkageError ignored) {
            // LinkageError is caught too, so a class that fails to load also falls back to this
            // fixed comparison.
            return "10002".equals(sender);
        }
    }

    public static void watch(String noticeID, Callback callback) {
        if (noticeID == null || callback == null) return;
        List<WeakReference<Callback>> bucket = watchers.get(noticeID);
        if (bucket == null) { bucket = new ArrayList<>(); watchers.put(noticeID, bucket); }
        // Cleared references are pruned while scanning. The same callback instance is registered
        // only once, compared by identity.
        for (Iterator<WeakReference<Callback>> it = bucket.iterator(); it.hasNext(); ) {
            Callback listener = it.next().get();
            if (listener == null) it.remove();
            else if (listener == callback) return;
        }
        bucket.add(new WeakReference<>(callback));
    }

    /** Pushes an updated card to every live callback watching this notice. */
    public static void changed(String noticeID, Card card) {
        List<WeakReference<Callback>> bucket = watchers.get(noticeID);
        // Dead references are not pruned here. Buckets, even empty ones, stay until forgetAll.
        if (bucket == null || card == null) return;
        // The bucket is copied, so a callback that calls watch for the same notice does not break
        // the iteration.
        for (WeakReference<Callback> ref : new ArrayList<>(bucket)) {
            Callback listener = ref.get();
            if (listener != null) listener.show(card);
        }
    }

    /** Drops all watchers. */
    public static void forgetAll() { watchers.clear(); }
}
