/*
 * Hooks Robolectric's application-state setup to one call, stubserver.ApiServer.start(), so each
 * time a test's application is set up the server is already running.
 */
package com.calviro.im;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Starts the server replacement before Robolectric creates the application, as the start command does: the app's
 * HTTPS clients, made while the application starts, take the JVM's trusted certificates then, so the server's own
 * certificate must already be trusted (a Robolectric plugin, named in META-INF/services).
 */
public final class ServerBeforeApp implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        stubserver.ApiServer.start();
    }
}
