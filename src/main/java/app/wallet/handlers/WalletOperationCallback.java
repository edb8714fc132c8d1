/*
 * One class covering three roles chosen by kind: sending a transfer quote request, handling a
 * pending-operation lookup result, and handling an image upload result. The fields owner,
 * callback, operation and attempt change meaning with the role. Each constructor fixes what they
 * hold, and the casts in execute2 and onResult2 rely on that pairing. A failed lookup is retried
 * by posting a PendingOperationRunnable to WalletManager's main handler. After three attempts it
 * either offers re-verification or calls the wallet callback's onStart. An upload result stores
 * the uploadId and schedules a task for when it expires.
 */
package app.wallet.handlers;

import android.app.AlertDialog;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.core.PendingOperation;
import com.calviro.im.wallet.ui.WalletBaseActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import app.account.AccountTypes;
import app.callback.RequestContext;
import app.network.NetworkCall;
import app.network.ResultCallback;
import app.network.WalletManager;
import app.trade.ApiException;
import app.trade.JsonHelper;
import app.trade.LookupResult;
import app.trade.TimeFormat;
import app.ui.layout.ViewUtils;

import java.util.LinkedHashMap;

/**
 * 钱包请求的回调：转账报价请求、待处理操作的查询结果、图片上传结果。
 */
public final class WalletOperationCallback implements ResultCallback, NetworkCall {
    /** 0：待处理操作的查询结果；3：转账报价请求；其余：图片上传结果 */
    public final int kind;
    /**
     * Meaning depends on kind: see each constructor for what these hold.
     */
    public final Object owner, callback, operation;
    /**
     * A retry counter for lookups, an asset id for transfer quotes, and an upload generation stamp
     * for image uploads.
     */
    public final int attempt;

    /** 转账报价：attempt=asset, owner=recipientToken, callback=amountText, operation=note */
    public WalletOperationCallback(int asset, String recipientToken, String amountText, String note) {
        this.kind = 3;
        this.attempt = asset;
        this.owner = recipientToken;
        this.callback = amountText;
        this.operation = note;
    }

    /**
     * Lookup role: owner is the RequestController, callback is the error that triggered the
     * lookup, and attempt counts lookups already made.
     */
    public WalletOperationCallback(RequestController owner, ApiException cause, int attempt,
                                   PendingOperation operation) {
        this.kind = 0;
        this.owner = owner;
        this.callback = cause;
        this.attempt = attempt;
        this.operation = operation;
    }

    /**
     * General constructor; with any kind other than 0 the result goes to the image upload branch,
     * where owner must be an ImagePicker, callback a Runnable and operation a WalletBaseActivity.
     */
    public WalletOperationCallback(int attempt, int kind, Object owner, Object callback, Object operation) {
        this.kind = kind;
        this.owner = owner;
        this.attempt = attempt;
        this.callback = callback;
        this.operation = operation;
    }

    @Override
    public Object execute2(RequestContext ctx) throws ApiException {
        // Valid only for objects from the transfer-quote constructor; the other constructors store
        // different types here and the casts would fail.
        String recipientToken = (String) owner;
        String amountText = (String) callback;
        String note = (String) operation;
        LinkedHashMap<String, Object> fields = new LinkedHashMap<>();
        fields.put("asset", AccountTypes.assetCode(attempt));
        fields.put("recipientToken", recipientToken);
        fields.put("amount", amountText);
        // An empty note is left out of the request, like a null one.
        if (note != null && !note.isEmpty()) {
            fields.put("note", note);
        }
        return ctx.fetchQuote(attempt, "/transfer-quotes", fields);
    }

