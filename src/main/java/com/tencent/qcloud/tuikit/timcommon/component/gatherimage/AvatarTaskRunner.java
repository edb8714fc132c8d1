/*
 * Runs keyed background work on a fixed-size pool so that concurrent requests for the same key
 * share one execution. submit either creates a Job, whose FutureTask runs the work and then
 * finish, or adds a Listener to the Job already in the map. The returned Subscription removes that
 * listener again. One lock guards the map and every listener list, while callbacks run on the pool
 * thread outside the lock.
 */
package com.tencent.qcloud.tuikit.timcommon.component.gatherimage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Deduplicates avatar work by cache key. Waiters subscribe and cancel
 * independently; the last cancellation cancels and drops the shared work.
 */
final class AvatarTaskRunner<T> {

    public interface Callback<T> {
        void onResult(T result);
        void onError(Exception e);
    }

    public static final class Listener<T> {
        final Callback<T> callback;
        /**
         * Cleared under the lock on cancel but read without it in finish, so a listener cancelled
         * after finish copied the list still gets no callback.
         */
        volatile boolean active = true;
        public Listener(Callback<T> callback) { this.callback = callback; }
    }

    public static final class Job<T> {
        final String key;
        final List<Listener<T>> listeners = new ArrayList<>();
        FutureTask<Void> future;
        public Job(String key) { this.key = key; }
    }

    public static final class Subscription {
        private Runnable cancellation;
        public Subscription(Runnable cancellation) { this.cancellation = cancellation; }
        /**
         * Because the method is synchronized and the action is nulled, repeated cancel calls run
         * the cancellation at most once.
         */
        public synchronized void cancel() {
            Runnable action = cancellation;
            if (action != null) {
                action.run();
                cancellation = null;
            }
        }
    }

    private final Object lock = new Object();
    private final Map<String, Job<T>> jobs = new HashMap<>();
    private final ThreadPoolExecutor executor;

    public AvatarTaskRunner(int threads) {
        // Core and maximum sizes are equal and the queue is unbounded, so at most threads tasks
        // run at once and the rest wait; idle threads exit after 30 seconds.
        executor = new ThreadPoolExecutor(
                threads, threads, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        executor.allowCoreThreadTimeOut(true);
    }

    public Subscription submit(String key, Callable<T> work, Callback<T> callback) {
        Listener<T> listener = new Listener<>(callback);
        synchronized (lock) {
            Job<T> job = jobs.get(key);
            if (job == null) {
                job = new Job<>(key);
                Job<T> created = job;
                job.future = new FutureTask<>(() -> {
                    try {
                        finish(created, work.call(), null);
                    } catch (Exception e) {
                        finish(created, null, e);
                    }
                    return null;
                });
                jobs.put(key, job);
                created.listeners.add(listener);
                executor.execute(created.future);
            } else {
                // Same key while a job is still in the map: the caller joins that job and the work
                // is not run again, so two submits for key a give one task with two listeners.
                job.listeners.add(listener);
            }
            Job<T> current = job;
            return new Subscription(() -> cancel(current, listener));
        }
    }

    private void cancel(Job<T> job, Listener<T> listener) {
        synchronized (lock) {
            listener.active = false;
            job.listeners.remove(listener);
            // Returns if other listeners still wait or the job has already finished or been
            // replaced; with two listeners on key a, the first cancel stops here and the work
            // continues.
            if (!job.listeners.isEmpty() || jobs.get(job.key) != job) {
                return;
            }
            // No listener is left: drop the job and cancel its work.
            jobs.remove(job.key);
            // Interrupts a running task and drops a queued one; a later finish from that task
            // finds the map no longer holds this job and does nothing.
            job.future.cancel(true);
            executor.remove(job.future);
        }
    }

    private void finish(Job<T> job, T result, Exception error) {
        List<Listener<T>> waiting;
        synchronized (lock) {
            // Stops a cancelled job, or an old job whose key a newer submit has reused, from
            // delivering results.
            if (jobs.get(job.key) != job) {
                return;
            }
            jobs.remove(job.key);
            waiting = new ArrayList<>(job.listeners);
            job.listeners.clear();
        }
        for (Listener<T> listener : waiting) {
            if (!listener.active) {
                continue;
            }
            if (error == null) {
                listener.callback.onResult(result);
            } else {
                listener.callback.onError(error);
            }
        }
    }
}
