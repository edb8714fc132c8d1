package com.tencent.qcloud.tuikit.timcommon.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chen.apilibrary.bean.BaseRequestBean;
import com.chen.apilibrary.bean.BaseResponseData;
import com.chen.apilibrary.http.HttpClient;
import com.chen.apilibrary.http.HttpInterface;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUILogin;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches whether sharing links is allowed in a group.
 *
 * <p>States are kept in memory and in shared preferences, keyed by {@code sdkAppId|loginUser|groupId}, so
 * one account never sees another account's states.</p>
 */
public final class WQGroupLinkPolicy {

    public interface Listener {
        void onStateChanged(State state);
    }

    /** Link permission of a group: allowed, denied or not known. */
    public enum State { ALLOWED, DENIED, UNKNOWN }

    /**
     * One refresh of a group's policy.
     *
     * <p>A reply is applied only while the visit is not cancelled and its key still matches the current
     * session.</p>
     */
    public static final class Visit {
        private final String key;
        private final String groupId;
        /**
         * The flag is volatile because the reply callback reads it and may run on a different
         * thread from the one that calls cancel.
         */
        private volatile boolean cancelled;

        private Visit(String key, String groupId) {
            this.key = key;
            this.groupId = groupId;
        }

        private boolean isCurrent() {
            // The key is recomputed, so a logout or account switch after the request makes the
            // reply stale.
            return !cancelled && key != null && key.equals(currentKey(groupId));
        }

        public void cancel() {
            cancelled = true;
        }
    }

    private static final String PREFS = "wq_group_linkable";

    /**
     * In-memory copy of the stored states.
     */
    private static final Map<String, State> memory = new HashMap<>();

    private WQGroupLinkPolicy() {}

    /**
     * Cache key for a group under the given app and user.
     */
    public static String scopeKey(int sdkAppId, String loginUserId, String groupId) {
        // For example, app 5, user "u1" and group "g1" give "5|u1|g1".
        return sdkAppId + "|" + loginUserId + "|" + groupId;
    }

    /**
     * Requests the group's policy and stores the result.
     *
     * @return The visit for this request; its key is null when no user is signed in, in which case nothing is requested.
     */
    public static Visit refresh(String groupId, String appId, Listener listener) {
        final Visit visit = new Visit(currentKey(groupId), groupId);
        // Nothing is requested without a group or a signed-in user. The returned visit is never
        // current.
        if (visit.key == null) return visit;
        BaseRequestBean bean = new BaseRequestBean();
        bean.addParams("appid", lookupAppId(appId, groupId));
        HttpClient.getGroupLinkableQuietly(bean, new HttpInterface() {
            @Override
            public void onComplete() {}

            @Override
            public void onFailure(int code, String message) {}

            @Override
            public void onSuccess(int code, BaseResponseData response) {
                if (!visit.isCurrent()) return;
                State state;
                try {
                    // getData is round-tripped through JSON so the "value" field can be read
                    // whatever object type the response holds.
                    JSONObject data = JSON.parseObject(JSON.toJSONString(response.getData()));
                    // Null data or a parse failure gives UNKNOWN. put ignores UNKNOWN, so any
                    // cached state stays.
                    state = data == null ? State.UNKNOWN : fromValue(data.get("value"));
                } catch (RuntimeException ignored) {
                    state = State.UNKNOWN;
                }
                // The listener fires only when the stored state actually changed.
                if (put(visit.key, state) && listener != null) {
                    listener.onStateChanged(state);
                }
            }
        }, 1);
        return visit;
    }

    /**
     * The app id sent with the lookup: the trimmed {@code appId} if not empty, else {@code groupId}.
     */
    public static String lookupAppId(String appId, String groupId) {
        String explicit = appId == null ? "" : appId.trim();
        return explicit.isEmpty() ? groupId : explicit;
    }

    /**
     * Maps {@code 1} to {@link State#ALLOWED}, {@code 2} to {@link State#DENIED} and anything else to
     * {@link State#UNKNOWN}.
     */
    public static State fromValue(Object returnValue) {
        // The value is stringified and trimmed, so 1, "1" and " 1 " all map to ALLOWED, while 1.0
        // maps to UNKNOWN.
        String value = returnValue == null ? "" : String.valueOf(returnValue).trim();
        if ("1".equals(value)) return State.ALLOWED;
        if ("2".equals(value)) return State.DENIED;
        return State.UNKNOWN;
    }

    /** The cached state of the group for the current user. */
    public static synchronized State get(String groupId) {
        String key = currentKey(groupId);
        if (key == null) return State.UNKNOWN;
        State state = memory.get(key);
        if (state == null) {
            SharedPreferences prefs = prefs();
            // A missing preference reads as 0, which maps to UNKNOWN. That UNKNOWN is cached in
            // memory, and preferences are not re-read for this key afterwards.
            state = prefs == null ? State.UNKNOWN : fromValue(prefs.getInt(key, 0));
            memory.put(key, state);
        }
        return state;
    }

    /**
     * Stores a known state.
     *
     * @return Whether it differs from the previously stored state.
     */
    private static synchronized boolean put(String key, State state) {
        // UNKNOWN is never stored, so a failed lookup cannot erase a known state.
        if (state == State.UNKNOWN) return false;
        Map<String, State> store = memory;
        State old = store.get(key);
        if (old == null) {
            SharedPreferences prefs = prefs();
            old = prefs == null ? State.UNKNOWN : fromValue(prefs.getInt(key, 0));
        }
        store.put(key, state);
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // States are stored as 1 or 2, so fromValue reads them back unchanged.
            prefs.edit().putInt(key, state == State.ALLOWED ? 1 : 2).apply();
        }
        return old != state;
    }

    private static String currentKey(String groupId) {
        String user = TUILogin.getLoginUser();
        // A key requires a group ID, a login user and a logged-in session.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(user) || !TUILogin.isUserLogined()) {
            return null;
        }
        return scopeKey(TUILogin.getSdkAppId(), user, groupId);
    }

    private static SharedPreferences prefs() {
        Context context = TUIConfig.getAppContext();
        // Without an app context, states live only in memory.
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Stores the group's state for the current user. */
    public static void store(String groupId, boolean allowed) {
        String key = currentKey(groupId);
        if (key != null) {
            // States written here notify no listener.
            put(key, allowed ? State.ALLOWED : State.DENIED);
        }
    }
}
