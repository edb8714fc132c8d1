/*
 * Holds an app instance's context and name, plus a deletion flag that checkActive tests before
 * work goes on.
 */
package app.platform;

import android.content.Context;

/**
 * The app instance that the push registration belongs to.
 */
public class HostApp {
    public final Context context;
    public final String name;
    /**
     * Volatile so that setting it on one thread is seen by checkActive on any other thread.
     */
    public volatile boolean deleted;

    public HostApp(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    /** Throws once the instance has been deleted. */
    public void checkActive() {
        if (deleted) {
            throw new IllegalStateException("HostApp was deleted");
        }
    }

    /** Names the files that belong to this instance. */
    public String persistenceKey() {
        return name;
    }
}
