/*
 * Styles a name TextView, plus an optional VIP icon and number badge, from a user's or group's
 * custom_info byte map. showCustomStyleById resets the views, binds the TextView to a cache Key in
 * a weak map, and asks the shared cache. A cached result is applied at once; otherwise the first
 * caller fetches from the IM SDK and completes the request, and every waiting view is styled
 * through apply on the main thread. apply drops results whose binding was replaced or whose login
 * changed. Group and friend change listeners invalidate the key and rerun the lookup for attached
 * views.
 */
package com.tencent.qcloud.tuikit.timcommon.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendshipListener;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.ITUINotification;
import com.tencent.qcloud.tuikit.timcommon.R;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class CustomInfoUtil {

    /**
     * Called after a style is applied, with whether the number-badge style is on and the title
     * colour that resulted.
     */
    public interface StyleListener {
        void onStyleApplied(boolean customStyleEnabled, int titleTextColor);
    }

    /**
     * Views are held weakly so a binding does not keep a destroyed view alive; the key records the
     * account and app the lookup was made for.
     */
    public static final class Binding {
        final CustomInfoRequestCache.Key key;
        final WeakReference<TextView> title;
        final WeakReference<ImageView> vip;
        final WeakReference<ImageView> goodNumber;
        final StyleListener listener;

        public Binding(
                CustomInfoRequestCache.Key key,
                TextView title,
                ImageView vip,
                ImageView goodNumber,
                StyleListener listener) {
            this.key = key;
            this.title = new WeakReference<>(title);
            this.vip = new WeakReference<>(vip);
            this.goodNumber = new WeakReference<>(goodNumber);
            this.listener = listener;
        }
    }

    /**
     * Shared by all views: at most 256 keys, and each result or pending fetch stays valid for 60 s
     * of elapsedRealtime.
     */
    private static final CustomInfoRequestCache CACHE = new CustomInfoRequestCache(256, 60_000L);
    /**
     * Maps each title view to its latest binding, so rebinding a recycled view replaces the older
     * one; weak keys let collected views drop out.
     */
    private static final Map<TextView, Binding> BINDINGS = new WeakHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Set once the init/uninit events have been registered in showCustomStyleById.
     */
    private static boolean lifecycleRegistered;
    /**
     * Account and app id the group and friend listeners were last registered for; a mismatch
     * triggers re-registration and a cache clear.
     */
    private static volatile String listenerAccount;
    private static volatile int listenerAppId;

    /**
     * Clears the cache and the listener identity, so the next lookup starts fresh and registers
     * the listeners again.
     */
    static final ITUINotification SDK_LIFECYCLE = (key, subKey, param) -> clearState();

    private static final V2TIMGroupListener GROUP_LISTENER = new V2TIMGroupListener() {
        @Override
        public void onGroupInfoChanged(String groupID, List<V2TIMGroupChangeInfo> changeInfos) {
            // Any group info change invalidates the cached custom info.
            requestRefresh(groupID, true);
        }
    };

    private static final V2TIMFriendshipListener FRIEND_LISTENER = new V2TIMFriendshipListener() {
        @Override
        public void onFriendInfoChanged(List<V2TIMFriendInfo> infoList) {
            // A null list carries nothing to refresh.
            if (infoList == null) {
                return;
            }
            for (V2TIMFriendInfo info : infoList) {
                requestRefresh(info.getUserID(), false);
            }
        }
    };

    /**
     * Bindings are kept; only cached results and the listener identity are reset.
     */
    private static void clearState() {
        CACHE.clear();
        listenerAccount = null;
        listenerAppId = 0;
    }

    private static void requestRefresh(String id, boolean group) {
        // Posted to the main thread because refreshBindings touches views and BINDINGS.
        MAIN.post(() -> refreshBindings(group, id));
    }

    private static void refreshBindings(boolean group, String id) {
        // Built from the current login, so only bindings made for the current account and app can
        // match.
        CustomInfoRequestCache.Key refreshedKey = new CustomInfoRequestCache.Key(
                TUILogin.getSdkAppId(), TUILogin.getLoginUser(), group, id);
        CACHE.invalidate(refreshedKey);
        // Iterates over a copy because showCustomStyleById writes into BINDINGS inside the loop.
        for (Binding binding : new ArrayList<>(BINDINGS.values())) {
            TextView title = binding.title.get();
            // Detached views are skipped and keep their old binding until they are bound again.
            if (refreshedKey.equals(binding.key) && title != null && title.isAttachedToWindow()) {
                showCustomStyleById(group, id, title.getContext(), title,
                        binding.vip.get(), binding.goodNumber.get(), binding.listener);
            }
        }
    }

    /**
     * Levels 1 to 9 map to their own icons; any other value falls back to vip1, though the icon is
     * shown only for a positive level.
     */
    public static int getVipIconByLevel(int level) {
        switch (level) {
            case 1:
                return R.drawable.vip1;
            case 2:
                return R.drawable.vip2;
            case 3:
                return R.drawable.vip3;
            case 4:
                return R.drawable.vip4;
            case 5:
                return R.drawable.vip5;
            case 6:
                return R.drawable.vip6;
            case 7:
                return R.drawable.vip7;
            case 8:
                return R.drawable.vip8;
            case 9:
                return R.drawable.vip9;
            default:
                return R.drawable.vip1;
        }
    }

    /**
     * Reads the group keys higher_status, good_number, icon_url and name_colour, or the user keys
     * num, icon and color, and returns whether the number badge is on; that flag alone also
     * decides the title colour.
     */
    private static boolean setCustomStyle(boolean isGroup, Map<String, byte[]> customInfoTmp,
                                          Context context, TextView title,
                                          ImageView vip_img, ImageView good_number_img) {
        boolean isExternalGroup = false;
        String iconUrl = "";
        String color = "";
        int vipLevel = 0;
        boolean hasVip = false;
        boolean isShowGoodNumber = false;
        customInfoTmp = nonNullInfo(customInfoTmp);
        String str;
        if (isGroup) {
            if (customInfoTmp.containsKey("higher_status")) {
                // Bytes are decoded with the platform default charset.
                str = new String(customInfoTmp.get("higher_status"));
                if (!TextUtils.isEmpty(str)) {
                    try {
                        // Text that does not parse leaves the level at 0, so no VIP icon is shown.
                        vipLevel = Integer.parseInt(str);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (vipLevel > 0) {
                        hasVip = true;
                    }
                }
            }

            if (customInfoTmp.containsKey("good_number")) {
                str = new String(customInfoTmp.get("good_number"));
                if (!TextUtils.isEmpty(str)) {
                    // Only the exact text "1" turns the badge on; values such as "true" or "2" do
                    // not.
                    if (str.equals("1")) {
                        isShowGoodNumber = true;
                    }
                }
            }
            if (customInfoTmp.containsKey("icon_url")) {
                str = new String(customInfoTmp.get("icon_url"));
                if (!TextUtils.isEmpty(str)) {
                    iconUrl = str;
                }
            }
            if (customInfoTmp.containsKey("name_colour")) {
                str = new String(customInfoTmp.get("name_colour"));
                if (!TextUtils.isEmpty(str)) {
                    color = str;
                }
            }
        } else {
            if (customInfoTmp.containsKey("num")) {
                str = new String(customInfoTmp.get("num"));
                if (!TextUtils.isEmpty(str)) {
                    if (str.equals("1")) {
                        isShowGoodNumber = true;
                    }
                }
            }
            if (customInfoTmp.containsKey("icon")) {
                str = new String(customInfoTmp.get("icon"));
                if (!TextUtils.isEmpty(str)) {
                    iconUrl = str;
                }
            }
            if (customInfoTmp.containsKey("color")) {
                str = new String(customInfoTmp.get("color"));
                if (!TextUtils.isEmpty(str)) {
                    color = str;
                }
            }
        }
        // The group VIP level does not affect this flag; only the number-badge value does.
        isExternalGroup = isShowGoodNumber;

        if (vip_img != null) {
            vip_img.setVisibility(hasVip ? View.VISIBLE : View.GONE);
            int vipIcon = getVipIconByLevel(vipLevel);
            // Skip reloading the drawable when the same VIP icon is already shown.
            if (hasVip && !Integer.valueOf(vipIcon).equals(vip_img.getTag(R.id.custom_info_vip_icon))) {
                vip_img.setImageResource(vipIcon);
                vip_img.setTag(R.id.custom_info_vip_icon, vipIcon);
            }
        }
        if (good_number_img != null) {
            // The badge image is loaded even when the badge is hidden.
            good_number_img.setVisibility(isExternalGroup ? View.VISIBLE : View.GONE);
            if (TextUtils.isEmpty(iconUrl)) {
                // Without an icon URL, a default group or friend badge drawable is used.
                good_number_img.setImageResource(isGroup ? R.drawable.good_qun : R.drawable.good_haoyou);
            } else {
                GlideEngine.loadImage(good_number_img, iconUrl, null);
            }
        }

        if (isExternalGroup) {
            if (TextUtils.isEmpty(color)) {
                title.setTextColor(context.getResources().getColor(R.color.read_dot_bg));
            } else {
                try {
                    // Adds a missing "#", so "ff3b30" becomes "#ff3b30"; text Color.parseColor
                    // rejects falls back to the default badge colour.
                    if (!color.contains("#")) {
                        color = "#" + color;
                    }
                    title.setTextColor(Color.parseColor(color));
                } catch (Exception e) {
                    title.setTextColor(context.getResources().getColor(R.color.read_dot_bg));
                }
            }
        } else {
            // With the badge off, the title always returns to the default font colour.
            title.setTextColor(context.getResources().getColor(R.color.black_font_color));
        }
        return isExternalGroup;
    }

    private static Map<String, byte[]> nonNullInfo(Map<String, byte[]> value) {
        return value == null ? Collections.emptyMap() : value;
    }

    /**
     * Called from cache listeners that can fire on SDK threads, so it re-posts itself to the main
     * looper before touching views.
     */
    private static void apply(Binding binding, Map<String, byte[]> info) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(() -> apply(binding, info));
            return;
        }
        TextView title = binding.title.get();
        // A cache result can complete after the account has changed or after RecyclerView has
        // reused the view. Dropping the stale result here keeps badges on the right row.
        if (title == null || BINDINGS.get(title) != binding
                || !TextUtils.equals(binding.key.account, TUILogin.getLoginUser())
                || binding.key.sdkAppId != TUILogin.getSdkAppId()) {
            return;
        }
        boolean customEnabled = setCustomStyle(binding.key.group, nonNullInfo(info), title.getContext(),
                title, binding.vip.get(), binding.goodNumber.get());
        if (binding.listener != null) {
            binding.listener.onStyleApplied(customEnabled, title.getCurrentTextColor());
        }
    }

    /**
     * Removing the binding first makes any in-flight fetch for this view be dropped by apply, so
     * this directly given map is not overwritten; a null map styles as empty.
     */
    public static void showCustomStyleByCustomIfo(boolean isGroup, Map<String, byte[]> customInfo,
                                                  Context context, TextView title,
                                                  ImageView vip_img, ImageView good_number_img) {
        BINDINGS.remove(title);
        if (vip_img != null) {
            vip_img.setVisibility(View.GONE);
        }
        if (good_number_img != null) {
            good_number_img.setVisibility(View.GONE);
        }

        setCustomStyle(isGroup, customInfo, context, title, vip_img, good_number_img);
    }

    /**
     * Same lookup with no style listener.
     */
    public static void showCustomStyleById(boolean isGroup, String id, Context context, TextView title,
                                           ImageView vip_img, ImageView good_number_img) {
        showCustomStyleById(isGroup, id, context, title, vip_img, good_number_img, null);
    }

    public static void showCustomStyleById(boolean isGroup, String id, Context context, TextView title,
                                           ImageView vip_img, ImageView good_number_img, StyleListener styleListener) {
        if (vip_img != null) {
            vip_img.setVisibility(View.GONE);
        }
        if (good_number_img != null) {
            good_number_img.setVisibility(View.GONE);
        }
        // Resets to defaults before the lookup so a recycled row does not show the previous row's
        // badges while a fetch is pending.
        title.setTextColor(context.getResources().getColor(R.color.black_font_color));

        String account = TUILogin.getLoginUser();
        // Without a login or an id, removing the binding makes any earlier in-flight result for
        // this view be ignored.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(id)) {
            BINDINGS.remove(title);
            return;
        }
        int sdkAppId = TUILogin.getSdkAppId();
        // Register for SDK init/uninit once, so the cache is reset on SDK lifecycle changes.
        if (!lifecycleRegistered) {
            TUICore.registerEvent("eventIMSDKInitStateChanged",
                    "eventSubKeyStartInit", new TUINotificationAdapter(0));
            TUICore.registerEvent("eventIMSDKInitStateChanged",
                    "eventSubKeyStartUnInit", new TUINotificationAdapter(0));
            lifecycleRegistered = true;
        }

        // Each listener is removed before being added, so it is never registered twice with the
        // SDK.
        if (!TextUtils.equals(listenerAccount, account) || listenerAppId != sdkAppId) {
            // Account or app changed: drop cached results and re-register the change listeners.
            CACHE.clear();
            V2TIMManager.getInstance().removeGroupListener(GROUP_LISTENER);
            V2TIMManager.getInstance().addGroupListener(GROUP_LISTENER);
            V2TIMManager.getFriendshipManager().removeFriendListener(FRIEND_LISTENER);
            V2TIMManager.getFriendshipManager().addFriendListener(FRIEND_LISTENER);
            listenerAccount = account;
            listenerAppId = sdkAppId;
        }

        // Putting a new Binding replaces any earlier one for this view, which makes apply drop
        // that earlier result.
        Binding binding = new Binding(
                new CustomInfoRequestCache.Key(sdkAppId, account, isGroup, id),
                title, vip_img, good_number_img, styleListener);
        BINDINGS.put(title, binding);
        // With a cached hit, the listener runs inside this call, and apply runs at once on the
        // main thread.
        CustomInfoRequestCache.Request request = CACHE.joinOrStart(
                binding.key, SystemClock.elapsedRealtime(), info -> apply(binding, info));
        // Null means the result came from the cache or this view joined a fetch already in flight.
        if (request == null) {
            return;
        }

        // Only the request owner fetches from the SDK and publishes the result to the cache.
        if (isGroup) {
            V2TIMManager.getGroupManager().getGroupsInfo(Collections.singletonList(id),
                    new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
                        @Override
                        public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                            // An empty list counts as failure, so waiters get null and the key
                            // stays uncached.
                            if (v2TIMGroupInfoResults == null || v2TIMGroupInfoResults.isEmpty()) {
                                onError(-1, "empty result");
                                return;
                            }
                            V2TIMGroupInfoResult result = v2TIMGroupInfoResults.get(0);
                            // A non-zero per-group result code or missing group info is also
                            // treated as failure.
                            if (result.getResultCode() != 0 || result.getGroupInfo() == null) {
                                onError(result.getResultCode(), result.getResultMessage());
                                return;
                            }
                            // A group with no custom info caches an empty map, so repeat lookups
                            // within the TTL do not refetch.
                            CACHE.complete(request, nonNullInfo(result.getGroupInfo().getCustomInfo()),
                                    SystemClock.elapsedRealtime());
                        }

                        @Override
                        public void onError(int code, String desc) {
                            CACHE.complete(request, null, SystemClock.elapsedRealtime());
                        }
                    });
        } else {
            V2TIMManager.getInstance().getUsersInfo(Collections.singletonList(id),
                    new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
                        @Override
                        public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                            // An empty user list is a failure (null); a user without custom info
                            // becomes an empty map that is cached.
                            Map<String, byte[]> value = v2TIMUserFullInfos == null || v2TIMUserFullInfos.isEmpty()
                                    ? null : nonNullInfo(v2TIMUserFullInfos.get(0).getCustomInfo());
                            CACHE.complete(request, value, SystemClock.elapsedRealtime());
                        }

                        @Override
                        public void onError(int code, String desc) {
                            CACHE.complete(request, null, SystemClock.elapsedRealtime());
                        }
                    });
        }
    }
}
