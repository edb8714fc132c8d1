/*
 * One final object stands in for many small callbacks across networking, wallet screens, notice
 * cards, event storage, messaging tasks and coroutine bridges. The constructor stores a kind code
 * and two untyped values, and each interface method casts target and payload to the types its
 * branch expects. Several methods switch on kind to pick a branch, while the rest ignore kind and
 * assume a single pairing, so a caller must build the object with the kind and value types that
 * match the interface it will be called through. The object holds no mutable state of its own:
 * every effect lands on the target, on shared static caches and counters, or on the emitters,
 * latches and databases it is handed. A mismatched kind or value type shows up only at call time,
 * as a ClassCastException.
 */
package com.chen.apilibrary.http;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.os.Trace;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.chen.apilibrary.bean.ServerUrlBean;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.messaging.EnhancedIntentService;
import com.google.firebase.messaging.EventDataBuilder;
import com.google.firebase.messaging.r_2;
import com.google.gson.JsonObject;
import com.linkoo.chat.R;
import com.calviro.im.notice.NoticeActivity;
import com.calviro.im.profile.SelfDetailActivity;
import com.calviro.im.wallet.core.PendingOperation;
import com.calviro.im.wallet.ui.WalletBaseActivity;
import com.calviro.im.wallet.ui.WalletDetailActivity;
import com.calviro.im.wallet.ui.WalletPasswordActivity;
import com.calviro.im.wallet.ui.WalletPayActivity;
import com.calviro.im.wallet.ui.WalletRedPacketActivity;
import com.calviro.im.wallet.ui.WalletTradeOrdersActivity;
import com.calviro.im.wallet.ui.WalletTransferActivity;
import com.calviro.im.wallet.ui.WalletUi$Segmented;
import com.calviro.im.wallet.ui.WalletWithdrawActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.PopupInputCard;
import com.tencent.qcloud.tuikit.timcommon.util.NoticeCardBridge;
import com.tencent.qcloud.tuikit.tuichat.newui.page.TUIC2CChatFragment;
import com.tencent.qcloud.tuikit.tuiconversation.newui.pages.TUIFoldedConversationNewUiFragment;
import com.tencent.qcloud.tuikit.tuiconversation.newui.widget.ConversationListAdapter;
import com.tencent.qcloud.tuikit.tuiconversation.newui.widget.LocalFilterTabs;

import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

import app.account.AccountTypes;

import app.callback.RequestContext;

import components.ComponentSpec;
import components.ServiceFactory;


import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.rx3.RxCompletableKt;
import kotlinx.coroutines.rx3.RxSingleKt;

import app.dispatch.TaskRunnable;

import app.store.CursorMapper;
import app.store.DropRecorder;
import app.store.EventStoreLimits;
import app.store.LogStore;
import app.store.MetadataEntry;
import app.store.StoredEvent;


import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection;

import app.callbacks.EventDropReason;

import app.notice.NoticeHelper;
import app.notice.NoticeValueActionTask;

import com.google.android.gms.common.util.PlatformVersion;

import app.encoding.EventPriority;

import app.push.ResultDispatcher;


import tasks.TaskCompleteListener;
import tasks.TaskContinuation;
import app.tasks.TaskHandle;

import app.event.LogEvent;

import store.StoreWrapper;

import versioning.VersionEntry;

import app.ui.layout.ViewUtils;

import app.trade.ApiException;
import app.trade.ApiRequest;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;
import app.trade.PageQuery;
import app.trade.PendingOperationHandle;
import app.trade.TimeFormat;
import app.trade.WalletClient;

import app.network.NetworkCall;
import app.network.ResultCallback;
import app.network.WalletManager;

import app.wallet.handlers.ActivityRefreshListener;
import app.wallet.handlers.AppealRunnable;
import app.wallet.handlers.ResultCallback2;
import app.wallet.handlers.LoadResult;
import app.wallet.handlers.PasswordInputDialog;
import app.wallet.handlers.PasswordStartRunnable;
import app.wallet.handlers.RequestController;
import app.wallet.handlers.SegmentSelectionListener;
import app.wallet.handlers.ValueConsumer;
import app.wallet.handlers.WalletActionRunnable;
import app.wallet.handlers.WalletCallback;
import app.wallet.handlers.WalletLoader;
import app.wallet.handlers.WalletOperationTask;
import app.wallet.handlers.WalletPasswordRunnable;

/**
 * Shared callback whose behaviour is selected by {@code kind}; {@code target} and
 * {@code payload} hold the values the selected behaviour works on.
 */
public final class MultiTaskCallback implements NetworkUtils.NetworkUtilCallback, TaskCompleteListener, TaskContinuation, NoticeCardBridge.Flag, LocalFilterTabs.Listener, ResultCallback, PopupInputCard.OnClickListener, NetworkCall, ResultCallback2, SegmentSelectionListener, CriticalSection, CursorMapper, ServiceFactory, CompletableOnSubscribe, SingleOnSubscribe {
    /**
     * Branch selector for the switching methods. Values that no case lists fall to each switch's
     * default branch, so an unexpected kind is not rejected; it is treated as that method's
     * default pairing.
     */
    public final int kind;
    /**
     * First value for the chosen branch, usually the screen, store or owner that the result is
     * applied to. It is cast at each use.
     */
    public final Object target;
    /**
     * Second value for the chosen branch: the data or follow-up (password, Uri, latch, runnable,
     * query, block) that the branch works with.
     */
    public final Object payload;

