/*
 * Screen for publishing a sell order of the C asset. It loads the account, ad limits and payment
 * methods, then renders a balance card, two amount fields, a validation caption, a method picker
 * and a submit button. loadAccount bumps requestSeq and sends a WalletManager request whose
 * response handler carries that sequence. renderContent shows a loading or retry view until
 * dataLoaded, builds the form once (tracked by contentBuilt), and on each call refreshes the
 * selection, balance, hints and method rows. updateSubmitState runs validateInputs and enables
 * submit only when the form is valid and complete. isBusy gates back, pull-to-refresh and reload
 * on resume.
 */
package com.calviro.im.wallet.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.media.c_2;
import android.support.v4.media.g_2;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.account.AccountTypes;
import app.callbacks.MultiTextWatcher;
import app.dispatch.MultiActionClickListener;
import app.notice.WalletResponseHandler;
import app.push.ResultDispatcher;
import app.trade.AmountUtils;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;
import app.trade.ApiException;
import app.ui.layout.ViewUtils;
import app.wallet.handlers.ActivityRefreshListener;
import app.wallet.handlers.ClearButtonEditText;
import app.wallet.handlers.PublishClickListener;
import app.wallet.handlers.RequestController;
import app.network.WalletManager;
import app.wallet.handlers.WalletViews;

import com.google.gson.JsonObject;
import com.linkoo.chat.R;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 出售 C：填写出售数量、每笔起购量并选择收款方式后发布卖单。
 */
public final class WalletPublishActivity extends WalletBaseActivity {
    /** Read by the screen's helpers when they start; 0 is the only value. */
    public static final int FLAG_NONE = 0;

    public static final int MODE_DEFAULT;

    /**
     * Account data read for the available balance shown and checked against.
     */
    public JsonObject walletInfo;
    /**
     * Supplies adMinAmount and orderMinAmount, used for both hints and validation.
     */
    public JsonObject adConfig;
    /**
     * Raw list whose items getEligibleMethods casts to JsonObject.
     */
    public List paymentMethods;
    public boolean dataLoaded;
    /**
     * Set once the form views exist; cleared whenever the loading or error view replaces them.
     */
    public boolean contentBuilt;
    public RequestController pendingTask;
    /**
     * Incremented by each loadAccount; the response handler gets the value captured at request
     * time.
     */
    public int requestSeq;
    /**
     * When set before any data has loaded, renderContent shows its message with a retry button
     * instead of the spinner.
     */
    public ApiException loadError;
    /**
     * Counts as busy on its own, even with no task in flight.
     */
    public boolean forceRefresh;

    // UI
    public TextView balanceView;
    public ClearButtonEditText amountInput;
    public ClearButtonEditText minOrderInput;

    public TextView errorView;
    public LinearLayout methodContainer;
    public Button submitButton;

    /**
     * Id of the chosen eligible method; renderContent resets it when that method is no longer
     * eligible.
     */
    public String selectedMethodId;

    static {
        MODE_DEFAULT = 0;
    }

    @Override
    public final void buildContent() {
        titleBar.setOnLeftClickListener(new PublishClickListener(this, 1));
        renderContent();
    }

    @Override
    public final String getTitleText() { return "出售 C"; }

    @Override
    public final boolean isRefreshEnabled() { return true; }

    @Override
    public final void refreshData() {
        // A refresh gesture while busy only stops the spinner, so two loads never overlap.
        if (!isBusy()) loadAccount();
        else refreshLayout.setRefreshing(false);
    }

