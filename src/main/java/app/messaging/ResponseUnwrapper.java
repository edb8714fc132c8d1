/*
 * A stateless continuation that turns every failure of a messaging task into an exception: the
 * task's own exception, SERVICE_NOT_AVAILABLE when the task has none or the reply is null, or an
 * IOException carrying the reply's error string. Only a reply with no error key comes back.
 */
package app.messaging;

import java.io.IOException;

import android.os.Bundle;

import app.tasks.ResultContinuation;
import app.tasks.TaskHandle;

/**
 * Gives the reply bundle of a messaging request, or throws the error the reply names.
 */
public enum ResponseUnwrapper implements ResultContinuation {
    INSTANCE;

    @Override
    public Object mapTaskResult(TaskHandle task) throws Exception {
        if (!task.succeeded()) {
            Exception error = task.getException();
            throw error != null ? error : new IOException("SERVICE_NOT_AVAILABLE");
        }
        Bundle reply = (Bundle) task.result();
        if (reply == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        String error = reply.getString("error");
        if (error != null) {
            throw new IOException(error);
        }
        return reply;
    }
}
