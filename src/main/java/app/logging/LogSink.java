/*
 * Two logging calls at a java.util.logging Level, one of which also carries a throwable.
 */
package app.logging;

import java.util.logging.Level;

/**
 * Where a library writes its log lines.
 */
public interface LogSink {
    void log(Level level, String message);

    void logWithThrowable(Level level, String message, Throwable throwable);
}
