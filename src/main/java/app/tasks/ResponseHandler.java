package app.tasks;

import java.io.IOException;

/**
 * A request that waits for its response; it can be failed once, after which later answers are
 * ignored.
 */
public final class ResponseHandler {
    public final TaskHandle task = new TaskHandle();

    /** Fails the request with the error; false when it had already finished. */
    public boolean handleFailure(IOException error) {
        synchronized (task) {
            if (task.isComplete()) {
                return false;
            }
            task.setException(error);
            return true;
        }
    }
}
