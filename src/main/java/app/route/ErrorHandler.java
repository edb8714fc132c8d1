/*
 * Acts as both thread factory and exception handler. Every thread it makes is a daemon with the
 * same name, and in mode 0 this object also logs whatever the thread throws.
 */
package app.route;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the named background threads of the route code. A task that throws is logged instead of
 * ending the process (mode 0); any other mode leaves the thread's default handling.
 */
public final class ErrorHandler implements ThreadFactory, Thread.UncaughtExceptionHandler {
    public final String name;
    public final int mode;

    public ErrorHandler(String name, int mode) {
        this.name = name;
        this.mode = mode;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        // Daemon threads don't keep the JVM running once all other threads have ended.
        thread.setDaemon(true);
        if (mode == 0) {
            thread.setUncaughtExceptionHandler(this);
        }
        return thread;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        // Logs the thread's name and the error; the thread still ends.
        DemoLog.logError("Route", thread.getName() + " failed: " + error);
    }
}
