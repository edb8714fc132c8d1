// Replaces the chat UI kit's newest-first ordering: files by time (kinds 3 and 4), records by their "createdAt" (kind 2).
package com.tencent.qcloud.tuikit.tuigroup.classicui.widget;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Comparator;

public final class c_2 implements Comparator<Object> {
    public final int kind;

    public c_2(int kind) {
        this.kind = kind;
    }

    private static String createdAt(Object record) {
        if (!(record instanceof JsonObject)) return "";
        JsonElement value = ((JsonObject) record).get("createdAt");
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    @Override
    public int compare(Object a, Object b) {
        if (a instanceof File && b instanceof File) {
            File fa = (File) a;
            File fb = (File) b;
            int byTime = Long.compare(fb.lastModified(), fa.lastModified());
            return byTime != 0 ? byTime : fb.getName().compareTo(fa.getName());
        }
        // ISO times sort as text; the newer comes first.
        return createdAt(b).compareTo(createdAt(a));
    }
}
