/*
 * Runs on a worker thread and posts every outcome (a result, an ApiException, or a runtime failure
 * turned into one) as a single DeferredTask to manager.mainHandler, so the worker never calls the
 * callback itself and the screen hears back on the main thread.
 */
package app.network;

import app.trade.ApiException;

/**
 * Runs one wallet call on a worker thread and hands its result to the main thread, where
 * {@link DeferredTask} delivers it only if the generation and the guard still allow it.
 */
public final class RefreshListener implements Runnable {

    public final WalletManager manager;
    public final NetworkCall action;
    public final Object generation;
    public final ScrollChecker guard;
    public final ResultCallback callback;
    public final int kind;

    public RefreshListener(WalletManager manager, NetworkCall action, Object generation, ScrollChecker guard,
            ResultCallback callback, int kind) {
        this.manager = manager;
        this.action = action;
        this.generation = generation;
        this.guard = guard;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        Object result = null;
        ApiException error = null;
        try {
            // An Error thrown here is not caught, so it leaves run without posting any
            // DeferredTask.
            result = action.execute2(manager.session);
        } catch (ApiException e) {
            error = e;
        } catch (RuntimeException e) {
            // A local check that failed (a bad id, a missing field) ends the call like an unusable reply.
            error = new ApiException(ApiException.BAD_RESPONSE, 0, null, e.getMessage(), null, null, e);
        }
        // Posted for success and failure alike, with exactly one of result and error set unless
        // execute2 returned null.
        manager.mainHandler.post(new DeferredTask(manager, generation, guard, callback, result, error));
    }
}
