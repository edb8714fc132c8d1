/*
 * Runs a SynchronizationGuard critical section and returns whatever object that section yields.
 */
package config;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/**
 * Runs a section of event-store work so that no other writer sees it half done.
 */
public interface RunConfig {
    Object execute(SynchronizationGuard.CriticalSection section);
}