    /**
     * The arguments come in the order target, payload, kind, which differs from the field order.
     * Nothing is checked, so a null shows up only when a branch dereferences it.
     */
    public MultiTaskCallback(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override // ResultCallback2
    public void onResult(LoadResult loadResult) {
        // Copies the load result's error into the pay screen's passwordInput field, then runs the
        // optional follow-up. A null payload only skips the run step.
        WalletPayActivity walletPayActivity = (WalletPayActivity) this.target;
        Runnable runnable = (Runnable) this.payload;
        int stateIdle = WalletPayActivity.MODE_DEFAULT;
        walletPayActivity.passwordInput = loadResult.error;
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override // app.store.CursorMapper
    public Object apply(Object database) {
        // Loads up to loadBatchSize stored events for the context's backend. Events at the
        // context's own priority come first, then the other priorities in enum order, each asking
        // only for the slots still free. One metadata query then covers every collected id, and
        // each event that has metadata is rebuilt in place, so the returned list keeps its load
        // order.
        LogStore store = (LogStore) this.target;
        LogEvent context = (LogEvent) this.payload;
        SQLiteDatabase db = (SQLiteDatabase) database;
        EventStoreLimits limits = store.config;
        // The context's own priority is loaded first, and this call alone may fill the batch.
        ArrayList events = store.loadEvents(db, context, limits.loadBatchSize);
        EventPriority[] priorities = EventPriority.values();
        int i = 0;
        while (true) {
            if (i < priorities.length) {
                EventPriority priority = priorities[i];
                // This priority was already loaded above, so the loop skips it instead of querying
                // it twice.
                if (priority == context.priority) {
                    i++;
                } else {
                    // For example, a batch size of 200 with 150 events already loaded leaves 50
                    // slots for this priority. At zero or fewer free slots the loop stops, and the
                    // later priorities are never queried.
                    int size = limits.loadBatchSize - events.size();
                    if (size <= 0) {
                        break;
                    }
                    String backendName = context.backendName;
                    // The new context reuses the backend name and extras and changes only the
                    // priority. A null name or priority throws here, before the query.
                    Objects.requireNonNull(backendName, "Null backendName");
                    Objects.requireNonNull(priority, "Null priority");
                    events.addAll(store.loadEvents(db, new LogEvent(backendName, context.extras, priority), size));
                    i++;
                }
            } else {
                break;
            }
        }
        // Maps each event id to the set of name/value entries read for it.
        HashMap metadata = new HashMap();
        // The ids are numeric longs, so they are appended as they are. Events with ids 3, 7 and 9
        // give the filter event_id IN (3,7,9).
        StringBuilder idFilter = new StringBuilder("event_id IN (");
        for (int index = 0; index < events.size(); index++) {
            idFilter.append(((StoredEvent) events.get(index)).id);
            if (index < events.size() - 1) {
                idFilter.append(',');
            }
        }
        idFilter.append(')');
        // A single query covers every loaded event, which avoids one metadata query per event.
        Cursor query = db.query("event_metadata", new String[]{"event_id", "name", "value"}, idFilter.toString(), null, null, null, null);
        try {
            while (query.moveToNext()) {
                long eventId = query.getLong(0);
                // The first row for an id creates its set, and later rows for the same id add to
                // it.
                Set set = (Set) metadata.get(eventId);
                if (set == null) {
                    set = new HashSet();
                    metadata.put(eventId, set);
                }
                set.add(new MetadataEntry(query.getString(1), query.getString(2)));
            }
        } finally {
            // The close sits in finally, so the cursor is released even if reading a row throws.
            query.close();
        }
        // Events are replaced through the iterator, so the list keeps its size and order. Events
        // without metadata rows stay exactly as loaded.
        ListIterator listIterator = events.listIterator();
        while (listIterator.hasNext()) {
            StoredEvent storedEvent = (StoredEvent) listIterator.next();
            long id = storedEvent.id;
            if (metadata.containsKey(id)) {
                EventDataBuilder builder = storedEvent.event.toBuilder();
                for (MetadataEntry entry : (Set<MetadataEntry>) metadata.get(id)) {
                    builder.addMetadata(entry.name, entry.value);
                }
                // The rebuilt event keeps the stored id and context; only the event body gains the
                // metadata.
                listIterator.set(new StoredEvent(id, storedEvent.context, builder.build()));
            }
        }
        return events;
    }

    @Override // components.ServiceFactory
    public Object resolve(r_2 container) {
        // Kind 24 builds a version entry named by target, whose value is computed from the app
        // context according to the loader's mode. Every other kind resolves the component through
        // its own factory inside a trace section named by target.
        switch (this.kind) {
            case 24:
                String name = (String) this.target;
                WalletLoader walletLoader = (WalletLoader) this.payload;
                Context context = (Context) container.get(Context.class);
                // The empty string remains the value whenever a lookup finds nothing, for example
                // when there is no application info, no matching device feature or no installer
                // name.
                String platformVersion = "";
                switch (walletLoader.mode) {
                    // Mode 12 reports the target SDK and mode 13 the minimum SDK, each as a
                    // decimal string, so a target of 34 gives "34".
                    case 12:
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        if (applicationInfo != null) {
                            platformVersion = String.valueOf(applicationInfo.targetSdkVersion);
                            break;
                        }
                        break;
                    case 13:
                        ApplicationInfo minSdkInfo = context.getApplicationInfo();
                        if (minSdkInfo != null) {
                            platformVersion = String.valueOf(minSdkInfo.minSdkVersion);
                            break;
                        }
                        break;
                    case 14:
                        // Device features are checked in a fixed order: television, watch,
                        // automotive, then embedded, and embedded only on API 26 and up. The first
                        // match wins, so a device reporting both television and watch gives "tv",
                        // and a device matching none gives the empty string.
                        int sdkInt = Build.VERSION.SDK_INT;
                        if (!context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                            if (!context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                                if (!context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                                    if (sdkInt >= 26 && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                                        platformVersion = "embedded";
                                        break;
                                    }
                                } else {
                                    platformVersion = "auto";
                                    break;
                                }
                            } else {
                                platformVersion = "watch";
                                break;
                            }
                        } else {
                            platformVersion = "tv";
                            break;
                        }
                        break;
                    default:
                        // The installer package name has spaces and slashes replaced by
                        // underscores, so "a b/c" becomes "a_b_c".
                        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                        if (installerPackageName != null) {
                            platformVersion = installerPackageName.replace(' ', '_').replace('/', '_');
                            break;
                        }
                        break;
                }
                return new VersionEntry(name, platformVersion);
            default:
                String sectionName = (String) this.target;
                ComponentSpec component = (ComponentSpec) this.payload;
                try {
                    // The begin and end calls are paired in try/finally, so the section closes
                    // even when the factory throws. Sections must end on the same thread in
                    // reverse order of beginning.
                    Trace.beginSection(sectionName);
                    return component.factory.resolve(container);
                } finally {
                    Trace.endSection();
                }
        }
    }

    @Override // app.network.NetworkCall
    public Object execute2(RequestContext requestContext) throws ApiException {
        // Kind 10 exchanges a payment password for an authorization token, 15 decodes an image
        // from a Uri, and 16 fetches one page of red-packet claims. Any other kind hands the
        // payload string and the target list to a helper built on the request context. Every
        // throwable, checked or not, leaves through sneakyThrow unchanged.
        try {
            switch (this.kind) {
                case 10:
                    RequestController requestController = (RequestController) this.target;
                    String password = (String) this.payload;
                    boolean sessionMatches = true;
                    PendingOperationHandle handle = requestController.client;
                    // Locking the handle keeps the challenge, generation and session fields
                    // consistent while they are checked and while the token fields are written.
                    synchronized (handle) {
                        // A password that fails OrderFormatter.isSixDigits is rejected with 422
                        // and INVALID_PAYMENT_PASSWORD_FORMAT before any request is sent.
                        if (!OrderFormatter.isSixDigits(password)) {
                            throw PendingOperationHandle.createError(422, "INVALID_PAYMENT_PASSWORD_FORMAT");
                        }
                        RequestContext client = handle.client;
                        // The cached challenge is used only when it exists, belongs to the current
                        // global generation, and either has no limit (cachedAtMillis of zero or
                        // less) or the client's server time is still before that limit. Failing
                        // any of these falls through to CHALLENGE_EXPIRED.
                        if (handle.cacheKey != null && handle.generation == PendingOperationHandle.generationCounter.get() && (handle.cachedAtMillis <= 0 || ((WalletClient) client.target).serverTimeMillis() < handle.cachedAtMillis)) {
                            // A session that differs from the client's current token also ends in
                            // CHALLENGE_EXPIRED.
                            if (handle.session != ((WalletClient) client.target).getToken()) {
                                sessionMatches = false;
                            }
                            if (sessionMatches) {
                                RequestContext requestClient = handle.client;
                                String challengeId = handle.cacheKey;
                                // A new random UUID is generated for every call and sent as the
                                // request's idempotency key.
                                String idempotencyKey = UUID.randomUUID().toString();
                                LinkedHashMap body = new LinkedHashMap();
                                body.put("challengeId", challengeId);
                                body.put("paymentPassword", password);
                                ApiRequest post = ApiRequest.post("/operation-authorizations", body);
                                post.idempotencyKey = idempotencyKey;
                                JsonObject jsonObject = ((WalletClient) requestClient.target).execute(post).body;
                                String token = JsonHelper.getString(jsonObject, "authorizationToken");
                                // On success the token and its parsed expiresAt are stored on the
                                // handle and TRUE is returned. A response without a token becomes
                                // a bad-response error instead.
                                if (token != null) {
                                    handle.accessToken = token;
                                    handle.validUntilMillis = TimeFormat.parseIsoTime(JsonHelper.getString(jsonObject, "expiresAt"));
                                    return Boolean.TRUE;
                                }
                                throw ApiException.badResponse("authorization without token", null);
                            }
                        }
                        // Reached whenever the challenge checks above fail, and still inside the
                        // lock.
                        throw PendingOperationHandle.createError(403, "CHALLENGE_EXPIRED");
                    }
                case 15:
                    WalletBaseActivity walletBaseActivity = (WalletBaseActivity) this.target;
                    // Decodes a reduced copy of the image in three passes, each over a new stream:
                    // bounds only, then pixels at the chosen sample size, then the EXIF
                    // orientation. A null Uri, unknown bounds, a failed decode, or any IO or
                    // runtime failure yields null.
                    Uri uri = (Uri) this.payload;
                    Bitmap bitmap = null;
                    ContentResolver contentResolver = walletBaseActivity.getContentResolver();
                    if (uri != null) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            try (InputStream boundsStream = contentResolver.openInputStream(uri)) {
                                BitmapFactory.decodeStream(boundsStream, null, options);
                            }
                            if (options.outWidth > 0 && options.outHeight > 0) {
                                // Worked example for a 4000 by 3000 image: 4000/2, /4, /8 and /16
                                // all stay at 240 or more, but 4000/32 is 125, so the sample size
                                // ends at 16 and the longer side decodes to about 250 pixels.
                                options.inSampleSize = 1;
                                // Halve the size until the longer side would fall below 240 pixels.
                                while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= 240) {
                                    options.inSampleSize *= 2;
                                }
                                options.inJustDecodeBounds = false;
                                Bitmap decodeStream;
                                try (InputStream imageStream = contentResolver.openInputStream(uri)) {
                                    decodeStream = BitmapFactory.decodeStream(imageStream, null, options);
                                }
                                if (decodeStream == null) {
                                    return bitmap;
                                }
                                // Orientation stays 1 when the stream is null or EXIF reading
                                // fails, which leaves the image unrotated.
                                int orientation = 1;
                                try (InputStream exifStream = contentResolver.openInputStream(uri)) {
                                    if (exifStream != null) {
                                        orientation = new ExifInterface(exifStream).getAttributeInt("Orientation", 1);
                                    }
                                } catch (IOException ignored) {
                                }
                                // Orientations 6, 3 and 8 map to 90, 180 and 270 degrees. Every
                                // other value returns the decoded bitmap as it is.
                                int degrees = orientation == 6 ? 90 : orientation == 3 ? 180 : orientation == 8 ? 270 : 0;
                                if (degrees == 0) {
                                    return decodeStream;
                                }
                                Matrix matrix = new Matrix();
                                matrix.setRotate(degrees);
                                Bitmap createBitmap = Bitmap.createBitmap(decodeStream, 0, 0, decodeStream.getWidth(), decodeStream.getHeight(), matrix, true);
                                // createBitmap may return its source unchanged, so the source is
                                // recycled only when a new bitmap came back. This means the
                                // returned bitmap is never one that has been recycled.
                                if (createBitmap != decodeStream) {
                                    decodeStream.recycle();
                                }
                                return createBitmap;
                            }
                        } catch (IOException | RuntimeException ignored) {
                        }
                    }
                    return bitmap;
                case 16:
                    WalletRedPacketActivity walletRedPacketActivity = (WalletRedPacketActivity) this.target;
                    PageQuery pageQuery = (PageQuery) this.payload;
                    // The red-packet id is URL-encoded into the path, the page query appends its
                    // own query string, and the raw JSON body is returned.
                    return ((WalletClient) requestContext.target).execute(ApiRequest.get("/red-packets/" + RequestContext.urlEncode(walletRedPacketActivity.redPacketId) + "/claims" + pageQuery.toQueryString())).body;
                default:
                    // The payload is passed as a string with the target list and a null first
                    // argument, and the result is returned unchanged.
                    return new android.support.v4.media.c_2(requestContext, 17).listOrdersAcrossStatuses(null, (String) this.payload, (List) this.target);
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally; the throw keyword only tells the compiler that
            // this path ends here.
            throw sneakyThrow(thrown);
        }
    }

