/*
 * Serves the red packet send screen in two roles. As a result callback, it stores the wallet info
 * and config from a two-element result array and refreshes the summary. As a segment listener, its
 * index decides between clearing the amount and switching the coin type.
 */
package app.wallet.handlers;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletRedPacketSendActivity;

import app.account.AccountTypes;
import app.network.ResultCallback;
import app.trade.ApiException;

public final class RedPacketSendCallback implements SegmentSelectionListener, ResultCallback {

    public final int index;
    public final WalletRedPacketSendActivity activity;

    public RedPacketSendCallback(WalletRedPacketSendActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public void onResult2(Object obj, ApiException error) {
        JsonObject[] results = (JsonObject[]) obj;
        int segment = WalletRedPacketSendActivity.KIND_NONE;
        // A null result array leaves the existing wallet info and config untouched.
        if (results == null) {
            return;
        }
        // Expects at least two elements, with the wallet info first and the config second.
        activity.walletInfo = results[0];
        activity.configJson = results[1];
        activity.refreshSummary();
    }

    @Override
    public void onSegmentSelected(int position) {
        switch (index) {
            case 0:
                activity.amountInput.setText("");
                activity.refreshSummary();
                break;
            default:
                int kind = WalletRedPacketSendActivity.KIND_NONE;
                // Position 1 selects coin type 1, and any other position selects 2. The amount is
                // then cleared so it is re-entered for the new asset.
                int coinType = (position == 1) ? 1 : 2;
                activity.coinType = coinType;
                activity.hintView.setText(AccountTypes.assetLabel(coinType));
                activity.amountInput.setText("");
                activity.refreshSummary();
                break;
        }
    }
}
