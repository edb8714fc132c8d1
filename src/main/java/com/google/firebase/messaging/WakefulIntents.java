/*
 * Strips the wake-lock marker extra from the intent in place; an intent without that extra is left
 * unchanged.
 */
package com.google.firebase.messaging;

import android.content.Intent;

/**
 * Marks the end of the wakeful handling of a messaging intent: the intent no longer carries the
 * wake-lock marker, so it isn't counted as in progress.
 */
public final class WakefulIntents {
    private static final String EXTRA = "com.google.firebase.iid.WakeLockHolder.wakefulintent";

    private WakefulIntents() {
    }

    public static void complete(Intent intent) {
        intent.removeExtra(EXTRA);
    }
}
