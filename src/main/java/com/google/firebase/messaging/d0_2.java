package com.google.firebase.messaging;

import android.content.Intent;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * An intent handed to the messaging service, with the task that completes when the service is
 * done with it.
 */
public final class d0_2 {
    public final Intent a;
    public final TaskCompletionSource b = new TaskCompletionSource();

    public d0_2(Intent a) {
        this.a = a;
    }
}
