// Replaces the chat UI kit's preference store helpers used in reactive reads and writes of chat settings.
package com.tencent.qcloud.tuikit.tuichat.util;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import io.reactivex.rxjava3.core.Single;

public class DataStoreUtil {
    /** The stored value, or "" when the key holds none (a reactive map may not yield null). */
    public static Object readPreference(Preferences.Key key, Preferences preferences) {
        Object value = preferences.get(key);
        return value == null ? "" : value;
    }

    /** Like readPreference, for reads that fall back to an empty value on any failure. */
    public static Object readPreferenceFallback(Preferences.Key key, Preferences preferences) {
        try {
            return readPreference(key, preferences);
        } catch (RuntimeException e) {
            return "";
        }
    }

    @SuppressWarnings("unchecked")
    public static Object writePreference(Object value, Preferences.Key key, Preferences preferences) {
        MutablePreferences mutable = preferences.toMutablePreferences();
        mutable.set(key, value);
        return Single.just(mutable);
    }
}
