/*
 * Binds a completed CompletableTask to an executor. dispatch posts a TaskRunnable for this
 * dispatcher and the task when the mode accepts the task's outcome.
 */
package app.task;

import app.callbacks.TaskRunnable;

import java.util.concurrent.Executor;

import app.executor.Limiter;
import app.listeners.ResultListener;
import app.tasks.TaskSource;

public final class TaskDispatcher {

    // 0：仅失败时回调；1：仅成功时回调；其他：完成即回调
    public final int mode;
    public final Object lock;
    public final Object source;
    public final Executor executor;

    public TaskDispatcher(Limiter executor, TaskSource source) {
        // The TaskSource constructor fixes mode 2, so dispatch takes the default branch and posts
        // on every completion.
        this.mode = 2;
        this.lock = new Object();
        this.source = source;
        this.executor = executor;
    }

    public final void dispatch(CompletableTask task) {
        // For example, mode 0 with a failed task posts TaskRunnable(this, task, 20), while mode 0
        // with a successful task posts nothing.
        switch (mode) {
            case 0:
                if (!task.isSuccessful()) {
                    executor.execute(new TaskRunnable(this, task, 20));
                }
                return;
            case 1:
                if (task.isSuccessful()) {
                    executor.execute(new TaskRunnable(this, task, 21));
                }
                return;
            default:
                executor.execute(new TaskRunnable(this, task, 19));
                return;
        }
    }

    public TaskDispatcher(Limiter executor, ResultListener source, int mode) {
        this.mode = mode;
        this.lock = new Object();
        this.source = source;
        this.executor = executor;
    }
}
