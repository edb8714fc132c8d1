/*
 * Runs one of many small actions chosen by actionId against target, which each case casts to the
 * type it expects, so a caller must pair each id with the matching kind of object or run throws
 * ClassCastException. The actions refresh wallet screens, open WalletPasswordActivity in "SET"
 * mode, validate and submit a withdrawal, dismiss a loading dialog, delete old chat media, queue a
 * WebView warm-up and clear saved passwords. Any id without its own case treats target as a String
 * and appends it to events.log in the diagnostics directory.
 */
package app.wallet.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.login.WebViewWarmUp;
import app.storage.ChatStorageUtils;
import app.store.LogStore;
import app.support.DownloadListener;
import diagnostics.DiagnosticReports;
import app.trade.AddressValidator;
import app.trade.AmountUtils;
import app.trade.OrderFormatter;
import app.ui.dialog.LoadingDialog;
import app.ui.dialog.UpdateDialog;

import com.chen.database.dao.UserDao;
import com.calviro.im.DemoApplication;
import com.calviro.im.wallet.ui.WalletExchangeActivity;
import com.calviro.im.wallet.ui.WalletIdentityActivity;
import com.calviro.im.wallet.ui.WalletPasswordActivity;
import com.calviro.im.wallet.ui.WalletPublishActivity;
import com.calviro.im.wallet.ui.WalletReceivingMethodsActivity;
import com.calviro.im.wallet.ui.WalletRecordsActivity;
import com.calviro.im.wallet.ui.WalletRedPacketSendActivity;
import com.calviro.im.wallet.ui.WalletTransferActivity;
import com.calviro.im.wallet.ui.WalletWithdrawActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import io.reactivex.rxjava3.android.MainThreadDisposable;

import java.io.File;
import java.util.ArrayList;

/**
 * 按 actionId 分派的 Runnable，target 为对应的宿主对象。
 */
public final class WalletActionRunnable implements Runnable {
    /**
     * Selects the branch in run; ids 0 to 18 have their own cases, and every other value goes to
     * the log-append default.
     */
    public final int actionId;
    /**
     * Untyped on purpose of dispatch: its required runtime type depends entirely on actionId.
     */
    public final Object target;

