package app.tasks;

/**
 * Told when a task has finished, whatever its outcome.
 */
public interface TaskSource {
}
