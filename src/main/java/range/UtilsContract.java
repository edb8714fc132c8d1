package range;

/**
 * Marks the shared utility holders.
 */
public interface UtilsContract {
}
