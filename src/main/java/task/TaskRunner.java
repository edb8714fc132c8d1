/*
 * Holds the executor, response cache, work scheduler, store holder and run configuration a task
 * needs, all supplied once at construction and never reassigned, since each field is final.
 */
package task;

import cache.ResponseCache;
import client.ApiClient;
import config.RunConfig;
import store.StoreHolder;
import value.WorkScheduler;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class TaskRunner implements Task {
    /**
     * The logger is named after ApiClient, so its output appears under that class's logger.
     */
    public static final Logger LOG = Logger.getLogger(ApiClient.class.getName());

    public final Executor executor;
    public final ResponseCache cache;
    public final WorkScheduler client;
    public final StoreHolder listener;
    public final RunConfig config;

    public TaskRunner(Executor executor, ResponseCache responseCache, WorkScheduler scheduler, StoreHolder storeHolder, RunConfig runConfig) {
        this.executor = executor;
        this.cache = responseCache;
        this.client = scheduler;
        this.listener = storeHolder;
        this.config = runConfig;
    }
}
