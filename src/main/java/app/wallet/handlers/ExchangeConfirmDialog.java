/*
 * Builds and drives a bottom-sheet confirmation for a currency exchange. The constructor lays out
 * a header and an empty detail area. renderDetails fills that area from exchangeData with pay,
 * receive and rate rows, creates a fresh quote operation and controller, and starts the countdown.
 * refreshCountdown redraws the expiry text and the button and re-posts countdownTick on the
 * main-thread handler every second, and dismissDialog cancels that tick before closing. isBusy
 * combines the submitting flag with the quote controller's inFlight state to decide whether the
 * confirm button is enabled.
 */
package app.wallet.handlers;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import app.callback.RequestContext;
import app.network.WalletManager;
import app.trade.AmountFormat;
import app.trade.AmountUtils;
import app.trade.JsonHelper;
import app.trade.PendingOperationHandle;
import app.ui.layout.ViewUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.linkoo.chat.R;
import com.calviro.im.wallet.ui.WalletBaseActivity;

public final class ExchangeConfirmDialog {

    public final WalletBaseActivity activity;
    public final BottomSheetDialog dialog;
    public final LinearLayout detailLayout;
    public final WalletResponseCallback successCallback;
    public final WalletExchangeHolder cancelCallback;
    public final WalletExchangeHolder dismissCallback;
    /**
     * Countdown callbacks are posted to the main looper, so the view updates in refreshCountdown
     * run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final WalletActionRunnable countdownTick = new WalletActionRunnable(this, 1);

    /**
     * The exchange fields read here are fromAsset, toAsset, fromAmount, toAmount and
     * executionRate. The field is not final, so it can be replaced before the next renderDetails.
     */
    public JsonObject exchangeData;
    public PendingOperationHandle quoteRequest;
    public TextView countdownText;
    public Button confirmButton;
    /**
     * While true, isBusy reports busy and each countdown refresh keeps the confirm button
     * disabled.
     */
    public boolean submitting;
    /**
     * When true, remainingSeconds returns 0 whatever expiry time the quote handle holds.
     */
    public boolean quoteExpired;
    public RequestController quote;

    public ExchangeConfirmDialog(WalletBaseActivity activity, JsonObject exchangeData, WalletResponseCallback successCallback,
                                 WalletExchangeHolder cancelCallback,
                                 WalletExchangeHolder dismissCallback) {
        this.activity = activity;
        this.dismissCallback = dismissCallback;
        this.exchangeData = exchangeData;
        this.successCallback = successCallback;
        this.cancelCallback = cancelCallback;
        // detailLayout stays empty here until renderDetails fills it. The sheet's content is the
        // scroll view wrapping root, so long details can scroll.
        dialog = new BottomSheetDialog(activity);
        LinearLayout root = ViewUtils.createVerticalLayout(activity);
        int padding = ViewUtils.dpToPx(activity, 16);
        root.setPadding(padding, ViewUtils.dpToPx(activity, 20), padding, ViewUtils.dpToPx(activity, 24));
        LinearLayout header = ViewUtils.createHorizontalLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = ViewUtils.createTextView(activity, "确认兑换", 17, R.color.wallet_text);
        ViewUtils.setMediumTypeface(title);
        header.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        ImageView close = new ImageView(activity);
        close.setImageResource(R.drawable.ic_wallet_g_close);
        close.setColorFilter(ContextCompat.getColor(activity, R.color.wallet_muted));
        close.setContentDescription("关闭");
        int closePadding = ViewUtils.dpToPx(activity, 6);
        close.setPadding(closePadding, closePadding, closePadding, closePadding);
        // The close icon and the confirm button share ExchangeClickListener2 and are told apart by
        // the mode argument: 1 here and 0 in renderDetails.
        close.setOnClickListener(new ExchangeClickListener2(this, 1));
        header.addView(close, new LinearLayout.LayoutParams(ViewUtils.dpToPx(activity, 30), ViewUtils.dpToPx(activity, 30)));
        root.addView(header);
        detailLayout = ViewUtils.createVerticalLayout(activity);
        LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        detailParams.topMargin = ViewUtils.dpToPx(activity, 16);
        root.addView(detailLayout, detailParams);
        NestedScrollView scrollView = new NestedScrollView(activity);
        scrollView.setBackgroundColor(ContextCompat.getColor(activity, R.color.wallet_page));
        scrollView.addView(root);
        dialog.setContentView(scrollView);
        dialog.setOnShowListener(new BottomSheetShowListener(this, 1, activity));
        dialog.setOnDismissListener(new WalletDismissListener(this, 2));
    }

    public final void dismissDialog() {
        // Removing the pending tick before dismissing stops the countdown from updating a closed
        // sheet.
        handler.removeCallbacks(countdownTick);
        dialog.dismiss();
    }

    /**
     * Busy means either a submission is running or a quote controller exists with a request in
     * flight. A null controller counts as idle.
     */
    public final boolean isBusy() {
        if (!submitting) {
            RequestController current = quote;
            if (current == null || !current.inFlight) {
                return false;
            }
        }
        return true;
    }

