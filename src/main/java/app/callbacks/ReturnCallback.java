/*
 * One-method callback type of the server ID selection screen's static selectCallback field.
 */
package app.callbacks;

public interface ReturnCallback {
    void onReturn(Object value);
}
