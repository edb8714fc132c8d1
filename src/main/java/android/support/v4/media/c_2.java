/*
 * Implements many unrelated callbacks and helpers in one class, and the constructor's kind and
 * target decide which role an instance plays. The wallet peer-to-peer trading helpers build
 * encoded query paths, merge order pages from several statuses into one newest-first page with a
 * compound cursor, and map order and identity-check states to Chinese labels. The transport
 * methods send wallet requests through OkHttp and attach content-derived idempotency keys to
 * versioned posts. Other parts store and look up resolved DNS addresses with TTL-based expiry and
 * refresh, read notification bundle values with a legacy-prefix fallback, and relay IM,
 * password-reset, profile and device-list results to the screens passed in as target.
 */
package android.support.v4.media;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.chen.apilibrary.bean.BaseRequestBean;
import com.chen.apilibrary.bean.BaseResponseData;
import com.chen.apilibrary.bean.LoginDeviceBean;
import com.chen.apilibrary.http.HttpClient;
import com.chen.apilibrary.http.HttpInterface;
import com.google.firebase.messaging.r_2;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.calviro.im.login.ResetPasswordActivity;
import com.calviro.im.login.newui.NewDeviceAdapter;
import com.calviro.im.login.newui.NewDeviceManagementActivity;
import com.calviro.im.main.MainActivity;
import com.calviro.im.main.MainMinimalistActivity;
import com.calviro.im.profile.SelfDetailActivity;
import com.calviro.im.profile.newui.NewEditSignatureActivity;
import com.calviro.im.profile.newui.ProfileFragment;
import com.calviro.im.wallet.ui.WalletReceivingMethodsActivity;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult;
import com.tencent.imsdk.v2.V2TIMReceiveMessageOptInfo;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.util.ErrorMessageConverter;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import cache.DnsCache;
import cache.DnsCacheCleaner;
import cache.DnsCacheEntry;
import app.callback.RequestContext;
import app.callbacks.TaskRunnable;
import common.CommonUtils;
import app.connection.TaskDispatcher;
import app.connection.UserInfoCallback;
import app.account.AccountTypeResolver;
import core.DnsHook;
import app.util.DnsConfig;
import errors.ErrorFilter;
import app.wallet.handlers.WalletCallback;
import app.holder.ValueHolder;
import app.clock.WallClock;
import app.connection.UptimeClock;
import app.ui.layout.ViewUtils;
import model.DnsAddress;
import app.dns.DnsAnswer;
import app.dns.DnsCounters;
import model.DnsEntry;
import app.dns.DnsRecord;
import app.network.WalletHttpClient;
import app.main.support.TuiNotificationListener;
import profile.callback.ProfileHostHolder;
import app.common.DnsResolver;
import app.support.CaptchaCallback;
import app.trade.AmountUtils;
import app.trade.ApiException;
import app.trade.ApiRequest;
import app.trade.HttpRequest;
import app.trade.HttpResponse;
import app.trade.JsonHelper;
import app.trade.TimeFormat;
import app.trade.WalletClient;
import app.trade.WalletScope;
import app.trade.WalletUrls;
import app.util3.AppUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingFormatArgumentException;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shared callback and helper implementation; {@link #kind} selects the role an instance plays
 * and {@link #target} holds the object it works on.
 */
public final class c_2 implements HttpInterface, com.netease.nis.quicklogin.e_2, V2TIMValueCallback, ProfileHostHolder,
        V2TIMCallback, ErrorFilter, WalletUrls, WalletCallback, CaptchaCallback, app.provider.ValueProvider {
    /**
     * Role selector read only by get, onError(int, String) and onSuccess(Object). The other
     * instance methods ignore it and rely on target having the runtime type they cast it to.
     */
    public final int kind;
    /**
     * Cast on each use to what the called method expects: Bundle for the notification readers,
     * RequestContext for the order API calls, WalletHttpClient for send and cancelByTag,
     * ArrayDeque for u. Calling a method on an instance built for another role fails with a
     * ClassCastException.
     */
    public final Object target;

    /**
     * General-purpose constructor. The caller must pair kind with a matching target; for example,
     * kind 5 in onSuccess(Object) expects a MainActivity.
     */
    public c_2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Formats with two fixed decimals, comma grouping and US symbols, so the output does not
     * depend on the device locale. "1234.5" becomes "1,234.50" and "0.005" rounds HALF_UP to
     * "0.01". Input that parseDecimal returns null for becomes "--".
     */
    public static String formatAmount(String amount) {
        BigDecimal decimal = AmountUtils.parseDecimal(amount);
        if (decimal == null) {
            return "--";
        }
        DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(decimal);
    }

    /**
     * True when the flag is "1" under either the short key or its long form. The replace turns
     * "gcm.n.e" into "gcm.notification.e". The bundle must be non-null.
     */
    public static boolean B(Bundle bundle) {
        return "1".equals(bundle.getString("gcm.n.e"))
                || "1".equals(bundle.getString("gcm.n.e".replace("gcm.n.", "gcm.notification.")));
    }

    /**
     * Three known method type codes each map to a fixed Chinese label. Any other code, including
     * null, falls through to the catch-all label.
     */
    public static String paymentMethodLabel(String methodType) {
        if ("WECHAT".equals(methodType)) {
            return "微信";
        }
        if ("ALIPAY".equals(methodType)) {
            return "支付宝";
        }
        if ("BANK_CARD".equals(methodType)) {
            return "银行卡";
        }
        return "其他方式";
    }

    /** Whether the current user has to act on the order (buyer pays, seller confirms receipt). */
    public static boolean needsUserAction(JsonObject order) {
        // A null role or status is normalised to "" so the equals calls below cannot throw. With
        // role SELLER and status PAID the result is true. The same order with appealStatus OPEN
        // gives false, because an open appeal suppresses every action.
        String role = JsonHelper.getString(order, "role");
        String status = "";
        if (role == null) {
            role = "";
        }
        String rawStatus = JsonHelper.getString(order, "status");
        if (rawStatus != null) {
            status = rawStatus;
        }
        return !"OPEN".equals(JsonHelper.getString(order, "appealStatus")) && (role.equals("BUYER") || role.equals("SELLER"))
                && (role.equals("BUYER") && status.equals("PENDING_PAYMENT") || role.equals("SELLER") && status.equals("PAID"));
    }

    private final void F(int code, String message) {}

    private final void G(int code, String message) {}

    private final void H(int code, String message) {}

    /**
     * The id is validated before concatenation, so the path segment cannot carry slashes or query
     * characters. "abc-1" gives "/c2c/orders/abc-1"; an invalid id throws IllegalArgumentException
     * and no path is built.
     */
    public static String orderPath(String orderId) {
        checkResourceId(orderId);
        return "/c2c/orders/".concat(orderId);
    }

    public static String orderStatusLabel(JsonObject order) {
        // Missing status and role become "" so that the switch and equals calls are safe. An
        // unknown or missing status returns "".
        String status = JsonHelper.getString(order, "status");
        if (status == null) {
            status = "";
        }
        String role = JsonHelper.getString(order, "role");
        if (role == null) {
            role = "";
        }
        // Only PENDING_PAYMENT and PAID orders show the appeal label. A COMPLETED order with an
        // open appeal still shows the completed label.
        if ("OPEN".equals(JsonHelper.getString(order, "appealStatus")) && (status.equals("PENDING_PAYMENT") || status.equals("PAID"))) {
            return "申诉中";
        }
        switch (status) {
            case "CANCELLED":
                return "已取消";
            case "PAID":
                // PAID is split by the viewer's role: the buyer waits for release and the seller
                // must confirm receipt. Any other role gets the generic paid label.
                if (role.equals("BUYER")) {
                    return "待放币";
                }
                if (role.equals("SELLER")) {
                    return "待确认收款";
                }
                return "已付款";
            case "PENDING_PAYMENT":
                return "待付款";
            case "COMPLETED":
                return "已完成";
            default:
                return "";
        }
    }

    /**
     * Tab 1 lists the two in-progress statuses, tab 2 completed orders and tab 3 cancelled ones.
     * Any other tab returns null, which listOrdersAcrossStatuses treats as no status filter.
     */
    public static List statusesForTab(int tab) {
        // Only tab 1 yields more than one status, which is what sends listOrdersAcrossStatuses
        // into its merge path. The returned lists cannot be resized, so callers must not add to
        // them.
        if (tab != 1) {
            if (tab != 2) {
                if (tab != 3) {
                    return null;
                }
                return Collections.singletonList("CANCELLED");
            }
            return Collections.singletonList("COMPLETED");
        }
        return Arrays.asList(new String[]{"PENDING_PAYMENT", "PAID"});
    }

    public static void checkResourceId(String id) {
        // Accepts 1 to 128 ASCII letters, digits, underscores or hyphens. Null, the empty string
        // and anything longer all throw.
        if (id == null || !id.matches("[a-zA-Z0-9_-]{1,128}")) {
            throw new IllegalArgumentException("invalid resource id");
        }
    }

    public static String formatIsoTimeShort(String isoTime) {
        // Null or empty input, and any parse result of zero or below, give "". Otherwise the time
        // is shown in the device's default time zone as month-day hour:minute, without a year.
        if (isoTime != null && !isoTime.isEmpty()) {
            long millis = TimeFormat.parseIsoTime(isoTime);
            if (millis <= 0L) {
                return "";
            }
            DateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
            format.setTimeZone(TimeZone.getDefault());
            return format.format(new Date(millis));
        }
        return "";
    }

    public static String Q(String key) {
        // Used only for log messages. It drops the six-character short prefix, so "gcm.n.e"
        // becomes "e"; keys with the long prefix come back unchanged.
        return key.startsWith("gcm.n.") ? key.substring(6) : key;
    }

    public static boolean canLoadMore(int count, String value, String previous) {
        // Loading continues only while count is below 50, the new value is non-empty and it
        // differs from the previous one. A server that repeats the same value therefore stops
        // paging: (3, "x", "x") gives false.
        return count < 50 && value != null && !value.isEmpty() && !value.equals(previous);
    }

    public static String appendQuery(String path, ArrayList<String> params) {
        // Parameters must already be URL-encoded. The first gets '?' and the rest get '&', so
        // ["a=1", "b=2"] on "/x" gives "/x?a=1&b=2". An empty list returns the path unchanged.
        StringBuilder builder = new StringBuilder(path);
        for (int i = 0; i < params.size(); i++) {
            builder.append(i == 0 ? '?' : '&');
            builder.append(params.get(i));
        }
        return builder.toString();
    }

    public static boolean hasAvailableAction(JsonObject object, String action) {
        // A null object, or an availableActions value that is missing or not an array, gives
        // false. Non-primitive elements are skipped and the match is case-sensitive.
        if (object != null && object.has("availableActions") && object.get("availableActions").isJsonArray()) {
            for (JsonElement element : object.getAsJsonArray("availableActions")) {
                if (element.isJsonPrimitive() && action.equals(element.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int kycGateState(JsonObject object) {
        // VERIFIED gives 1 only when the BUY action is offered, otherwise 5. A missing or
        // unrecognised status gives 6. The label methods below translate these codes through
        // AccountTypeResolver.ordinalOf before matching them.
        String kycStatus = JsonHelper.getString(object, "kycStatus");
        if (kycStatus != null) {
            switch (kycStatus) {
                case "VERIFIED":
                    return hasAvailableAction(object, "BUY") ? 1 : 5;
                case "NONE":
                    return 2;
                case "PENDING":
                    return 4;
                case "REJECTED":
                    return 3;
                default:
                    break;
            }
        }
        return 6;
    }

    public static String kycActionLabel(int state) {
        // The raw state is first mapped through AccountTypeResolver.ordinalOf. Ordinals 1, 2, 3
        // and 5 get a button label and every other ordinal returns null.
        int ordinal = AccountTypeResolver.ordinalOf(state);
        if (ordinal != 1) {
            if (ordinal != 2) {
                if (ordinal != 3) {
                    if (ordinal != 5) {
                        return null;
                    }
                    return "重试";
                }
                return "查看进度";
            }
            return "重新认证";
        }
        return "去实名";
    }

    public static String kycBlockedMessage(int state) {
        // Same ordinal mapping as kycActionLabel, but ordinal 4 also has a message here. Any
        // ordinal outside 1 to 5 returns null.
        int ordinal = AccountTypeResolver.ordinalOf(state);
        if (ordinal != 1) {
            if (ordinal != 2) {
                if (ordinal != 3) {
                    if (ordinal != 4) {
                        if (ordinal != 5) {
                            return null;
                        }
                        return "暂时无法确认实名状态，请重试";
                    }
                    return "当前钱包暂时无法买币";
                }
                return "实名认证审核中，通过后即可购买";
            }
            return "上次实名认证未通过，请重新认证后再购买";
        }
        return "购买 57C 需要先完成钱包实名认证";
    }

    public JsonObject listAds(String amount, String methodType, String cursor) throws ApiException {
        // Each filter is added only when non-empty and is URL-encoded, in the fixed order amount,
        // methodType, cursor. With no filters the request goes to the bare "/c2c/ads" path.
        ArrayList<String> params = new ArrayList<>();
        if (amount != null && !amount.isEmpty()) {
            params.add("amount=" + RequestContext.urlEncode(amount));
        }
        if (methodType != null && !methodType.isEmpty()) {
            params.add("methodType=" + RequestContext.urlEncode(methodType));
        }
        if (cursor != null && !cursor.isEmpty()) {
            params.add("cursor=" + RequestContext.urlEncode(cursor));
        }
        return get(appendQuery("/c2c/ads", params));
    }

    public JsonObject listOrders(String role, String status, String cursor) throws ApiException {
        // A non-empty cursor replaces the page=1 parameter. pageSize is always 20, the same limit
        // the multi-status merge fills to, so one upstream page per status always covers one
        // merged page.
        ArrayList<String> params = new ArrayList<>();
        if (role != null && !role.isEmpty()) {
            params.add("role=" + RequestContext.urlEncode(role));
        }
        if (status != null && !status.isEmpty()) {
            params.add("status=" + RequestContext.urlEncode(status));
        }
        if (cursor != null && !cursor.isEmpty()) {
            params.add("cursor=" + RequestContext.urlEncode(cursor));
        } else {
            params.add("page=1");
        }
        params.add("pageSize=20");
        return get(appendQuery("/me/c2c/orders", params));
    }

    /**
     * Loads orders for several statuses and merges them newest first into one page. The returned
     * cursor is a JSON object holding the upstream cursor and the consumed offset per status.
     */
    public JsonObject listOrdersAcrossStatuses(String role, String cursor, List statuses) throws ApiException {
        // The merge path runs only for two or more statuses. A single status, or none, goes
        // straight to listOrders with the raw cursor, and that status filter is null when the list
        // is empty.
        if (statuses != null && statuses.size() > 1) {
            JsonObject cursors;
            // A non-empty cursor must parse as a JSON object. Anything else, such as an upstream
            // cursor from a single-status listing, raises the ApiException with the "pagination
            // expired, refresh" message.
            if (cursor != null && !cursor.isEmpty()) {
                cursors = null;
                try {
                    cursors = JsonParser.parseString(cursor).getAsJsonObject();
                } catch (RuntimeException ignored) {}
                if (cursors == null) {
                    throw new ApiException(7, 0, null, "订单分页已失效，请刷新", null,
                            null, null);
                }
            } else {
                cursors = null;
            }
            ArrayList<String> active = new ArrayList<>();
            for (String status : (List<String>) statuses) {
                // On the first load (cursors null) every status is active. When resuming, a status
                // without an object entry in the cursor was exhausted earlier and is skipped.
                if (cursors != null && (!cursors.has(status) || !cursors.get(status).isJsonObject())) {
                    continue;
                }
                active.add(status);
            }
            JsonObject empty = new JsonObject();
            empty.add("items", new JsonArray());
            // When every status is exhausted, the result is an empty items array with no
            // nextCursor, which ends pagination.
            if (active.isEmpty()) {
                return empty;
            }
            LinkedHashMap<String, JsonObject> pages = new LinkedHashMap<>();
            for (String status : active) {
                // One upstream request per active status, each resuming from its own stored
                // cursor. A stored "" reaches listOrders as empty, so it requests page=1 again;
                // the stored offset then skips the items already shown.
                pages.put(status, listOrders(role, status, cursors == null ? null : JsonHelper.getString(cursors.getAsJsonObject(status), "cursor")));
            }
            JsonArray items = new JsonArray();
            LinkedHashMap<String, Integer> offsets = new LinkedHashMap<>();
            for (String status : active) {
                Long offset;
                // Offsets start at 0 on the first load. When resuming, each offset is the number
                // of items already emitted from that status's re-fetched upstream page, and a
                // missing offset counts as 0.
                if (cursors == null) {
                    offset = null;
                } else {
                    offset = JsonHelper.getLong(JsonHelper.getJsonObject(cursors, status), "offset");
                }
                offsets.put(status, offset == null ? 0 : offset.intValue());
            }
            // K-way merge: each round scans the head item of every status and takes the newest
            // createdAt. For example, if PENDING_PAYMENT's head was created at 10:05 and PAID's at
            // 10:03, the PENDING_PAYMENT item is added and its offset goes from 0 to 1.
            merge: while (items.size() < 20) {
                String pickedStatus = null;
                JsonObject picked = null;
                for (String status : active) {
                    List pageItems = JsonHelper.getJsonObjectList(pages.get(status), "items");
                    int offset = offsets.get(status);
                    if (offset >= pageItems.size()) {
                        // A drained page with more upstream data stops the merge to keep the order stable.
                        if (JsonHelper.getString(pages.get(status), "nextCursor") != null) {
                            break merge;
                        }
                    } else {
                        JsonObject candidate = (JsonObject) pageItems.get(offset);
                        if (picked != null) {
                            long candidateTime = TimeFormat.parseIsoTime(JsonHelper.getString(candidate, "createdAt"));
                            long pickedTime = TimeFormat.parseIsoTime(JsonHelper.getString(picked, "createdAt"));
                            if (candidateTime != pickedTime) {
                                // An older candidate keeps the current pick. Only a strictly newer
                                // candidate, or an equal time with a larger orderId, replaces it.
                                if (candidateTime <= pickedTime) {
                                    continue;
                                }
                            } else {
                                String candidateId = JsonHelper.getString(candidate, "orderId");
                                if (candidateId == null) {
                                    candidateId = "";
                                }
                                String pickedId = JsonHelper.getString(picked, "orderId");
                                if (pickedId == null) {
                                    pickedId = "";
                                }
                                // On equal times the lexicographically larger orderId wins, and a
                                // missing id counts as "". This keeps the order deterministic
                                // across repeated calls.
                                if (candidateId.compareTo(pickedId) <= 0) {
                                    continue;
                                }
                            }
                        }
                        pickedStatus = status;
                        picked = candidate;
                    }
                }
                // No status has an unread item left, so the page ends even with fewer than 20
                // items.
                if (pickedStatus == null) {
                    break;
                }
                items.add(picked);
                // Only the status whose item was emitted advances; the others keep their heads for
                // the next round.
                offsets.put(pickedStatus, offsets.get(pickedStatus).intValue() + 1);
            }
            JsonObject nextCursors = new JsonObject();
            for (String status : active) {
                // Rebuilds the cursor per status. A partly consumed page keeps its old upstream
                // cursor plus the offset, so the next call re-fetches and skips: 7 of 20 taken is
                // stored as the old cursor with offset 7. A fully consumed page moves to its
                // nextCursor at offset 0, and one without a nextCursor is omitted.
                List pageItems = JsonHelper.getJsonObjectList(pages.get(status), "items");
                Integer offset = offsets.get(status);
                int consumed = offset;
                JsonObject state = new JsonObject();
                if (consumed < pageItems.size()) {
                    String pageCursor;
                    if (cursors == null) {
                        pageCursor = null;
                    } else {
                        pageCursor = JsonHelper.getString(JsonHelper.getJsonObject(cursors, status), "cursor");
                    }
                    if (pageCursor == null) {
                        // On the first page there is no upstream cursor, so "" is stored. On
                        // resume it makes listOrders request page=1 again.
                        pageCursor = "";
                    }
                    state.addProperty("cursor", pageCursor);
                    state.addProperty("offset", offset);
                    nextCursors.add(status, state);
                } else if (JsonHelper.getString(pages.get(status), "nextCursor") != null) {
                    state.addProperty("cursor", JsonHelper.getString(pages.get(status), "nextCursor"));
                    state.addProperty("offset", Integer.valueOf(0));
                    nextCursors.add(status, state);
                }
            }
            JsonObject result = new JsonObject();
            result.add("items", items);
            // nextCursor is present only while some status still has items. It travels as a JSON
            // string, the form listOrdersAcrossStatuses parses back.
            if (nextCursors.size() > 0) {
                result.addProperty("nextCursor", nextCursors.toString());
            }
            return result;
        }
        return listOrders(role, statuses != null && !statuses.isEmpty() ? (String) statuses.get(0) : null, cursor);
    }

    public Bundle N() {
        // Copies the bundle first, then removes every key except "from" and keys with the
        // "google.c.a." prefix. Iterating the source's key set while removing from the copy avoids
        // changing the set being iterated, and leaves target unchanged.
        Bundle source = (Bundle) target;
        Bundle bundle = new Bundle(source);
        for (String key : source.keySet()) {
            if (!key.startsWith("google.c.a.") && !key.equals("from")) {
                bundle.remove(key);
            }
        }
        return bundle;
    }

    @Override
    public void a(com.netease.nis.quicklogin.c_2 config) {
        // Stores the passed object on the shared f_2.a instance and records the current time in
        // the static field before the call. Any exception from the call is reported to the
        // listener through onGetTokenError with code -6 and the exception message, so the listener
        // hears back even on failure.
        com.netease.nis.quicklogin.g_2 helper = com.netease.nis.quicklogin.f_2.a;
        helper.c = config;
        com.netease.nis.quicklogin.g_2.r = System.currentTimeMillis();
        com.netease.nis.quicklogin.c_2 current = helper.c;
        String key = helper.f;
        QuickLoginTokenListener listener = (QuickLoginTokenListener) target;
        String ydToken = current.c;
        try {
            current.a().b(current.a, key, ydToken, listener);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            listener.onGetTokenError(ydToken, -6, e.getMessage());
            return;
        }
    }

    @Override
    public void onStart() {
        WalletReceivingMethodsActivity activity = (WalletReceivingMethodsActivity) target;
        // Sets the activity's resultPending flag and leaves edit mode.
        activity.resultPending = true;
        activity.cancelEdit();
    }

    @Override
    public void onSuccess2(JsonObject result) {
        WalletReceivingMethodsActivity activity = (WalletReceivingMethodsActivity) target;
        // Shows the "receiving method saved" toast, then leaves edit mode.
        ToastUtil.toastShortMessage("收款方式已保存");
        activity.cancelEdit();
    }

    @Override
    public void onValidate(String validate) {
        // The validate argument is not used. Nothing is sent unless the activity's checkInput
        // passes.
        ResetPasswordActivity activity = (ResetPasswordActivity) target;
        int requestCode = ResetPasswordActivity.REQUEST_CODE;
        if (!activity.checkInput()) {
            return;
        }
        // The request carries the username, the reset token and both password fields as typed. The
        // activity is passed as the HTTP callback with request code 10043, which its response
        // handler can match on.
        BaseRequestBean bean = new BaseRequestBean();
        bean.addParams("username", activity.username);
        bean.addParams("resetToken", activity.resetToken);
        bean.addParams("password", activity.passwordInput.getText().toString());
        bean.addParams("rePassword", activity.rePasswordInput.getText().toString());
        ViewUtils.showProgressDialog(activity, "", false);
        HttpClient.resetPwdByToken(bean, activity, 10043);
    }

    @Override
    public void onClose() {}

    @Override
    public void onError2(ApiException error) {
        // Shows a toast saying the confirmation has expired and the user should save again.
        ToastUtil.toastShortMessage("确认已过期，请重新保存");
    }

    @Override
    public void onFinish() {}

    @Override
    public Object get() {
        // Both branches read the Context from the ValueHolder target. Kind 15 builds a z5.a_2 from
        // it with two clock objects and 9. Any other kind builds a p0.j_2 with a fixed database
        // name and the class's SCHEMA_VERSION.
        switch (kind) {
            case 15:
                {
                    Context context = (Context) ((ValueHolder) target).get();
                    WallClock resolver = new WallClock();
                    UptimeClock callback = new UptimeClock();
                    return new z5.a_2(context, resolver, callback, 9);
                }
            default:
                {
                    Context context = (Context) ((ValueHolder) target).get();
                    int schemaVersion = p0.j_2.SCHEMA_VERSION;
                    return new p0.j_2(context, "com.google.android.datatransport.events", schemaVersion);
                }
        }
    }

    @Override
    public boolean shouldSuppressError(ApiException error) {
        // Only HOLDER_NAME_REQUIRED is handled here. It shows the inline holder-name error on the
        // screen and returns true to report the error as handled; every other error returns false.
        if (!error.hasErrorCode("HOLDER_NAME_REQUIRED")) {
            return false;
        }
        WalletReceivingMethodsActivity activity = (WalletReceivingMethodsActivity) target;
        String[] methodTypes = WalletReceivingMethodsActivity.METHOD_TYPES;
        activity.showHolderNameError();
        return true;
    }

    public DnsEntry cacheAnswer(DnsAnswer answer) {
        DnsRecord[] records = answer.records;
        DnsCacheEntry cached = null;
        // A null or empty record array returns null and leaves the cache untouched.
        if (records != null && records.length != 0) {
            String group = answer.group;
            String host = answer.host;
            String scope = answer.scope;
            DnsEntry entry = new DnsEntry();
            entry.ttl = 0;
            entry.createdAt = 0L;
            String ips = "";
            entry.ips = "";
            entry.addresses = null;
            entry.group = group;
            entry.scope = scope;
            entry.host = host;
            entry.timestamp = answer.timestamp;
            entry.source = answer.source;
            entry.stats = answer.stats;
            // The monotonic nanoTime stamp is what lookupCached uses to measure the entry's age in
            // seconds.
            entry.createdAt = System.nanoTime();
            entry.addresses = new CopyOnWriteArrayList<>();
            String tag = DnsConfig.TAG;
            DnsRecord[] allRecords = answer.records;
            // The TTL is the largest record TTL, but never below 60. Records with TTLs 30 and 120
            // give 120, while records all at 30 give 60. Null records are skipped, and records
            // with an empty IP still count toward the TTL.
            int ttl = 60;
            for (DnsRecord record : allRecords) {
                if (record != null) {
                    ttl = Math.max(ttl, record.ttl);
                    if (!TextUtils.isEmpty(record.ip)) {
                        DnsAddress address = new DnsAddress();
                        address.cost = 0.0F;
                        address.ip = record.ip;
                        address.ttl = record.ttl;
                        // Each address starts with port 80, and its cost is set to 9999 before it
                        // is added.
                        address.port = 80;
                        // ips is rebuilt for each address through g_2 with a ';' argument.
                        // entry.ips is filled from it only when its length exceeds 1.
                        ips = g_2.q(g_2.v(ips), address.ip, ";");
                        String addressTag = DnsConfig.TAG;
                        address.cost = 9999;
                        entry.addresses.add(address);
                    }
                }
            }
            entry.ttl = ttl;
            if (ips.length() > 1) {
                entry.ips = cn.com.chinatelecom.account.api.c.i_2.h(1, 0, ips);
            }
            CopyOnWriteArrayList addresses = entry.addresses;
            if (addresses != null && !addresses.isEmpty()) {
                String listTag = DnsConfig.TAG;
            }
            try {
                String resolverTag = DnsConfig.TAG;
            } catch (Exception | Error ignored) {}
            // The key combines scope, host and group. A result from any named source other than
            // localDns always overwrites the cache. A result with an empty source is never stored,
            // and a localDns result is not stored when no entry exists yet. The entry is returned
            // whether or not it was cached.
            String key = CommonUtils.cacheKey(scope, entry.host, answer.group);
            String source = entry.source;
            if (!TextUtils.isEmpty(source) && !TextUtils.equals(source, "localDns")) {
                DnsCache.put(key, entry);
            } else if (!TextUtils.isEmpty(source) && TextUtils.equals(source, "localDns")) {
                // A local DNS result only replaces a cached entry that also came from local DNS.
                if (key != null) {
                    ConcurrentHashMap entries = DnsCache.entries;
                    DnsCacheEntry existing;
                    if (entries != null && entries.size() > 0) {
                        existing = (DnsCacheEntry) entries.get(key);
                    } else {
                        existing = null;
                    }
                    if (existing != null) {
                        cached = existing;
                    }
                } else {
                    ConcurrentHashMap entries = DnsCache.entries;
                }
                if (cached != null) {
                    String cachedSource = cached.entry.source;
                    if (!TextUtils.isEmpty(cachedSource) && TextUtils.equals(cachedSource, "localDns")) {
                        DnsCache.put(key, entry);
                    }
                }
            }
            ConcurrentHashMap entries = DnsCache.entries;
            return entry;
        }
        return null;
    }

    /**
     * Returns the cached entry for the host. Expired entries are returned only when
     * {@code allowExpired} is set or they expired less than 30 seconds ago; those and entries
     * close to expiry trigger a new lookup.
     */
    public DnsEntry lookupCached(String scope, String host, String group, boolean allowExpired) {
        // Any exception or Error during the lookup is swallowed and reported as a miss (null).
        try {
            String tag = DnsConfig.TAG;
            String key = CommonUtils.cacheKey(scope, host, group);
            System.nanoTime();
            DnsCacheEntry cached;
            if (key != null) {
                ConcurrentHashMap entries = DnsCache.entries;
                if (entries != null && entries.size() > 0) {
                    cached = (DnsCacheEntry) entries.get(key);
                } else {
                    cached = null;
                }
            } else {
                ConcurrentHashMap entries = DnsCache.entries;
                cached = null;
            }
            DnsEntry entry;
            if (cached != null) {
                entry = cached.entry;
            } else {
                entry = null;
            }
            System.nanoTime();
            // Only a hit whose entry has an address list is touched in the cache.
            if (entry != null && entry.addresses != null) {
                DnsCache.touch(key);
            }
            if (entry != null) {
                long createdAt = entry.createdAt;
                // Age is measured in whole seconds from the nanoTime stamp, truncated. An entry is
                // expired once its age exceeds ttl. With ttl 60 and age 75 and allowExpired false,
                // the following check sees 75 >= 30 and returns null. With allowExpired true the
                // stale entry is returned and a prefetch is queued.
                if ((int) ((System.nanoTime() - createdAt) / 1E09) > entry.ttl) {
                    if (!allowExpired) {
                        long expiredCreatedAt = entry.createdAt;
                        if ((int) ((System.nanoTime() - expiredCreatedAt) / 1E09) >= 30) {
                            return null;
                        }
                    }
                    DnsConfig.getInstance();
                    DnsConfig.prefetch(2, host, group);
                    return entry;
                }
                long liveCreatedAt = entry.createdAt;
                int age = (int) ((System.nanoTime() - liveCreatedAt) / 1E09);
                int ttl = entry.ttl;
                // Refreshes early when the remaining life is under 10% of ttl, with a minimum of 1
                // second. For ttl 60 and age 55, 5 < 6, so the entry is refreshed and prefetched,
                // and the current entry is still returned. For ttl 5 the threshold is max(0, 1) =
                // 1.
                if (ttl - age < Math.max((int) (ttl * 0.1F), 1)) {
                    DnsCacheCleaner.refresh(entry);
                    DnsConfig.getInstance();
                    DnsConfig.prefetch(2, host, group);
                }
            }
            return entry;
        } catch (Exception | Error ignored) {}
        return null;
    }

    public void recordHit(DnsEntry entry) {
        // Counts a hit and keeps the newest timestamp seen. A null entry or null stats is ignored,
        // and failures are swallowed.
        if (entry != null) {
            try {
                DnsCounters counters = entry.stats;
                if (counters != null) {
                    counters.hitCount.incrementAndGet();
                    counters.latestTimestamp = Math.max(entry.timestamp, counters.latestTimestamp);
                }
            } catch (Exception | Error ignored) {}
        }
    }

    @Override
    public void onComplete() {}

    @Override
    public void onError(int code, String desc) {
        // Kind 5 ignores the error. Kind 6 still plays the new-message sound when the
        // receive-option query fails. Kind 12 shows the "modification failed" toast with the
        // converted IM error, then falls into the silent return shared with kinds 7 and 11. Any
        // other kind shows the getUsersInfo error toast.
        switch (kind) {
            case 5:
                break;
            case 6:
                {
                    MainActivity activity = (MainActivity) ((TuiNotificationListener) target).context;
                    WeakReference instance = MainActivity.activityRef;
                    activity.playNewMessageSound();
                    break;
                }
            case 12:
                ToastUtil.toastShortMessage("修改失败: " + ErrorMessageConverter.convertIMError(code, desc));
            case 7:
            case 11:
                return;
            default:
                ToastUtil.toastShortMessage("getUsersInfo err: " + desc);
                return;
        }
    }

    @Override
    public void onFailure(int code, String message) {}

    @Override
    public void onSuccess() {
        // Shows the "modified successfully" toast, then closes the signature editor held in
        // target.
        ToastUtil.toastShortMessage("修改成功");
        ((NewEditSignatureActivity) target).finish();
    }

    /** Cancels all queued and running calls carrying the given tag. */
    public void cancelByTag(Object tag) {
        OkHttpClient client = ((WalletHttpClient) target).client;
        // A null tag cancels nothing. Queued and running calls are copied into one list before
        // cancelling, so cancel does not run while the dispatcher's own collections are being
        // iterated. Tags are compared with equals.
        if (tag != null) {
            ArrayList<Call> calls = new ArrayList<>(client.dispatcher().queuedCalls());
            calls.addAll(client.dispatcher().runningCalls());
            for (Call call : calls) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }

    public JsonObject postVersioned(String path, long version, Map fields) throws ApiException {
        // A version below 1 is rejected before any request is sent, so every versioned post
        // carries a positive expectedVersion.
        if (version < 1L) {
            throw ApiException.badResponse("missing resource version", null);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        // expectedVersion is inserted first. If fields also contains that key, putAll overwrites
        // its value.
        body.put("expectedVersion", version);
        body.putAll(fields);
        // The same path and body always yield the same key, so retries are recognised by the server.
        String idempotencyKey = "c2c-" + WalletScope.sha256Prefix(g_2.w(path, "|").append(JsonHelper.GSON.toJson(body)).toString());
        WalletClient client = (WalletClient) ((RequestContext) target).target;
        ApiRequest request = ApiRequest.post(path, body);
        request.idempotencyKey = idempotencyKey;
        return client.execute(request).body;
    }

    public HttpResponse send(HttpRequest request) throws IOException {
        String requestBaseUrl = request.baseUrl;
        // A request whose base URL starts with the reserved debug host is refused with an
        // IOException before any URL is built.
        if (requestBaseUrl != null && requestBaseUrl.startsWith("https://wallet-mock.invalid")) {
            throw new IOException("调试模式已关闭");
        }
        WalletHttpClient httpClient = (WalletHttpClient) target;
        MediaType jsonType = WalletHttpClient.jsonMediaType;
        String path = request.path;
        String method = request.method;
        String baseUrl = request.baseUrl;
        // Notice requests go to the origin plus "/notice/v1" plus the path; all other requests use
        // walletUrl. The HTTPS check below is case-insensitive and applies to both.
        String url = request.notice ? WalletUrls.origin(baseUrl) + "/notice/v1" + path : WalletUrls.walletUrl(baseUrl, path);
        if (!url.regionMatches(true, 0, "https://", 0, 8)) {
            throw new IOException("wallet requires HTTPS");
        }
        Request.Builder builder = new Request.Builder().url(url).tag(request.tag);
        // header() replaces earlier values with the same name, so each name carries at most one
        // value.
        for (Map.Entry entry : (Set<Map.Entry>) request.headers.entrySet()) {
            builder.header((String) entry.getKey(), (String) entry.getValue());
        }
        String json = request.body;
        RequestBody body;
        if (json == null) {
            body = null;
        } else {
            body = RequestBody.create(jsonType, json);
        }
        r_2 multipart = request.multipart;
        // A multipart payload replaces any JSON body. Its plain fields come from multipart.c and
        // its single binary part is built from multipart.a, b, d and e.
        if (multipart != null) {
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) multipart.c).entrySet()) {
                multipartBuilder.addFormDataPart((String) entry.getKey(), (String) entry.getValue());
            }
            multipartBuilder.addFormDataPart((String) multipart.a, (String) multipart.b,
                    RequestBody.create(MediaType.parse((String) multipart.d), (byte[]) multipart.e));
            body = multipartBuilder.build();
        }
        // A POST without a body sends "{}", because OkHttp's method() requires a body for POST.
        // Other methods may pass null.
        builder.method(method, "POST".equals(method) && body == null ? RequestBody.create(jsonType, "{}") : body);
        // try-with-resources closes the response. The body is read fully into a string, and a
        // missing body becomes "". Non-2xx codes are not thrown here; they reach the caller inside
        // HttpResponse.
        try (Response response = httpClient.client.newCall(builder.build()).execute()) {
            ResponseBody responseBody = response.body();
            String text = responseBody == null ? "" : responseBody.string();
            Date date = response.headers().getDate("Date");
            int code = response.code();
            response.header("Content-Type");
            String requestId = response.header("X-Request-Id");
            boolean replayed = "true".equalsIgnoreCase(response.header("Idempotency-Replayed"));
            // A missing Date header gives -1, otherwise the server time in epoch milliseconds.
            long serverTime = date == null ? -1L : date.getTime();
            return new HttpResponse(code, text, requestId, replayed, serverTime);
        }
    }

    public JsonObject get(String path) throws ApiException {
        // The path is used as given, so any query must already be encoded, as appendQuery's
        // callers do.
        return ((WalletClient) ((RequestContext) target).target).execute(ApiRequest.get(path)).body;
    }

    /** Takes a key from the pool, or creates one when the pool is empty. */
    public z5.f_2 u(int size, Class type) {
        // The pool is the ArrayDeque made by the kind-23 constructor; poll returns null when it is
        // empty. Size and type are overwritten, so a reused key carries no stale values.
        z5.f_2 key = (z5.f_2) ((ArrayDeque) target).poll();
        if (key == null) {
            key = new z5.f_2(this);
        }
        key.size = size;
        key.type = type;
        return key;
    }

    public boolean v(String key) {
        // True for "1" or a case-insensitive "true". A missing key gives false, because
        // Boolean.parseBoolean(null) is false.
        String value = z(key);
        return "1".equals(value) || Boolean.parseBoolean(value);
    }

    public Integer w(String key) {
        // A missing or empty value gives null. A non-integer such as "1.5" logs a warning with the
        // shortened key and also gives null; "12" gives 12.
        String value = z(key);
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                Log.w("NotificationParams", "Couldn't parse value of " + Q(key) + "(" + value + ") into an int");
                return null;
            }
        }
        return null;
    }

    public JSONArray x(String key) {
        // A missing or empty value gives null, and malformed JSON logs a warning and gives null,
        // so callers see one "absent" result either way.
        String value = z(key);
        if (!TextUtils.isEmpty(value)) {
            try {
                return new JSONArray(value);
            } catch (JSONException e) {
                Log.w("NotificationParams", "Malformed JSON for key " + Q(key) + ": " + value + ", falling back to default");
                return null;
            }
        }
        return null;
    }

    public String y(Resources resources, String packageName, String key) {
        // Resolution order: the direct value, then the string resource named by key + "_loc_key".
        // If key "k" is absent, "k_loc_key" names a resource, and "k_loc_args" holds ["x"], the
        // resource is formatted with "x".
        String value = z(key);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        String locKey = z(key.concat("_loc_key"));
        if (TextUtils.isEmpty(locKey)) {
            return null;
        }
        // Looks up a resource of type string in the given package. A result of 0 means not found,
        // so a warning is logged and null returned.
        int identifier = resources.getIdentifier(locKey, "string", packageName);
        if (identifier == 0) {
            Log.w("NotificationParams",
                    Q(key.concat("_loc_key")) + " resource not found: " + key + " Default value will be used.");
            return null;
        }
        JSONArray array = x(key.concat("_loc_args"));
        String[] args;
        if (array == null) {
            args = null;
        } else {
            int length = array.length();
            args = new String[length];
            for (int i = 0; i < length; i++) {
                // optString turns non-string array elements into their string form.
                args[i] = array.optString(i);
            }
        }
        if (args == null) {
            return resources.getString(identifier);
        }
        try {
            // A format string that needs more arguments than supplied throws
            // MissingFormatArgumentException, which is logged and turned into null.
            return resources.getString(identifier, (Object[]) args);
        } catch (MissingFormatArgumentException e) {
            Log.w("NotificationParams",
                    "Missing format argument for " + Q(key) + ": " + Arrays.toString(args) + " Default value will be used.",
                    e);
            return null;
        }
    }

    /** Reads a value, falling back from the "gcm.n." prefix to the legacy "gcm.notification." one. */
    public String z(String key) {
        Bundle bundle = (Bundle) target;
        // The fallback applies only to short-prefix keys that are absent while their long-prefix
        // form is present. Otherwise the original key is read, and getString returns null for a
        // missing key.
        if (!bundle.containsKey(key) && key.startsWith("gcm.n.")) {
            String legacyKey;
            if (!key.startsWith("gcm.n.")) {
                legacyKey = key;
            } else {
                legacyKey = key.replace("gcm.n.", "gcm.notification.");
            }
            if (bundle.containsKey(legacyKey)) {
                key = legacyKey;
            }
        }
        return bundle.getString(key);
    }

    public c_2(int kind) {
        this.kind = kind;
        // Kind 23 makes the key pool used by u. Any other kind makes a DnsCacheCleaner the target.
        switch (kind) {
            case 23:
                target = new ArrayDeque<>(20);
                return;
            default:
                {
                    target = new DnsCacheCleaner();
                    new CopyOnWriteArrayList<>().add(new DnsHook());
                    return;
                }
        }
    }

    @Override
    public void onSuccess(int what, BaseResponseData data) {
        // Round-trips the response data through fastjson to get typed device beans. A null parse
        // result becomes an empty list, and an empty list leaves the screen unchanged.
        List<LoginDeviceBean> devices = JSON.parseArray(JSON.toJSONString(data.getData()), LoginDeviceBean.class);
        if (devices == null) {
            devices = new ArrayList<>();
        }
        if (!devices.isEmpty()) {
            NewDeviceManagementActivity activity = (NewDeviceManagementActivity) target;
            int initialFlag = NewDeviceManagementActivity.INITIAL_FLAG;
            String deviceId = app.util2.CommonUtils.getFastChatString("KEY_DEVICE_ID");
            ArrayList<LoginDeviceBean> others = new ArrayList<>();
            LoginDeviceBean current = null;
            for (LoginDeviceBean device : devices) {
                // A device matches when either its device id or its login device type equals the
                // stored id. An empty stored id matches nothing.
                if (!TextUtils.isEmpty(deviceId) && (deviceId.equals(device.getDeviceId()) || deviceId.equals(device.getLoginDeviceType()))) {
                    current = device;
                    continue;
                }
                others.add(device);
            }
            // Without a match the first device is shown as the current one.
            if (current == null && !devices.isEmpty()) {
                current = devices.get(0);
                // With no match, every device was added to others in the original order, so index
                // 0 here is the same device as devices.get(0).
                others.remove(0);
            }
            if (current != null) {
                activity.currentDeviceRow.setVisibility(View.VISIBLE);
                AppUtils.bindLoginDeviceRow(activity.currentDeviceRow, current, "当前");
            } else {
                activity.currentDeviceRow.setVisibility(View.GONE);
            }
            // The history section is shown with the adapter's list replaced, or hidden when the
            // current device was the only one.
            if (!others.isEmpty()) {
                activity.historyTitleView.setVisibility(View.VISIBLE);
                activity.historyRecyclerView.setVisibility(View.VISIBLE);
                NewDeviceAdapter adapter = activity.deviceAdapter;
                adapter.devices = others;
                adapter.notifyDataSetChanged();
                return;
            }
            activity.historyTitleView.setVisibility(View.GONE);
            activity.historyRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(String message) {}

    public c_2(QuickLoginTokenListener listener) {
        // Kind 4 pairs with the a(...) token callback, which casts target to this listener.
        kind = 4;
        com.netease.nis.quicklogin.g_2 helper = com.netease.nis.quicklogin.f_2.a;
        this.target = listener;
    }

    public c_2(Bundle bundle) {
        // Stores a copy, so later changes to the caller's bundle do not affect z, v, w, x, y, N or
        // B-style reads through this instance.
        kind = 3;
        target = new Bundle(bundle);
    }

    @Override
    public void onSuccess(Object result) {
        // Kinds 5 and 7 hand the friend-application result to the UI thread through TaskRunnable
        // variants 2 and 3. Kind 6 plays the new-message sound unless the first option's receive
        // value is 2. Kind 11 passes the first user to SelfDetailActivity without an empty check.
        // Any other kind updates ProfileFragment only when the list is non-empty.
        switch (kind) {
            case 5:
                {
                    V2TIMFriendApplicationResult applicationResult = (V2TIMFriendApplicationResult) result;
                    ((MainActivity) target).runOnUiThread(new TaskRunnable(this, applicationResult, 2));
                    return;
                }
            case 6:
                {
                    List list = (List) result;
                    if (list != null && !list.isEmpty()
                            && ((V2TIMReceiveMessageOptInfo) list.get(0)).getC2CReceiveMessageOpt() != 2) {
                        MainActivity activity = (MainActivity) ((TuiNotificationListener) target).context;
                        WeakReference instance = MainActivity.activityRef;
                        activity.playNewMessageSound();
                    }
                    return;
                }
            case 7:
                {
                    V2TIMFriendApplicationResult applicationResult = (V2TIMFriendApplicationResult) result;
                    ((MainMinimalistActivity) target).runOnUiThread(new TaskRunnable(this, applicationResult, 3));
                    return;
                }
            case 11:
                {
                    List list = (List) result;
                    SelfDetailActivity.handleUserInfo((SelfDetailActivity) ((TaskDispatcher) target).second, (V2TIMUserFullInfo) list.get(0));
                    return;
                }
            default:
                {
                    List list = (List) result;
                    if (list != null && !list.isEmpty()) {
                        ProfileFragment.handleUserInfo((ProfileFragment) target, (V2TIMUserFullInfo) list.get(0));
                    }
                    return;
                }
        }
    }
}
