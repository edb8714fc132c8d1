/*
 * Click handler for the receiving-methods screen, with the action fixed at construction: 0
 * validates the open editor and saves a bank card or QR-code method, 1 goes back, 2 uploads a QR
 * image, 3 opens the image picker, 5 refreshes, and 4, 6 and any other value open the next method.
 * Saving reads fields from the activity, builds a JSON body and hands it to WalletManager with a
 * ReceivingMethodSaveTask.
 */
package app.wallet.handlers;

import android.view.View;

import com.calviro.im.wallet.ui.WalletReceivingMethodsActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;
import app.network.WalletManager;

import java.util.LinkedHashMap;

public final class ReceivingMethodsClickListener implements View.OnClickListener {
    public final int action;
    public final WalletReceivingMethodsActivity activity;

    public ReceivingMethodsClickListener(WalletReceivingMethodsActivity a, int action) {
        this.action = action;
        this.activity = a;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
        case 0: {
            WalletReceivingMethodsActivity a = activity;
            ImagePicker qrUploader = a.qrUploader;
            if (a.isBusy()) return;
            String type = a.editingType;
            // No editing type means no editor is open, and a pending result blocks a second save.
            if (type == null || a.resultPending) return;
            if ("BANK_CARD".equals(type)) {
                String holder = WalletReceivingMethodsActivity.textOf(a.holderNameField);
                // Spaces are stripped first, so grouped input like "6222 0212 3456 7890" is
                // checked as 16 digits and passes the 12 to 19 digit rule.
                String card = WalletReceivingMethodsActivity.textOf(a.cardNumberField)
                        .replace(" ", "");
                String bank = WalletReceivingMethodsActivity.textOf(a.bankNameField);
                if (!WalletReceivingMethodsActivity.isPrintable(holder)) {
                    a.holderNameField.setError("请输入持卡人姓名");
                    return;
                }
                if (!card.matches("[0-9]{12,19}")) {
                    a.cardNumberField.setError("请输入正确的银行卡号");
                    return;
                }
                if (bank.isEmpty()) {
                    a.bankNameField.setError("请输入开户银行");
                    return;
                }
            } else {
                // Non-card methods need an uploaded QR code; if none is cached the form is rebuilt
                // and the user is asked to upload again.
                if (qrUploader.cachedUrl() == null) {
                    ToastUtil.toastShortMessage("请重新上传收款码");
                    a.buildEditorForm();
                    return;
                }
                // A holder name is required for QR methods only when config sets
                // qrHolderNameRequired; a missing flag counts as false.
                if (JsonHelper.getBooleanOrFalse(a.config, "qrHolderNameRequired") && !WalletReceivingMethodsActivity.isPrintable(WalletReceivingMethodsActivity.textOf(a.holderNameField))) {
                    a.holderNameField.setError("请输入实际收款人姓名");
                    return;
                }
            }
            // Fields are read again after validation and trimmed; the card number loses its spaces
            // once more for the body.
            String methodType = a.editingType;
            String holderName = WalletReceivingMethodsActivity.textOf(a.holderNameField);
            String cardNumber = WalletReceivingMethodsActivity.textOf(a.cardNumberField);
            String bankName = WalletReceivingMethodsActivity.textOf(a.bankNameField);
            String branchName = WalletReceivingMethodsActivity.textOf(a.branchNameField);
            String uploadId = qrUploader.cachedUrl();
            boolean holderNameRequired = JsonHelper.getBooleanOrFalse(a.config, "qrHolderNameRequired");
            LinkedHashMap<String, Object> body = new LinkedHashMap<>();
            body.put("type", methodType);
            body.put("currency", "CNY");
            if ("BANK_CARD".equals(methodType)) {
                body.put("holderName", OrderFormatter.trimOrEmpty(holderName));
                body.put("accountNumber", OrderFormatter.trimOrEmpty(cardNumber).replace(" ", ""));
                body.put("bankName", OrderFormatter.trimOrEmpty(bankName));
                // Branch name is optional and sent only when non-blank.
                if (!OrderFormatter.trimOrEmpty(branchName).isEmpty())
                    body.put("branchName", OrderFormatter.trimOrEmpty(branchName));
            } else {
                if (holderNameRequired) body.put("holderName", OrderFormatter.trimOrEmpty(holderName));
                body.put("qrUploadId", uploadId);
            }
            // Replacing an existing method adds its id and version to the body.
            if (a.editingMethod != null) {
                body.put("replacesId", JsonHelper.getString(a.editingMethod, "id"));
                body.put("expectedVersion", JsonHelper.getInteger(a.editingMethod, "version"));
            }
            a.loading = true;
            a.showLoading();
            // Two separate save tasks with the same activity and body act as the request task and
            // the result handler.
            WalletManager.getInstance().request(new ReceivingMethodSaveTask(a, body),
                    new ActivityRefreshListener(a),
                    new ReceivingMethodSaveTask(a, body));
            break;
        }
        case 1: activity.onBackPressed(); break;
        case 2: {
            WalletReceivingMethodsActivity a = activity;
            if (a.isBusy()) return;
            String type = a.editingType;
            // Upload runs a ReceivingMethodQuoteTask for the current type, with
            // WalletActionRunnable code 5 as the other callback.
            a.qrUploader.upload(a, new ReceivingMethodQuoteTask(a, type),
                    new WalletActionRunnable(a, 5));
            break;
        }
        case 3: if (activity.isBusy()) return;
                // keepHolderField is set before the picker opens; code 30 is passed through to
                // ImagePicker.
                activity.keepHolderField = true;
                ImagePicker.openImagePicker(activity, 30); break;
        case 4: activity.openNextMethod(); break;
        case 5: activity.refreshData(); break;
        case 6: activity.openNextMethod(); break;
        default: activity.openNextMethod(); break;
    }
}
}
