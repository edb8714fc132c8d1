/*
 * Dispatches taps on the wallet home entries by the action fixed at construction. Action 0 opens
 * trading unless WalletGate intercepts it. Action 1 lists the unconfirmed pending operations in a
 * dialog whose confirm button goes back to the activity through DialogConfirmListener mode 0.
 * Actions 2 to 4 open security, identity and trade orders, and any other value opens receiving
 * methods.
 */
package app.wallet.handlers;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.calviro.im.wallet.core.PendingOperation;
import com.calviro.im.wallet.ui.WalletHomeActivity;
import com.calviro.im.wallet.ui.WalletIdentityActivity;
import com.calviro.im.wallet.ui.WalletReceivingMethodsActivity;
import com.calviro.im.wallet.ui.WalletSecurityActivity;
import com.calviro.im.wallet.ui.WalletTradeActivity;
import com.calviro.im.wallet.ui.WalletTradeOrdersActivity;

import app.trade.WalletGate;

/** Click handler for the wallet home entries; the action selects which entry was tapped. */
public final class HomeMenuClickListener implements View.OnClickListener {
    public final int action;
    public final WalletHomeActivity activity;
    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0: {
                final WalletHomeActivity target = this.activity;
                // A true result from the gate means the gate handled the tap itself, so nothing is
                // launched.
                if (WalletGate.intercept(target, 0)) {
                    return;
                }
                // FLAG_ACTIVITY_CLEAR_TOP reuses a trade screen already in the task and finishes
                // the activities above it, instead of stacking a new copy.
                target.startActivity(new Intent(target, WalletTradeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return;
            }
            case 1: {
                StringBuilder sb = new StringBuilder();
                for (PendingOperation op : WalletHomeActivity.getPendingRecords()) {
                    // Each line uses the record's summary when it is non-empty, else a label
                    // mapped from its action code; a null action gets the payment label, and an
                    // unknown code is shown as it is.
                    sb.append("· ").append(op.summary != null && !op.summary.isEmpty() ? op.summary
                            : op.action == null ? "付款" : switch (op.action) {
                        case "TRANSFER_CREATE" -> "转账"; case "RED_PACKET_CREATE" -> "发红包";
                        case "RED_PACKET_CLAIM" -> "领取红包"; case "WITHDRAWAL_CREATE" -> "提现";
                        case "WITHDRAWAL_CANCEL" -> "撤销提现"; default -> op.action;
                    }).append('\n');
                }
                new AlertDialog.Builder(this.activity).setTitle("结果确认中")
                        .setMessage(sb.append("\n这些操作的结果还没有收到。可以先查询原操作，系统会按同一笔操作处理，不会重复扣款。"))
                        .setPositiveButton("查询结果", new DialogConfirmListener(this.activity, 0))
                        .setNegativeButton("关闭", null).show();
                return;
            }
            case 2: {
                this.activity.startActivity(new Intent(this.activity, WalletSecurityActivity.class));
                return;
            }
            case 3: {
                WalletIdentityActivity.startWalletIdentity(this.activity);
                return;
            }
            case 4: {
                WalletTradeOrdersActivity.start(this.activity, null);
                return;
            }
            default:
                WalletReceivingMethodsActivity.launch(this.activity);
        }
    }

    public HomeMenuClickListener(WalletHomeActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }



}
