/*
 * Builds and drives a bottom-sheet dialog for buying C from a sell ad. It has an amount page,
 * where the typed quantity is checked against the ad's limits and priced, and an order page,
 * loaded through WalletManager, with a per-second countdown to expiry. Network replies come back
 * through response handlers constructed with this object, and handleError turns known server error
 * codes into dismissing, handing off to KYC or an unfinished order, or reloading. The mutable
 * fields order, loading, confirming, expired and ready jointly decide button labels and
 * enablement, so refreshPayable, refreshButtons or updateCountdown must be rerun after any of them
 * changes.
 */
package app.wallet.handlers;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.linkoo.chat.R;
import com.calviro.im.wallet.ui.WalletTradeActivity;

import app.account.AccountTypes;
import app.callbacks.MultiTextWatcher;
import app.network.WalletManager;
import app.trade.ApiException;
import app.trade.AmountUtils;
import app.trade.JsonHelper;
import app.trade.TimeFormat;
import app.ui.layout.ViewUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

public final class BuyDialog {
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted one second ahead by updateCountdown while time remains on the order; several paths
     * remove it before clearing order so a pending tick does not outlive the page it was counting
     * for.
     */
    public final CallbackRunnable countdownTask = new CallbackRunnable(this, 0);
    public final WalletTradeActivity activity;
    public final TradeActionRunnable closeCallback;
    public final TradeCallback orderListener;
    public final TradeActionRunnable kycCallback;
    /**
     * Ad JSON read for adId, minAmount, maxAmount, remainingAmount, priceCny and methodType;
     * missing keys fall back to empty strings or defaults at each read.
     */
    public JsonObject adInfo;
    public final TradeCallback listener;
    public final BottomSheetDialog dialog;
    public final LinearLayout contentLayout;
    public final ImageView closeIcon;
    public Button actionButton;
    public TextView confirmingView;
    public TextView countdownView;
    public TextView payableView;
    public TextView limitHint;
    public ClearButtonEditText amountInput;
    public Button nextButton;
    public Button submitButton;
    /**
     * Null on the amount page; once set, requestQuote reuses its amount instead of the input
     * field, and the countdown and submit label read its expiresAt.
     */
    public JsonObject order;
    /**
     * True from setLoading(true) until cleared; it makes requestQuote return early, disables the
     * next and action buttons and locks the close controls.
     */
    public boolean loading;
    public boolean confirming;
    /**
     * When set, the order is treated as lapsed whatever expiresAt says (see isOrderExpired and
     * updateCountdown).
     */
    public boolean expired;
    /**
     * Second gate for the next button besides a valid amount; nothing in this class sets it.
     */
    public boolean ready;

    /**
     * Builds only the fixed frame: a header with title and close icon, then contentLayout, which
     * each page clears and refills, all wrapped in a NestedScrollView so tall pages scroll. The
     * show and dismiss listeners are attached here, but the dialog is not shown.
     */
    public BuyDialog(WalletTradeActivity activity, JsonObject adInfo, TradeCallback listener, TradeActionRunnable closeCallback, TradeActionRunnable kycCallback, TradeCallback orderListener) {
        this.activity = activity;
        this.kycCallback = kycCallback;
        this.orderListener = orderListener;
        this.adInfo = adInfo;
        this.listener = listener;
        this.closeCallback = closeCallback;
        dialog = new BottomSheetDialog(activity);
        LinearLayout content = ViewUtils.createVerticalLayout(activity);
        int pad = ViewUtils.dpToPx(activity, 16);
        content.setPadding(pad, ViewUtils.dpToPx(activity, 20), pad, ViewUtils.dpToPx(activity, 24));
        LinearLayout header = ViewUtils.createHorizontalLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = ViewUtils.createTextView(activity, "购买 C", 17, R.color.wallet_text);
        ViewUtils.setMediumTypeface(title);
        header.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        closeIcon = new ImageView(activity);
        closeIcon.setImageResource(R.drawable.ic_wallet_g_close);
        closeIcon.setColorFilter(ContextCompat.getColor(activity, R.color.wallet_muted));
        closeIcon.setContentDescription("关闭");
        int iconPad = ViewUtils.dpToPx(activity, 6);
        closeIcon.setPadding(iconPad, iconPad, iconPad, iconPad);
        closeIcon.setOnClickListener(new TradeSheetClickListener(this, 2));
        header.addView(closeIcon, new LinearLayout.LayoutParams(ViewUtils.dpToPx(activity, 30), ViewUtils.dpToPx(activity, 30)));
        content.addView(header);
        contentLayout = ViewUtils.createVerticalLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = ViewUtils.dpToPx(activity, 16);
        content.addView(contentLayout, params);
        NestedScrollView scrollView = new NestedScrollView(activity);
        scrollView.setBackgroundColor(ContextCompat.getColor(activity, R.color.wallet_page));
        scrollView.addView(content);
        dialog.setContentView(scrollView);
        dialog.setOnShowListener(new BottomSheetShowListener(this, 0, activity));
        dialog.setOnDismissListener(new WalletDismissListener(this, 1));
    }

