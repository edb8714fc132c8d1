/*
 * Wraps a javax.inject Provider with double-checked lazy initialization: the first get calls the
 * delegate under a lock, stores the value in a volatile field and then drops the delegate.
 */
package app.inject;

import javax.inject.Provider;

import app.provider.ValueProvider;

/**
 * Asks its delegate once, on first use, and gives that value from then on.
 */
public final class CachedValue implements ValueProvider {
    /**
     * A private sentinel marks the unset state, so a null from the delegate is cached like any
     * other value.
     */
    private static final Object UNSET = new Object();

    private volatile Provider<?> delegate;
    private volatile Object value = UNSET;

    private CachedValue(Provider<?> delegate) {
        this.delegate = delegate;
    }

    /** A caching provider over the delegate, which must be a javax.inject.Provider. */
    public static ValueProvider of(Object delegate) {
        // An existing CachedValue is returned as it is rather than wrapped a second time.
        if (delegate instanceof CachedValue) {
            return (CachedValue) delegate;
        }
        if (delegate == null) {
            throw new NullPointerException("delegate");
        }
        return new CachedValue((Provider<?>) delegate);
    }

    @Override
    public Object get() {
        Object result = value;
        if (result == UNSET) {
            synchronized (this) {
                result = value;
                if (result == UNSET) {
                    result = delegate.get();
                    value = result;
                    delegate = null;
                }
            }
        }
        return result;
    }
}
