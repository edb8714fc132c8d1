/*
 * Base class for session types: it keeps the logger given at construction, and subclasses define
 * how flush sends the queued work.
 */
package app.session;

import app.client.SessionLogger;

/**
 * A session to a remote service: its logger, and the work still queued for it.
 */
public abstract class SessionController {
    public final SessionLogger logger;

    protected SessionController(SessionLogger logger) {
        this.logger = logger;
    }

    /** Sends what is queued. */
    public abstract void flush();
}
