package app.thread;

import app.task.RunnableWrapper;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final String threadName;

    public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

    public NamedThreadFactory(String threadName) {
        this.threadName = threadName;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // Wraps the task before handing it to the default factory, then applies the fixed name
        Thread thread = defaultFactory.newThread(new RunnableWrapper(runnable, 1));
        // Every thread from this factory gets the same fixed name, which replaces the numbered
        // name from the default factory.
        thread.setName(threadName);
        return thread;
    }
}
