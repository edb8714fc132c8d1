package app.task;

import android.os.Process;

/**
 * Runs a task on a thread made by a thread factory; mode 1 first lowers the thread to background
 * priority, so such work never competes with the UI thread. Other modes run the task unchanged.
 */
public final class RunnableWrapper implements Runnable {
    public final Runnable task;
    public final int mode;

    public RunnableWrapper(Runnable task, int mode) {
        this.task = task;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == 1) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        }
        task.run();
    }
}
