/*
 * NetworkCall that looks up red-packet states for a list of ids and hands the resulting map to a
 * reply callback.
 */
package app.network;

import app.callback.RequestContext;

import com.tencent.qcloud.tuikit.tuichat.bean.message.WalletRedPacketStatusCenter;

import java.util.ArrayList;
import java.util.HashMap;

public final class RedPacketStatusRequest implements NetworkCall {

    public final ArrayList ids;
    public final WalletRedPacketStatusCenter.Reply reply;

    public RedPacketStatusRequest(ArrayList ids, WalletRedPacketStatusCenter.Reply reply) {
        this.ids = ids;
        this.reply = reply;
    }

    @Override
    public final Object execute2(RequestContext input) {
        WalletRedPacketStatusCenter.Reply cb = reply;
        HashMap map;
        // The reply is called exactly once. It gets null when the lookup throws, and the error is
        // then rethrown. Otherwise it gets the map, which can itself be null when every chunk
        // failed and nothing was resolved.
        try {
            map = RedPacketStatusUtils.lookupStates(input, ids);
        } catch (Throwable th) {
            cb.onStates(null);
            throw th;
        }
        cb.onStates(map);
        return null;
    }
}
