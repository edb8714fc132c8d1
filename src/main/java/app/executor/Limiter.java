/*
 * Wraps a fixed thread pool; tasks beyond the limit wait in the pool's queue until a thread is
 * free.
 */
package app.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on background threads, at most the given number at once; with 1 they run one after
 * another in the order given.
 */
public final class Limiter implements Executor {
    private final ExecutorService threads;

    /**
     * maxConcurrent must be at least 1, or newFixedThreadPool throws IllegalArgumentException.
     */
    public Limiter(int maxConcurrent) {
        this.threads = Executors.newFixedThreadPool(maxConcurrent);
    }

    @Override
    public void execute(Runnable command) {
        threads.execute(command);
    }
}
