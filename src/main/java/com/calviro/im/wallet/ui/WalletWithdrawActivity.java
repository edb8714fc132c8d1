/*
 * Builds the on-chain USDT withdrawal form and submits a request for the entered amount and fee.
 * onLoadData lays out the network warning, the address field with its actions, the address-book
 * label, the amount input and the quote button, then starts two load requests. onResume issues
 * another load under a fresh sequence number and refreshes the address-book label. refreshSummary
 * assembles balance, minimum and fee hints from availableBalance, minWithdraw and referenceFee.
 * submitWithdraw is guarded by inFlight, requestQuote resends the remembered amount and fee, and
 * onPayDataLoaded turns the reply into result rows before closing the screen.
 */
package com.calviro.im.wallet.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callbacks.DispatchCallback;
import app.callbacks.MultiTextWatcher;
import app.wallet.handlers.ActivityRefreshListener;
import app.wallet.handlers.ClearButtonEditText;
import app.wallet.handlers.QuoteTask;
import app.wallet.handlers.ViewClickListener;
import app.wallet.handlers.WalletLoader;
import app.wallet.handlers.WithdrawAddressCallback;
import app.ui.layout.ViewUtils;
import app.network.WalletManager;
import app.notice.WalletResponseHandler;
import app.trade.AddressValidator;
import app.trade.AmountUtils;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;
import app.wallet.handlers.WalletViews;

import com.chen.apilibrary.http.MultiTaskCallback;
import com.google.gson.JsonObject;
import com.linkoo.chat.R;

import java.util.ArrayList;

public class WalletWithdrawActivity extends WalletPayActivity {
    /** Read by the screen's helpers when they start; 0 is the only value. */
    public static final int UNSET = 0;

    public ClearButtonEditText addressField;
    public TextView addressBookText;

    public ClearButtonEditText amountField;

    public TextView summaryText;
    public String availableBalance;
    public String minWithdraw;
    public String referenceFee;
    /**
     * Saved entries that refreshAddressBook matches against the typed address. The list starts
     * empty, so no label shows until entries are added.
     */
    public ArrayList<JsonObject> addressBook = new ArrayList<>();
    /**
     * Incremented on every resume and passed to the response handler, so each reload carries a
     * higher number than the ones before it.
     */
    public int requestSeq;
    public boolean inFlight;

    /**
     * Amount and fee that requestQuote resends. Nothing is resent while pendingAmount is null.
     */
    public String pendingFee;
    public String pendingAmount;

    public static String readText(ClearButtonEditText field) {
        // Null text becomes an empty string and surrounding whitespace is dropped, so callers
        // never receive null.
        return field.getText() == null ? "" : field.getText().toString().trim();
    }

    @Override
    public final String getTitleText() {
        return "提现";
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scan results go to the shared handler first. The address-picker request code is checked
        // only when that handler returns false.
        if (WalletViews.handleScanResult(this, requestCode, resultCode, data, new WithdrawAddressCallback(this))) {
            return;
        }
        if (requestCode == 5731
                && resultCode == RESULT_OK && data != null) {
            String addressValue = data.getStringExtra("address");
            // A returned address that fails the TRON check is ignored, and the field keeps its
            // current text.
            if (AddressValidator.isValidTronAddress(addressValue)) {
                setAddress(addressValue);
            }
        }
    }

    public final void setAddress(String value) {
        addressField.setText(value);
        // The cursor moves to the end, so further typing appends to the inserted address.
        addressField.setSelection(addressField.getText().length());
    }

    @Override
    public final void onResume() {
        super.onResume();
        int seq = ++requestSeq;
        WalletManager.getInstance().request(new WalletLoader(7),
                new ActivityRefreshListener(this), new WalletResponseHandler(this, seq, 13));
        // Refreshed on each resume so the label reflects the current addressBook contents.
        refreshAddressBook();
    }

    @Override
    public final void onLoadData() {
        addSection(ViewUtils.createNoticeBanner(2,
                "仅支持提现到 TRON 主网（TRC20）USDT 地址，转错网络或地址将无法找回",
                this));
        // The visible-password variation together with the no-suggestions flag keeps most
        // keyboards from autocorrecting or predicting the address.
        addressField = ViewUtils.createEditText(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                "T 开头的 TRON 地址", this);
        addressField.setTypeface(Typeface.MONOSPACE);
        addressField.setTextSize(15);
        // Caps input at 64 characters.
        addressField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
        addressField.addTextChangedListener(new MultiTextWatcher(this, 13));
        LinearLayout actions = WalletViews.createAddressActions(this, true,
                new WithdrawAddressCallback(this));
        LinearLayout addressRow = ViewUtils.createEditRow(this, addressField, null, actions);
        addSection(ViewUtils.createLabeledView(this, "提现地址", ViewUtils.createDividedLayout(this, addressRow),
                "平台内的充值地址无法提现，请改用站内转账"));

        addressBookText = ViewUtils.createTextView(this, "", 13, R.color.wallet_good);
        addressBookText.setPadding(ViewUtils.dpToPx(this, 16), 0, ViewUtils.dpToPx(this, 16), 0);
        addressBookText.setVisibility(View.GONE);
        addSectionWithMargin(addressBookText, 4);

        amountField = ViewUtils.createAmountInput(this);
        TextView suffix = ViewUtils.createTextView(this, "USDT", 17, R.color.wallet_muted);
        ViewUtils.setMediumTypeface(suffix);
        View amountRow = ViewUtils.createInputRow(this, amountField, suffix);
        LinearLayout amountBlock = ViewUtils.createLabeledView(this, "到账金额",
                ViewUtils.createDividedLayout(this, amountRow), null);
        summaryText = ViewUtils.createCaptionText(this, "");
        ViewUtils.addPaddedView(amountBlock, summaryText);
        addSection(amountBlock);

        View next = ViewUtils.createPrimaryButton(this, "获取报价", new ViewClickListener(this, 4));
        addSection(ViewUtils.createLabeledView(this, null, next,
                "实际手续费和总扣款以报价为准。提交后进入审核，审核前可撤销。"));

        WalletManager.getInstance().request(new WalletLoader(8),
                new ActivityRefreshListener(this), new WithdrawAddressCallback(this));
        WalletManager.getInstance().request(new WalletLoader(9),
                new ActivityRefreshListener(this), new MultiTaskCallback(this, null, 20));
    }