    @Override // app.network.ResultCallback
    public void onResult2(Object result, ApiException error) {
        // Each branch treats a non-null error as failure and otherwise reads the result, casting
        // it to the type that branch expects.
        int selected = this.kind;
        Object target = this.target;
        Object payload = this.payload;
        switch (selected) {
            // The outcome of marking a notice as read. On failure the screen gets an action button
            // backed by a NoticeValueActionTask for the same key. On success the shared cache and
            // the card bridge are updated.
            case 6:
                NoticeActivity noticeActivity = (NoticeActivity) target;
                String noticeKey = (String) payload;
                JsonObject response = (JsonObject) result;
                if (error != null) {
                    int defaultIndex = NoticeActivity.DEFAULT_INDEX;
                    noticeActivity.addActionButton("\u6807\u8bb0\u4e3a\u5df2\u8bfb", new NoticeValueActionTask(noticeActivity, noticeKey, 4));
                    return;
                }
                String noticeId = noticeActivity.noticeId;
                if (noticeId != null) {
                    String readAt = JsonHelper.getString(response, "readAt");
                    LruCache cache = NoticeHelper.noticeCache;
                    JsonObject cached = (JsonObject) cache.get(noticeId);
                    // Only a cached copy that is still unread is updated, so a repeated success
                    // for the same notice changes nothing. The deep copy leaves the old cached
                    // object untouched, and a missing or empty readAt is stored as the marker
                    // "read".
                    if (cached != null && JsonHelper.getString(cached, "readAt") == null) {
                        JsonObject updated = cached.deepCopy();
                        updated.addProperty("readAt", readAt == null || readAt.isEmpty() ? "read" : readAt);
                        cache.put(noticeId, updated);
                        NoticeCardBridge.changed(noticeId, NoticeHelper.buildCard(updated));
                    }
                }
                return;
            // A loaded card counts only when this target is still the helper's cacheOwner; a
            // result for a replaced owner is dropped. The waiting callbacks are removed before the
            // match check, so even a non-matching card clears them for that key.
            case 7:
                String cardKey = (String) payload;
                JsonObject card = (JsonObject) result;
                if (NoticeHelper.cacheOwner == target) {
                    List callbacks = (List) NoticeHelper.pendingCallbacks.remove(cardKey);
                    if (callbacks != null && NoticeHelper.matchesNotice(card, cardKey)) {
                        NoticeHelper.noticeCache.put(cardKey, card);
                        for (NoticeCardBridge.Callback callback : (List<NoticeCardBridge.Callback>) callbacks) {
                            callback.show(NoticeHelper.buildCard(card));
                        }
                    }
                }
                return;
            // The outcome of the password authorization from execute2 kind 10. Success closes the
            // dialog and starts the wallet operation, using task pair 4 and 5 when a retry policy
            // is set and 0 and 3 otherwise. A wrong or badly formatted password keeps the dialog
            // open, and any other error closes it and is routed by its code.
            case 11:
                RequestController requestController = (RequestController) target;
                PasswordInputDialog passwordInputDialog = (PasswordInputDialog) payload;
                Boolean authorized = (Boolean) result;
                WalletCallback walletCallback = requestController.callback;
                PendingOperationHandle pendingOperationHandle = requestController.client;
                WalletBaseActivity walletBaseActivity = requestController.activity;
                if (error == null) {
                    // The dismiss listener is removed first, because dismiss() fires it and this
                    // close should not be reported through it.
                    passwordInputDialog.setOnDismissListener(null);
                    passwordInputDialog.dismiss();
                    if (requestController.retryPolicy != null) {
                        walletBaseActivity.showLoading();
                        WalletManager.getInstance().request(new WalletOperationTask(requestController, 4), new ActivityRefreshListener(walletBaseActivity), new WalletOperationTask(requestController, 5));
                    } else {
                        walletBaseActivity.showLoading();
                        WalletManager.getInstance().request(new WalletOperationTask(requestController, 0), new ActivityRefreshListener(walletBaseActivity), new WalletOperationTask(requestController, 3));
                    }
                    return;
                } else if (!error.hasErrorCode("INVALID_PAYMENT_PASSWORD") && !error.hasErrorCode("INVALID_PAYMENT_PASSWORD_FORMAT")) {
                    // inFlight is reset below, so the controller can start a new attempt after
                    // this error.
                    passwordInputDialog.setOnCancelListener(null);
                    passwordInputDialog.dismiss();
                    requestController.inFlight = false;
                    // For an expired challenge the session is cleared. If the handle then reports
                    // itself expired, the error goes to the callback; otherwise a toast is shown
                    // and execute() runs the flow again.
                    if (error.hasErrorCode("CHALLENGE_EXPIRED")) {
                        pendingOperationHandle.clearSession();
                        if (pendingOperationHandle.isExpired()) {
                            walletCallback.onError2(error);
                            return;
                        } else {
                            String expiredMessage = OrderFormatter.describeError(error);
                            ToastUtil.toastShortMessage(expiredMessage);
                            requestController.execute();
                            return;
                        }
                    } else if (error.hasErrorCode("PAYMENT_PASSWORD_LOCKED")) {
                        // A locked password shows a confirm dialog whose action is a
                        // PasswordStartRunnable. onFinish then ends the callback without calling
                        // onError2.
                        ViewUtils.showConfirmDialog(walletBaseActivity, null, OrderFormatter.describeError(error), "\u627e\u56de\u652f\u4ed8\u5bc6\u7801", new PasswordStartRunnable(requestController, 1));
                        walletCallback.onFinish();
                        return;
                    } else {
                        // Every remaining error goes to the controller's general error handling.
                        requestController.handleError(error);
                        return;
                    }
                } else {
                    // For a wrong or badly formatted password the input is cleared, the dialog
                    // shows no filled dots and the message is shown in the error color.
                    String passwordMessage = OrderFormatter.describeError(error);
                    passwordInputDialog.setVerifying(false);
                    ViewUtils.clearEditText(passwordInputDialog.inputField);
                    passwordInputDialog.setFilledCount(0);
                    TextView messageView = passwordInputDialog.errorView;
                    messageView.setTextColor(ContextCompat.getColor(passwordInputDialog.getContext(), R.color.wallet_error));
                    messageView.setText(passwordMessage);
                    messageView.setVisibility(View.VISIBLE);
                    passwordInputDialog.focusInput();
                    return;
                }
            // The outcome of a pending operation on the detail screen. The progress dialog is
            // dismissed and loaded is cleared first, and the detail is reloaded at the end in
            // every case.
            case 12:
                WalletDetailActivity walletDetailActivity = (WalletDetailActivity) target;
                PendingOperation pendingOperation = (PendingOperation) payload;
                ViewUtils.dismissProgressDialog();
                walletDetailActivity.loaded = false;
                // The operation is added to the manager's store on success or on a definite
                // failure. A retryable error or error code 4 skips the add: a null error adds it,
                // while code 4 does not.
                if (error == null || !(error.isRetryable() || error.code == 4)) {
                    WalletManager.getInstance().store.add(pendingOperation);
                }
                if (error == null) {
                    ToastUtil.toastShortMessage("\u5df2\u64a4\u9500");
                } else if (error.isRetryable()) {
                    ViewUtils.showConfirmDialog(walletDetailActivity, "\u7ed3\u679c\u786e\u8ba4\u4e2d", "\u672a\u786e\u8ba4\u662f\u5426\u5df2\u64a4\u9500\uff0c\u8bf7\u7a0d\u540e\u5237\u65b0\u67e5\u770b\u3002\u518d\u6b21\u64a4\u9500\u4f1a\u6838\u5bf9\u540c\u4e00\u6b21\u8bf7\u6c42\u3002", null, null);
                } else {
                    walletDetailActivity.showError(error);
                }
                walletDetailActivity.loadDetail();
                return;
            case 13:
                // The outcome of sending a verification code. The pending target and account
                // survive only a retryable error; every other outcome clears them.
                WalletPasswordActivity walletPasswordActivity = (WalletPasswordActivity) target;
                String requestedChannel = (String) payload;
                JsonObject sendResult = (JsonObject) result;
                ViewUtils.dismissProgressDialog();
                if (error == null || !error.isRetryable()) {
                    walletPasswordActivity.pendingTarget = null;
                    walletPasswordActivity.pendingAccount = null;
                }
                walletPasswordActivity.setBusy(false);
                if (error != null) {
                    boolean contactUnavailable = error.hasErrorCode("PAYMENT_CONTACT_UNAVAILABLE");
                    String requestId = error.requestId;
                    if (contactUnavailable) {
                        WalletUi$Segmented channelSwitch = walletPasswordActivity.channelSwitch;
                        // Selected index 1 on the channel switch is treated as EMAIL, and any
                        // other index, or a missing switch, as SMS. A current value of SMS picks
                        // the first label and EMAIL the second, and the same label is appended to
                        // the button text.
                        String alternative = "SMS".equals((channelSwitch != null && channelSwitch.selectedIndex == 1) ? "EMAIL" : "SMS") ? "\u90ae\u7bb1" : "\u624b\u673a\u77ed\u4fe1";
                        ViewUtils.showConfirmDialog(walletPasswordActivity, "\u65e0\u6cd5\u53d1\u9001", android.support.v4.media.g_2.C("\u5f53\u524d\u65b9\u5f0f\u6ca1\u6709\u5df2\u9a8c\u8bc1\u7684\u7ed1\u5b9a\u3002\u53ef\u4ee5\u6539\u7528", alternative, "\u63a5\u6536\u9a8c\u8bc1\u7801\uff0c\u6216\u5148\u5728\u201c\u6211\u7684 \u2192 \u5b89\u5168\u8bbe\u7f6e\u201d\u5b8c\u6210\u7ed1\u5b9a\u3002"), "\u6539\u7528".concat(alternative), new WalletPasswordRunnable(walletPasswordActivity, 2));
                        return;
                    } else if (error.hasErrorCode("PAYMENT_CONTACT_VERIFICATION_REQUIRED")) {
                        ViewUtils.showConfirmDialog(walletPasswordActivity, "\u9700\u8981\u9a8c\u8bc1\u8054\u7cfb\u65b9\u5f0f", "\u8d26\u53f7\u7684\u7ed1\u5b9a\u8d44\u6599\u9700\u8981\u91cd\u65b0\u9a8c\u8bc1\u3002\u8bf7\u9000\u51fa\u540e\u7528\u539f\u624b\u673a\u53f7\u6216\u90ae\u7bb1\u5b8c\u6210\u4e00\u6b21\u9a8c\u8bc1\u7801\u767b\u5f55\uff0c\u518d\u8fdb\u5165\u94b1\u5305\u8bbe\u7f6e\u3002", null, null);
                        return;
                    } else if (error.hasErrorCode("PAYMENT_PASSWORD_ALREADY_SET")) {
                        // When the password is already set, the client flag is updated and the
                        // global generation counter is bumped. That makes every cached challenge
                        // fail the generation check in execute2 kind 10.
                        WalletManager.getInstance().apiClient.setPaymentPasswordSet(Boolean.TRUE);
                        PendingOperationHandle.generationCounter.incrementAndGet();
                        ViewUtils.showConfirmDialog(walletPasswordActivity, null, OrderFormatter.describeError(error), null, new WalletPasswordRunnable(walletPasswordActivity, 3));
                        return;
                    } else if (error.code == 1 && error.hasErrorCode("VERIFICATION_DELIVERY_UNAVAILABLE")) {
                        // This case needs both error code 1 and VERIFICATION_DELIVERY_UNAVAILABLE.
                        // Without an acceptable request id the message stays as written here.
                        String deliveryMessage = "\u9a8c\u8bc1\u7801\u6682\u65f6\u65e0\u6cd5\u53d1\u9001\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff0c\u6216\u6539\u7528\u53e6\u4e00\u79cd\u5df2\u7ed1\u5b9a\u7684\u65b9\u5f0f\u3002";
                        // The request id is only shown when it is short and made of safe characters.
                        if (requestId != null && !requestId.isEmpty() && requestId.length() <= 64) {
                            // The loop scans each character and breaks at the first one outside
                            // ASCII letters, digits, '.', '_', ':' and '-', which leaves the plain
                            // message. Reaching the end appends the id, so "req-12:a" is shown but
                            // "req 12" is not.
                            int index = 0;
                            while (true) {
                                if (index < requestId.length()) {
                                    char ch = requestId.charAt(index);
                                    if ((ch < 'A' || ch > 'Z') && ((ch < 'a' || ch > 'z') && ((ch < '0' || ch > '9') && ch != '.' && ch != '_' && ch != ':' && ch != '-'))) {
                                        break;
                                    }
                                    index++;
                                } else {
                                    deliveryMessage = "\u9a8c\u8bc1\u7801\u6682\u65f6\u65e0\u6cd5\u53d1\u9001\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff0c\u6216\u6539\u7528\u53e6\u4e00\u79cd\u5df2\u7ed1\u5b9a\u7684\u65b9\u5f0f\u3002\n\u8bf7\u6c42\u7f16\u53f7\uff1a".concat(requestId);
                                    break;
                                }
                            }
                        }
                        ViewUtils.showConfirmDialog(walletPasswordActivity, "\u65e0\u6cd5\u53d1\u9001", deliveryMessage, null, null);
                        return;
                    } else if (error.isRetryable()) {
                        // A retryable error gets a fixed confirm dialog with no action.
                        ViewUtils.showConfirmDialog(walletPasswordActivity, null, "\u672a\u786e\u8ba4\u9a8c\u8bc1\u7801\u662f\u5426\u5df2\u53d1\u9001\u3002\u8bf7\u7a0d\u5019\u67e5\u770b\u77ed\u4fe1\u6216\u90ae\u4ef6\u3002\u4fdd\u6301\u63a5\u6536\u65b9\u5f0f\u4e0d\u53d8\uff0c\u518d\u6b21\u83b7\u53d6\u65f6\u4f1a\u6cbf\u7528\u539f\u8bf7\u6c42\u7684\u5e42\u7b49\u7f16\u53f7\u3002", null, null);
                        return;
                    } else {
                        walletPasswordActivity.showError(error);
                        return;
                    }
                }
                // A missing or empty challengeId is stored as null, and a response without a
                // channel falls back to the requested one.
                String challengeId = JsonHelper.getString(sendResult, "challengeId");
                walletPasswordActivity.sentChannel = TextUtils.isEmpty(challengeId) ? null : challengeId;
                String channel = JsonHelper.getString(sendResult, "channel");
                walletPasswordActivity.channel = channel == null ? requestedChannel : channel;
                ViewUtils.clearEditText(walletPasswordActivity.codeInput);
                // Password entries saved from an earlier step are dropped along with the code
                // input.
                walletPasswordActivity.savedOldPassword = null;
                walletPasswordActivity.savedNewPassword = null;
                String destination = JsonHelper.getString(sendResult, "maskedDestination");
                TextView textView = walletPasswordActivity.errorView;
                StringBuilder hint = new StringBuilder("\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001\u81f3 ");
                // Without a masked destination, the hint uses a fixed text chosen by the requested
                // channel: SMS gives the first text and anything else the second.
                if (TextUtils.isEmpty(destination)) {
                    destination = "SMS".equals(requestedChannel) ? "\u5df2\u7ed1\u5b9a\u7684\u624b\u673a\u53f7" : "\u5df2\u7ed1\u5b9a\u7684\u90ae\u7bb1";
                }
                hint.append(destination);
                hint.append("\uff0c5 \u5206\u949f\u5185\u6709\u6548\u3002");
                textView.setText(hint.toString());
                WalletPasswordActivity.setVisibleFor(walletPasswordActivity.errorView, true);
                Integer resendAfter = JsonHelper.getInteger(sendResult, "resendAfterSeconds");
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // The deadline is measured on the elapsed-realtime clock, which wall-clock changes
                // do not move. A missing resendAfterSeconds means 60 seconds, and the minimum is
                // 1: a value of 30 gives now + 30000 ms, while 0 or a negative value gives now +
                // 1000 ms.
                walletPasswordActivity.resendDeadline = (Math.max(1, resendAfter == null ? 60 : resendAfter.intValue()) * 1000L) + elapsedRealtime;
                walletPasswordActivity.updateCountdown();
                View codeInput = walletPasswordActivity.codeInput;
                codeInput.requestFocus();
                // A TaskRunnable of kind 25 for this view is posted 200 ms after focus is
                // requested.
                codeInput.postDelayed(new TaskRunnable(walletPasswordActivity, codeInput, 25), 200L);
                return;
            // A trade-order action result. busy is cleared and the progress dialog dismissed
            // before any branch runs. Success hands the result to the consumer;
            // PAYMENT_PASSWORD_NOT_SET offers a WalletActionRunnable action, a retryable error a
            // dialog with AppealRunnable, and anything else showError.
            case 18:
                WalletTradeOrdersActivity walletTradeOrdersActivity = (WalletTradeOrdersActivity) target;
                ValueConsumer valueConsumer = (ValueConsumer) payload;
                walletTradeOrdersActivity.busy = false;
                ViewUtils.dismissProgressDialog();
                if (error != null) {
                    if (error.hasErrorCode("PAYMENT_PASSWORD_NOT_SET")) {
                        ViewUtils.showConfirmDialog(walletTradeOrdersActivity, "\u8bbe\u7f6e\u652f\u4ed8\u5bc6\u7801", "\u51fa\u552e\u51bb\u7ed3\u548c\u653e\u5e01\u65f6\u9700\u8981\u9a8c\u8bc1\u652f\u4ed8\u5bc6\u7801\u3002", "\u53bb\u8bbe\u7f6e", new WalletActionRunnable(walletTradeOrdersActivity, 9));
                        return;
                    } else if (error.isRetryable()) {
                        ViewUtils.showConfirmDialog(walletTradeOrdersActivity, "\u7ed3\u679c\u5f85\u786e\u8ba4", "\u8bf7\u5148\u5237\u65b0\u8ba2\u5355\u6216\u5356\u5355\u67e5\u770b\u6700\u65b0\u72b6\u6001\u3002", null, new AppealRunnable(walletTradeOrdersActivity, 1));
                        return;
                    } else {
                        walletTradeOrdersActivity.showError(error);
                        return;
                    }
                } else {
                    valueConsumer.accept(result);
                    return;
                }
            default:
                // Withdraw settings. A non-null array supplies the minimum at index 0 and the
                // reference fee at index 1, so it needs at least two items. The follow-up runs
                // whether or not an array came back, and the error argument is not read.
                WalletWithdrawActivity walletWithdrawActivity = (WalletWithdrawActivity) target;
                Runnable runnable = (Runnable) payload;
                String[] selection = (String[]) result;
                int unset = WalletWithdrawActivity.UNSET;
                if (selection != null) {
                    walletWithdrawActivity.minWithdraw = selection[0];
                    walletWithdrawActivity.referenceFee = selection[1];
                    walletWithdrawActivity.refreshSummary();
                }
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
        }
    }

