/*
 * Lazy whose value is supplied at construction, so isInitialized is always true and getValue just
 * returns it. toString renders a null value as "null".
 */
package app.value;

import org.jetbrains.annotations.NotNull;

import java.io.Serializable;

public final class InitializedLazy implements Lazy, Serializable {
    public final Object value;

    public InitializedLazy(Object value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @NotNull
    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
