/*
 * Reads and writes the event database opened through the schema helper. inTransaction and execute
 * both wrap work in one SQLite transaction, which commits only when the work returns normally.
 * recordDrop keeps a running count per source and reason. findOrInsertContext looks up the
 * destination row that loadEvents needs before it reads up to limit events for it. withCursor and
 * toInClause are small helpers for reading cursors and building id lists.
 */
package app.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.ArrayList;
import java.util.Iterator;

import javax.inject.Provider;

import app.callbacks.DispatchCallback;
import app.callbacks.EventDropReason;
import app.encoding.EncodingName;
import app.event.LogEvent;
import app.priority.PriorityMapper;
import app.time.Clock;
import config.RunConfig;
import store.StoreHolder;

/**
 * The SQLite store of events waiting to be sent: events with their metadata and chunked payloads,
 * the destinations they go to, and the counts of dropped events.
 */
public class LogStore implements StoreHolder, RunConfig, DropRecorder {
    /** The encoding of a stored payload whose encoding column is empty. */
    public static final EncodingName DEFAULT_ENCODING = new EncodingName("proto");

    public final p0.j_2 schema;
    public final Clock clock;
    public final EventStoreLimits config;
    public final Provider<String> nameSupplier;

    public LogStore(p0.j_2 schema, Clock clock, EventStoreLimits config, Provider<String> nameSupplier) {
        this.schema = schema;
        this.clock = clock;
        this.config = config;
        this.nameSupplier = nameSupplier;
    }

    public SQLiteDatabase getDatabase() {
        // Every call asks the schema helper for the writable database; none is held in a field.
        return schema.getWritableDatabase();
    }

    /** Runs the step with the open database inside one transaction and returns its result. */
    public Object inTransaction(CursorMapper step) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            Object result = step.apply(db);
            // Reached only when the step returns. If the step throws, endTransaction rolls back
            // and the exception goes on to the caller.
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /** Runs the section inside one transaction, so no other writer sees its steps half done. */
    @Override
    public Object execute(SynchronizationGuard.CriticalSection section) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // The section gets no database handle. Its own calls on this thread join the open
            // transaction, since Android SQLite transactions belong to the calling thread.
            Object result = section.execute();
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /** Adds count to the dropped events of the source for the reason. */
    @Override
    public void recordDrop(long count, String source, EventDropReason reason) {
        SQLiteDatabase db = getDatabase();
        // The reason is stored as its enum ordinal, so changing the order of EventDropReason would
        // move old counts to other reasons.
        String[] key = {source, Integer.toString(reason.ordinal())};
        Cursor cursor = db.rawQuery("SELECT 1 FROM log_event_dropped WHERE log_source = ? AND reason = ?", key);
        boolean exists;
        try {
            exists = cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
        // For example, with no row for source s and reason 2, a count of 3 inserts 3; a later
        // count of 4 updates it to 7.
        if (!exists) {
            ContentValues values = new ContentValues();
            values.put("log_source", source);
            values.put("reason", reason.ordinal());
            values.put("events_dropped_count", count);
            db.insert("log_event_dropped", null, values);
        } else {
            db.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?",
                    new Object[]{count, source, reason.ordinal()});
        }
    }

    /** The row id of the destination, or null when it has no row yet. */
    public static Long findOrInsertContext(SQLiteDatabase db, LogEvent context) {
        StringBuilder where = new StringBuilder("backend_name = ? and priority = ?");
        ArrayList<String> args = new ArrayList<>();
        args.add(context.backendName);
        args.add(String.valueOf(PriorityMapper.toValue(context.priority)));
        // An absent extras value must be matched with "is null", since "= ?" never matches a NULL
        // column. A present value is compared in its Base64 DEFAULT form.
        if (context.extras != null) {
            where.append(" and extras = ?");
            args.add(Base64.encodeToString(context.extras, Base64.DEFAULT));
        } else {
            where.append(" and extras is null");
        }
        Cursor cursor = db.query("transport_contexts", new String[]{"_id"}, where.toString(), args.toArray(new String[0]),
                null, null, null);
        try {
            // Only the first matching row's id is returned.
            return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : null;
        } finally {
            cursor.close();
        }
    }

    /** Up to limit events of the destination, oldest first, each with the destination as its context. */
    public ArrayList loadEvents(SQLiteDatabase db, LogEvent context, int limit) {
        ArrayList events = new ArrayList();
        Long contextId = findOrInsertContext(db, context);
        // An unknown destination yields an empty list without reading the events table.
        if (contextId == null) {
            return events;
        }
        Cursor cursor = db.query("events", new String[]{"_id", "transport_name", "timestamp_ms", "uptime_ms",
                        "payload_encoding", "payload", "code", "inline"}, "context_id = ?",
                new String[]{contextId.toString()}, null, null, null, String.valueOf(limit));
        try {
            // The cursor, the list and the destination go to a DispatchCallback of type 9, and the
            // list as it then stands is returned. The cursor is closed even if this throws.
            new DispatchCallback(this, events, context, 9).apply(cursor);
        } finally {
            cursor.close();
        }
        return events;
    }

    /** The step's result for the cursor, which is closed afterwards. */
    public static Object withCursor(Cursor cursor, CursorMapper step) {
        try {
            return step.apply(cursor);
        } finally {
            // Closed even when the step throws.
            cursor.close();
        }
    }

    /** The ids of the stored events as an SQL list, such as "(3,7,9)". */
    public static String toInClause(Iterable events) {
        StringBuilder ids = new StringBuilder("(");
        Iterator iterator = events.iterator();
        while (iterator.hasNext()) {
            // Each element must be a StoredEvent, or the cast throws; an empty iterable gives
            // "()".
            ids.append(((StoredEvent) iterator.next()).id);
            if (iterator.hasNext()) {
                ids.append(',');
            }
        }
        ids.append(')');
        return ids.toString();
    }
}
