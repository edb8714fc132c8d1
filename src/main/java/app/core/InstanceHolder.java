/*
 * Wraps one object given at construction; the reference never changes afterwards.
 */
package app.core;

/**
 * Holds one instance given up front.
 */
public final class InstanceHolder {
    public final Object instance;

    public InstanceHolder(Object instance) {
        this.instance = instance;
    }
}
