package task;

/**
 * Schedules the events handed to the transport: each is stored, then its upload is scheduled.
 */
public interface Task {
}
