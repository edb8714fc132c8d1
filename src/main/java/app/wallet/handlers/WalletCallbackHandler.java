/*
 * Handles two results by mode. Mode 0 is the address save from WalletAddressEditActivity, where
 * flag marks an edit rather than an add. Any other mode is a lookup of pending operations for
 * WalletHomeActivity, where flag selects the fuller feedback. In the lookup branch each entry is
 * an Object array holding the PendingOperation, its LookupResult and a Boolean removal flag.
 */
package app.wallet.handlers;

import android.support.v4.media.g_2;

import com.calviro.im.wallet.core.PendingOperation;
import com.calviro.im.wallet.ui.WalletAddressEditActivity;
import com.calviro.im.wallet.ui.WalletBaseActivity;
import com.calviro.im.wallet.ui.WalletHomeActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import app.dispatch.CallbackDispatcher;
import app.dispatch.TaskRunnable;
import app.network.ResultCallback;
import app.network.WalletManager;
import app.push.ResultDispatcher;
import app.trade.ApiException;
import app.trade.LookupResult;
import app.ui.layout.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/** Handles the address save result and the pending-operation lookup result. */
public final class WalletCallbackHandler implements ResultCallback {
    public final int mode;
    public final boolean flag;
    /** result is WalletBaseActivity subclass (WalletAddressEditActivity or WalletHomeActivity). */
    public final WalletBaseActivity activity;
    @Override
    public final void onResult2(Object data, ApiException error) {
        switch (this.mode) {
            case 0: {
                final WalletAddressEditActivity target = (WalletAddressEditActivity) this.activity;
                boolean isEditMode = this.flag;
                target.setBusy(false);
                if (error == null) {
                    ToastUtil.toastShortMessage(isEditMode ? "已保存" : "已添加到地址簿");
                    target.finish();
                } else if (isEditMode && error.hasErrorCode("VERSION_CONFLICT")) {
                    ToastUtil.toastShortMessage("地址已被修改，请刷新");
                    target.loadAddressNames();
                } else {
                    target.showError(error);
                }
                return;
            }
            default:
                final WalletHomeActivity target_ = (WalletHomeActivity) this.activity;
                List results = (List) data;
                if (this.flag) ViewUtils.dismissProgressDialog();
                if (results != null) {
                    List<PendingOperation> toRemove = new ArrayList<>();
                    int recoveredCount = 0;
                    // Status 1 counts as recovered; other entries are kept for removal only when
                    // their Boolean is true. For example, status 1, status 0 with true, and status
                    // 0 with false give one recovered and one to remove.
                    for (Object[] result : (List<Object[]>) results) {
                        if (((LookupResult) result[1]).status == 1) {
                            recoveredCount++;
                        } else if ((Boolean) result[2]) {
                            toRemove.add((PendingOperation) result[0]);
                        }
                    }
                    // remaining is read from the activity's pending records after the loop, not
                    // from this list.
                    int remaining = WalletHomeActivity.getPendingRecords().size();
                    // Without flag only a recovered count is toasted; with flag the toast reports
                    // how many remain, or that all are confirmed.
                    if (recoveredCount > 0 && !this.flag) {
                        ToastUtil.toastShortMessage("已确认 " + recoveredCount + " 笔操作的结果");
                    }
                    if (this.flag) {
                        ToastUtil.toastShortMessage(remaining > 0 ? g_2.f(remaining, "仍有 ", " 笔未确认") : "结果已确认");
                    }
                    target_.buildWalletView();
                    // Any recovery triggers a follow-up request whose result goes to
                    // CallbackDispatcher mode 24, with an ActivityRefreshListener attached.
                    if (recoveredCount > 0) {
                        WalletManager.getInstance().request(
                                new ResultDispatcher(25),
                                new ActivityRefreshListener(target_),
                                new CallbackDispatcher(target_, 24));
                    }
                    // Removal is offered only when flag is set; confirming runs TaskRunnable mode
                    // 24 with the collected records.
                    if (this.flag && !toRemove.isEmpty()) {
                        ViewUtils.showConfirmDialog(target_, null, "服务端未查到其中 " + toRemove.size() + " 笔付款，且报价已过期，不会再被执行。移除这些记录？", "移除", new TaskRunnable(target_, toRemove, 24));
                    }
                }
                return;
        }
    }

    public WalletCallbackHandler(WalletBaseActivity activity, boolean flag, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.flag = flag;
    }

}
