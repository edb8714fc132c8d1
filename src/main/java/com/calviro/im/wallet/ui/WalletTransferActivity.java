/*
 * Builds the in-app transfer form, resolves the intended recipient from the chat user id passed in
 * the intent, and sends the transfer request through WalletManager. onLoadData lays out the
 * recipient, asset, amount, memo and submit sections, starts a load request and calls
 * resolveAndTransfer with no pending transfer, so the recipient is looked up right away.
 * resolveAndTransfer either reuses a recently resolved recipient to call submitTransfer or issues
 * a new lookup tagged with an increasing sequence number. The inFlight flag is shared across these
 * calls to block a second submission, and onPayDataLoaded turns the server reply into result rows
 * and closes the screen.
 */
package com.calviro.im.wallet.ui;

import android.support.v4.media.c_2;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.AccountTypes;
import app.account.AccountTypeResolver;
import app.wallet.handlers.ActivityRefreshListener;
import app.wallet.handlers.ClearButtonEditText;
import app.wallet.handlers.TaskDispatcher;
import app.wallet.handlers.TransferResponseCallback;
import app.wallet.handlers.ViewClickListener;
import app.wallet.handlers.WalletDispatcher;
import app.wallet.handlers.WalletLoader;
import app.wallet.handlers.WalletOperationCallback;
import app.ui.layout.ViewUtils;
import app.network.WalletManager;
import app.trade.AmountUtils;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;

import com.chen.apilibrary.http.MultiTaskCallback;
import com.google.gson.JsonObject;
import com.linkoo.chat.R;
import com.tencent.qcloud.tuikit.tuichat.model.WalletTaskSource;

import java.util.ArrayList;

public class WalletTransferActivity extends WalletPayActivity {
    /** Read by the screen's helpers when they start; 0 is the only value. */
    public static final int UNSET = 0;

    public String recipientUserId;
    public ClearButtonEditText amountField;
    public ClearButtonEditText memoField;
    public TextView summaryText;
    public TextView statusText;
    public TextView detailText;
    /**
     * Selected asset. It starts at 1 and is compared with the asset type carried by a pending
     * transfer before that transfer is submitted.
     */
    public int assetType = 1;
    public JsonObject assetInfo;
    public JsonObject limits;
    public JsonObject recipientInfo;
    public String pendingRecipientId;
    /**
     * Epoch milliseconds, compared with System.currentTimeMillis. A cached recipient is reused
     * only while more than 30 seconds remain before this time.
     */
    public long expiresAt;
    /**
     * Incremented before every recipient lookup, so each lookup gets a higher number than any
     * earlier one. The number is handed to the response dispatcher.
     */
    public int requestSeq;
    /**
     * Set to true when submitTransfer sends a request. While it is set, further submitTransfer
     * calls return without doing anything.
     */
    public boolean inFlight;

    /**
     * Arguments of the transfer that requestQuote resends. requestQuote does nothing while
     * retryUserId is null.
     */
    public int retryType;
    public String retryUserId;
    public String retryDisplayName;
    public String retryRemark;

    @Override
    public final String getTitleText() {
        return "转账";
    }

