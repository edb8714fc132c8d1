/*
 * Hops to the main handler before reading shared state. A false or null result, or one from an
 * older session, does nothing; a true one calls retryIfFailed.
 */
package app.ui2;

/**
 * After a failed profile refresh the routes are refreshed; a working route retries the restore at
 * once instead of waiting out the delay.
 */
public final class RouteFetchCallback implements BooleanCallback {
    public final int session;

    public RouteFetchCallback(int session) {
        this.session = session;
    }

    @Override
    public void accept(Boolean success) {
        SessionRestorer.mainHandler.post(() -> {
            if (session != SessionRestorer.currentSession || !Boolean.TRUE.equals(success)) return;
            SessionRestorer.retryIfFailed();
        });
    }
}