    public WalletActionRunnable(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0: {
                WalletExchangeActivity activity = (WalletExchangeActivity) target;
                activity.refreshQuoteAndBalance(null);
                break;
            }
            case 1: {
        ((ExchangeConfirmDialog) target).refreshCountdown();
                break;
            }
            case 2: {
                WalletIdentityActivity activity = (WalletIdentityActivity) target;
                activity.refreshData();
                break;
            }
            case 3: {
                WalletPublishActivity activity = (WalletPublishActivity) target;
                // Opens password setup with mode "SET"; case 9 does the same from
                // WalletSecureActivity.
                activity.startActivity(new Intent(activity, WalletPasswordActivity.class)
                        .putExtra("mode", "SET"));
                break;
            }
            case 4: {
        ((PublishCallback) target).activity.finish();
                break;
            }
            case 5: {
                WalletReceivingMethodsActivity activity = (WalletReceivingMethodsActivity) target;
                activity.refresh();
                break;
            }
            case 6: {
                WalletRecordsActivity activity = (WalletRecordsActivity) target;
                activity.refreshData();
                break;
            }
            case 7: {
        ((RedPacketDialog) target).setBusy(false);
                break;
            }
            case 8: {
                WalletRedPacketSendActivity activity = (WalletRedPacketSendActivity) target;
                activity.refreshSummary();
                break;
            }
            case 9: {
                WalletSecureActivity activity = (WalletSecureActivity) target;
                activity.startActivity(new Intent(activity, WalletPasswordActivity.class)
                        .putExtra("mode", "SET"));
                break;
            }
            case 10: {
                WalletTransferActivity activity = (WalletTransferActivity) target;
                // Goes back to the recipient step only while the screen is resumed. Otherwise this
                // branch does nothing.
                if (activity.resumed) activity.onBackPressed();
                break;
            }
            case 11: {
                WalletWithdrawActivity activity = (WalletWithdrawActivity) target;
                // The summary is refreshed before the fields are read, so it is updated even when
                // validation fails.
                activity.refreshSummary();
                String addr = WalletWithdrawActivity.readText(activity.addressField);
                // A comma decimal separator is accepted by turning it into a dot, so "1,5" is
                // checked as "1.5".
                String amountText = WalletWithdrawActivity.readText(activity.amountField)
                        .replace(',', '.');
                // Checks run in order — address, then amount format and sign, then the minimum —
                // and each failure shows one toast and stops there, so submitWithdraw runs only
                // when all pass.
                if (!AddressValidator.isValidTronAddress(addr)) {
                    ToastUtil.toastShortMessage("请输入正确的 TRON 主网地址");
                } else if (AmountUtils.validateAmount(2, amountText) != 0
                        || AmountUtils.signumOf(AmountUtils.normalizeAmount(amountText)) <= 0) {
                    ToastUtil.toastShortMessage("请输入正确的金额，最多 6 位小数");
                } else {
                    String minViolation = OrderFormatter.getMinWithdrawMessage(
                            AmountUtils.normalizeAmount(amountText), activity.minWithdraw);
                    // A non-null message from getMinWithdrawMessage means the amount is below
                    // activity.minWithdraw.
                    if (minViolation != null) {
                        ToastUtil.toastShortMessage(minViolation);
                    } else {
                        activity.submitWithdraw(addr, AmountUtils.normalizeAmount(amountText));
                    }
                }
                break;
            }
            case 12: {
                com.google.firebase.messaging.q_2 source = (com.google.firebase.messaging.q_2) target;
                ((LogStore) source.d).execute(new TaskDispatcher(source, 6));
                break;
            }
            case 13: {
                LoadingDialog dialog = (LoadingDialog) target;
                if (dialog.isShowing()) {
                    Activity owner = dialog.activity;
                    // 宿主 Activity 已结束时不再 dismiss
                    if (owner == null || (!owner.isFinishing() && !owner.isDestroyed())) {
                        dialog.dismiss();
                    }
                }
                break;
            }
            case 14: {
                DownloadListener listener = (DownloadListener) target;
                // The listener must itself be an UpdateDialog; after the failure toast it switches
                // the dialog to showInstallState.
                UpdateDialog dialog = (UpdateDialog) listener;
                ToastUtil.toastShortMessage("下载失败，请稍后重试");
                dialog.showInstallState();
                break;
            }
            case 15: {
        ((MainThreadDisposable) target).dispose();
                break;
            }
            case 16: {
        ((UserDao) target).clearSavedPasswords();
                break;
            }
            case 17: {
                DemoApplication app = (DemoApplication) target;
                // Expired logs are cleaned before the media scan.
                ChatStorageUtils.cleanExpiredLogs(app, 3);
                int deletedCount = 0;
                ArrayList<File> mediaDirs = ChatStorageUtils.getMediaDirs(app);
                // 30 天前的时间点
                long threshold = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000;
                int dirCount = mediaDirs.size();
                for (int dirIndex = 0; dirIndex < dirCount; dirIndex++) {
                    File dir = mediaDirs.get(dirIndex);
                    // Deletion counts from every media directory are summed, so the log line
                    // reports one total.
                    deletedCount += ChatStorageUtils.deleteOlderThan(dir, threshold);
                }
                // Nothing is logged when no file was deleted.
                if (deletedCount > 0) {
                    DiagnosticReports.logEvent("清理 " + deletedCount + " 个 30 天前的聊天媒体");
                }
                break;
            }
            case 18: {
                Context context = (Context) target;
                // The warm-up is queued as an IdleHandler on the calling thread's own queue, so
                // that thread must have a Looper; the warm-up runs once the queue goes idle.
                Looper.myQueue().addIdleHandler(new WebViewWarmUp(context));
                break;
            }
            default: {
                // The default case expects a String line, which is appended to events.log.
                String line = (String) target;
                DiagnosticReports.appendToLogFile(new File(DiagnosticReports.getDiagnosticsDir(), "events.log"), line);
                break;
            }
        }
    }
}
