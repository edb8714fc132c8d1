/*
 * Subclasses put their work in execute; the flag marks a pending run.
 */
package app.scheduler;

/**
 * Work that is run once per scheduling: scheduled is set while a run is pending.
 */
public abstract class ResourceHolder {
    public boolean scheduled;

    public abstract void execute();
}
