/*
 * A single callback that takes the finished task handle and returns nothing.
 */
package tasks;

import app.tasks.TaskHandle;

/**
 * Told when a task has finished, whatever its outcome.
 */
public interface TaskCompleteListener {
    void onComplete(TaskHandle task);
}
