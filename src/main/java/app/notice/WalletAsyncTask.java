/*
 * Runs wallet network work in the background and handles one kind of reply afterwards. execute2
 * switches on a mode. Mode 1 submits an identity verification with two document upload ids, mode 2
 * compresses an image and hands it to a signed requester, and any other mode uploads an appeal
 * evidence photo and returns its upload id. onResult2 stores the notice configuration for the
 * current user and reports whether the inbox is enabled, falling back to a saved copy. The fields
 * are plain Objects whose meaning depends on the constructor used, so each branch casts them back.
 */
package app.notice;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletBaseActivity;
import com.calviro.im.wallet.ui.WalletIdentityActivity;
import com.calviro.im.wallet.ui.WalletTradeCaseActivity;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuikit.timcommon.util.NoticeAccounts;
import com.tencent.qcloud.tuikit.timcommon.util.NoticeCardBridge;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import app.callback.RequestContext;
import app.common.DnsUtils;
import app.network.NetworkCall;
import app.network.ResultCallback;
import app.network.WalletManager;
import app.connection.TaskDispatcher;
import app.trade.ApiException;
import app.trade.ApiRequest;
import app.trade.JsonHelper;
import app.trade.WalletClient;
import app.ui.layout.ViewUtils;
import app.wallet.handlers.EvidenceItem;
import app.wallet.handlers.SignedRequester;

public final class WalletAsyncTask implements ResultCallback, NetworkCall {

    public final Object context;
    public final Object userId;
    public final Object uri;
    public final Object api;

    /**
     * General constructor in which the mode value picks the branch. onResult2 casts the fields as
     * follows: context is compared with the client generation, userId is the login user, uri is a
     * base URL, and api is a flag or null.
     */
    public WalletAsyncTask(Object context, String userId, String uri, Object api, int mode) {
        this.mode = mode;
        this.context = context;
        this.userId = userId;
        this.uri = uri;
        this.api = api;
    }

    public final int mode;

    /**
     * Mode 2: a signed image request for the given user id.
     */
    public WalletAsyncTask(WalletBaseActivity context, Uri uri, SignedRequester api, String userId) {
        this.mode = 2;
        this.context = context;
        this.uri = uri;
        this.api = api;
        this.userId = userId;
    }

    /**
     * Mode 3, which runs the default branch. The fields are stored out of name order: the activity
     * goes in userId, the resolver in uri, the evidence item in api, and the signer object in
     * context, which later becomes the request tag.
     */
    public WalletAsyncTask(WalletTradeCaseActivity activity, ContentResolver resolver, EvidenceItem item, Object signer) {
        this.mode = 3;
        this.userId = activity;
        this.uri = resolver;
        this.api = item;
        this.context = signer;
    }

    @Override
    public Object execute2(RequestContext requestContext) throws ApiException {
        switch (mode) {
            case 1: {
                WalletIdentityActivity ctx = (WalletIdentityActivity) context;
                String[] uploadIds = {(String) userId, ((String) uri)};
                String requestId = (String) api;
                // The service pair supplies the client (first) and the request tag (second).
                TaskDispatcher service = ctx.walletService;
                Map body = new LinkedHashMap<>();
                body.put("issuingCountry", "CN");
                body.put("documentType", "NATIONAL_ID");
                body.put("documentUploadIds", Arrays.asList(uploadIds));
                body.put("consent", Boolean.TRUE);
                ApiRequest request = ApiRequest.post("/kyc/submissions", body);
                // Using the caller's id as the idempotency key lets the server treat a retry with
                // the same id as the same submission.
                request.idempotencyKey = requestId;
                WalletClient apiClient = (WalletClient) service.first;
                request.tag = service.second;
                return TaskDispatcher.extractData(apiClient.execute(request));
            }
            case 2: {
                WalletBaseActivity ctx = (WalletBaseActivity) context;
                byte[] imageBytes = DnsUtils.loadCompressedImage(
                        ctx.getContentResolver(), (Uri) uri);
                try {
                    // userId and the compressed bytes are passed to the signed request, and its
                    // result is returned unchanged.
                    return ((SignedRequester) api).request((String) userId, imageBytes);
                } finally {
                    // Wipe the image bytes once they have been sent.
                    Arrays.fill(imageBytes, (byte) 0);
                }
            }
            default: {
                WalletTradeCaseActivity ctx = (WalletTradeCaseActivity) userId;
                ContentResolver cr = (ContentResolver) uri;
                EvidenceItem item = (EvidenceItem) api;
                int targetThumbDp = 96;
                byte[] bytes = DnsUtils.loadCompressedImage(cr, item.uri);
                try {
                    // A preview is decoded only when the item has none yet, at twice the 96 dp
                    // thumbnail size, and posted to the main handler with the activity and item.
                    // The upload goes ahead either way.
                    if (item.thumbnail == null) {
                        Bitmap preview = WalletTradeCaseActivity.decodeSampledBitmap(
                                bytes, ViewUtils.dpToPx(ctx, targetThumbDp) * 2);
                        WalletManager.getInstance().mainHandler.post(
                                new androidx.room.e_2(ctx, item, preview, 7));
                    }
                    String orderId = ctx.orderId;
                    WalletClient apiClient = (WalletClient) requestContext.target;
                    android.support.v4.media.c_2.checkResourceId(orderId);
                    Map<String, String> fields = Collections.singletonMap("orderId", orderId);
                    ApiRequest request = ApiRequest.postMultipart(
                            "/c2c/appeal-evidence-uploads", fields,
                            "file", "evidence.jpg", bytes);
                    // Each call gets a fresh random idempotency key, so a repeated execute2 counts
                    // as a new upload.
                    request.idempotencyKey = UUID.randomUUID().toString();
                    request.tag = context;
                    Object payload = apiClient.execute(request).body;
                    String uploadId = JsonHelper.getString((JsonObject) payload, "uploadId");
                    // A reply without a non-empty uploadId becomes a bad-response error instead of
                    // returning an empty id.
                    if (uploadId == null || uploadId.isEmpty()) {
                        throw ApiException.badResponse("missing upload id", null);
                    }
                    return uploadId;
                } finally {
                    // The compressed bytes are zeroed whether the upload succeeds or throws.
                    Arrays.fill(bytes, (byte) 0);
                }
            }
        }
    }

