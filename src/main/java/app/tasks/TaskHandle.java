package app.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The result of work that finishes later: a value, or the exception that ended it.
 */
public final class TaskHandle {
    private final Object lock = new Object();
    private final List<Runnable> listeners = new ArrayList<>();
    private boolean complete;
    private Object result;
    private Exception exception;

    public static TaskHandle forResult(Object value) {
        TaskHandle task = new TaskHandle();
        task.setResult(value);
        return task;
    }

    public static TaskHandle forException(Exception error) {
        TaskHandle task = new TaskHandle();
        task.setException(error);
        return task;
    }

    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    /** Finished without an exception. */
    public boolean succeeded() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    /** The value, or null while running or after a failure. */
    public Object result() {
        synchronized (lock) {
            return result;
        }
    }

    /** The value; throws when the task failed or is still running. */
    public Object getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                throw new RuntimeException(exception);
            }
            return result;
        }
    }

    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    public void setResult(Object value) {
        finish(value, null);
    }

    public void setException(Exception error) {
        finish(null, error);
    }

    private void finish(Object value, Exception error) {
        List<Runnable> toRun;
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = error;
            toRun = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable listener : toRun) {
            listener.run();
        }
    }

    /** Runs the listener on the executor once the task is complete. */
    public TaskHandle addOnCompleteListener(Executor executor, Runnable listener) {
        Runnable onExecutor = () -> executor.execute(listener);
        synchronized (lock) {
            if (!complete) {
                listeners.add(onExecutor);
                return this;
            }
        }
        onExecutor.run();
        return this;
    }

    /**
     * A task for what the continuation makes of this one once it completes; a TaskHandle that the
     * continuation returns is waited for.
     */
    public TaskHandle chain(Executor executor, ResultContinuation continuation) {
        TaskHandle next = new TaskHandle();
        addOnCompleteListener(executor, () -> {
            Object mapped;
            try {
                mapped = continuation.mapTaskResult(this);
            } catch (Exception e) {
                next.setException(e);
                return;
            }
            if (mapped instanceof TaskHandle) {
                TaskHandle inner = (TaskHandle) mapped;
                inner.addOnCompleteListener(Runnable::run, () -> {
                    if (inner.succeeded()) {
                        next.setResult(inner.result());
                    } else {
                        next.setException(inner.getException());
                    }
                });
            } else {
                next.setResult(mapped);
            }
        });
        return next;
    }
}
