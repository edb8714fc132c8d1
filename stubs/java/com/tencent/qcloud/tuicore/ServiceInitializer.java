// Replaces the chat UI kit's service initializer: a content provider that hands the application context to init().
package com.tencent.qcloud.tuicore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ServiceInitializer extends ContentProvider {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    static void setAppContext(Context context) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public void init(Context context) {}

    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context != null) {
            // The provider starts with the process, so its application is the one to keep.
            appContext = null;
            setAppContext(context);
            init(getAppContext());
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
