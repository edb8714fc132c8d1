/*
 * Records a crash report through DiagnosticReports, then hands the same thread and throwable to
 * the previously installed handler so the default crash behaviour still runs.
 */
package diagnostics;

/**
 * 未捕获异常转发器：先把崩溃现场写入本地诊断目录，再交给原有的异常处理器。
 */
public final class CrashForwardingHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler previousHandler;

    public CrashForwardingHandler(Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        try {
            DiagnosticReports.recordCrash(thread, throwable);
        } catch (Throwable ignored) {
            // 记录失败不能阻断交给原处理器。
        }
        // A null previous handler means nothing is chained, so only the local record is made.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
