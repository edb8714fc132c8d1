/*
 * RxJava mapping function that reads one preference key from a Preferences snapshot through
 * DataStoreUtil, picking the read path by a mode fixed at construction.
 */
package com.tencent.qcloud.tuikit.tuichat.util;

import androidx.datastore.preferences.core.Preferences;

import io.reactivex.rxjava3.functions.Function;

public final class PreferenceMapFunction implements Function {
    public final int mode;
    public final Preferences.Key key;

    public PreferenceMapFunction(Preferences.Key key, int i) {
        this.mode = i;
        this.key = key;
    }

    @Override
    public final Object apply(Object obj) {
        // Mode 0 uses readPreference; any other value, not just 1, goes to readPreferenceFallback.
        switch (this.mode) {
            case 0:
                return DataStoreUtil.readPreference(this.key, (Preferences) obj);
            default:
                return DataStoreUtil.readPreferenceFallback(this.key, (Preferences) obj);
        }
    }
}
