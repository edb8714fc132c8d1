/*
 * sendRequest ignores its bundle and returns a task that has already failed with an IOException,
 * so callers see the failure at once, with no IPC or network traffic.
 */
package app.messaging;

import java.io.IOException;

import android.content.Context;
import android.os.Bundle;

import app.tasks.TaskHandle;

/**
 * Sends registration requests to the device's Play services, which this build has none of: each
 * request fails as Play services would report it when missing.
 */
public class MessagingRpc {
    public final Context context;

    public MessagingRpc(Context context) {
        this.context = context;
    }

    public TaskHandle sendRequest(Bundle request) {
        return TaskHandle.forException(new IOException("MISSING_INSTANCEID_SERVICE"));
    }
}
