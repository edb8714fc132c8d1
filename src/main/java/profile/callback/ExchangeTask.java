package profile.callback;

/**
 * What the profile layout holds to reach its host (the fragment that shows it), so that a screen
 * it opens can close that host.
 */
public interface ExchangeTask {
}