    public final void refreshAddressBook() {
        // Returns until onLoadData has built the label, since onResume also calls this method.
        if (addressBookText == null) {
            return;
        }
        String address = readText(addressField);
        JsonObject entry = OrderFormatter.findAddressEntry(address, addressBook);
        String alias = entry == null ? null : JsonHelper.getString(entry, "alias");
        // A matched entry without an alias still shows the prefix, followed by an empty name.
        addressBookText.setText(entry == null ? "" : "地址簿：" + (alias == null ? "" : alias));
        addressBookText.setVisibility(entry == null ? View.GONE : View.VISIBLE);
    }

    public final void refreshSummary() {
        ArrayList<String> parts = new ArrayList<>();
        if (availableBalance != null) {
            parts.add("可用余额 " + AmountUtils.formatAmount(availableBalance) + " USDT");
        }
        ArrayList<String> limitParts = new ArrayList<>();
        // The minimum is shown only when it parses as greater than zero; unparseable text counts
        // as not positive. Example: "0" is hidden and "10" is shown.
        if (minWithdraw != null) {
            boolean positive;
            try {
                positive = AmountUtils.signumOf(minWithdraw) > 0;
            } catch (RuntimeException e) {
                positive = false;
            }
            if (positive) {
                limitParts.add("最低提现 " + AmountUtils.formatAmount(minWithdraw) + " USDT");
            }
        }
        if (referenceFee != null) {
            limitParts.add("参考手续费 " + AmountUtils.formatAmount(referenceFee) + " USDT");
        }
        // Limits are joined first and added as one part only when non-empty, so the caption never
        // ends with a dangling separator.
        String limits = TextUtils.join(" · ", limitParts);
        if (!limits.isEmpty()) {
            parts.add(limits);
        }
        summaryText.setText(TextUtils.join(" · ", parts));
    }

    public final void submitWithdraw(String amountText, String fee) {
        // Set before the request so that a second tap while the request is running is ignored.
        if (inFlight) {
            return;
        }
        inFlight = true;
        showLoading();
        WalletManager.getInstance().request(new QuoteTask(1,
                        amountText, fee), new ActivityRefreshListener(this),
                new DispatchCallback(this, fee, amountText, 7));
    }

    @Override
    public final void onPayDataLoaded(JsonObject result, JsonObject request) {
        String status = JsonHelper.getString(result, "status");
        // A reply without a status is treated as awaiting review.
        if (status == null) {
            status = "REVIEW_PENDING";
        }

        ArrayList<String[]> rows = new ArrayList<>();
        // Result values take priority, with the request as fallback for the amount and the total
        // debit.
        String amount = JsonHelper.getString(result, "amount");
        if (amount == null) {
            amount = JsonHelper.getString(request, "amount");
        }
        rows.add(new String[]{"到账本金", WalletPayActivity.formatUsdt(amount)});
        String totalDebit = JsonHelper.getString(result, "totalDebit");
        if (totalDebit == null) {
            totalDebit = JsonHelper.getString(request, "totalDebit");
        }
        rows.add(new String[]{"总扣款", WalletPayActivity.formatUsdt(totalDebit)});
        rows.add(new String[]{"状态", OrderFormatter.describeSigningStatus(status)});
        // The order reference prefers withdrawalId and falls back to id.
        String orderId = JsonHelper.getString(result, "withdrawalId");
        if (orderId == null) {
            orderId = JsonHelper.getString(result, "id");
        }

        WalletResultActivity.start(this, "提现已提交",
                "资金已占用，等待审核。审核通过后发起链上转账。",
                rows,
                2,
                orderId);
        // Closing the form after starting the result screen keeps Back from reopening the
        // filled-in withdrawal.
        finish();
    }

    @Override
    public final void requestQuote() {
        // Resends the last amount and fee only once an amount has been remembered; otherwise
        // nothing happens.
        if (pendingAmount != null) {
            submitWithdraw(pendingAmount, pendingFee);
        }
    }
}
