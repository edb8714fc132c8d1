/*
 * Receives a measured delay from the network utility and posts a type-0 DelayUpdateTask onto the
 * adapter's activity UI thread to redraw its held row's delay badge.
 */
package app.serverurl.ui;

import com.chen.apilibrary.http.NetworkUtils;
import com.calviro.im.login.serverurl.ServerUrlAdapter;

public final class DelayCallback implements NetworkUtils.NetworkUtilCallback {
    public final ServerUrlAdapter adapter;
    public final ServerUrlViewHolder holder;

    public DelayCallback(ServerUrlAdapter adapter, ServerUrlViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void getDelayDone(long delay) {
        adapter.activity.runOnUiThread(new DelayUpdateTask(holder, delay, 0));
    }
}
