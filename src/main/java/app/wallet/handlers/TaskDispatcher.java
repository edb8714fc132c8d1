/*
 * One class serves several callback interfaces, and each entry point casts `target` to its own
 * type, with `mode` picking a branch where the method has more than one. provideComponent returns
 * the target unchanged, execute2 runs wallet order queries, onResult2 stores a two-object result
 * into a WalletTransferActivity, and onSessionExpired forces a logout. The no-argument execute
 * runs log-store maintenance inside SQLite transactions. A target that does not match the entry
 * point fails with ClassCastException at the cast.
 */
package app.wallet.handlers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.callback.RequestContext;
import components.ServiceFactory;
import app.callbacks.DispatchCallback;
import app.callbacks.EventDropReason;
import app.callbacks.EventSnapshot;
import app.batch.LogBatch;
import app.network.NetworkCall;
import app.network.ResultCallback;
import value.WorkScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import app.store.LogStore;
import store.StoreWrapper;
import app.trade.ApiException;
import app.event.LogEvent;
import app.ui2.SessionRestorer;

import com.chen.apilibrary.http.SessionExpiry;
import com.google.gson.JsonObject;
import com.linkoo.chat.R;
import com.calviro.im.DemoApplication;
import com.calviro.im.wallet.ui.WalletTransferActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TaskDispatcher implements NetworkCall, ResultCallback, SynchronizationGuard.CriticalSection, SessionExpiry.Listener, ServiceFactory {
    // selects which of the bundled callbacks runs
    public final int mode;
    /**
     * Held as given; its real type depends on which interface method is called and on mode.
     */
    public final Object target;

    public TaskDispatcher(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public Object provideComponent(com.google.firebase.messaging.r_2 container) {
        return this.target;
    }

    @Override
    public Object execute2(RequestContext requestContext) throws ApiException {
        // Mode 0 reads `target` as a List. Every other mode reads it as a JsonRequest.
        switch (this.mode) {
            case 0:
                {
                    List list = (List) this.target;
                    return new android.support.v4.media.c_2(requestContext, 17).listOrdersAcrossStatuses(null, null, list);
                }
            default:
                return ((JsonRequest) this.target).execute(new android.support.v4.media.c_2(requestContext, 17));
        }
    }

    @Override
    public void onResult2(Object obj, ApiException apiException) {
        WalletTransferActivity activity = (WalletTransferActivity) this.target;
        // The result must be a JsonObject array with at least two entries: index 0 becomes
        // assetInfo and index 1 becomes limits. A null result leaves the activity unchanged, and
        // apiException is never read.
        JsonObject[] objects = (JsonObject[]) obj;
        if (objects == null) {
            return;
        }
        activity.assetInfo = objects[0];
        activity.limits = objects[1];
        activity.refreshSummary();
    }

    @Override
    public Object execute() {
        // Each branch opens a transaction and ends it in finally, and only a body that completes
        // marks it successful, so an exception rolls back that branch's writes.
        switch (this.mode) {
            case 3:
                {
                    LogStore store = (LogStore) this.target;
                    // The batch fields are reset to null or empty, then the dropped-event rows are
                    // read through DispatchCallback mode 10 together with the store, the map and
                    // this batch.
                    LogBatch builder = new LogBatch();
                    builder.timeRange = null;
                    builder.sourceList = new ArrayList<>();
                    builder.limits = null;
                    builder.namespace = "";
                    HashMap map = new HashMap<>();
                    SQLiteDatabase database = store.getDatabase();
                    database.beginTransaction();
                    EventSnapshot result;
                    try {
                        result = (EventSnapshot) LogStore.withCursor(database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                                new String[0]), new DispatchCallback(store, map, builder, 10));
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                    return result;
                }
            case 4:
                {
                    LogStore store = (LogStore) this.target;
                    // Events older than maxAgeMs before now expire; for example, now 100000 and
                    // maxAgeMs 60000 give a cutoff of 40000, so rows with timestamp_ms below 40000
                    // go.
                    long cutoff = store.clock.now() - store.config.maxAgeMs;
                    SQLiteDatabase database = store.getDatabase();
                    database.beginTransaction();
                    int deleted;
                    try {
                        String[] args = {String.valueOf(cutoff)};
                        // Drops are recorded per transport before the delete, with the same cutoff
                        // argument, so the counted rows are the ones removed within this
                        // transaction.
                        Cursor cursor = database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                                args);
                        try {
                            while (cursor.moveToNext()) {
                                store.recordDrop(cursor.getInt(0), cursor.getString(1), EventDropReason.MESSAGE_TOO_OLD);
                            }
                        } finally {
                            // The cursor is closed in finally, so a failure in recordDrop still
                            // releases it.
                            cursor.close();
                        }
                        deleted = database.delete("events", "timestamp_ms < ?", args);
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                    // The count of deleted rows is returned boxed as an Integer.
                    return deleted;
                }
            case 5:
                {
                    LogStore store = (LogStore) ((StoreWrapper) this.target).store;
                    SQLiteDatabase database = store.getDatabase();
                    database.beginTransaction();
                    try {
                        // Clearing the dropped-event counts and stamping the upload time share one
                        // transaction, so either both apply or neither does.
                        database.compileStatement("DELETE FROM log_event_dropped").execute();
                        database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.now())
                                .execute();
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                    return null;
                }
            default:
                {
                    com.google.firebase.messaging.q_2 task = (com.google.firebase.messaging.q_2) this.target;
                    // Distinct transport contexts that still have at least one event are read and
                    // mapped by WalletLoader.apply into LogEvent objects; scheduling runs only
                    // after the transaction has ended.
                    SQLiteDatabase database = ((LogStore) task.b).getDatabase();
                    database.beginTransaction();
                    List list;
                    try {
                        list = (List) LogStore.withCursor(database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                                new String[0]), new WalletLoader(10));
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                    for (LogEvent context : (List<LogEvent>) list) {
                        ((WorkScheduler) task.c).schedule(context, 1, false);
                    }
                    return null;
                }
        }
    }

    @Override
    public void onSessionExpired() {
        DemoApplication demoApplication = (DemoApplication) this.target;
        // The message resource depends on SessionRestorer.state: nonzero picks wq_login_elsewhere
        // and zero picks wq_login_expired, while the second argument is a fixed reason text.
        demoApplication.forceLogout(SessionRestorer.state != 0 ? R.string.wq_login_elsewhere : R.string.wq_login_expired, "业务接口返回 401");
    }
}
