/*
 * Handles responses for BuyDialog's buy-flow requests; the mode fixed at construction tells which
 * request it answers. Mode 0 takes a quote and rebuilds the sheet as an order confirmation with a
 * countdown row and buttons to confirm or change the amount. Mode 1 takes the order-placement
 * result: it opens the new order on success, or on failure marks the sheet as confirming, expired
 * or unavailable. Other modes take the ad details and open the amount page or show a retry view. A
 * result that arrives after the sheet has closed is dropped, except a successful placement in mode
 * 1.
 */
package app.wallet.handlers;

import android.support.v4.media.c_2;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callbacks.MultiActionClickListener;
import app.ui.layout.ViewUtils;
import app.network.ResultCallback;
import app.trade.ApiException;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.linkoo.chat.R;
import com.calviro.im.wallet.ui.WalletBaseActivity;
import com.calviro.im.wallet.ui.WalletTradeActivity;
import com.calviro.im.wallet.ui.WalletTradeOrdersActivity;

public final class QuoteResponseHandler implements ResultCallback{
    public final int mode;
    public final BuyDialog presenter;
    public QuoteResponseHandler(BuyDialog buyDialog, int i) { this.mode = i; this.presenter = buyDialog; }
    @Override
    public final void onResult2(Object t, ApiException e) { JsonObject p = (JsonObject) t;
        switch (this.mode) {
            case 0:
                BuyDialog dialog = this.presenter;
                WalletBaseActivity activity = dialog.activity;
                // Loading is cleared before the showing check, so it is reset even when the sheet
                // has already closed.
                dialog.setLoading(false);
                if (!dialog.dialog.isShowing()) return;
                // A null result is an error. AD_UNAVAILABLE closes the sheet as unavailable, then
                // handleError gets a chance, and only errors it declines reach showError.
                if (p == null) {
                    if (e != null && e.hasErrorCode("AD_UNAVAILABLE")) {
                        dialog.dismissUnavailable();
                        return;
                    } else if (!dialog.handleError(e)) {
                        activity.showError(e);
                        return;
                    } else {
                        return;
                    }
                } else {
                    // Old content is removed and expired is cleared, since a new quote has just
                    // arrived.
                    dialog.clearContent();
                    dialog.order = p;
                    dialog.expired = false;
                    dialog.addRow(dialog.buildMerchantRow(), 0);
                    String amountText = JsonHelper.getString(dialog.order, "amount");
                    // The amount falls back to empty. The pay amount prefers cnyAmount and
                    // otherwise reuses the amount, e.g. amount 100 with no cnyAmount shows ¥
                    // followed by the formatted 100.
                    String payText = "";
                    if (amountText == null) {
                        amountText = payText;
                    }
                    String cnyAmount = JsonHelper.getString(dialog.order, "cnyAmount");
                    if (cnyAmount != null) {
                        payText = cnyAmount;
                    } else {
                        payText = amountText;
                    }
                    JsonObject receivingMethod = JsonHelper.getJsonObject(dialog.order, "receivingMethod");
                    // The channel type is receivingMethod.type when present, else the top-level
                    // methodType, else empty.
                    String methodType = JsonHelper.getString(dialog.order, "methodType");
                    if (methodType == null) {
                        methodType = "";
                    }
                    String type = JsonHelper.getString(receivingMethod, "type");
                    if (type != null) {
                        methodType = type;
                    }
                    StringBuilder stringBuilder = new StringBuilder(c_2.paymentMethodLabel(methodType));
                    String accountMasked = JsonHelper.getString(receivingMethod, "accountMasked");
                    if (accountMasked == null) {
                        accountMasked = "";
                    }
                    String holderNameMasked = JsonHelper.getString(receivingMethod, "holderNameMasked");
                    if (holderNameMasked == null) {
                        holderNameMasked = "";
                    }
                    // The channel text is the label, then the masked account (skipped for
                    // third-party payments), then the masked holder name, joined by single spaces;
                    // for a third-party method with both fields it is the label plus the name
                    // only.
                    if (!accountMasked.isEmpty() && !OrderFormatter.isThirdPartyPayment(methodType)) {
                        stringBuilder.append(' ');
                        stringBuilder.append(accountMasked);
                    }
                    if (!holderNameMasked.isEmpty()) {
                        stringBuilder.append(' ');
                        stringBuilder.append(holderNameMasked);
                    }
                    LinearLayout horizontalLayout = ViewUtils.createHorizontalLayout(activity);
                    horizontalLayout.setGravity(Gravity.CENTER_VERTICAL);
                    horizontalLayout.setPadding(ViewUtils.dpToPx(activity, 16.0f), ViewUtils.dpToPx(activity, 12.0f), ViewUtils.dpToPx(activity, 16.0f), ViewUtils.dpToPx(activity, 12.0f));
                    // Width 0 with weight 1 lets the label take the free width, so the countdown
                    // sits at the right edge.
                    horizontalLayout.addView(ViewUtils.createTextView(activity, "报价有效期", 16.0f, R.color.wallet_text), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                    TextView body = ViewUtils.createTextView(activity, "", 15.0f, R.color.wallet_text);
                    // tnum selects tabular digits, so the countdown text keeps its width as the
                    // numbers change.
                    body.setFontFeatureSettings("tnum");
                    // The row starts empty; the dialog keeps the view, and updateCountdown runs
                    // once every row is in place.
                    dialog.countdownView = body;
                    horizontalLayout.addView(body);
                    // The confirmation card lists the quantity with the C suffix, the amount to
                    // pay with ¥, the channel and the countdown row, and its footnote asks the
                    // user to pay from a real-name account.
                    dialog.addRow(ViewUtils.createLabeledView(activity, "确认订单", ViewUtils.createDividedLayout(activity, ViewUtils.createKeyValueRow(activity, "购买数量", c_2.formatAmount(amountText) + " C", 0, false), ViewUtils.createKeyValueRow(activity, "应付金额", "¥" + c_2.formatAmount(payText), 0, false), ViewUtils.createKeyValueRow(activity, "收款渠道", stringBuilder.toString(), 0, false), horizontalLayout), "下单后会显示卖家的完整收款信息。请用本人实名账户付款。"), 16);
                    // Confirm uses listener mode 0 to place the order; change-amount uses mode 1
                    // to return to the amount page.
                    dialog.submitButton = ViewUtils.createPrimaryButton(activity, "确认下单", new TradeSheetClickListener(dialog, 0));
                    dialog.addRow(dialog.submitButton, 16);
                    dialog.actionButton = ViewUtils.createCardButton(activity, "修改数量", new TradeSheetClickListener(dialog, 1));
                    dialog.addRow(dialog.actionButton, 12);
                    // Added on every rebuild; its text says a previous order's result is still
                    // being confirmed.
                    dialog.confirmingView = ViewUtils.createTextView(activity, "上一笔下单结果确认中", 13.0f, R.color.wallet_muted);
                    dialog.confirmingView.setGravity(Gravity.CENTER);
                    dialog.addRow(dialog.confirmingView, 8);
                    dialog.updateCountdown();
                    return;
                }
            case 1:
                BuyDialog dialog2 = this.presenter;
                BottomSheetDialog sheet = dialog2.dialog;
                WalletBaseActivity activity2 = dialog2.activity;
                dialog2.setLoading(false);
                // A non-null result means the order exists: the sheet closes and the orders screen
                // opens on its orderId (empty if absent), even if the sheet had already been
                // hidden.
                if (p != null) {
                    sheet.dismiss();
                    TradeCallback tradeCallback = dialog2.orderListener;
                    String orderId = JsonHelper.getString(p, "orderId");
                    if (orderId == null) {
                        orderId = "";
                    }
                    String[] strArr = WalletTradeActivity.AMOUNT_CHOICES;
                    WalletTradeOrdersActivity.start(tradeCallback.activity, orderId);
                    return;
                } else if (!sheet.isShowing()) {
                    return;
                } else {
                    // A retryable error and REQUEST_IN_PROGRESS are handled the same way: the
                    // outcome is unknown, so the sheet enters the confirming state and a dialog
                    // says to check My Orders later.
                    if (e != null && e.isRetryable() && !e.hasErrorCode("REQUEST_IN_PROGRESS")) {
                        dialog2.confirming = true;
                        dialog2.updateCountdown();
                        ViewUtils.showConfirmDialog(activity2, null, "结果确认中，请稍后在我的订单查看", null, null);
                        return;
                    } else if (e != null && e.hasErrorCode("REQUEST_IN_PROGRESS")) {
                        dialog2.confirming = true;
                        dialog2.updateCountdown();
                        ViewUtils.showConfirmDialog(activity2, null, "结果确认中，请稍后在我的订单查看", null, null);
                        return;
                    } else if (e != null && e.hasErrorCode("AD_UNAVAILABLE")) {
                        dialog2.dismissUnavailable();
                        return;
                    } else if (dialog2.handleError(e)) {
                        return;
                    } else {
                        if (e != null && e.hasErrorCode("QUOTE_EXPIRED")) {
                            dialog2.expired = true;
                            dialog2.updateCountdown();
                            ViewUtils.showToast("报价已失效，请重新报价");
                            return;
                        }
                        activity2.showError(e);
                        return;
                    }
                }
            default:
                BuyDialog dialog3 = this.presenter;
                if (!dialog3.dialog.isShowing()) {
                    return;
                } else {
                    if (p != null) {
                        // Stores the ad details and marks the dialog ready before showing the
                        // amount page.
                        dialog3.adInfo = p;
                        dialog3.ready = true;
                        dialog3.showAmountPage();
                        return;
                    } else if ((e != null && e.hasErrorCode("AD_UNAVAILABLE")) || (e != null && e.isNotFound())) {
                        dialog3.dismissUnavailable();
                        return;
                    } else {
                        // Other failures replace the content with an empty view showing
                        // describeError's text (or 加载失败, "load failed", when there is none) and a
                        // retry button that runs a CallbackRunnable on this dialog.
                        CallbackRunnable retry = new CallbackRunnable(dialog3, 1);
                        WalletTradeActivity activity3 = dialog3.activity;
                        dialog3.clearContent();
                        String errorText = null;
                        if (e != null) {
                            errorText = OrderFormatter.describeError(e);
                        }
                        Button cardButton = ViewUtils.createCardButton(activity3, "重试", new MultiActionClickListener(retry, 28));
                        View emptyView = WalletViews.buildEmptyView(activity3, errorText != null && !errorText.isEmpty() ? errorText : "加载失败", cardButton);
                        dialog3.addRow(emptyView, 0);
                        return;
                    }
                }
        }
    }
}
