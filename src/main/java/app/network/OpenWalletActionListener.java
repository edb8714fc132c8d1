/*
 * Click listener for a chat extension entry that opens a wallet screen for one id. Action 0 opens
 * the transfer screen with the id as imUserId. Any other action opens the red-packet send screen
 * with the id as groupId and a null groupName. Both paths add FLAG_ACTIVITY_NEW_TASK when the
 * context is not an Activity.
 */
package app.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calviro.im.wallet.ui.WalletRedPacketSendActivity;
import com.calviro.im.wallet.ui.WalletTransferActivity;
import com.tencent.qcloud.tuicore.interfaces.TUIExtensionEventListener;

import java.util.Map;

public final class OpenWalletActionListener extends TUIExtensionEventListener {
    /**
     * 0 selects the transfer screen; every other value goes to the default red-packet branch,
     * including the 1 that WalletExtensionProvider passes.
     */
    public final int action;

    public final Context context;
    /**
     * A user id for transfers or a group id for red packets, depending on action.
     */
    public final String userId;

    public OpenWalletActionListener(Context ctx, String userId, int action) {
        super();
        this.action = action;
        this.context = ctx;
        this.userId = userId;
    }

    @Override
    public final void onClicked(Map params) {
        switch (action) {
            default: {
                int i = WalletRedPacketSendActivity.KIND_NONE;
                Intent intent = new Intent(context, WalletRedPacketSendActivity.class)
                        .putExtra("groupId", userId)
                        .putExtra("groupName", (String) null);
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
                // context that is not an Activity.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                break;
            }
            case 0: {
                int i = WalletTransferActivity.UNSET;
                Intent intent = new Intent(context, WalletTransferActivity.class).putExtra("imUserId", userId);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                break;
            }
        }
    }
}
