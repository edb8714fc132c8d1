package offlinepush;

/**
 * Marks that the offline-push channels of this process were set up; the helper creates it once.
 */
public class OfflinePushRegistry {
}
