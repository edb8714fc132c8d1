/*
 * Applies one measured ping delay to a server-URL adapter on the thread of the handler it is
 * posted to. It discards the result once a selection exists or when the url's pending ping entry
 * is a different object; otherwise it clears the ping bookkeeping, stores the delay and refreshes
 * the matching rows.
 */
package app.callbacks;

import android.text.TextUtils;

import com.chen.apilibrary.bean.ServerUrlBean;
import com.calviro.im.login.newui.ServerUrlAdapterNew;

import java.util.HashMap;

public final class ServerUrlUpdater implements Runnable {
    public final ServerUrlAdapterNew adapter;
    public final String url;
    /**
     * Compared by reference, not with equals, against the adapter's current ping-start entry for
     * url.
     */
    public final Object expected;
    /**
     * Measured delay that is stored into delayByUrl.
     */
    public final long value;

    public ServerUrlUpdater(ServerUrlAdapterNew adapter, String url, Object expected, long value) {
        this.adapter = adapter;
        this.url = url;
        this.expected = expected;
        this.value = value;
    }

    @Override
    public final void run() {
        ServerUrlAdapterNew adapter = this.adapter;
        HashMap pingStarts = adapter.pingStartByUrl;
        // Only apply the result if it belongs to the ping still registered for this url
        if (!adapter.hasSelection && pingStarts.get(this.url) == this.expected) {
            pingStarts.remove(this.url);
            adapter.pingTaskByUrl.remove(this.url);
            adapter.delayByUrl.put(this.url, this.value);
            // Refreshes every row with the same url, so duplicate entries all update.
            for (int i = 0; i < adapter.items.size(); i++) {
                if (TextUtils.equals(((ServerUrlBean) adapter.items.get(i)).url, this.url)) {
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }
}