    public final void addRow(View row, int topDp) {
        // Width is always match-parent; a row that already carries a positive explicit height
        // keeps it, anything else wraps content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, row.getLayoutParams() != null && row.getLayoutParams().height > 0 ? row.getLayoutParams().height : LinearLayout.LayoutParams.WRAP_CONTENT);
        // The first child gets no top margin, so topDp only spaces rows apart; a second row added
        // with topDp 16 gets 16dp converted to pixels above it.
        params.topMargin = contentLayout.getChildCount() == 0 ? 0 : ViewUtils.dpToPx(activity, topDp);
        contentLayout.addView(row, params);
    }

    /**
     * Nulling the view references makes the refresh methods, which null-check them, skip views no
     * longer on screen. amountInput, payableView and limitHint are kept, but refreshPayable
     * returns first when nextButton is null, so the stale ones are not touched.
     */
    public final void clearContent() {
        contentLayout.removeAllViews();
        actionButton = null;
        submitButton = null;
        nextButton = null;
        confirmingView = null;
        countdownView = null;
    }

    /**
     * Replaces the page with a loading view and requests the order for this ad, sending an empty
     * id when adId is missing.
     */
    public final void loadOrder() {
        clearContent();
        addRow(WalletViews.createLoadingView(activity), 0);
        String adId = JsonHelper.getString(adInfo, "adId");
        WalletManager.getInstance().request(new com.tencent.qcloud.tuikit.tuichat.model.WalletTaskSource(adId != null ? adId : "", 2), new ActivityRefreshListener(activity), new QuoteResponseHandler(this, 2));
    }

    /**
     * The amount comes from the current order when re-quoting, otherwise from validateAmount,
     * which yields null for empty or invalid input. The method returns silently when there is no
     * amount or a request or confirmation is already running.
     */
    public final void requestQuote() {
        String amount;
        if (order != null) {
            amount = JsonHelper.getString(order, "amount");
            if (amount == null) amount = "";
        } else {
            amount = validateAmount();
        }
        if (amount == null || amount.isEmpty() || loading || confirming) return;
        // Trading requires access level 3; other levels may only view the wallet
        if (WalletManager.getServerType() != 3) {
            ViewUtils.showToast("当前版本仅支持查看钱包");
            return;
        }
        // Set before the request is sent, so a repeated tap stops at the guard above while loading
        // stays true.
        setLoading(true);
        String adId = JsonHelper.getString(adInfo, "adId");
        WalletManager.getInstance().request(new QuoteTask(0, adId != null ? adId : "", amount), new ActivityRefreshListener(activity), new QuoteResponseHandler(this, 0));
    }

