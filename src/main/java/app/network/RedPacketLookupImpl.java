/*
 * Answers red-packet status lookups by submitting a RedPacketStatusRequest to the shared
 * WalletManager, which replies through the given callback.
 */
package app.network;

import android.text.TextUtils;

import app.util2.CommonUtils;

import com.tencent.qcloud.tuikit.tuichat.bean.message.WalletRedPacketStatusCenter;

import java.util.ArrayList;
import java.util.List;

public final class RedPacketLookupImpl implements WalletRedPacketStatusCenter.Lookup {
    @Override
    public final void lookup(List input, WalletRedPacketStatusCenter.Reply cb) {
        // With server type 1 or no HTTP token, the reply is null at once and no request is made.
        if (WalletManager.getServerType() == 1 || TextUtils.isEmpty(CommonUtils.getHttpToken())) {
            cb.onStates(null);
            return;
        }
        ArrayList prepared = new ArrayList(input);
        WalletManager manager = WalletManager.getInstance();
        // Attaches the reset handler to this manager's client before the request is queued.
        RedPacketStatusUtils.setApiClient(manager.apiClient);
        manager.request(new RedPacketStatusRequest(prepared, cb), null, new NoOpResultCallback());
    }
}
