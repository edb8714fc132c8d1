/*
 * Supplies the wallet entries for the chat input's extension menu. It returns an empty list when
 * the server type is 1, params is null, or ChatContext is not a Context. A non-empty user id
 * yields only a transfer entry with action 0. Otherwise a non-empty group id that is not a topic
 * yields a red-packet entry with action 1. With neither, the list is empty.
 */
package app.network;

import android.content.Context;
import android.text.TextUtils;

import com.linkoo.chat.R;
import com.tencent.qcloud.tuicore.interfaces.ITUIExtension;
import com.tencent.qcloud.tuicore.interfaces.TUIExtensionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class WalletExtensionProvider implements ITUIExtension {

    public static boolean registered = false;

    @Override
    public final List onGetExtension(String id, Map params) {
        if (WalletManager.getServerType() == 1 || params == null) {
            return Collections.EMPTY_LIST;
        }
        Object ctxRaw = params.get("ChatContext");
        Context ctx = null;
        if (ctxRaw instanceof Context) {
            ctx = (Context) ctxRaw;
        }
        if (ctx == null) return Collections.EMPTY_LIST;
        Object userRaw = params.get("ChatInputMoreUserID");
        Object groupRaw = params.get("ChatInputMoreGroupID");
        ArrayList list = new ArrayList();
        // A user id takes priority: the method returns right after adding the transfer entry, so a
        // red-packet entry never appears with it.
        if (userRaw instanceof String userId) {
            if (!TextUtils.isEmpty(userId)) {
                TUIExtensionInfo info = new TUIExtensionInfo();
                info.setText(ctx.getString(R.string.wallet_transfer));
                info.setIcon(R.drawable.ic_wallet_transfer);
                info.setWeight(5);
                info.setExtensionListener(new OpenWalletActionListener(ctx, userId, 0));
                list.add(info);
                return list;
            }
        }
        if (groupRaw instanceof String groupId) {
            // Group ids containing "@TOPIC#" are skipped, so topics get no red-packet entry.
            if (!TextUtils.isEmpty(groupId) && !groupId.contains("@TOPIC#")) {
                TUIExtensionInfo info = new TUIExtensionInfo();
                info.setText(ctx.getString(R.string.wallet_red_packet));
                info.setIcon(R.drawable.ic_wallet_red_packet);
                info.setWeight(5);
                info.setExtensionListener(new OpenWalletActionListener(ctx, groupId, 1));
                list.add(info);
            }
        }
        return list;
    }
}