    /**
     * Resets to amount entry: stops the countdown, drops the order and confirming state, and
     * rebuilds every row.
     */
    public final void showAmountPage() {
        uiHandler.removeCallbacks(countdownTask);
        order = null;
        confirming = false;
        clearContent();
        addRow(buildMerchantRow(), 0);
        // Read before amountInput is replaced so the typed amount survives the rebuild, for
        // example when returning from an order page.
        ClearButtonEditText editText2 = amountInput;
        String previous = editText2 == null ? "" : editText2.getText().toString();
        ClearButtonEditText createAmountInput = ViewUtils.createAmountInput(activity);
        amountInput = createAmountInput;
        StringBuilder sb = new StringBuilder();
        String string = JsonHelper.getString(adInfo, "minAmount");
        sb.append(android.support.v4.media.c_2.formatAmount(string != null ? string : ""));
        sb.append(" 起");
        createAmountInput.setHint(sb.toString());
        amountInput.setContentDescription("购买数量");
        amountInput.setText(previous);
        amountInput.addTextChangedListener(new MultiTextWatcher(this, 7));
        LinearLayout trailing = ViewUtils.createHorizontalLayout(activity);
        trailing.setGravity(Gravity.CENTER_VERTICAL);
        TextView cLabel = ViewUtils.createTextView(activity, "C", 17, R.color.wallet_muted);
        ViewUtils.setMediumTypeface(cLabel);
        trailing.addView(cLabel);
        TextView maxButton = ViewUtils.createLinkButton(activity, "全部", new TradeSheetClickListener(this, 3));
        LinearLayout.LayoutParams maxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        maxParams.leftMargin = ViewUtils.dpToPx(activity, 12);
        trailing.addView(maxButton, maxParams);
        addRow(ViewUtils.createLabeledView(activity, "购买数量", ViewUtils.createDividedLayout(activity, ViewUtils.createEditRow(activity, amountInput, null, trailing)), null), 16);
        // Must exist before refreshPayable at the end, because validateAmount writes its hint or
        // error into it.
        limitHint = ViewUtils.createTextView(activity, "", 13, R.color.wallet_muted);
        limitHint.setPadding(ViewUtils.dpToPx(activity, 16), 0, ViewUtils.dpToPx(activity, 16), 0);
        addRow(limitHint, 8);
        LinearLayout payableRow = ViewUtils.createHorizontalLayout(activity);
        payableRow.setGravity(Gravity.CENTER_VERTICAL);
        payableRow.setPadding(ViewUtils.dpToPx(activity, 16), ViewUtils.dpToPx(activity, 12), ViewUtils.dpToPx(activity, 16), ViewUtils.dpToPx(activity, 12));
        payableRow.addView(ViewUtils.createTextView(activity, "应付金额", 16.0f, R.color.wallet_text), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        TextView payableText = ViewUtils.createTextView(activity, "¥0.00", 22.0f, R.color.wallet_text);
        payableText.setTypeface(Typeface.DEFAULT_BOLD);
        payableText.setFontFeatureSettings("tnum");
        payableView = payableText;
        payableRow.addView(payableText);
        addRow(ViewUtils.createDividedLayout(activity, payableRow), 16);
        LinearLayout paymentRow = ViewUtils.createHorizontalLayout(activity);
        paymentRow.setGravity(Gravity.CENTER_VERTICAL);
        paymentRow.setPadding(ViewUtils.dpToPx(activity, 16), ViewUtils.dpToPx(activity, 12), ViewUtils.dpToPx(activity, 16), ViewUtils.dpToPx(activity, 12));
        String methodType = JsonHelper.getString(adInfo, "methodType");
        if (methodType == null) methodType = "";
        paymentRow.addView(WalletViews.createPaymentMethodIcon(26, methodType, activity));
        TextView paymentLabel = ViewUtils.createTextView(activity, android.support.v4.media.c_2.paymentMethodLabel(methodType), 16.0f, R.color.wallet_text);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.leftMargin = ViewUtils.dpToPx(activity, 12);
        paymentRow.addView(paymentLabel, labelParams);
        addRow(ViewUtils.createLabeledView(activity, "付款到卖家的", ViewUtils.createDividedLayout(activity, paymentRow), null), 16);
        // Assigned before refreshPayable runs, since refreshPayable does nothing while nextButton
        // is null.
        nextButton = ViewUtils.createPrimaryButton(activity, "下一步", new TradeSheetClickListener(this, 4));
        addRow(ViewUtils.createLabeledView(activity, null, nextButton, "下单后请在 15 分钟内付款 · 1 C = ¥1.00"), 16);
        refreshPayable();
    }

    public final LinearLayout buildMerchantRow() {
        WalletTradeActivity activity = this.activity;
        LinearLayout row = ViewUtils.createHorizontalLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(WalletViews.createSellBadge(activity, 26));
        TextView name = ViewUtils.createTextView(activity, "商户", 15, R.color.wallet_text);
        ViewUtils.setMediumTypeface(name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = ViewUtils.dpToPx(activity, 8);
        row.addView(name, params);
        return row;
    }

    /**
     * Always cancels the pending tick first so at most one is queued. It does nothing without an
     * order and updates nothing without a countdown view.
     */
    public final void updateCountdown() {
        uiHandler.removeCallbacks(countdownTask);
        if (order == null) return;
        if (countdownView != null) {
            long expiresAt = order == null ? -1L : TimeFormat.parseIsoTime(JsonHelper.getString(order, "expiresAt"));
            // Uses the API client's clock so the countdown matches isOrderExpired.
            long remainingSeconds = expiresAt > 0L ? (long) Math.ceil((expiresAt - WalletManager.getInstance().apiClient.serverTimeMillis()) / 1000.0d) : 0L;
            if (expired) remainingSeconds = 0L;
            // Label precedence is confirming first, then an unknown expiry shown as a dash, then
            // remaining seconds, then lapsed.
            countdownView.setText(confirming ? "结果确认中" : expiresAt <= 0L ? "—" : remainingSeconds > 0L ? remainingSeconds + " 秒后失效" : "已失效");
            boolean warning = !confirming && expiresAt > 0L && remainingSeconds <= 0L;
            TextView textView = countdownView;
            WalletTradeActivity activity = this.activity;
            textView.setTextColor(warning ? ViewUtils.getStatusColor(activity, 3) : ContextCompat.getColor(activity, R.color.wallet_text));
            // Reposts only while time remains, so ticking stops by itself at lapse; refreshButtons
            // below then switches the submit label to re-quote.
            if (expiresAt > 0L && remainingSeconds > 0L) {
                uiHandler.postDelayed(countdownTask, 1000L);
            }
            refreshButtons();
        }
    }

    /**
     * Payable is the raw parsed input times priceCny, rounded HALF_UP to two places, with price 1
     * when priceCny is missing or unparsable. For example, 12.5 × 7.123 = 89.0375 shows as 89.04.
     * It is shown even for out-of-range amounts, but Next is enabled only for a valid amount while
     * ready and not loading.
     */
    public final void refreshPayable() {
        if (nextButton == null) return;
        String validAmount = validateAmount();
        BigDecimal amount = AmountUtils.parseDecimal(amountInput.getText().toString().trim());
        String priceRaw = JsonHelper.getString(adInfo, "priceCny");
        BigDecimal price = AmountUtils.parseDecimal(priceRaw != null ? priceRaw : "");
        if (price == null) price = BigDecimal.ONE;
        BigDecimal payable = amount == null ? BigDecimal.ZERO : amount.multiply(price).setScale(2, RoundingMode.HALF_UP);
        payableView.setText("¥" + android.support.v4.media.c_2.formatAmount(payable.toPlainString()));
        ViewUtils.setEnabledWithAlpha(nextButton, validAmount != null && ready && !loading);
    }

    /**
     * Validates the input and always rewrites limitHint as a side effect. Empty text is not an
     * error: the hint shows the limits and the return is null. A non-empty amount must parse, be
     * positive and have at most two decimals after trailing zeros are stripped, so "1.500" passes
     * as 1.5 but "1.005" fails. It must also lie within the bounds.
     */
    public final String validateAmount() {
        String text = amountInput.getText().toString().trim();
        BigDecimal amount = null;
        String error = null;
        BigDecimal min;
        BigDecimal max;
        String maxText;
        if (text != null && !text.isEmpty()) {
            amount = AmountUtils.parseDecimal(text);
            error = amount == null || amount.signum() <= 0 ? "请输入正确的数量，最多两位小数" : ((amount.signum() == 0 ? new BigDecimal(BigInteger.ZERO, 0) : amount.stripTrailingZeros()).scale() > 2 ? "请输入正确的数量，最多两位小数" : null);
            if (error == null) {
                String minText = JsonHelper.getString(adInfo, "minAmount");
                min = AmountUtils.parseDecimal(minText != null ? minText : "");
                maxText = JsonHelper.getString(adInfo, "maxAmount");
                if (maxText == null) maxText = "";
                // An empty maxAmount falls back to remainingAmount as the upper bound; the default
                // hint below uses the same fallback.
                if (maxText.isEmpty()) {
                    maxText = JsonHelper.getString(adInfo, "remainingAmount");
                    if (maxText == null) maxText = "";
                }

                max = AmountUtils.parseDecimal(maxText);
                // A bound that fails to parse is skipped. The minimum is checked before the
                // maximum, so only one message is shown.
                if (min != null && amount.compareTo(min) < 0) {
                    error = "最少购买 " + android.support.v4.media.c_2.formatAmount(min.toPlainString()) + " C";
                } else if (max != null && amount.compareTo(max) > 0) {
                    error = "最多购买 " + android.support.v4.media.c_2.formatAmount(max.toPlainString()) + " C";
                }
            }
        }

        limitHint.setTextColor(error != null ? ViewUtils.getStatusColor(activity, 3) : ContextCompat.getColor(activity, R.color.wallet_muted));
        // Error text is shown in the status colour; otherwise the muted "min – max C" range is
        // shown.
        limitHint.setText(error != null ? error : "限额 " + android.support.v4.media.c_2.formatAmount(JsonHelper.getString(adInfo, "minAmount") != null ? JsonHelper.getString(adInfo, "minAmount") : "") + " – " + android.support.v4.media.c_2.formatAmount(JsonHelper.getString(adInfo, "maxAmount") != null && !JsonHelper.getString(adInfo, "maxAmount").isEmpty() ? JsonHelper.getString(adInfo, "maxAmount") : (JsonHelper.getString(adInfo, "remainingAmount") != null ? JsonHelper.getString(adInfo, "remainingAmount") : "")) + " C");
        // Returns the normalised text only when it is non-empty and error-free, which is what both
        // requestQuote and the Next button rely on.
        return error == null && !text.isEmpty() ? AccountTypes.normalizeAmount(1, text) : null;
    }

    /**
     * While loading, the sheet cannot be cancelled and the close icon is disabled and dimmed to
     * 0.4, so the UI offers no way to leave mid-request. Both refresh methods then re-derive
     * button state from the new flag.
     */
    public final void setLoading(boolean loading) {
        this.loading = loading;
        boolean interactive = !loading;
        dialog.setCancelable(interactive);
        closeIcon.setEnabled(interactive);
        closeIcon.setAlpha(loading ? 0.4f : 1.0f);
        refreshPayable();
        refreshButtons();
    }

    /**
     * Touches only views the current page created, since clearContent nulls the rest.
     */
    public final void refreshButtons() {
        if (actionButton != null) {
            actionButton.setEnabled(!loading && !confirming);
            ((View)actionButton).setAlpha(actionButton.isEnabled() ? 1.0f : 0.4f);
        }
        if (confirmingView != null) {
            confirmingView.setVisibility(confirming ? View.VISIBLE : View.GONE);
        }
        if (order != null && submitButton != null) {
            // isOrderExpired is true once the order has lapsed, so that case shows "重新报价"; otherwise
            // the label is "确认下单".
            submitButton.setText(isOrderExpired() && !confirming ? "重新报价" : "确认下单");
            // The submit button stays enabled when the order has lapsed, so tapping it can request
            // a fresh quote.
            ViewUtils.setEnabledWithAlpha(submitButton, !loading);
        }
    }

    /**
     * The expired flag overrides the clock. Without a parseable positive expiresAt the order is
     * never treated as lapsed, and the >= comparison counts the exact expiry instant as lapsed,
     * matching the countdown reaching 0.
     */
    public final boolean isOrderExpired() {
        if (expired) return true;
        long expiresAt = order == null ? -1L : TimeFormat.parseIsoTime(JsonHelper.getString(order, "expiresAt"));
        return expiresAt > 0L && WalletManager.getInstance().apiClient.serverTimeMillis() >= expiresAt;
    }

    /**
     * Stops the countdown and clears the order before dismissing, then lets the owner react
     * through closeCallback if one was given.
     */
    public final void dismissUnavailable() {
        uiHandler.removeCallbacks(countdownTask);
        order = null;
        ViewUtils.showToast("这笔卖单已不可购买");
        dialog.dismiss();
        if (closeCallback != null) {
            closeCallback.run();
        }
    }

    /**
     * Returns true only for the recognised codes below and false for null or anything else. Each
     * of the first three handlers stops the countdown, clears the order and dismisses before
     * handing off.
     */
    public final boolean handleError(ApiException apiException) {
        if (apiException == null) {
            return false;
        }
        if (apiException.hasErrorCode("C2C_KYC_REQUIRED")) {
            uiHandler.removeCallbacks(countdownTask);
            order = null;
            dialog.dismiss();
            if (kycCallback != null) {
                kycCallback.run();
            }
            return true;
        }
        // Either code name routes to the unfinished-order check.
        if (apiException.hasErrorCode("BUY_ORDER_IN_PROGRESS") || apiException.hasErrorCode("ORDER_IN_PROGRESS")) {
            uiHandler.removeCallbacks(countdownTask);
            order = null;
            dialog.dismiss();
            if (orderListener != null) {
                // Stays null unless the error data carries activeOrderId as a non-empty primitive,
                // so checkUnfinishedOrder may receive null.
                String activeOrderId = null;
                JsonObject data = apiException.data;
                if (data != null) {
                    JsonElement element = data.get("activeOrderId");
                    if (element != null && element.isJsonPrimitive()) {
                        String value = element.getAsString();
                        if (!value.isEmpty()) {
                            activeOrderId = value;
                        }
                    }
                }
                orderListener.activity.checkUnfinishedOrder(activeOrderId);
            }
            return true;
        }
        if (apiException.hasErrorCode("C2C_INELIGIBLE")) {
            uiHandler.removeCallbacks(countdownTask);
            order = null;
            dialog.dismiss();
            ViewUtils.showConfirmDialog(activity, null, "当前市场或钱包暂不可交易", null, null);
            return true;
        }
        // Unlike the other cases, the dialog stays open: the order is dropped and reloaded so the
        // user re-checks the updated ad before confirming.
        if (apiException.hasErrorCode("VERSION_CONFLICT")) {
            order = null;
            ViewUtils.showToast("卖单有更新，请核对后重新确认");
            loadOrder();
            return true;
        }
        return false;
    }
}
