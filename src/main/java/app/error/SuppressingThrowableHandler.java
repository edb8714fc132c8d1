/*
 * An abstract factory in which each subclass decides which PlatformBridge createBridge returns.
 */
package app.error;

import app.platform.PlatformBridge;

/**
 * Chooses the implementation of the calls that differ between Android versions.
 */
public abstract class SuppressingThrowableHandler {
    public abstract PlatformBridge createBridge();
}