    @Override
    public void onResult2(Object json, ApiException e) {
        switch (kind) {
            case 0: {
                RequestController controller = (RequestController) owner;
                ApiException originalCause = (ApiException) callback;
                PendingOperation op = (PendingOperation) operation;
                LookupResult res = (LookupResult) json;
                int nextAttempt = attempt + 1;
                WalletCallback callback = controller.callback;
                WalletBaseActivity host = controller.activity;
                // Status 1 ends the flow at once: the dialog closes, inFlight is cleared and the
                // lookup's result goes to onSuccess2.
                if (res != null && res.status == 1) {
                    ViewUtils.dismissProgressDialog();
                    controller.inFlight = false;
                    callback.onSuccess2(res.result);
                    return;
                }
                // An error reported by the lookup replaces the original cause for the next retry
                // and the final decision.
                ApiException cause = res != null && res.error != null ? res.error : originalCause;
                // 最多查询 3 次
                if (nextAttempt < 3) {
                    host.showLoading();
                    WalletManager.getInstance().mainHandler.post(
                            new PendingOperationRunnable(controller, op, cause, nextAttempt, 0));
                } else {
                    ViewUtils.dismissProgressDialog();
                    controller.inFlight = false;
                    // Authorization failure is judged only on the error that started the lookup,
                    // not on later lookup errors.
                    boolean authInvalid = originalCause != null && (originalCause.isAuthError()
                            || originalCause.hasErrorCode("OPERATION_AUTHORIZATION_INVALID")
                            || originalCause.hasErrorCode("OPERATION_AUTHORIZATION_REQUIRED"));
                    // Re-verification is offered only when authorization failed, the lookup found
                    // no record, and the client has not expired; any other ending calls onStart.
                    if (authInvalid && cause != null && cause.isNotFound() && !controller.client.isExpired()) {
                        // 授权失效且未查到提交记录：引导用户重新验证同一笔付款
                        new AlertDialog.Builder(host)
                                .setTitle("需要重新验证")
                                .setMessage("付款授权已失效，这笔付款尚未查到提交记录。请核对后重新输入支付密码（仍为同一笔，不会重复扣款）。")
                                .setPositiveButton("重新验证", new ConfirmClickListener(controller))
                                .setNegativeButton("稍后", new ConfirmClickListener(controller, op, cause))
                                .setCancelable(false).show();
                    } else {
                        callback.onStart();
                    }
                }
                return;
            }

            default: {
                ImagePicker picker = (ImagePicker) owner;
                Runnable afterUpload = (Runnable) callback;
                WalletBaseActivity host = (WalletBaseActivity) operation;
                JsonObject response = (JsonObject) json;
                // 只处理最近一次上传的结果
                if (attempt != picker.generation) break;
                // The uploading flag is cleared before both the error path and the success path.
                picker.uploading = false;
                if (e != null) {
                    // A network error keeps the picker's current image; any other error resets it.
                    // afterUpload runs in both cases.
                    if (!e.isNetworkError()) picker.reset();
                    afterUpload.run();
                    // These three codes show the server's message in a re-upload prompt; any other
                    // error goes to the generic error display.
                    if (e.hasErrorCode("QR_TYPE_MISMATCH")
                            || e.hasErrorCode("QR_UNRECOGNIZED")
                            || e.hasErrorCode("INVALID_IMAGE")) {
                        ViewUtils.showConfirmDialog(host, "请重新上传", e.errorMessage, null, null);
                    } else {
                        host.showError(e);
                    }
                    break;
                }
                picker.mediaUrl = JsonHelper.getString(response, "uploadId");
                picker.expireTime = TimeFormat.parseIsoTime(JsonHelper.getString(response, "expiresAt"));
                // The upload counts only if the picker has a cached URL and the uploadId is
                // non-empty; otherwise the picker is reset and the user is asked to upload again.
                if (picker.cachedUrl() != null && !picker.mediaUrl.isEmpty()) {
                    // The local image references are dropped once the server holds the upload.
                    picker.imageUri = null; picker.mediaPath = null;
                    // 在 uploadId 到期时触发
                    com.tencent.qcloud.tuikit.tuichat.newui.widget.message.b_2 expire =
                            new com.tencent.qcloud.tuikit.tuichat.newui.widget.message.b_2(picker, attempt, host, afterUpload);
                    // The expiry task is kept on the picker along with being scheduled.
                    picker.message = expire;
                    // The delay is measured against server time and never drops below 1 ms: an
                    // expiry 5,000 ms after server now waits 5,000 ms, and one already passed
                    // fires after 1 ms.
                    long delayMs = Math.max(1L, picker.expireTime - WalletManager.getInstance().apiClient.serverTimeMillis());
                    picker.handler.postDelayed(expire, delayMs);
                } else {
                    picker.reset();
                    ToastUtil.toastShortMessage("图片凭证无效，请重新上传");
                }
                // afterUpload runs after success as well as after failure, so callers get one call
                // per result that is handled.
                afterUpload.run();
                break;
            }
        }
    }
}
