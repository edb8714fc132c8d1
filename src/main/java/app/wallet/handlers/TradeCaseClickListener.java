/*
 * Handles taps on the trade case page by kind: reloading data, picking evidence images, opening a
 * form, confirming withdrawal of an appeal, and by default validating and submitting. Submission
 * reads the form state and evidence list held on the activity, groups the evidence by upload
 * state, and sends a body to a path chosen by caseType.
 */
package app.wallet.handlers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.c_2;
import android.support.v4.media.g_2;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calviro.im.wallet.ui.WalletTradeCaseActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import app.trade.OrderFormatter;
import app.account.AccountTypeResolver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * WalletTradeCaseActivity 页面上各按钮的点击处理, 按 kind 区分具体动作.
 */
public final class TradeCaseClickListener implements View.OnClickListener {
    public final int kind;
    public final WalletTradeCaseActivity activity;

    public TradeCaseClickListener(WalletTradeCaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
        case 0 -> {
            int state = WalletTradeCaseActivity.ZERO;
            activity.refreshData();
        }
        case 1 -> {
            // 选择证据图片, 最多 6 张
            final List<EvidenceItem> local = activity.evidenceItems;
            final boolean uploading = activity.isLoading;
            // The picker opens only when nothing is loading, isSubmitting is set and fewer than
            // six items are held; with 4 items 2 slots remain so multi-select is allowed, with 5
            // only one remains so it is not.
            if (uploading || !activity.isSubmitting || local.size() >= 6) return;
            final Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, 6 - local.size() > 1);
            try {
                // The picked images come back to the activity's onActivityResult under request
                // code 74.
                activity.startActivityForResult(pick, 74);
            } catch (ActivityNotFoundException ex) {
                ToastUtil.toastShortMessage("设备无法打开图片选择器");
            }
        }
        case 2 -> {
            if (activity.isLoading) return;
            activity.buildForm(3);
        }
        case 3 -> {
            if (activity.isLoading) return;
            // The withdraw action is handed to the confirm dialog as an AppealCancelTask rather
            // than run directly.
            WalletViews.showConfirmDialog(activity,
                    OrderFormatter.buildActionDialog(null, "WITHDRAW_APPEAL"),
                    new AppealCancelTask(activity, 0));
        }
        case 4 -> {
            if (activity.isLoading) return;
            // Same as kind 2: opens form 3 unless something is loading.
            activity.buildForm(3);
        }
        default -> {
            final List<EvidenceItem> items = activity.evidenceItems;
            if (activity.isLoading) return;
            // 先收起键盘, 再校验说明与图片上传状态, 通过后提交
            View focused = activity.getCurrentFocus();
            if (focused != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
            final String description = g_2.trimmedText(activity.descriptionInput);
            final List<String> evidenceIds = new ArrayList<>();
            int pendingUploads = 0;
            int failedUploads = 0;
            // Each item counts exactly once: state 0 as pending, 2 as failed, and any other state
            // adds its uploadId to the request.
            for (EvidenceItem it : items) {
                if (it.uploadState == 0) pendingUploads++;
                else if (it.uploadState == 2) failedUploads++;
                else evidenceIds.add(it.uploadId);
            }
            final int caseType = activity.caseType;
            final String reason = activity.reasonText;
            final int total = items.size();
            String err = null;
            // Checks run in this order and only the first failure is shown; caseType 3 with an
            // empty description and no images reports the missing description, not the missing
            // evidence.
            if (caseType == 1
                    && (reason == null || reason.isEmpty())) {
                err = "请选择申诉原因";
            } else if ((description == null ? 0 : description.trim().length()) == 0) {
                err = "请填写说明";
            } else if ((description == null ? 0 : description.trim().length()) > 500) {
                err = "说明最多 500 字";
            } else if (pendingUploads > 0) {
                err = "图片还在上传，请稍候";
            } else if (failedUploads > 0) {
                err = "有图片上传失败，请重试或删除";
            } else if (caseType == 3 && total == 0) {
                err = "请至少添加一张证据";
            }
            if (err != null) {
                ToastUtil.toastShortMessage(err);
                return;
            }

            // LinkedHashMap keeps insertion order, so the body iterates reason first when present,
            // then description, then evidenceUploadIds.
            final Map<String, Object> body = new LinkedHashMap<>();
            // 仅 caseType == 1 时携带 reason 字段
            if (activity.caseType
                    == 1) {
                body.put("reason", activity.reasonText);
            }
            body.put("description", description);
            body.put("evidenceUploadIds", evidenceIds);

            // path 按 caseType 路由:
            // - caseType == 3 -> /c2c/{payment-disputes|appeals}/{caseId}/evidence
            // - 其它 caseType -> 订单路径 + /payment-disputes 或 /appeals
            final String path;
            if (activity.caseType
                    == 3) {
                StringBuilder p = new StringBuilder();
                final String resource = activity.isDispute ? "payment-disputes/" : "appeals/";
                final String caseId = activity.caseId;
                p.append("/c2c/").append(resource);
                // With isDispute true and caseId "42" the finished path is
                // /c2c/payment-disputes/42/evidence.
                c_2.checkResourceId(caseId);
                p.append(caseId);
                p.append("/evidence");
                path = p.toString();
            } else {
                // For other case types the order path gets /payment-disputes when isDispute is set
                // and /appeals otherwise.
                path = c_2.orderPath(activity.orderId)
                        + (activity.isDispute ? "/payment-disputes" : "/appeals");
            }
            // The toast text follows the ordinal returned for caseType: 0 reports an appeal
            // submitted, 2 evidence submitted, anything else a verification request submitted.
            final String successMsg = switch (AccountTypeResolver.ordinalOf(activity.caseType)) {
                case 0 -> "已提交申诉";
                case 2 -> "已提交证据";
                default -> "已提交核实申请";
            };
            activity.submitAppeal(path, body, successMsg, true);
        }
        }
    }
}