    @Override
    public final void onLoadData() {
        // This may be null or blank. resolveAndTransfer checks for that and shows an error status
        // instead of looking anything up.
        recipientUserId = getIntent().getStringExtra("imUserId");

        LinearLayout recipient = ViewUtils.createHorizontalLayout(this);
        recipient.setMinimumHeight(ViewUtils.dpToPx(this, 56));
        recipient.setPadding(ViewUtils.dpToPx(this, 16), ViewUtils.dpToPx(this, 10),
                ViewUtils.dpToPx(this, 16), ViewUtils.dpToPx(this, 10));
        TextView recipientTitle = ViewUtils.createTextView(this, "收款人", 16, R.color.wallet_subtext);
        recipient.addView(recipientTitle);
        LinearLayout recipientMain = ViewUtils.createVerticalLayout(this);
        recipientMain.setGravity(android.view.Gravity.END);
        statusText = ViewUtils.createTextView(this, "正在确认…", 16, R.color.wallet_text);
        ViewUtils.setMediumTypeface(statusText);
        statusText.setGravity(android.view.Gravity.END);
        detailText = ViewUtils.createTextView(this, "", 13, R.color.wallet_muted);
        detailText.setGravity(android.view.Gravity.END);
        detailText.setVisibility(View.GONE);
        recipientMain.addView(statusText, ViewUtils.matchWidthParams());
        LinearLayout.LayoutParams detailParams = ViewUtils.matchWidthParams();
        detailParams.topMargin = ViewUtils.dpToPx(this, 2);
        recipientMain.addView(detailText, detailParams);
        LinearLayout.LayoutParams recipientMainParams
                = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        recipientMainParams.leftMargin = ViewUtils.dpToPx(this, 16);
        recipient.addView(recipientMain, recipientMainParams);
        addSection(ViewUtils.createLabeledView(this, "收款人", ViewUtils.createDividedLayout(this, recipient),
                "好友首次收款时会自动开通钱包。"));

        WalletUi$Segmented assetSegment = new WalletUi$Segmented(this, "USDT", "57C");
        // Index 1 is chosen when assetType is 1, and index 0 otherwise. The constructor has
        // already selected index 0.
        assetSegment.setSelected(assetType == 1 ? 1 : 0);
        addSection(ViewUtils.createSegmentedRow(this, assetSegment));

        amountField = ViewUtils.createAmountInput(this);
        TextView amountSuffix = ViewUtils.createTextView(this, AccountTypes.assetLabel(assetType), 17, R.color.wallet_muted);
        ViewUtils.setMediumTypeface(amountSuffix);
        assetSegment.setOnChange(new MultiTaskCallback(this, amountSuffix, 19));
        View amountRow = ViewUtils.createInputRow(this, amountField, amountSuffix);
        LinearLayout amountBlock = ViewUtils.createLabeledView(this, "金额",
                ViewUtils.createDividedLayout(this, amountRow), null);
        summaryText = ViewUtils.createCaptionText(this, "");
        ViewUtils.addPaddedView(amountBlock, summaryText);
        addSection(amountBlock);

        memoField = ViewUtils.createEditText(InputType.TYPE_CLASS_TEXT, "选填，最多 140 字", this);
        memoField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        View memoRow = ViewUtils.createDividedLayout(this,
                ViewUtils.createEditRow(this, memoField, null, null));
        LinearLayout memoBlock = ViewUtils.createLabeledView(this, "备注", memoRow, null);
        addSection(memoBlock);

        View next = ViewUtils.createPrimaryButton(this, "下一步", new ViewClickListener(this, 3));
        addSection(ViewUtils.createLabeledView(this, null, next, "站内转账实时到账，不可撤回"));

        WalletManager.getInstance().request(new WalletLoader(6),
                new ActivityRefreshListener(this), new TaskDispatcher(this, 2));
        // Null means no transfer is waiting, so this call only resolves the recipient.
        resolveAndTransfer(null);
    }

    public final void resolveAndTransfer(WalletOperationCallback pending) {
        // Fast path: reuse the cached recipient only when a transfer is pending, a recipient was
        // resolved before, and it stays valid for more than 30 seconds. Example: expiresAt 45 000
        // ms ahead passes, while 25 000 ms ahead falls through to a fresh lookup.
        if (pending != null && pendingRecipientId != null && recipientInfo != null
                && expiresAt - System.currentTimeMillis() > 30_000L) {
            String walletUserId = pendingRecipientId;
            WalletTransferActivity owner = (WalletTransferActivity) pending.owner;
            int t = pending.attempt;
            String remark = (String) pending.callback;
            String amount = (String) pending.operation;
            // The flag is cleared on the owner so that the inFlight guard in submitTransfer does
            // not reject the call below.
            owner.inFlight = false;
            // If the asset was switched after the transfer was started, nothing is submitted and
            // the method simply ends.
            if (owner.assetType == t) {
                owner.submitTransfer(t, walletUserId, remark, amount);
                return;
            }
        } else {
            // Without a usable chat user id, no lookup is made. The dialog appears, and inFlight
            // is cleared, only when a transfer was waiting.
            if (recipientUserId == null || recipientUserId.trim().isEmpty()) {
                showStatus("无法确认收款人", null);
                if (pending != null) {
                    inFlight = false;
                    ViewUtils.showConfirmDialog(this, null,
                            "无法识别收款人，请从好友对话重新发起",
                            null, null);
                }
                return;
            }
            // The loading state is shown only when the lookup serves a pending transfer. The
            // initial lookup from onLoadData runs without it.
            if (pending != null) {
                showLoading();
            }
            int seq = ++requestSeq;
            String imUserId = recipientUserId.trim();
            // The pending transfer and the sequence number travel with the request to the
            // dispatcher built here.
            WalletManager.getInstance().request(
                    new WalletTaskSource(imUserId, 7),
                    new ActivityRefreshListener(this),
                    new WalletDispatcher(this, pending, seq, 6));
        }
    }

