/*
 * Receives a measured server delay and hands it, with kind 1, to a DelayBadgeUpdater posted on the
 * ServerUrlView's handler.
 */
package app.ui.dialog;

import app.callbacks.DelayBadgeUpdater;
import com.chen.apilibrary.http.NetworkUtils;
import com.calviro.im.widget.ServerUrlView;

public final class ServerDelayCallback implements NetworkUtils.NetworkUtilCallback {

    public final ServerUrlView view;

    public ServerDelayCallback(ServerUrlView view) {
        this.view = view;
    }

    @Override
    public final void getDelayDone(long delayMs) {
        this.view.handler.post(new DelayBadgeUpdater(this, delayMs, 1));
    }
}
