package app.tasks;

/**
 * Turns a finished task into the next result: a value, or another TaskHandle to wait for.
 */
public interface ResultContinuation {
    Object mapTaskResult(TaskHandle task) throws Exception;
}
