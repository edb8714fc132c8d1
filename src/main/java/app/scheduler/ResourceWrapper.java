/*
 * Holds one ResourceHolder in a final field for the runnable to read.
 */
package app.scheduler;

/**
 * Hands the scheduled work to the runnable that runs it.
 */
public final class ResourceWrapper {
    public final ResourceHolder holder;

    public ResourceWrapper(ResourceHolder holder) {
        this.holder = holder;
    }
}
