package store;

/**
 * The store that keeps events until they are sent.
 */
public interface StoreHolder {
}