    // 没有报价期限时返回 -1，已失效返回 0
    public final int remainingSeconds() {
        if (!quoteExpired) {
            long expiresAt;
            if (quoteRequest == null) {
                expiresAt = 0L;
            } else {
                expiresAt = quoteRequest.quoteExpiresAtMillis;
            }
            // Server time is used rather than device time, so a wrong phone clock does not shift
            // the countdown.
            long now = WalletManager.getInstance().apiClient.serverTimeMillis();
            if (expiresAt <= 0L) {
                return -1;
            }
            long remaining = expiresAt - now;
            if (remaining > 0L) {
                // This rounds up to whole seconds: 1500 ms left gives (1500 + 999) / 1000 = 2, and
                // 1 ms left still shows 1, so 0 appears only after the quote has run out.
                return (int) ((remaining + 999L) / 1000L);
            }
        }
        return 0;
    }

    public final void renderDetails() {
        // Each call rebuilds every row and replaces quoteRequest and quote with new objects,
        // dropping any earlier handle and controller.
        detailLayout.removeAllViews();
        String fromAsset = JsonHelper.getString(exchangeData, "fromAsset");
        String toAsset = JsonHelper.getString(exchangeData, "toAsset");
        // The operation is tagged "EXCHANGE_CREATE" and carries the whole exchangeData plus the
        // summary text from quoteSummary.
        quoteRequest = new PendingOperationHandle(WalletManager.getInstance().session, WalletManager.getInstance().store, "EXCHANGE_CREATE", exchangeData, quoteSummary());
        quote = new RequestController(activity, quoteRequest, quoteSummary(), new RequestContext(this, 20), null);
        LinearLayout countdownRow = ViewUtils.createHorizontalLayout(activity);
        countdownRow.setGravity(Gravity.CENTER_VERTICAL);
        countdownRow.setPadding(ViewUtils.dpToPx(activity, 16), ViewUtils.dpToPx(activity, 12), ViewUtils.dpToPx(activity, 16), ViewUtils.dpToPx(activity, 12));
        countdownRow.addView(ViewUtils.createTextView(activity, "报价有效期", 16, R.color.wallet_text), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        countdownText = ViewUtils.createTextView(activity, "", 15, R.color.wallet_text);
        countdownText.setFontFeatureSettings("tnum");
        countdownRow.addView(countdownText);
        detailLayout.addView(ViewUtils.createLabeledView(activity, null, ViewUtils.createDividedLayout(activity, ViewUtils.createKeyValueRow(activity, "支付", AmountFormat.formatWithUnit(AmountUtils.parseDecimal(JsonHelper.getString(exchangeData, "fromAmount")), fromAsset), 0, false), ViewUtils.createKeyValueRow(activity, "到账", AmountFormat.formatWithUnit(AmountUtils.parseDecimal(JsonHelper.getString(exchangeData, "toAmount")), toAsset), ContextCompat.getColor(activity, R.color.wallet_good), false), ViewUtils.createKeyValueRow(activity, "汇率", AmountFormat.formatRate(fromAsset, JsonHelper.getString(exchangeData, "executionRate")), 0, false), countdownRow), "确认后需要输入支付密码。"), ViewUtils.matchWidthParams());
        confirmButton = ViewUtils.createPrimaryButton(activity, "确认兑换", new ExchangeClickListener2(this, 0));
        LinearLayout.LayoutParams confirmParams = ViewUtils.matchWidthParams();
        confirmParams.topMargin = ViewUtils.dpToPx(activity, 16);
        detailLayout.addView(confirmButton, confirmParams);
        // This call must come after countdownText and confirmButton are assigned, because
        // refreshCountdown uses both.
        refreshCountdown();
    }

    /**
     * Amounts are parsed to decimals and then formatted with their asset units, the same way the
     * detail rows format them.
     */
    public final String quoteSummary() {
        return "兑换 " + AmountFormat.formatWithUnit(AmountUtils.parseDecimal(JsonHelper.getString(exchangeData, "fromAmount")), JsonHelper.getString(exchangeData, "fromAsset")) + "，到账 " + AmountFormat.formatWithUnit(AmountUtils.parseDecimal(JsonHelper.getString(exchangeData, "toAmount")), JsonHelper.getString(exchangeData, "toAsset"));
    }

    public final void refreshCountdown() {
        // Cancelling first means that calling this again within a second does not leave two ticks
        // queued.
        handler.removeCallbacks(countdownTick);
        // countdownText is assigned only in renderDetails, together with confirmButton, so this
        // check also guards the button before the details exist.
        if (countdownText != null) {
            int seconds = remainingSeconds();
            countdownText.setText(seconds < 0 ? "—"
                    : seconds == 0 ? "报价已失效"
                    : android.support.v4.media.g_2.f(seconds, "报价 ", " 秒后失效"));
            countdownText.setTextColor(seconds == 0 ? ViewUtils.getStatusColor(activity, 3) : ContextCompat.getColor(activity, R.color.wallet_text));
            // At zero the button keeps the same listener but its label switches to the re-quote
            // text.
            confirmButton.setText(seconds == 0 ? "重新报价" : "确认兑换");
            ViewUtils.setEnabledWithAlpha(confirmButton, !isBusy());
            // Ticks stop at 0 and when there is no expiry (-1), so an expired or open-ended quote
            // is not polled.
            if (seconds > 0) {
                handler.postDelayed(countdownTick, 1000);
            }
        }
    }

}
