/*
 * A process-wide singleton created eagerly; its two int settings start at 1 and are plain mutable
 * fields with no checks, so any value can be stored.
 */
package offlinepush;

/**
 * The offline push settings of this run, read from the demo settings at start-up: registerMode 0
 * registers no push channel; callbackMode chooses how a tapped notification reaches the app
 * (0 the launch intent itself, 1 a TUICore event, 2 a local broadcast).
 */
public final class ExchangeTask {
    private static final ExchangeTask INSTANCE = new ExchangeTask();

    public int registerMode = 1;
    public int callbackMode = 1;

    private ExchangeTask() {
    }

    public static ExchangeTask getInstance() {
        return INSTANCE;
    }
}
