/*
 * A single-method interface, so a lambda can serve as the guard.
 */
package app.network;

/**
 * Asked before a wallet result is delivered to a screen: false once the screen is gone, so that the
 * result is dropped.
 */
public interface ScrollChecker {
    boolean canChildScrollUp();
}
