/*
 * A CursorMapper that takes an open SQLiteDatabase and returns a TimeRange running from the stored
 * last metrics upload time to the time given at construction.
 */
package app.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.callbacks.TimeRange;

/**
 * Reads the time range of a metrics report: from the last upload of metrics to now.
 */
public final class TimeRequest implements CursorMapper {
    private final long now;

    public TimeRequest(long now) {
        this.now = now;
    }

    @Override
    public Object apply(Object obj) {
        Cursor cursor = ((SQLiteDatabase) obj).rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1", new String[0]);
        try {
            // The table must hold a row; on an empty table, getLong finds no row and throws.
            cursor.moveToNext();
            return new TimeRange(cursor.getLong(0), now);
        } finally {
            cursor.close();
        }
    }
}
