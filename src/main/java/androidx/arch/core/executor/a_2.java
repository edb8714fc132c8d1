/*
 * An Executor that runs each command synchronously inside execute. It returns only after the
 * command ends, and any exception the command throws reaches the caller.
 */
package androidx.arch.core.executor;

import java.util.concurrent.Executor;

/**
 * Runs each task at once on the thread that hands it over.
 */
public final class a_2 implements Executor {
    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
