/*
 * Multiplexes many unrelated callbacks in one class: the int type picks the behaviour, and the
 * three Object slots carry its arguments, cast in each branch. Event-store work forms a chain.
 * execute logs the event, runs apply as type 8 inside a store transaction to write the event, its
 * chunks and its metadata, and then schedules the upload. Type 9 rebuilds stored events from a
 * cursor, and the remaining apply types build a dropped-event snapshot. The other methods handle
 * wallet requests and results, server ping delays, a group switch, quick-login SDK replies and
 * saving a messaging token.
 */
package app.callbacks;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.chen.apilibrary.http.MultiTaskCallback;
import com.chen.apilibrary.http.NetworkUtils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.netease.nis.basesdk.Logger;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.calviro.im.login.newui.ServerUrlAdapterNew;
import com.calviro.im.wallet.ui.WalletPayActivity;
import com.calviro.im.wallet.ui.WalletTradeCaseActivity;
import com.calviro.im.wallet.ui.WalletWithdrawActivity;
import com.tencent.qcloud.tuikit.timcommon.component.LineControllerViewNew;
import com.tencent.qcloud.tuikit.timcommon.component.WSwitch;
import com.tencent.qcloud.tuikit.tuigroup.newui.widget.GroupInfoLayoutNew;
import com.unicom.online.account.shield.ResultListener;
import com.unicom.online.account.shield.UniAccountHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import app.callback.RequestContext;
import app.common2.TaskCallback;
import app.ui.layout.ViewUtils;
import app.dispatch.DispatchRunnable;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection;
import app.store.CursorMapper;
import app.store.LogStore;
import app.store.EventStoreLimits;
import app.store.StoredEvent;
import app.store.TimeRequest;
import app.event.EventData;
import app.event.LogEvent;
import app.event.EventPayload;
import app.encoding.EncodingName;
import app.encoding.EventPriority;
import app.priority.PriorityMapper;
import app.batch.LogBatch;
import app.callbacks.DroppedEventRecord;
import app.callbacks.EventDropReason;
import app.callbacks.EventSnapshot;
import app.callbacks.StorageLimits;
import app.callbacks.StorageLimitsHolder;
import app.callbacks.TargetEvents;
import app.callbacks.TimeRange;
import app.util3.AppUtils;
import com.google.firebase.FirebaseApp;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import app.network.NetworkCall;
import app.network.ResultCallback;
import app.network.WalletManager;
import app.network.QuickLoginPrefetchTask;
import app.network.DeferredTask;
import app.trade.ApiException;
import app.trade.WalletClient;
import app.trade.WalletScope;
import app.trade.HttpRequest;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;
import app.trade.ApiResponse;
import task.TaskRunner;
import app.wallet.handlers.ParamBundle;
import app.wallet.handlers.WalletLoader;
import app.wallet.handlers.ActivityRefreshListener;
import app.profile.ProfileCache;
import app.quicklogin.QuickLoginContext;
import app.quicklogin.QuickLoginErrorTask;

/**
 * Shared callback whose behaviour is chosen by {@code type}; the three argument slots hold
 * whatever that behaviour needs.
 */
public final class DispatchCallback implements NetworkUtils.NetworkUtilCallback, SuccessContinuation, WSwitch.OnCheckedChangeListener, NetworkCall, CriticalSection, ResultCallback, CursorMapper, ResultListener {
    /**
     * Selects the branch in apply, execute2 and onResult; the methods without a switch ignore it.
     */
    public final int type;
    /**
     * Argument slots whose meaning and runtime type depend on the branch; a mismatched pairing
     * fails with ClassCastException at the cast.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Takes the second slot ahead of the first and as a String; it is still stored into second,
     * not first.
     */
    public DispatchCallback(int type, String second, Object first, Object third) {
        this.type = type;
        this.first = first;
        this.third = third;
        this.second = second;
    }

