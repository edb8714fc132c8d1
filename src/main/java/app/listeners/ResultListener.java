package app.listeners;

/**
 * Told when a task has failed or succeeded, as the dispatcher's mode selects.
 */
public interface ResultListener {
}
