/*
 * RxJava function that holds a key and a value and, when applied to a Preferences snapshot,
 * returns whatever DataStoreUtil.writePreference produces for that value under that key.
 */
package com.tencent.qcloud.tuikit.tuichat.util;

import androidx.datastore.preferences.core.Preferences;

import io.reactivex.rxjava3.functions.Function;

public final class PreferenceValueFunction implements Function {
    public final Preferences.Key key;
    public final Object value;

    public PreferenceValueFunction(Preferences.Key key, Object obj) {
        this.value = obj;
        this.key = key;
    }

    @Override
    public final Object apply(Object obj) {
        Preferences.Key key = this.key;
        return DataStoreUtil.writePreference(this.value, key, (Preferences) obj);
    }
}
