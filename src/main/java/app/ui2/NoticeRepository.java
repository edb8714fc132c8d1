/*
 * Remembers the network that was current when it was made; when any other network becomes
 * available, it posts retryIfFailed to SessionRestorer's mainHandler.
 */
package app.ui2;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Watches the default network while a restore waits after a failure: when another network comes
 * up, the next attempt starts at once.
 */
public final class NoticeRepository extends ConnectivityManager.NetworkCallback {
    public final Network initialNetwork;

    public NoticeRepository(Network initialNetwork) {
        this.initialNetwork = initialNetwork;
    }

    @Override
    public void onAvailable(Network network) {
        if (network == null || network.equals(initialNetwork)) return;
        SessionRestorer.mainHandler.post(SessionRestorer::retryIfFailed);
    }
}
