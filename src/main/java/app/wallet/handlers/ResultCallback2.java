/*
 * Single-method callback that is handed one LoadResult.
 */
package app.wallet.handlers;

public interface ResultCallback2 {
    void onResult(LoadResult result);
}
