/*
 * Single-method consumer that takes any object and returns nothing.
 */
package app.wallet.handlers;

public interface ValueConsumer {
    void accept(Object obj);
}
