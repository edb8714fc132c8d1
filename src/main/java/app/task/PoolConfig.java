/*
 * Holds thread-pool sizes computed once from the processor count, plus a DISK_IO Limiter created
 * with 1. With 8 processors, core is 9 and maximum is 17.
 */
package app.task;

import app.executor.Limiter;

public final class PoolConfig {

    public static final PoolConfig INSTANCE = new PoolConfig();

    /**
     * 核心线程数 = CPU 核数 + 1
     */
    public static final int CORE_POOL_SIZE;

    /**
     * 最大线程数 = CPU 核数 * 2 + 1
     */
    public static final int MAX_POOL_SIZE;

    public final Limiter DISK_IO = new Limiter(1);

    static {
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        CORE_POOL_SIZE = availableProcessors + 1;
        MAX_POOL_SIZE = availableProcessors * 2 + 1;
    }
}
