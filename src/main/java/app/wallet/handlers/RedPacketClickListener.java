/*
 * Routes taps on the red packet page by kind: kinds 0 and 2 reload the packet detail, kind 1
 * claims the packet, and any other kind loads the next page. Claiming reads and writes state held
 * on the activity.
 */
package app.wallet.handlers;

import android.view.View;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletRedPacketActivity;

import app.network.RedPacketStatusUtils;
import app.network.WalletManager;
import app.ui.layout.ViewUtils;

/**
 * WalletRedPacketActivity 页面上各按钮的点击处理, 按 kind 区分具体动作.
 */
public final class RedPacketClickListener implements View.OnClickListener {
    public final int kind;
    public final WalletRedPacketActivity activity;

    public RedPacketClickListener(WalletRedPacketActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
        case 0 -> {
            int current = WalletRedPacketActivity.INITIAL_STATE;
            activity.loadPacketDetail();
        }
        case 1 -> {
            // The claiming flag blocks a second claim while an earlier tap's claim is still in
            // flight.
            if (activity.claiming) return;
            final JsonObject data = activity.packetJson;
            if (data == null || !RedPacketStatusUtils.isActive(data)) return;
            // When the server type isn't 3, funds actions are refused with a notice and the
            // claiming flag stays false.
            if (WalletManager.getServerType() != 3) {
                ViewUtils.showConfirmDialog(activity, null, "资金功能暂停，当前仅可查看余额和记录", null, null);
                return;
            }
            // The flag is set and the content re-rendered before the request goes out, so the page
            // shows the claiming state while waiting; the error task and the callback both receive
            // the activity to act on the outcome.
            activity.claiming = true;
            activity.renderContent();
            final String packetId = activity.redPacketId;
            final ActivityRefreshListener errorTask = new ActivityRefreshListener(activity);
            final RedPacketClaimCallback callback = new RedPacketClaimCallback(activity);
            WalletManager.getInstance().request(
                    new com.tencent.qcloud.tuikit.tuichat.model.WalletTaskSource(packetId, 5), errorTask, callback);
        }
        case 2 -> {
            int current = WalletRedPacketActivity.INITIAL_STATE;
            activity.loadPacketDetail();
        }
        default -> {
            int current = WalletRedPacketActivity.INITIAL_STATE;
            activity.loadNextPage();
        }
        }
    }
}
