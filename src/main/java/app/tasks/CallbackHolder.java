package app.tasks;

/**
 * A listener registered on a task, and the lock it is called under.
 */
public final class CallbackHolder {
    public final Object lock = new Object();
    public final Object listener;

    public CallbackHolder(Object listener) {
        this.listener = listener;
    }
}
