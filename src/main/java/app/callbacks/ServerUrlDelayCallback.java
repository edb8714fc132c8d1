package app.callbacks;

import com.chen.apilibrary.http.NetworkUtils;
import com.calviro.im.login.newui.ServerUrlView;

/** Posts measured delays of a {@link ServerUrlView} back to its UI thread. */
public final class ServerUrlDelayCallback implements NetworkUtils.NetworkUtilCallback {

    public final ServerUrlView view;

    public ServerUrlDelayCallback(ServerUrlView view) {
        this.view = view;
    }

    @Override
    public void getDelayDone(long delay) {
        // Mode 0 selects the ServerUrlDelayCallback branch of the updater.
        view.handler.post(new DelayBadgeUpdater(this, delay, 0));
    }
}
