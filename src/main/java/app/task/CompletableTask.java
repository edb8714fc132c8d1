/*
 * Task state whose done, result and error are read under lock. Listeners added before completion
 * are queued, and notifyListeners dispatches them and then clears the queue. done, result and
 * error must be set before notifyListeners runs, because later listeners dispatch directly only
 * when done is true.
 */
package app.task;

import java.util.ArrayList;

import app.tasks.Task;

/**
 * A Task implementation that can be manually completed.
 */
public final class CompletableTask extends Task {

    public final Object lock = new Object();

    public boolean done;
    public Object result;
    public Exception error;

    public ArrayList<TaskDispatcher> callbacks = new ArrayList<>();


    @Override
    public Exception getException() {
        synchronized (lock) {
            return error;
        }
    }


    @Override
    public Object getResult() {
        synchronized (lock) {
            if (error != null) {
                // The stored error is rethrown wrapped in a RuntimeException. Before completion
                // this returns result, which may still be null.
                throw new RuntimeException(error);
            }
            return result;
        }
    }


    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            return done && error == null;
        }
    }


    public void addListener(TaskDispatcher callback) {
        boolean runDirectly;
        synchronized (lock) {
            if (done) {
                runDirectly = true;
            } else {
                runDirectly = false;
                callbacks.add(callback);
            }
        }
        // Dispatch immediately if already completed.
        if (runDirectly) {
            // Runs after the lock is released.
            callback.dispatch(this);
        }
    }

    public void notifyListeners() {
        synchronized (lock) {
            for (TaskDispatcher callback : callbacks) {
                try {
                    callback.dispatch(this);
                } catch (RuntimeException e) {
                    // A throwing dispatcher ends the loop, so later listeners are not dispatched
                    // and the list is not cleared.
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            callbacks = null;
        }
    }
}
