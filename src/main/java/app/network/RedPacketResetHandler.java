/*
 * Resets WalletRedPacketStatusCenter each time the client it is registered with calls onChanged.
 */
package app.network;

import app.trade.ApiCallback;

import com.tencent.qcloud.tuikit.tuichat.bean.message.WalletRedPacketStatusCenter;

public final class RedPacketResetHandler implements ApiCallback {
    @Override
    public final void onChanged() {
        WalletRedPacketStatusCenter.get().reset();
    }
}
