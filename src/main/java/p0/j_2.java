/*
 * Creates the event store's schema in one pass on first open. Events belong to a transport
 * context, and metadata rows and payload chunks belong to an event; every link cascades on delete,
 * so removing a context clears its events with their metadata and chunks. Dropped-event counters
 * and a one-row upload timestamp sit outside that chain.
 */
package p0;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the event store and its tables: destinations, events with their metadata and
 * chunked payloads, dropped-event counts and the time of the last metrics upload.
 */
public final class j_2 extends SQLiteOpenHelper {
    /** The version of the tables below. */
    public static final int SCHEMA_VERSION = 1;

    public j_2(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // SQLite ignores FOREIGN KEY clauses unless enforcement is switched on for each
        // connection, so without this the cascades below would leave orphan rows.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL,"
                + " priority INTEGER NOT NULL, next_request_ms INTEGER NOT NULL, extras TEXT)");
        db.execSQL("CREATE UNIQUE INDEX contexts_backend_priority_extras on transport_contexts(backend_name, priority, extras)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL, transport_name TEXT NOT NULL,"
                + " timestamp_ms INTEGER NOT NULL, uptime_ms INTEGER NOT NULL, payload BLOB NOT NULL, code INTEGER,"
                + " num_attempts INTEGER NOT NULL, payload_encoding TEXT, inline BOOLEAN NOT NULL DEFAULT 1,"
                + " FOREIGN KEY (context_id) REFERENCES transport_contexts(_id) ON DELETE CASCADE)");
        db.execSQL("CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, name TEXT NOT NULL,"
                + " value TEXT NOT NULL, FOREIGN KEY (event_id) REFERENCES events(_id) ON DELETE CASCADE)");
        // The composite key lets one event hold many chunks, numbered by sequence_num.
        db.execSQL("CREATE TABLE event_payloads (sequence_num INTEGER NOT NULL, event_id INTEGER NOT NULL, bytes BLOB NOT NULL,"
                + " FOREIGN KEY (event_id) REFERENCES events(_id) ON DELETE CASCADE, PRIMARY KEY (sequence_num, event_id))");
        // One counter row per pair of log source and reason.
        db.execSQL("CREATE TABLE log_event_dropped (log_source VARCHAR(45) NOT NULL, reason INTEGER NOT NULL,"
                + " events_dropped_count BIGINT NOT NULL, PRIMARY KEY(log_source, reason))");
        db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms BIGINT PRIMARY KEY)");
        // Seeds the single row with the time the database was created.
        db.execSQL("INSERT INTO global_log_event_state VALUES (?)", new Object[]{System.currentTimeMillis()});
    }

    /**
     * A version lower than the stored one goes to onDowngrade instead, whose default in
     * SQLiteOpenHelper throws.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // One version of the tables so far: nothing to migrate.
    }
}
