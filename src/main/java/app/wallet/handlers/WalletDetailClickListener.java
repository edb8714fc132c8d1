/*
 * Handles taps on the withdrawal detail page: kind 0 reloads the detail, and any other kind offers
 * to cancel the withdrawal using the version number held in the loaded detail.
 */
package app.wallet.handlers;

import android.view.View;

import com.calviro.im.wallet.ui.WalletDetailActivity;

import app.trade.JsonHelper;
import app.ui.layout.ViewUtils;

public final class WalletDetailClickListener implements View.OnClickListener {
    public final int kind;
    public final WalletDetailActivity activity;

    public WalletDetailClickListener(WalletDetailActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        WalletDetailActivity activity = this.activity;
        switch (kind) {
            case 0: {
                int defaultKind = WalletDetailActivity.DEFAULT_KIND;
                activity.loadDetail();
                return;
            }

            default: {
                // Acts only while loaded is false. A version of 0 or more opens a confirm dialog
                // whose action receives that version. A missing or negative version reloads
                // instead, so a detail without "version" triggers loadDetail.
                if (!activity.loaded) {
                    Integer version = JsonHelper.getInteger(activity.detail, "version");
                    if (version != null && version.intValue() >= 0) {
                        int intValue = version.intValue();
                        ViewUtils.showConfirmDialog(activity, "撤销这笔提现？", "撤销后占用的本金和网络费用将退回可用余额。", "撤销", new androidx.core.content.res.a_2(intValue, 5, activity));
                    } else {
                        activity.loadDetail();
                    }
                }
            }
        }
    }
}
