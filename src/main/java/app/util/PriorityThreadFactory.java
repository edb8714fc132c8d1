/*
 * Supplies threads to an executor, with the mode fixed at construction. Both branches set the
 * daemon flag to false explicitly.
 */
package app.util;

import java.util.concurrent.ThreadFactory;

/**
 * 线程工厂
 * 类型 0 创建最高优先级的非守护线程，其余类型创建普通优先级的非守护线程
 */
public final class PriorityThreadFactory implements ThreadFactory {
    private final int switching_field;

    public PriorityThreadFactory(int switching_field) {
        this.switching_field = switching_field;
    }

    @Override
    public Thread newThread(Runnable r) {
        switch (this.switching_field){
            case 0:
                Thread thread = new Thread(r);
                thread.setPriority(Thread.MAX_PRIORITY);
                // The explicit false is needed because a new Thread inherits daemon status from
                // its creator; non-daemon threads keep the JVM alive.
                thread.setDaemon(false);
                return thread;
            default:
                // Priority here is inherited from the creating thread rather than reset.
                Thread thread2 = new Thread(r);
                thread2.setDaemon(false);
                return thread2;
        }
    }
}
