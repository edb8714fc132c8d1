package androidx.sqlite.db.framework;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import androidx.sqlite.db.SupportSQLiteQuery;

import app.sql.RawQuery;

/**
 * Cursor factory that forwards to one of two FrameworkSQLiteDatabase methods. Case 0 expects a
 * SupportSQLiteQuery delegate; any other value expects a RawQuery.
 */
public final class a_2 implements SQLiteDatabase.CursorFactory {

    public final Object delegate;
    public final int switching_field;

    public a_2(Object delegate, int switching_field) {
        this.switching_field = switching_field;
        this.delegate = delegate;
    }

    @Override
    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver
            masterQuery, String editTable, SQLiteQuery query) {
        switch (this.switching_field) {
            case 0:
                return FrameworkSQLiteDatabase.a((SupportSQLiteQuery) this.delegate, db, masterQuery, editTable,
                        query);
            default:
                return FrameworkSQLiteDatabase.b((RawQuery) this.delegate, db, masterQuery, editTable,
                        query);
        }
    }

}