    @Override // tasks.TaskContinuation
    public Object onTaskComplete(TaskHandle task) {
        // Kind 2 checks the result of a start attempt for the intent. On API 26 and up, a result
        // of 402 replaces the returned task with the processing task. Any other result, or an
        // older version, returns the original task unchanged.
        switch (this.kind) {
            case 2:
                Context context = (Context) this.target;
                Intent intent = (Intent) this.payload;
                if (PlatformVersion.isAtLeastO() && ((Integer) task.getResult()).intValue() == 402) {
                    // The messaging service could not be started: the broadcast processor delivers
                    // the intent to it, and the continuation turns the outcome into 403.
                    return new com.google.firebase.messaging.FcmBroadcastProcessor(context).process(intent).continueWith(new androidx.arch.core.executor.a_2(2), new ResultDispatcher(1));
                }
                return task;
            default:
                // Once the task finishes, whatever its outcome, the request key is removed from
                // byScope under the service's lock. The same task is returned, so later
                // continuations see its result.
                com.google.firebase.messaging.TokenRequestsInFlight service = (com.google.firebase.messaging.TokenRequestsInFlight) this.target;
                String key = (String) this.payload;
                synchronized (service) {
                    ((ArrayMap) service.byScope).remove(key);
                }
                return task;
        }
    }

