/*
 * Callback invoked with the index of a selected page.
 */
package app.wallet.handlers;

public interface PageSelectListener {
    void onPageSelected(int page);
}
