/*
 * Declares a single callback that receives one String value.
 */
package app.wallet.handlers;

public interface StringResultCallback {
    void onValue(String value);
}