    @Override
    public final void onBackPressed() {
        // Back is refused while busy so an in-progress submit or forced refresh is not abandoned.
        if (isBusy()) {
            ToastUtil.toastShortMessage("处理中，请稍候");
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads the account each time the screen resumes, unless busy.
        if (!isBusy()) loadAccount();
    }

    public final boolean isBusy() {
        return forceRefresh || (pendingTask != null && pendingTask.inFlight);
    }

    // ─────────────────────────────────────────────────────────────
    //  账户与收款方式
    // ─────────────────────────────────────────────────────────────

    public final void loadAccount() {
        // Pre-increment, so the first request carries 1.
        final int seq = ++requestSeq;
        // Only before the first successful load is the error cleared and the spinner shown; after
        // that the existing form stays up during a reload.
        if (!dataLoaded) { loadError = null; renderContent(); }
        WalletManager.getInstance().request(
                new ResultDispatcher(27),
                new ActivityRefreshListener(this),
                new WalletResponseHandler(this, seq, 7));
    }

    public final void renderContent() {
        // Until data exists, the content is either the error-with-retry view or the loading view,
        // and nothing below runs.
        if (!dataLoaded) {
            contentBuilt = false;
            clearContent();
            if (loadError != null) {
                String msg = OrderFormatter.describeError(loadError);
                if (msg == null || msg.isEmpty()) msg = "加载失败";
                addSectionWithMargin(WalletViews.buildEmptyView(this, msg,
                        ViewUtils.createCardButton(this, "重试",
                                new PublishClickListener(this, 0))), 8);
            } else {
                addSectionWithMargin(WalletViews.createLoadingView(this), 8);
            }
            return;
        }

        // Views are built only once, so later calls keep whatever the user has typed and only
        // refresh values.
        if (!contentBuilt) {
            contentBuilt = true;
            clearContent();

            LinearLayout balanceCard = ViewUtils.createVerticalLayout(this);
            balanceCard.setPadding(
                    ViewUtils.dpToPx(this, 16), ViewUtils.dpToPx(this, 14),
                    ViewUtils.dpToPx(this, 16), ViewUtils.dpToPx(this, 14));
            balanceCard.addView(ViewUtils.createTextView(this, "可用余额", 13, R.color.wallet_muted));
            LinearLayout balanceRow = ViewUtils.createHorizontalLayout(this);
            balanceRow.setGravity(Gravity.CENTER_VERTICAL);
            balanceRow.addView(ViewUtils.createAssetIcon(this, false, 26));
            balanceView = ViewUtils.createTextView(this, "", 22, R.color.wallet_text);
            ViewUtils.setMediumTypeface(balanceView);
            balanceView.setFontFeatureSettings("tnum");
            balanceView.setMaxLines(1);
            LinearLayout.LayoutParams balanceLp = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            balanceLp.leftMargin = ViewUtils.dpToPx(this, 8);
            balanceRow.addView(balanceView, balanceLp);
            LinearLayout.LayoutParams balLp = ViewUtils.matchWidthParams();
            balLp.topMargin = ViewUtils.dpToPx(this, 8);
            balanceCard.addView(balanceRow, balLp);
            addSection(ViewUtils.createDividedLayout(this, balanceCard));

            amountInput = createAmountField();


            minOrderInput = createAmountField();

            List<View> fields = new ArrayList<>();
            TextView orderAllView = ViewUtils.createLinkButton(this, "全部",
                    new PublishClickListener(this, 2));
            TextView minAllView = ViewUtils.createLinkButton(this, "全部",
                    new PublishClickListener(this, 3));

            fields.add(ViewUtils.createEditRow(this, amountInput,
                    "出售数量", orderAllView));
            fields.add(ViewUtils.createEditRow(this, minOrderInput,
                    "每笔起购量", minAllView));
            addSection(ViewUtils.createDividedList(this, 16, fields));

            errorView = ViewUtils.createCaptionText(this, "");
            errorView.setPadding(ViewUtils.dpToPx(this, 16), 0, ViewUtils.dpToPx(this, 16), 0);
            addSectionWithMargin(errorView, 7);

            methodContainer = ViewUtils.createVerticalLayout(this);
            addSection(ViewUtils.createLabeledView(this, "收款方式（选一种）", methodContainer,
                    "买家会向这个收款方式付款。替换或删除它之前，请先下架卖单。"));

            submitButton = ViewUtils.createPrimaryButton(
                    this, "确认出售", new PublishClickListener(this, 4));
            addSection(submitButton);
        }

        // Reconciles the selection with the current list: a selected id that dropped out is
        // cleared, and if exactly one method is eligible it is picked automatically.
        ArrayList<JsonObject> eligible = getEligibleMethods();
        boolean stillEligible = false;
        for (JsonObject item : eligible) {
            String id = JsonHelper.getString(item, "id");
            if (id == null) id = "";
            // With no selection, equals(null) is false, so a null selection is never treated as
            // still eligible.
            if (id.equals(selectedMethodId)) { stillEligible = true; break; }
        }
        if (!stillEligible) selectedMethodId = null;
        if (selectedMethodId == null && eligible.size() == 1) {
            selectedMethodId = JsonHelper.getString(eligible.get(0), "id");
        }

        String balance = AccountTypes.availableBalance(1, walletInfo);
        // A missing balance shows "—" rather than an amount.
        balanceView.setText(balance != null
                ? c_2.formatAmount(balance) + " C" : "—");
        String minShow = JsonHelper.getString(adConfig, "adMinAmount");
        // A missing limit is passed to the formatter as an empty string.
        if (minShow == null) minShow = "";
        amountInput.setHint("最低 " + c_2.formatAmount(minShow) + " C");
        String minOrderShow = JsonHelper.getString(adConfig, "orderMinAmount");
        if (minOrderShow == null) minOrderShow = "";
        minOrderInput.setHint("最低 " + c_2.formatAmount(minOrderShow) + " C");


        // Rows and button state are refreshed after the selection is settled, so the radio marks
        // and submit state match it.
        renderPaymentMethods();
        updateSubmitState();
    }

    public final ClearButtonEditText createAmountField() {
        // Numeric keyboard that allows a decimal point.
        ClearButtonEditText field = ViewUtils.createEditText(
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, "", this);
        field.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        field.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        field.setFontFeatureSettings("tnum");
        // Disabling save stops the field from restoring its own text after recreation; the form is
        // filled from freshly loaded data instead.
        field.setSaveEnabled(false);
        field.addTextChangedListener(new MultiTextWatcher(this, 9));
        return field;
    }

    public final void renderPaymentMethods() {
        // All rows are rebuilt on every call, so selection changes are drawn by re-rendering.
        methodContainer.removeAllViews();
        ArrayList<JsonObject> eligible = getEligibleMethods();
        // With no eligible method, the picker becomes an empty card whose button leads to adding
        // one.
        if (eligible.isEmpty()) {
            View emptyView = WalletViews.buildEmptyView(this,
                    "还没有可用的收款方式",
                    ViewUtils.createCardButton(this, "先添加收款方式",
                            new PublishClickListener(this, 5)));
            methodContainer.addView(emptyView, ViewUtils.matchWidthParams());
            return;
        }

        List<View> rows = new ArrayList<>();
        for (JsonObject item : eligible) {
            String id = JsonHelper.getString(item, "id");
            if (id == null) id = "";
            String type = JsonHelper.getString(item, "type");
            if (type == null) type = "";
            boolean selected = id.equals(selectedMethodId);

            LinearLayout row = ViewUtils.createHorizontalLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(ViewUtils.dpToPx(this, 16), ViewUtils.dpToPx(this, 12),
                    ViewUtils.dpToPx(this, 16), ViewUtils.dpToPx(this, 12));
            row.addView(WalletViews.createPaymentMethodIcon(26, type, this));

            LinearLayout wrap = ViewUtils.createVerticalLayout(this);
            wrap.addView(ViewUtils.createTextView(this, c_2.paymentMethodLabel(type), 16, R.color.wallet_text));

            String reach = OrderFormatter.formatPaymentAccount(item);
            if (!reach.isEmpty()) {
                TextView reachView = ViewUtils.createTextView(this, reach, 13, R.color.wallet_muted);
                reachView.setMaxLines(1);
                reachView.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams rlp = ViewUtils.matchWidthParams();
                rlp.topMargin = ViewUtils.dpToPx(this, 2);
                wrap.addView(reachView, rlp);
            }
            LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            wlp.leftMargin = ViewUtils.dpToPx(this, 12);
            wlp.rightMargin = ViewUtils.dpToPx(this, 12);
            row.addView(wrap, wlp);

            View radio = new View(this);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.TRANSPARENT);
            // The selected ring is a thick 6 dp accent stroke; unselected is 1.5 dp muted, never
            // thinner than 1 px.
            dot.setStroke(selected ? ViewUtils.dpToPx(this, 6)
                    : Math.max(1, ViewUtils.dpToPx(this, 1.5f)),
                    ContextCompat.getColor(this,
                            selected ? R.color.wallet_accent : R.color.wallet_muted));
            radio.setBackground(dot);
            radio.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewUtils.dpToPx(this, 20),
                    ViewUtils.dpToPx(this, 20)));
            // The radio dot is hidden from accessibility; the row carries the label and selected
            // state instead.
            radio.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            row.addView(radio);