    @Override
    public void onResult2(Object resultObject, ApiException apiErr) {
        JsonObject resp = (JsonObject) resultObject;
        // Drop results that belong to a session or user that is no longer current.
        if (context != WalletManager.getInstance().apiClient.currentGeneration()
                || !TextUtils.equals((String) userId, TUILogin.getLoginUser())) {
            return;
        }
        // A reply is copied into a fixed-shape object before it is saved and applied. Missing
        // strings are stored as empty and missing booleans as false.
        if (resp != null) {
            JsonObject stored = new JsonObject();
            String notificationAccount = JsonHelper.getString(resp, "notificationAccount");
            stored.addProperty("notificationAccount", notificationAccount == null ? "" : notificationAccount);
            String walletNotification = JsonHelper.getString(resp, "walletNotificationAccount");
            stored.addProperty("walletNotificationAccount", walletNotification == null ? "" : walletNotification);
            String sdkAppId = JsonHelper.getString(resp, "sdkAppId");
            stored.addProperty("sdkAppId", sdkAppId == null ? "" : sdkAppId);
            stored.addProperty("inboxEnabled", JsonHelper.getBooleanOrFalse(resp, "inboxEnabled"));
            stored.addProperty("ticketEnabled", JsonHelper.getBooleanOrFalse(resp, "ticketEnabled"));

            String baseUrlCopy = (String) uri;
            // The config is saved under a key built from the base URL and the user id. Nothing is
            // written if the preferences or the key are null.
            String cfgKey = NoticeHelper.configKey(baseUrlCopy, (String) userId);
            SharedPreferences prefs = NoticeHelper.prefs;
            if (prefs != null && cfgKey != null) {
                prefs.edit().putString(cfgKey, stored.toString()).apply();
            }
            NoticeAccounts.apply(
                    JsonHelper.getString(stored, "notificationAccount"),
                    JsonHelper.getString(stored, "walletNotificationAccount"),
                    JsonHelper.getString(stored, "sdkAppId"));
            // The inbox flag, and the generation it came from, are also kept in static fields.
            NoticeHelper.cachedInboxEnabled = JsonHelper.getBooleanOrFalse(stored, "inboxEnabled");
            NoticeHelper.configOwner = context;
        }
        NoticeCardBridge.Flag flag = (NoticeCardBridge.Flag) api;
        // Without a flag to report to, the work ends here.
        if (flag == null) {
            return;
        }
        // A fresh reply or an earlier cached value decides the result, and Boolean.TRUE.equals
        // treats a null cache as false. Only when there is no reply and no cache does the code
        // fall through to the saved copy.
        if (resp != null || NoticeHelper.cachedInboxEnabled != null) {
            flag.on(Boolean.TRUE.equals(NoticeHelper.cachedInboxEnabled));
            return;
        }
        // No fresh config: fall back to the one saved earlier.
        String fallbackUrl = (String) uri;
        String fallbackKey = NoticeHelper.configKey(fallbackUrl, (String) userId);
        SharedPreferences prefsFallback = NoticeHelper.prefs;
        JsonObject fallbackConfig = null;
        if (prefsFallback != null && fallbackKey != null) {
            String rawConfig = prefsFallback.getString(fallbackKey, null);
            if (rawConfig != null) {
                fallbackConfig = JsonHelper.parseJsonObject(rawConfig);
            }
        }
        // With no saved entry, the inbox is reported as disabled.
        flag.on(fallbackConfig != null && JsonHelper.getBooleanOrFalse(fallbackConfig, "inboxEnabled"));
    }
}
