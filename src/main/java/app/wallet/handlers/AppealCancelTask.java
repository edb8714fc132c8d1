/*
 * Runnable for the trade-case screen whose fixed mode picks the job: mode 0 withdraws the current
 * appeal or payment dispute through submitAppeal with an empty body and the success text 申诉已撤销
 * ("appeal withdrawn"); any other mode ends a submission and reloads the case.
 */
package app.wallet.handlers;

import android.support.v4.media.c_2;

import com.calviro.im.wallet.ui.WalletTradeCaseActivity;

import java.util.Collections;

public final class AppealCancelTask implements Runnable {
    public final int mode;
    public final WalletTradeCaseActivity activity;
    public AppealCancelTask(WalletTradeCaseActivity activity, int mode) { this.mode = mode; this.activity = activity; }
    @Override
    public final void run() {
        int mode = this.mode;
        WalletTradeCaseActivity appealFragment = this.activity;
        switch (mode) {
            case 0:
                int flag = WalletTradeCaseActivity.ZERO;
                StringBuilder sb = new StringBuilder();
                boolean dispute = appealFragment.isDispute;
                String caseId = appealFragment.caseId;
                // isDispute picks the endpoint family, e.g. caseId 42 gives
                // /c2c/payment-disputes/42/withdrawals when true and /c2c/appeals/42/withdrawals
                // otherwise.
                StringBuilder pathBuilder = new StringBuilder("/c2c/").append(dispute ? "payment-disputes/" : "appeals/");
                c_2.checkResourceId(caseId);
                String path = sb.append(pathBuilder.append(caseId).toString()).append("/withdrawals").toString();
                appealFragment.submitAppeal(path, Collections.EMPTY_MAP, "申诉已撤销", false);
                return;
            default:
                // Clears the submitting flag and re-enables pull-to-refresh before reloading, so
                // the screen accepts input again.
                appealFragment.isSubmitting = false;
                appealFragment.refreshLayout.setEnabled(true);
                appealFragment.refreshData();
                return;
        }
    }
}