    public final void submitTransfer(int type, String userId, String displayName, String remark) {
        // The guard is checked and set before showLoading and the request, so a second tap during
        // the request is ignored.
        if (inFlight) {
            return;
        }
        inFlight = true;
        showLoading();
        WalletOperationCallback request = new WalletOperationCallback(type, userId, displayName, remark);
        WalletManager.getInstance().request(request,
                new ActivityRefreshListener(this),
                new TransferResponseCallback(this, type, userId, displayName, remark));
    }

    @Override
    public final void onPayDataLoaded(JsonObject result, JsonObject request) {
        // The recipient comes from the request object, with the cached recipientInfo as fallback.
        // When no displayName is found, the row shows a dash.
        JsonObject recipient = JsonHelper.getJsonObject(request, "recipient");
        if (recipient == null) {
            recipient = recipientInfo;
        }
        ArrayList<String[]> rows = new ArrayList<>();
        String recipientName = JsonHelper.getString(recipient, "displayName");
        rows.add(new String[]{"收款人", recipientName != null ? recipientName : "—"});
        // Result values win: amount and asset are read from the request first and replaced by the
        // result's values when present. The asset defaults to USDT.
        String amount = JsonHelper.getString(request, "amount");
        String resultAmount = JsonHelper.getString(result, "amount");
        if (resultAmount != null) {
            amount = resultAmount;
        }
        String asset = JsonHelper.getString(request, "asset");
        if (asset == null) {
            asset = "USDT";
        }
        String resultAsset = JsonHelper.getString(result, "asset");
        if (resultAsset != null) {
            asset = resultAsset;
        }
        // Map the asset code back to its type; 0 when the code is unknown.
        int type = 0;
        for (int candidate : AccountTypeResolver.valuesOf(2)) {
            if (AccountTypes.assetCode(candidate).equals(asset)) {
                type = candidate;
                break;
            }
        }
        // Known asset codes are formatted through AccountTypes. Otherwise the raw amount is
        // formatted and the code appended, e.g. amount 5 with asset XYZ becomes the formatted 5
        // followed by " XYZ".
        rows.add(new String[]{"金额", type != 0
                ? AccountTypes.formatAmount(type, amount)
                : AmountUtils.formatAmount(amount) + " " + asset});
        String state = JsonHelper.getString(result, "status");
        // A missing or empty status shows as a dash and is not passed to the formatter.
        rows.add(new String[]{"状态", state != null && !state.isEmpty() ? OrderFormatter.describePendingStatus(state) : "—"});
        // The reference number prefers transferId and falls back to id.
        String transferNo = JsonHelper.getString(result, "transferId");
        if (transferNo == null) {
            transferNo = JsonHelper.getString(result, "id");
        }
        WalletResultActivity.start(this, "转账成功", "已直接到账", rows, 3, transferNo);
        // The form is closed once the result screen has been started, so Back does not return to
        // the filled-in transfer.
        finish();
    }

    public final void refreshSummary() {
        ArrayList<String> parts = new ArrayList<>();
        // Each available piece becomes one part, and the parts are joined with " · ". With no
        // balance and no limits, the caption is set to empty text.
        String available = AccountTypes.availableBalance(assetType, assetInfo);
        if (available != null) {
            parts.add("可用余额 " + AccountTypes.formatAmount(assetType, available));
        }
        String minimum = JsonHelper.getString(limits, "minimumAmount");
        String maximum = JsonHelper.getString(limits, "maximumAmount");
        // Limits are added only for asset type 2, and only when both bounds are present. Each
        // bound is parsed and reformatted for that asset, giving a part of the form 单笔 <min> –
        // <max>.
        if (assetType == 2 && minimum != null && maximum != null) {
            minimum = AccountTypes.toAmountString(assetType, AccountTypes.parseConfigAmount(assetType, minimum, true));
            maximum = AccountTypes.toAmountString(assetType, AccountTypes.parseConfigAmount(assetType, maximum, false));
            String minimumText = assetType == 1
                    ? c_2.formatAmount(minimum)
                    : AmountUtils.formatAmount(minimum);
            String maximumText = assetType == 1
                    ? c_2.formatAmount(maximum)
                    : AmountUtils.formatAmount(maximum);
            parts.add("单笔 " + minimumText + " – " + maximumText);
        }
        summaryText.setText(TextUtils.join(" · ", parts));
    }

    public final void showStatus(String title, String detail) {
        statusText.setText(title);
        detailText.setText(detail == null ? "" : detail);
        // A null or empty detail hides the second line, so an earlier detail never lingers under a
        // new title.
        detailText.setVisibility(detail == null || detail.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void requestQuote() {
        // Resends the last transfer only when its recipient was recorded; otherwise this does
        // nothing.
        if (retryUserId != null) {
            submitTransfer(retryType, retryUserId, retryDisplayName, retryRemark);
        }
    }
}
