/*
 * Pairs an intent with a TaskCompletionSource created fresh for each request, so the code that
 * handles the intent can finish the task that the sender waits on.
 */
package com.google.firebase.messaging;

import android.content.Intent;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * An intent handed to the messaging service, with the task that completes when the service is
 * done with it.
 */
public final class ServiceIntentRequest {
    public final Intent intent;
    public final TaskCompletionSource completion = new TaskCompletionSource();

    public ServiceIntentRequest(Intent intent) {
        this.intent = intent;
    }
}
