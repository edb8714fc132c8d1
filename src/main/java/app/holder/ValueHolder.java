/*
 * Rejects null at construction, so get always returns the same non-null object, which lets an
 * existing value stand where a provider is expected.
 */
package app.holder;

import app.provider.ValueProvider;

/**
 * Provides the one value it was made with.
 */
public final class ValueHolder implements ValueProvider {
    private final Object value;

    public ValueHolder(Object value) {
        if (value == null) {
            throw new NullPointerException("instance cannot be null");
        }
        this.value = value;
    }

    @Override
    public Object get() {
        return value;
    }
}
