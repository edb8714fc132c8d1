/*
 * Holds a default flag value of 0 and two process-wide AtomicBoolean switches that start false.
 */
package app.dialog;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AppFlags {
    public static final int DEFAULT_FLAG = 0;
    public static final AtomicBoolean initialized = new AtomicBoolean();
    public static final AtomicBoolean running = new AtomicBoolean();
}
