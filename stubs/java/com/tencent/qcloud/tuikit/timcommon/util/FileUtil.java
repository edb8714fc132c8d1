// Replaces the chat UI kit's file helper: names and extensions of picked files.
package com.tencent.qcloud.tuikit.timcommon.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

public class FileUtil {
    public static String getFileExtensionFromUrl(String url) {
        if (url == null) return "";
        int query = url.indexOf('?');
        if (query >= 0) url = url.substring(0, query);
        int slash = url.lastIndexOf('/');
        String name = slash >= 0 ? url.substring(slash + 1) : url;
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    public static String getFileName(Context context, Uri uri) {
        if (uri == null) return null;
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0) return cursor.getString(index);
                }
            } catch (Exception ignored) {
            }
        }
        return uri.getLastPathSegment();
    }
}