            String label = c_2.paymentMethodLabel(type);
            if (!reach.isEmpty()) label = g_2.l(label, "，", reach);
            row.setContentDescription(label);
            row.setSelected(selected);
            // Each row's click listener carries that row's method id.
            row.setOnClickListener(new MultiActionClickListener(this, id, 16));
            rows.add(row);
        }
        methodContainer.addView(
                ViewUtils.createDividedList(this, 54, rows),
                ViewUtils.matchWidthParams());
    }

    // ─────────────────────────────────────────────────────────────
    //  校验
    // ─────────────────────────────────────────────────────────────

    public final ArrayList<JsonObject> getEligibleMethods() {
        ArrayList<JsonObject> eligible = new ArrayList<>();
        // A list that has not loaded yet gives an empty result, not an error.
        if (paymentMethods == null) return eligible;
        for (Object rawItem : paymentMethods) {
            JsonObject item = (JsonObject) rawItem;
            // Items not flagged eligible, or with a missing or empty id, are skipped, so every
            // returned item has a usable id.
            if (!JsonHelper.getBooleanOrFalse(item, "eligible")) continue;
            String id = JsonHelper.getString(item, "id");
            if (id == null) id = "";
            if (id.isEmpty()) continue;
            eligible.add(item);
        }
        return eligible;
    }

    public static String textOf(EditText edit) {
        // A field that does not exist yet reads as empty text.
        return edit == null ? "" : g_2.trimmedText(edit);
    }

    /**
     * Returns the first failing rule's message, checked in the order below, or null when nothing
     * fails. Blank fields and missing limits or balance skip their checks. For example, selling
     * 500 with 300 available gives "超过可用余额", and a minimum order of 80 on a sale of 50 gives
     * "每笔起购量不能大于出售数量".
     */
    public final String validateInputs() {
        String amountRaw   = textOf(amountInput);
        String minOrderRaw = textOf(minOrderInput);
        String minSellStr  = JsonHelper.getString(adConfig, "adMinAmount");
        if (minSellStr == null) minSellStr = "";
        String minOrderStr = JsonHelper.getString(adConfig, "orderMinAmount");
        if (minOrderStr == null) minOrderStr = "";
        String balanceStr  = AccountTypes.availableBalance(1, walletInfo);

        BigDecimal amount   = OrderFormatter.parseAmount(amountRaw);
        BigDecimal minOrder = OrderFormatter.parseAmount(minOrderRaw);
        BigDecimal min      = AmountUtils.parseDecimal(minSellStr);
        BigDecimal minOrd   = AmountUtils.parseDecimal(minOrderStr);
        BigDecimal balance  = AmountUtils.parseDecimal(balanceStr);

        // Non-blank text that parseAmount rejects is reported as a format error before any limit
        // check.
        if (amountRaw != null && !amountRaw.trim().isEmpty() && amount == null) {
            return "出售数量格式不对，最多两位小数";
        }
        if (amount != null && min != null && amount.compareTo(min) < 0) {
            return "出售数量最低 " + c_2.formatAmount(minSellStr) + " C";
        }
        if (amount != null && balance != null && amount.compareTo(balance) > 0) {
            return "超过可用余额";
        }
        if (minOrderRaw != null && !minOrderRaw.trim().isEmpty() && minOrder == null) {
            return "每笔起购量格式不对，最多两位小数";
        }
        if (minOrder != null && minOrd != null && minOrder.compareTo(minOrd) < 0) {
            return "最低 " + c_2.formatAmount(minOrderStr) + " C";
        }
        if (minOrder != null && amount != null && minOrder.compareTo(amount) > 0) {
            return "每笔起购量不能大于出售数量";
        }
        return null;
    }

    public final void updateSubmitState() {
        // Nothing to update until the form views exist.
        if (!dataLoaded || !contentBuilt) return;
        if (submitButton == null) return;

        String err = validateInputs();
        if (err != null) {
            errorView.setText(err);
            errorView.setTextColor(ViewUtils.getStatusColor(this, 3));
        } else {
            // With no error, the caption shows the usage note in the muted color instead of
            // staying blank.
            errorView.setText("每笔起购量填「全部」表示只接受一次买完。发布后出售数量从可用余额转入「交易占用」，下架时退回没卖出的部分。");
            errorView.setTextColor(ContextCompat.getColor(this, R.color.wallet_muted));
        }

        // Blank fields pass validation but still fail here because parseAmount gives null for
        // them; a chosen method and not being busy are also required.
        boolean canSubmit = err == null
                && OrderFormatter.parseAmount(textOf(amountInput))   != null
                && OrderFormatter.parseAmount(textOf(minOrderInput)) != null
                && selectedMethodId != null
                && !isBusy();
        ViewUtils.setEnabledWithAlpha(submitButton, canSubmit);
    }

}
