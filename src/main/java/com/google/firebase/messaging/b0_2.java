package com.google.firebase.messaging;

import android.content.Intent;

/**
 * Marks the end of the wakeful handling of a messaging intent: the intent no longer carries the
 * wake-lock marker, so it isn't counted as in progress.
 */
public final class b0_2 {
    private static final String EXTRA = "com.google.firebase.iid.WakeLockHolder.wakefulintent";

    private b0_2() {
    }

    public static void b(Intent intent) {
        intent.removeExtra(EXTRA);
    }
}
