package androidx.sqlite.db.framework;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import androidx.sqlite.db.SupportSQLiteQuery;

import kotlin.jvm.functions.Function4;

/**
 * Cursor factory of FrameworkSQLiteDatabase's queries. Case 0 binds a SupportSQLiteQuery delegate
 * and opens the cursor; any other value hands the call to a four-argument function delegate.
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
                ((SupportSQLiteQuery) this.delegate).bindTo(new FrameworkSQLiteProgram(query));
                return new SQLiteCursor(masterQuery, editTable, query);
            default:
                return (Cursor) ((Function4) this.delegate).invoke(db, masterQuery, editTable, query);
        }
    }

}
