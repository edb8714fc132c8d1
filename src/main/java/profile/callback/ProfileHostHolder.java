package profile.callback;

/**
 * An object that holds the host of a profile layout; it serves as the layout's ExchangeTask.
 */
public interface ProfileHostHolder extends ExchangeTask {
}
