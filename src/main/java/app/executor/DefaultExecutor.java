/*
 * A singleton Executor that posts each task to a handler on the main looper, so tasks run later
 * and in order on the main thread, even when execute is called from it.
 */
package app.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs each task on the main thread.
 */
public final class DefaultExecutor implements Executor {
    public static final DefaultExecutor INSTANCE = new DefaultExecutor();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private DefaultExecutor() {
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
