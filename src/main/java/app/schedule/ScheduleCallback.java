package app.schedule;

/**
 * Told when an event has been stored and scheduled, or why it could not be.
 */
public interface ScheduleCallback {
}
