/*
 * A single callback whose return value carries on from the finished task.
 */
package tasks;

import app.tasks.TaskHandle;

/**
 * Turns a finished task into the next result, or into a further task to wait for.
 */
public interface TaskContinuation {
    Object onTaskComplete(TaskHandle task);
}