    /**
     * Receives a SQLiteDatabase for type 8 and a Cursor for every other type, so the caller must
     * pass the object the type expects.
     */
    @Override
    public final Object apply(Object obj) {
        Object result;
        int kind = this.type;
        // Reused for the full-storage drop in type 8 and for reason code 2 in the default branch.
        EventDropReason cacheFull = EventDropReason.CACHE_FULL;
        Object thirdArg = this.third;
        Object secondArg = this.second;
        Object firstArg = this.first;
        switch (kind) {
            case 8:
                LogStore logStore = (LogStore) firstArg;
                EventData eventData = (EventData) secondArg;
                EventPayload eventPayload = eventData.payload;
                String transportName = eventData.transportName;
                LogEvent logEvent = (LogEvent) thirdArg;
                SQLiteDatabase database = (SQLiteDatabase) obj;
                Integer zero = 0;
                // Database size is page_count times page_size; for example, 1000 pages of 4096
                // bytes is 4,096,000 bytes, and reaching maxStorageBytes drops the event instead
                // of writing it.
                if (logStore.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong() * logStore.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong() >= logStore.config.maxStorageBytes) {
                    // Records one dropped event for this transport with reason CACHE_FULL; the -1
                    // result tells the caller nothing was stored.
                    logStore.recordDrop(1L, transportName, cacheFull);
                    result = -1L;
                } else {
                    // A non-null id reuses that transport context; null leads to inserting a new
                    // context row whose next_request_ms starts at 0.
                    Long existingContextId = LogStore.findOrInsertContext(database, logEvent);
                    long contextId;
                    if (existingContextId != null) {
                        contextId = existingContextId.longValue();
                    } else {
                        ContentValues contextValues = new ContentValues();
                        contextValues.put("backend_name", logEvent.backendName);
                        contextValues.put("priority", Integer.valueOf(PriorityMapper.toValue(logEvent.priority)));
                        contextValues.put("next_request_ms", zero);
                        byte[] extras = logEvent.extras;
                        if (extras != null) {
                            // When extras are null the column is left
                            // out entirely.
                            contextValues.put("extras", Base64.encodeToString(extras, Base64.DEFAULT));
                        }
                        // insert returns the new row id, or -1 if SQLite rejects the row, and that
                        // value becomes the event's context_id.
                        contextId = database.insert("transport_contexts", null, contextValues);
                    }
                    // Payloads up to maxBlobBytes go into the events row itself; larger ones leave
                    // an empty payload there and are split into event_payloads rows.
                    int maxBlobBytes = logStore.config.maxBlobBytes;
                    byte[] payloadBytes = eventPayload.bytes;
                    boolean inline = payloadBytes.length <= maxBlobBytes;
                    ContentValues eventValues = new ContentValues();
                    eventValues.put("context_id", Long.valueOf(contextId));
                    eventValues.put("transport_name", transportName);
                    eventValues.put("timestamp_ms", Long.valueOf(eventData.timestampMs));
                    eventValues.put("uptime_ms", Long.valueOf(eventData.uptimeMs));
                    eventValues.put("payload_encoding", eventPayload.encoding.name);
                    eventValues.put("code", eventData.code);
                    eventValues.put("num_attempts", zero);
                    eventValues.put("inline", Boolean.valueOf(inline));
                    eventValues.put("payload", inline ? payloadBytes : new byte[0]);
                    long eventId = database.insert("events", null, eventValues);
                    // Payloads above the inline limit are stored as numbered chunks
                    if (!inline) {
                        // Example: 2500 bytes with a 1000-byte limit gives ceil(2.5) = 3 chunks
                        // covering [0,1000), [1000,2000) and [2000,2500), numbered 1 to 3, with
                        // Math.min clipping the last one.
                        int chunkCount = (int) Math.ceil(((double) payloadBytes.length) / ((double) maxBlobBytes));
                        for (int sequence = 1; sequence <= chunkCount; sequence++) {
                            byte[] chunkBytes = Arrays.copyOfRange(payloadBytes, (sequence - 1) * maxBlobBytes, Math.min(sequence * maxBlobBytes, payloadBytes.length));
                            ContentValues chunkValues = new ContentValues();
                            chunkValues.put("event_id", Long.valueOf(eventId));
                            chunkValues.put("sequence_num", Integer.valueOf(sequence));
                            chunkValues.put("bytes", chunkBytes);
                            database.insert("event_payloads", null, chunkValues);
                        }
                    }
                    // Writes one event_metadata row per metadata entry, keyed by the new event id;
                    // an empty map writes none.
                    for (Iterator iterator = Collections.unmodifiableMap(eventData.metadata).entrySet().iterator(); iterator.hasNext();) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        ContentValues metadataValues = new ContentValues();
                        metadataValues.put("event_id", Long.valueOf(eventId));
                        metadataValues.put("name", (String) entry.getKey());
                        metadataValues.put("value", (String) entry.getValue());
                        database.insert("event_metadata", null, metadataValues);
                    }
                    result = Long.valueOf(eventId);
                }
                return result;
            case 9:
                LogStore readStore = (LogStore) firstArg;
                ArrayList events = (ArrayList) secondArg;
                LogEvent eventContext = (LogEvent) thirdArg;
                Cursor cursor = (Cursor) obj;
                // Turns each cursor row into a StoredEvent appended to the caller's list; the
                // branch returns null, so the list is the only output.
                while (cursor.moveToNext()) {
                    // Expected columns: 0 id, 1 transport name, 2 timestamp, 3 uptime, 4 encoding,
                    // 5 inline payload, 6 code, 7 inline flag.
                    long storedId = cursor.getLong(0);
                    boolean isInline = cursor.getInt(7) != 0;
                    com.google.firebase.messaging.EventDataBuilder builder = new com.google.firebase.messaging.EventDataBuilder();
                    builder.autoMetadata = new HashMap();
                    String storedName = cursor.getString(1);
                    if (storedName != null) {
                        builder.transportName = storedName;
                        builder.eventMillis = cursor.getLong(2);
                        builder.uptimeMillis = cursor.getLong(3);
                        if (isInline) {
                            String encodingValue = cursor.getString(4);
                            // A null encoding column falls back to the store's default encoding.
                            EncodingName encoding = encodingValue == null ? LogStore.DEFAULT_ENCODING : new EncodingName(encodingValue);
                            byte[] blob = cursor.getBlob(5);
                            builder.encodedPayload = new EventPayload(encoding, blob);
                        } else {
                            String chunkedEncodingValue = cursor.getString(4);
                            EncodingName chunkedEncoding = chunkedEncodingValue == null ? LogStore.DEFAULT_ENCODING : new EncodingName(chunkedEncodingValue);
                            // Chunks are read in sequence_num order, so joining them restores the
                            // byte order type 8 wrote.
                            Cursor query = readStore.getDatabase().query("event_payloads", new String[]{"bytes"}, "event_id = ?", new String[]{String.valueOf(storedId)}, null, null, "sequence_num");
                            byte[] joined;
                            try {
                                ArrayList chunks = new ArrayList();
                                int totalLength = 0;
                                while (query.moveToNext()) {
                                    byte[] chunk = query.getBlob(0);
                                    chunks.add(chunk);
                                    totalLength += chunk.length;
                                }
                                // Two passes: the first totals the chunk sizes and the second
                                // copies the chunks into one array, so chunks of 1000, 1000 and
                                // 500 bytes yield 2500 bytes; no chunk rows gives an empty
                                // payload.
                                joined = new byte[totalLength];
                                int offset = 0;
                                for (int index = 0; index < chunks.size(); index++) {
                                    byte[] part = (byte[]) chunks.get(index);
                                    System.arraycopy(part, 0, joined, offset, part.length);
                                    offset += part.length;
                                }
                            } finally {
                                // The chunk cursor is closed even if reading throws.
                                query.close();
                            }
                            builder.encodedPayload = new EventPayload(chunkedEncoding, joined);
                        }
                        // A NULL code column leaves the builder's code unset rather than setting
                        // it to 0.
                        if (!cursor.isNull(6)) {
                            builder.code = Integer.valueOf(cursor.getInt(6));
                        }
                        EventData storedData = builder.build();
                        events.add(new StoredEvent(storedId, eventContext, storedData));
                    } else {
                        // A row without a transport name aborts the read with
                        // NullPointerException; rows already added stay in the list.
                        throw new NullPointerException("Null transportName");
                    }
                }
                return null;
            // Groups dropped-event counts by source, then assembles a snapshot of time range,
            // storage use and namespace; the cursor must give source, reason code and count in
            // columns 0 to 2.
            default:
                LogStore metricsStore = (LogStore) firstArg;
                HashMap droppedBySource = (HashMap) secondArg;
                LogBatch batch = (LogBatch) thirdArg;
                ArrayList sourceMetrics = (ArrayList) batch.sourceList;
                Cursor droppedCursor = (Cursor) obj;
                metricsStore.getClass();
                while (droppedCursor.moveToNext()) {
                    String source = droppedCursor.getString(0);
                    int reasonCode = droppedCursor.getInt(1);
                    EventDropReason reason = EventDropReason.REASON_UNKNOWN;
                    // Reason codes 0 to 6 map to fixed reasons; any other value is logged and kept
                    // as REASON_UNKNOWN.
                    if (reasonCode == 0) {
                        // 0 stays REASON_UNKNOWN
                    } else if (reasonCode == 1) {
                        reason = EventDropReason.MESSAGE_TOO_OLD;
                    } else if (reasonCode == 2) {
                        reason = cacheFull;
                    } else if (reasonCode == 3) {
                        reason = EventDropReason.PAYLOAD_TOO_BIG;
                    } else if (reasonCode == 4) {
                        reason = EventDropReason.MAX_RETRIES_REACHED;
                    } else if (reasonCode == 5) {
                        reason = EventDropReason.INVALID_PAYLOD;
                    } else if (reasonCode == 6) {
                        reason = EventDropReason.SERVER_ERROR;
                    } else {
                        AppUtils.logDebug("SQLiteEventStore", "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN", reasonCode);
                    }
                    long droppedCount = droppedCursor.getLong(2);
                    // Each source gets one list, created the first time it appears, so several
                    // rows for the same source accumulate in that list.
                    if (!droppedBySource.containsKey(source)) {
                        droppedBySource.put(source, new ArrayList());
                    }
                    ((List) droppedBySource.get(source)).add(new DroppedEventRecord(droppedCount, reason));
                }
                // HashMap iteration order is unspecified, so sources reach the batch in no fixed
                // order.
                for (Map.Entry sourceEntry : (Set<Map.Entry>) droppedBySource.entrySet()) {
                    int initFlag = TargetEvents.INIT_FLAG;
                    new ArrayList();
                    sourceMetrics.add(new TargetEvents((String) sourceEntry.getKey(), Collections.unmodifiableList((List) sourceEntry.getValue())));
                }
                long now = metricsStore.clock.now();
                // The time range comes from a separate transaction on the store, stamped with the
                // current clock time.
                batch.timeRange = (TimeRange) metricsStore.inTransaction(new TimeRequest(now));
                // Pairs the current database size (page_count times page_size) with the maximum
                // from EventStoreLimits.DEFAULT.
                batch.limits = new StorageLimitsHolder(new StorageLimits(metricsStore.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong() * metricsStore.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong(), EventStoreLimits.DEFAULT.maxStorageBytes));
                batch.namespace = (String) metricsStore.nameSupplier.get();
                // The snapshot wraps the source list read-only, and the batch fields stay set as
                // well.
                return new EventSnapshot((TimeRange) batch.timeRange, Collections.unmodifiableList(sourceMetrics), (StorageLimitsHolder) batch.limits, (String) batch.namespace);
        }
    }

    /**
     * Type 3 performs an authenticated notice-service request; any other type makes a versioned
     * trade-case post.
     */
    @Override
    public final Object execute2(RequestContext requestContext) throws ApiException {
        switch (this.type) {
            case 3:
                String method = (String) this.second;
                String path = (String) this.first;
                Map body = (Map) this.third;
                WalletClient walletClient = WalletManager.getInstance().apiClient;
                walletClient.getClass();
                // Only the config, notice and support-ticket paths may be requested
                if (path == null || !path.equals("/me/config") && !path.matches("/me/(notices|support-tickets)([/?].*)?")
                        || path.contains("..") || path.contains("#") || path.contains("://")) {
                    // Reached for paths such as /me/noticesX, /me/notices/../x or anything
                    // containing a scheme; /me/notices?page=2 and /me/support-tickets/7 pass the
                    // check.
                    throw new IllegalArgumentException("invalid notice path");
                }
                WalletScope currentUserInfo;
                Object generation;
                // User info and generation are read together under the client lock, so the request
                // is tied to one consistent session state.
                synchronized (walletClient.lock) {
                    walletClient.ensureReady();
                    walletClient.store.getClass();
                    currentUserInfo = TaskCallback.currentUserInfo();
                    generation = walletClient.generation;
                }
                // With no logged-in user, an ApiException with status 401 is thrown before any
                // network call.
                if (currentUserInfo == null) {
                    throw new ApiException(6, 401, null, "请先登录", null, null, null);
                }
                // A base URL that is not HTTPS is refused with code 5 and status 0.
                if (!currentUserInfo.isHttps()) {
                    throw new ApiException(5, 0, null, "通知服务需要 HTTPS", null, null, null);
                }
                LinkedHashMap headers = new LinkedHashMap();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                String token = currentUserInfo.tokenHint.trim();
                // A token that already starts with "Bearer " (in any letter case) is sent
                // unchanged; otherwise the prefix is added, so abc becomes Bearer abc.
                headers.put("Authorization", !token.regionMatches(true, 0, "Bearer ", 0, 7) ? "Bearer ".concat(token) : token);
                ApiResponse response;
                try {
                    // The body is JSON-encoded with Gson only when it is present, and the captured
                    // generation travels with the request.
                    response = walletClient.send(new HttpRequest(method, currentUserInfo.baseUrl, path, body == null ? null : JsonHelper.GSON.toJson((Object) body), headers, generation, null, true), generation);
                } catch (ApiException e) {
                    // On an auth error, a runnable is posted to the manager's main handler only
                    // while the captured generation is still current, so an old session's failure
                    // does not affect a newer one; the error is rethrown either way.
                    if (e.isAuthError() && walletClient.isCurrentGeneration(generation)) {
                        TaskCallback taskCallback = walletClient.store;
                        ((WalletManager) taskCallback.target).mainHandler.post(new DispatchRunnable(taskCallback, 24));
                    }
                    throw e;
                }
                JsonObject jsonObject = response.body;
                // A response without a JSON body counts as a bad response.
                if (jsonObject == null) {
                    throw ApiException.badResponse("缺少通知数据", null);
                }
                return jsonObject;
            // Posts params to casePath with the activity's current version, through a helper built
            // on the request context.
            default:
                WalletTradeCaseActivity walletTradeCaseActivity = (WalletTradeCaseActivity) this.first;
                String casePath = (String) this.second;
                Map params = (Map) this.third;
                int initFlag = WalletTradeCaseActivity.ZERO;
                return new android.support.v4.media.c_2(requestContext, 17).postVersioned(casePath, walletTradeCaseActivity.version, params);
        }
    }

    /**
     * Handles a withdrawal quote result: on both paths the progress dialog and the in-flight flag
     * are cleared first; then the error is shown or the quote is presented for confirmation.
     */
    @Override
    public final void onResult2(Object obj, ApiException apiException) {
        WalletWithdrawActivity walletWithdrawActivity = (WalletWithdrawActivity) this.first;
        String amount = (String) this.second;
        String address = (String) this.third;
        JsonObject jsonObject = (JsonObject) obj;
        int initFlag = WalletWithdrawActivity.UNSET;
        ViewUtils.dismissProgressDialog();
        walletWithdrawActivity.inFlight = false;
        if (apiException != null) {
            // An invalid address opens a dialog with the error text plus a hint to use an
            // in-platform transfer instead.
            if (apiException.hasErrorCode("INVALID_ADDRESS")) {
                ViewUtils.showConfirmDialog(walletWithdrawActivity, null, OrderFormatter.describeError(apiException) + "\n如对方是平台用户，可改用站内转账。", null, null);
            } else if (apiException.hasErrorCode("LIMIT_EXCEEDED")) {
                // A limit error triggers a wallet data reload, with a task holding the activity,
                // amount and error passed to the reload's callback.
                androidx.room.e_2 retryTask = new androidx.room.e_2(walletWithdrawActivity, amount, apiException, 8);
                WalletManager.getInstance().request(new WalletLoader(9), new ActivityRefreshListener(walletWithdrawActivity), new MultiTaskCallback(walletWithdrawActivity, retryTask, 20));
            } else {
                walletWithdrawActivity.showError(apiException);
            }
        } else {
            walletWithdrawActivity.pendingAmount = address;
            walletWithdrawActivity.pendingFee = amount;
            // The destination address from the response takes precedence; the entered address is
            // only a fallback.
            String destination = JsonHelper.getString(jsonObject, "destinationAddress");
            String shownAddress = destination != null ? destination : address;
            // The formatted total debit is reused in the summary, the query field and the last
            // detail row.
            String formatUsdt = WalletPayActivity.formatUsdt(JsonHelper.getString(jsonObject, "totalDebit"));
            String summary = android.support.v4.media.g_2.B("提现，总扣款 ", formatUsdt);
            ParamBundle paramBundle = new ParamBundle(jsonObject, "确认提现", "WITHDRAWAL_CREATE", summary);
            paramBundle.query = formatUsdt;
            paramBundle.body = "提现总扣款";
            paramBundle.digest = "请逐位核对完整地址。提交后进入审核，审核前可撤销。";
            paramBundle.addPair("网络", "TRON 主网（TRC20）");
            paramBundle.addPair("提现地址", shownAddress);
            paramBundle.addPair("到账本金", WalletPayActivity.formatUsdt(JsonHelper.getString(jsonObject, "amount")));
            paramBundle.addPair("手续费", WalletPayActivity.formatUsdt(JsonHelper.getString(jsonObject, "fee")));
            paramBundle.addPair("总扣款", formatUsdt);
            // applyQuote receives the confirmation bundle, which carries the WITHDRAWAL_CREATE
            // action and the detail rows.
            walletWithdrawActivity.applyQuote(paramBundle);
        }
    }

    /**
     * Stores one event and then schedules its upload; the write runs as a type 8 apply inside a
     * store transaction and completes before scheduling.
     */
    @Override
    public final Object execute() {
        TaskRunner eventUploader = (TaskRunner) this.first;
        LogEvent logEvent = (LogEvent) this.second;
        EventData eventData = (EventData) this.third;
        LogStore logStore = (LogStore) eventUploader.listener;
        logStore.getClass();
        EventPriority eventPriority = logEvent.priority;
        String eventName = eventData.transportName;
        String destination = logEvent.backendName;
        String logTag = AppUtils.buildLogTag("SQLiteEventStore");
        // The debug message is built only when that tag is loggable at DEBUG.
        if (Log.isLoggable(logTag, Log.DEBUG)) {
            Log.d(logTag, "Storing event with priority=" + eventPriority + ", name=" + eventName + " for destination " + destination);
        }
        ((Long) logStore.inTransaction(new DispatchCallback((Object) logStore, (Object) eventData, (Object) logEvent, 8))).longValue();
        // Scheduling happens even when the write returned -1 because the store was full.
        eventUploader.client.schedule(logEvent, 1, false);
        return null;
    }

    /**
     * Posts a ServerUrlUpdater to the adapter's main handler with the url from second, the ping
     * token from third and the delay, so the adapter's maps and rows change on that handler's
     * thread.
     */
    @Override
    public final void getDelayDone(long delay) {
        ServerUrlAdapterNew serverUrlAdapterNew = (ServerUrlAdapterNew) this.first;
        serverUrlAdapterNew.mainHandler.post(new ServerUrlUpdater(serverUrlAdapterNew, (String) this.second, this.third, delay));
    }

    /**
     * Forwards the switch change to the group layout, along with the row view from third and the
     * String from second.
     */
    @Override
    public final void onCheckedChanged(WSwitch wSwitch, boolean checked) {
        ((GroupInfoLayoutNew) this.first).onCustomSettingChecked((LineControllerViewNew) this.third, (String) this.second, wSwitch, checked);
    }

    /**
     * Parses a quick-login SDK reply as JSON: type 11 handles the mobile-number prefetch and any
     * other type handles token retrieval. Each outcome is delivered by posting to the context's
     * handler, never by calling the listener directly.
     */
    @Override
    public final void onResult(String result) {
        switch (this.type) {
            case 11:
                QuickLoginContext prefetchContext = (QuickLoginContext) this.first;
                QuickLoginPreMobileListener preMobileListener = (QuickLoginPreMobileListener) this.third;
                String prefetchKey = (String) this.second;
                Handler prefetchHandler = prefetchContext.handler;
                Logger.d("prefetchMobileNumber [time]" + (System.currentTimeMillis() - com.netease.nis.quicklogin.g_2.r) + "ms");
                try {
                    // A missing resultCode, resultMsg, resultData or seq makes getString throw
                    // JSONException, which the catch turns into a posted error task.
                    JSONObject response = new JSONObject(result);
                    String resultCode = response.getString("resultCode");
                    String resultMsg = response.getString("resultMsg");
                    String resultData = response.getString("resultData");
                    String seq = response.getString("seq");
                    Logger.d("prefetchMobileNumber [callback]" + resultCode);
                    Logger.d("prefetchMobileNumber [callback]" + resultMsg);
                    // A result code of 100 takes this branch: the raw result data is kept on the
                    // context, and its fakeMobile field is posted to the listener.
                    if ("100".endsWith(resultCode)) {
                        prefetchContext.prefetchData = resultData;
                        Logger.d("prefetchMobileNumber [callback]" + resultData);
                        prefetchHandler.post(new androidx.room.e_2(preMobileListener, prefetchKey, (Object) new JSONObject(resultData).getString("fakeMobile"), 10));
                        return;
                    }
                    // Any other code stores a message with the code, text and seq on the context
                    // and posts the failure with the code and data.
                    prefetchContext.errorMessage = " result code:" + resultCode + " msg:" + resultMsg + " seq:" + seq;
                    Logger.d("联通 prefetchMobileNumber [error]" + prefetchContext.errorMessage);
                    prefetchHandler.post(new QuickLoginPrefetchTask(prefetchContext, preMobileListener, prefetchKey, resultCode, resultData, 1));
                    return;
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                    prefetchHandler.post(new QuickLoginErrorTask(prefetchContext, preMobileListener, prefetchKey, e, result, 1));
                    return;
                }
            default:
                QuickLoginContext tokenContext = (QuickLoginContext) this.first;
                QuickLoginTokenListener tokenListener = (QuickLoginTokenListener) this.third;
                String tokenKey = (String) this.second;
                Handler tokenHandler = tokenContext.handler;
                Logger.d("getToken [time]" + (System.currentTimeMillis() - com.netease.nis.quicklogin.g_2.r) + "ms");
                try {
                    JSONObject response = new JSONObject(result);
                    String resultCode = response.getString("resultCode");
                    String resultMsg = response.getString("resultMsg");
                    String resultData = response.getString("resultData");
                    String seq = response.getString("seq");
                    Logger.d("getToken [callback]" + resultCode);
                    Logger.d("getToken [callback]" + resultMsg);
                    if ("100".endsWith(resultCode)) {
                        // On success, the SDK's accessCode is repackaged as accessToken, tagged
                        // with version v2 and the SDK's MD5 debug info, then posted to the
                        // listener.
                        String accessCode = new JSONObject(resultData).getString("accessCode");
                        JSONObject tokenJson = new JSONObject();
                        tokenJson.put("accessToken", accessCode);
                        tokenJson.put("version", "v2");
                        tokenJson.put("md5", UniAccountHelper.getInstance().cuDebugInfo("MD5"));
                        tokenHandler.post(new androidx.room.e_2((Object) tokenListener, tokenKey, tokenJson, 9));
                        return;
                    }
                    // Failure details are stored on the context and posted along with the code,
                    // message and data.
                    tokenContext.errorMessage = " result code:" + resultCode + " msg:" + resultMsg + " seq:" + seq;
                    Logger.d("联通 getToken [error]" + tokenContext.errorMessage);
                    tokenHandler.post(new DeferredTask(tokenContext, tokenListener, tokenKey, resultCode, resultMsg, resultData));
                    return;
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                    tokenHandler.post(new QuickLoginErrorTask(tokenContext, tokenListener, tokenKey, e, result, 0));
                    return;
                }
        }
    }

    /**
     * Runs as a continuation with a fetched token: it saves the token to the messaging
     * preferences, broadcasts it if it differs from the saved one, and completes with the same
     * token.
     */
    @Override
    public final Task then(Object obj) {
        FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.first;
        String scope = (String) this.second;
        com.google.firebase.messaging.SavedToken savedToken = (com.google.firebase.messaging.SavedToken) this.third;
        String token = (String) obj;
        // FirebaseMessaging.getInstance() serves the default app; its tokens are kept in the
        // messaging preferences of the app's context.
        FirebaseApp firebaseApp = FirebaseApp.getInstance();
        android.content.Context context = firebaseApp.getApplicationContext();
        SharedPreferences store = context.getSharedPreferences("com.google.android.gms.appid", android.content.Context.MODE_PRIVATE);
        // Only the default app uses an empty key prefix; other apps prefix keys with their
        // persistence key.
        String keyPrefix = "[DEFAULT]".equals(firebaseApp.getName()) ? "" : firebaseApp.getPersistenceKey();
        String appVersion = com.google.firebase.messaging.SavedToken.appVersionOf(context);
        // Locking on the preferences instance serialises writers that lock the same instance, and
        // commit writes synchronously.
        synchronized (store) {
            String encodedToken = com.google.firebase.messaging.SavedToken.encode(System.currentTimeMillis(), token, appVersion);
            if (encodedToken != null) {
                SharedPreferences.Editor edit = store.edit();
                // For the default app and scope *, the key is |T|*|*; when encoding returns null,
                // nothing is written.
                edit.putString(keyPrefix + "|T|" + scope + "|*", encodedToken);
                edit.commit();
            }
        }
        // A new or changed token is broadcast as a NEW_TOKEN intent, and only for the default app.
        if (savedToken == null || !token.equals(savedToken.token)) {
            if ("[DEFAULT]".equals(firebaseApp.getName())) {
                if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                    Log.d("FirebaseMessaging", "Invoking onNewToken for app: " + firebaseApp.getName());
                }
                Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN");
                intent.putExtra("token", token);
                new com.google.firebase.messaging.FcmBroadcastProcessor(context).process(intent);
            }
        }
        return Tasks.forResult(token);
    }

    /**
     * General constructor that takes the slots in order, with type last.
     */
    public DispatchCallback(Object first, Object second, Object third, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Type 3 constructor: the path goes into first and the method into second, the slots execute2
     * reads them from.
     */
    public DispatchCallback(String method, String path, Map body) {
        this.type = 3;
        this.second = method;
        this.first = path;
        this.third = body;
    }
}
