/*
 * Handles taps on red-packet dialog controls, and kind chooses the action. Kinds 0 and 1 ask the
 * owner to open without the flag, any kind above 2 asks with it, and kind 2 claims the packet
 * through the wallet service. Each branch first checks the owner's busy flag, so taps made while a
 * request runs do nothing.
 */
package app.wallet.handlers;

import android.view.View;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletRedPacketActivity;

import app.network.RedPacketStatusUtils;
import app.network.WalletManager;
import app.ui.layout.ViewUtils;

public final class WalletBalanceClickListener implements View.OnClickListener {
    public final int kind;
    public final RedPacketDialog owner;

    public WalletBalanceClickListener(RedPacketDialog owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        RedPacketDialog owner = this.owner;
        switch (kind) {
            case 0: {
                if (!owner.busy) {
                    owner.onOpenRequested(false);
                }
                return;
            }
            case 1: {
                if (!owner.busy) {
                    owner.onOpenRequested(false);
                }
                return;
            }
            case 2: {
                // Kind 2 acts only on a packet that is loaded and active. On any server type other
                // than 3 it shows a notice that fund actions are paused and only balance and
                // records can be viewed.
                if (!owner.busy && !owner.finished) {
                    JsonObject redPacket = owner.redPacket;
                    if (redPacket != null && RedPacketStatusUtils.isActive(redPacket)) {
                        if (WalletManager.getServerType() != 3) {
                            ViewUtils.showConfirmDialog(owner.activity, null, "资金功能暂停，当前仅可查看余额和记录", null, null);
                        } else {
                            // Busy is set before the request goes out, so the guard above drops
                            // repeat taps. Success goes to callback kind 2 and failure to kind 0.
                            owner.setBusy(true);
                            String redPacketId = owner.redPacketId;
                            RedPacketCallback onSuccess = new RedPacketCallback(owner, 2);
                            RedPacketCallback onError = new RedPacketCallback(owner, 0);
                            int initialState = WalletRedPacketActivity.INITIAL_STATE;
                            WalletManager.getInstance().request(new com.tencent.qcloud.tuikit.tuichat.model.WalletTaskSource(redPacketId, 5), onSuccess, onError);
                        }
                    }
                }
                return;
            }
            default: {
                if (!owner.busy) {
                    owner.onOpenRequested(true);
                }
            }
        }
    }
}