    @Override // SynchronizationGuard.CriticalSection
    public Object execute() {
        // Kind 21 deletes the events whose ids are in the payload, using one statement. An empty
        // iterable returns at once, so no statement is compiled. Every other kind records one drop
        // per entry of the payload map, with the key as name, the Integer value as count, and the
        // invalid-payload reason.
        switch (this.kind) {
            case 21:
                StoreWrapper storeWrapper = (StoreWrapper) this.target;
                Iterable iterable = (Iterable) this.payload;
                LogStore store = (LogStore) storeWrapper.store;
                if (!iterable.iterator().hasNext()) {
                    return null;
                }
                // The id list comes from LogStore.toInClause and is appended directly after "in".
                String ids = LogStore.toInClause(iterable);
                StringBuilder sb = new StringBuilder("DELETE FROM events WHERE _id in ");
                sb.append(ids);
                store.getDatabase().compileStatement(sb.toString()).execute();
                return null;
            default:
                StoreWrapper dropSource = (StoreWrapper) this.target;
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.payload).entrySet()) {
                    // The recorder is cast to LogStore, so it must be one.
                    DropRecorder dropRecorder = dropSource.dropRecorder;
                    ((LogStore) dropRecorder).recordDrop(((Integer) entry.getValue()).intValue(), (String) entry.getKey(), EventDropReason.INVALID_PAYLOD);
                }
                return null;
        }
    }

    /**
     * Index 1 selects account type 1, and any other index selects type 2. The label is updated,
     * the amount field is emptied, and the summary is recomputed for the new asset.
     */
    @Override // app.wallet.handlers.SegmentSelectionListener
    public void onSegmentSelected(int index) {
        WalletTransferActivity walletTransferActivity = (WalletTransferActivity) this.target;
        TextView textView = (TextView) this.payload;
        int unset = WalletTransferActivity.UNSET;
        int accountType = index != 1 ? 2 : 1;
        walletTransferActivity.assetType = accountType;
        textView.setText(AccountTypes.assetLabel(accountType));
        walletTransferActivity.amountField.setText("");
        walletTransferActivity.refreshSummary();
    }

    @Override // NetworkUtils.NetworkUtilCallback
    public void getDelayDone(long delay) {
        // Each branch stores the measured delay and counts its latch down exactly once. Kind 0
        // hands the long array and latch to NetworkUtils, and every other kind writes the delay
        // onto the server bean.
        int selected = this.kind;
        Object target = this.target;
        Object payload = this.payload;
        switch (selected) {
            case 0:
                NetworkUtils.storeDelayAndRelease((long[]) target, (CountDownLatch) payload, delay);
                return;
            default:
                ServerUrlBean serverUrlBean = (ServerUrlBean) target;
                CountDownLatch countDownLatch = (CountDownLatch) payload;
                serverUrlBean.delay = delay;
                countDownLatch.countDown();
                return;
        }
    }

    @Override // NoticeCardBridge.Flag
    public void on(boolean enabled) {
        // Forwards the fragment, the delegate and the flag to the fragment's static helper.
        TUIC2CChatFragment.m((TUIC2CChatFragment) this.target, (NoticeCardBridge.Delegate) this.payload, enabled);
    }

    @Override // PopupInputCard.OnClickListener
    public void onClick(String text) {
        // The name is accepted only if every character is a letter, a digit, an underscore or in
        // the range U+4E00 to U+9FA5. The star in the pattern also admits the empty string. "ab_1"
        // is submitted, while "a b" shows the payload message and leaves editedName unchanged.
        SelfDetailActivity selfDetailActivity = (SelfDetailActivity) this.target;
        String invalidMessage = (String) this.payload;
        int unset = SelfDetailActivity.UNSET;
        if (!Pattern.matches("^[a-zA-Z0-9_一-龥]*$", text)) {
            ToastUtil.toastShortMessage(invalidMessage);
        } else {
            // editedName is set before submitName runs.
            selfDetailActivity.editedName = text;
            selfDetailActivity.submitName();
        }
    }

    @Override // tasks.TaskCompleteListener
    public void onComplete(TaskHandle task) {
        EnhancedIntentService enhancedIntentService = (EnhancedIntentService) this.target;
        Intent intent = (Intent) this.payload;
        // The intent's work is done: the service stops once it has no other work left.
        enhancedIntentService.stopSelf();
    }

    /**
     * Passes the adapter held as payload and the selected tab index to the fragment, which applies
     * the filter.
     */
    @Override // LocalFilterTabs.Listener
    public void onFilterSelected(int index) {
        ((TUIFoldedConversationNewUiFragment) this.target).applyFilterAction((ConversationListAdapter) this.payload, index);
    }

    @Override // io.reactivex.rxjava3.core.CompletableOnSubscribe
    public void subscribe(CompletableEmitter completableEmitter) {
        // Bridges a suspending block into an RxJava Completable whose coroutine uses the target
        // context. Completion is forwarded to the emitter, and tryOnError drops an error that
        // arrives after the emitter is disposed, rather than passing it to the global error
        // handler.
        CoroutineContext coroutineContext = (CoroutineContext) this.target;
        Function2 operation = (Function2) this.payload;
        // rxCompletable runs the block in a coroutine, on the default dispatcher when the context
        // has no interceptor of its own; disposing the emitter cancels the coroutine.
        completableEmitter.setDisposable(RxCompletableKt.rxCompletable(coroutineContext, operation)
                .subscribe(completableEmitter::onComplete, completableEmitter::tryOnError));
    }

    @Override // io.reactivex.rxjava3.core.SingleOnSubscribe
    public void subscribe(SingleEmitter singleEmitter) {
        // The same bridge for a Single: the block's value becomes onSuccess, and an error goes
        // through tryOnError.
        CoroutineContext coroutineContext = (CoroutineContext) this.target;
        Function2 block = (Function2) this.payload;
        // rxSingle runs the block in a coroutine, on the default dispatcher when the context has
        // no interceptor of its own; disposing the emitter cancels the coroutine.
        io.reactivex.rxjava3.core.Single<Object> single = RxSingleKt.rxSingle(coroutineContext, block);
        // Registering the inner subscription as the emitter's disposable ties the two lifetimes:
        // disposing the outer Single disposes it.
        singleEmitter.setDisposable(single.subscribe(singleEmitter::onSuccess, singleEmitter::tryOnError));
    }

    // Rethrows the original throwable unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception pass without being declared. Generics
        // are erased at run time, and the compiler infers T as RuntimeException at the call site.
        throw (T) thrown;
    }
}
