/*
 * Builds and drives an exchange screen that converts between asset 2 and its counterpart asset 1,
 * in either direction. onLoadData lays out several parts in order: the balance row, the from/to
 * panels with a swap control, and the amount input with its estimate. Below those come the hint,
 * the rate and limit lines, and the submit button, after which onLoadData renders the direction
 * and the form. refreshQuoteAndBalance sends a rate request and a balance request, both tagged
 * with the same fresh submitSeq. updateForm rebuilds every text and the button state from quote,
 * quoteError, the two balances and the typed amount, and a text watcher is attached to the input.
 */
package com.calviro.im.wallet.ui;

import app.wallet.handlers.WalletResponseCallback;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.linkoo.chat.R;

import app.ui.layout.ViewUtils;
import app.dispatch.CallbackDispatcher;
import app.dispatch.TaskRunnable;
import app.push.ResultDispatcher;
import app.callbacks.MultiTextWatcher;
import app.notice.WalletResponseHandler;
import app.network.WalletManager;
import app.trade.AmountFormat;
import app.trade.AmountUtils;
import app.trade.ApiException;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;
import app.wallet.handlers.ActivityRefreshListener;
import app.wallet.handlers.ClearButtonEditText;
import app.wallet.handlers.ExchangeClickListener;
import app.wallet.handlers.ExchangeConfirmDialog;
import app.wallet.handlers.ExchangeQuoteCallback;
import app.wallet.handlers.ExchangeRateFetcher;
import app.wallet.handlers.JsonResultCallback;
import app.network.ResultCallback;
import app.wallet.handlers.WalletViews;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.Map;

import app.account.AccountTypes;

public final class WalletExchangeActivity extends WalletPayActivity {
    // 兑换的源资产类型，2 为 USDT
    public int sourceAsset = 2;
 
    // 最新兑换报价
    public JsonObject quote;
    // 获取报价时的错误
    public ApiException quoteError;
    // USDT 可用余额
    public BigDecimal usdtAvailable;
    // 另一资产的可用余额
    public BigDecimal balanceAvailable;

    /**
     * Containers for the source and target panels; renderAssetPanel clears and refills them on
     * each renderDirection call.
     */
    public LinearLayout fromPanel;
    public LinearLayout toPanel;
    public ClearButtonEditText amountInput;
    public TextView unitLabelView;
    public TextView availableView;
    public TextView estimateView;
    public TextView hintView;
    public TextView rateView;
    public TextView limitView;
    public Button exchangeButton;

    // 报价请求序号，用于识别最新一次请求
    public int quoteSeq;

    /**
     * While true, onResume skips its refresh and updateForm keeps the exchange button disabled.
     */
    public boolean submitting;
    /**
     * Raised by refreshQuoteAndBalance, and the new value is handed to both the rate callback and
     * the balance callback, so the two responses carry one tag.
     */
    public int submitSeq;
    // 兑换确认弹框
    public ExchangeConfirmDialog confirmDialog;

    public static final int STABILITY = 0;

    /**
     * Accepts a quote only if its fromAsset and toAsset equal the codes of the requested types,
     * its rateUnit is exactly "C_PER_USDT" and its executionRate is positive. A reverse-direction
     * quote, a missing field or a zero rate all fail, and the same rateUnit is required whichever
     * way the exchange runs.
     */
    public static boolean isValidQuote(JsonObject quote, int fromType, int toType) {
        return AccountTypes.assetCode(fromType).equals(JsonHelper.getString(quote, "fromAsset"))
                && AccountTypes.assetCode(toType).equals(JsonHelper.getString(quote, "toAsset"))
                && "C_PER_USDT".equals(JsonHelper.getString(quote, "rateUnit"))
                && AmountUtils.signumOf(JsonHelper.getString(quote, "executionRate")) > 0;
    }

    public final void requestExchangeQuote(int fromType, int toType, BigDecimal amount, ResultCallback callback) {
        // Truncates, never rounds up, to the source asset's decimal places: with two places,
        // 12.349 becomes "12.34". The same string is sent and given to the callback, so the
        // response is tied to exactly the amount the server saw.
        String fromAmount = amount.setScale(AccountTypes.decimalPlaces(fromType), RoundingMode.DOWN).toPlainString();
        // LinkedHashMap keeps the parameters in insertion order: fromAsset, toAsset, fromAmount.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("fromAsset", AccountTypes.assetCode(fromType));
        map.put("toAsset", AccountTypes.assetCode(toType));
        map.put("fromAmount", fromAmount);
        WalletManager.getInstance().request(new CallbackDispatcher(map, 18),
                new ActivityRefreshListener(this),
                new WalletResponseCallback(callback, fromType, toType, fromAmount, 0));
    }

    @Override
    public final String getTitleText() {
        return "汇兑区";
    }

    @Override
    public final void onDestroy() {
        // Dismissing the confirmation before super.onDestroy keeps its window from outliving the
        // activity.
        if (confirmDialog != null) {
            confirmDialog.dismissDialog();
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // 未在提交且确认弹框未显示时刷新报价和余额
        if (!submitting && (confirmDialog == null || !confirmDialog.dialog.isShowing())) {
            refreshQuoteAndBalance(null);
        }
    }


    @Override
    public final void onLoadData() {
        // Sections appear top to bottom in the order they are added here, and every view must
        // exist before renderDirection and updateForm run at the end.
        WalletViews.addSegmentedTitle(this, 1);
        WalletViews.addTradeTabBar(this);
        // 右上角明细入口
        setRightAction("明细", new ExchangeClickListener(this, 1));
        // 可用余额行：余额文字与刷新按钮
        LinearLayout usdtRow = ViewUtils.createHorizontalLayout(this);
        usdtRow.setGravity(Gravity.CENTER_VERTICAL);
        availableView = ViewUtils.createTextView(this, "", 14, R.color.wallet_subtext);
        // Tabular figures give every digit the same width, so a changing balance does not shift
        // sideways.
        availableView.setFontFeatureSettings("tnum");
        availableView.setMaxLines(1);
        usdtRow.addView(availableView);
        // Both refresh icons come from createRefreshIcon and carry the same click listener code,
        // so the balance icon and the rate icon trigger the same action.
        ImageView usdtRefreshIcon = createRefreshIcon("刷新余额");
        LinearLayout.LayoutParams usdtRefreshIconParams = new LinearLayout.LayoutParams(
                ViewUtils.dpToPx(this, 28), ViewUtils.dpToPx(this, 28));
        usdtRefreshIconParams.leftMargin = ViewUtils.dpToPx(this, 2);
        usdtRow.addView(usdtRefreshIcon, usdtRefreshIconParams);
        addSection(usdtRow);


        // 一行：左侧源资产、中间对调按钮、右侧目标资产
        LinearLayout chooseRow = ViewUtils.createHorizontalLayout(this);
        chooseRow.setGravity(Gravity.CENTER_VERTICAL);
        fromPanel = ViewUtils.createVerticalLayout(this);
        toPanel = ViewUtils.createVerticalLayout(this);
        fromPanel.setPadding(ViewUtils.dpToPx(this, 14), ViewUtils.dpToPx(this, 12),
                ViewUtils.dpToPx(this, 14), ViewUtils.dpToPx(this, 12));
        LinearLayout.LayoutParams fromChooseParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        // Zero width with weight 1 on both panels splits the row evenly around the fixed 36dp swap
        // icon.
        chooseRow.addView(ViewUtils.createDividedLayout(this, fromPanel), fromChooseParams);
        // 对调方向按钮
        View exchangeIcon = ViewUtils.createCircleIcon(this, R.drawable.ic_wallet_c57_swap,
                ContextCompat.getColor(this, R.color.wallet_accent), 36);
        exchangeIcon.setContentDescription("对调兑换方向");
        exchangeIcon.setOnClickListener(new ExchangeClickListener(this, 2));
        LinearLayout.LayoutParams swapIconParams = new LinearLayout.LayoutParams(
                ViewUtils.dpToPx(this, 36), ViewUtils.dpToPx(this, 36));
        swapIconParams.leftMargin = swapIconParams.rightMargin = ViewUtils.dpToPx(this, 10);
        chooseRow.addView(exchangeIcon, swapIconParams);

        toPanel.setPadding(ViewUtils.dpToPx(this, 14), ViewUtils.dpToPx(this, 12),
                ViewUtils.dpToPx(this, 14), ViewUtils.dpToPx(this, 12));
        LinearLayout.LayoutParams toChooseParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        chooseRow.addView(ViewUtils.createDividedLayout(this, toPanel), toChooseParams);
        addSectionWithMargin(chooseRow, 14);


        // 兑换数量输入
        amountInput = ViewUtils.createAmountInput(this);
        amountInput.setTextSize(26);
        amountInput.setContentDescription("兑换数量");


        unitLabelView = ViewUtils.createTextView(this, "", 17, R.color.wallet_muted);
        ViewUtils.setMediumTypeface(unitLabelView);

        // 数量行，包含输入框、币种单位和“最大”按钮
        LinearLayout amountRow = ViewUtils.createHorizontalLayout(this);
        amountRow.setGravity(Gravity.CENTER_VERTICAL);
        amountRow.setPadding(ViewUtils.dpToPx(this, 16), ViewUtils.dpToPx(this, 6),
                ViewUtils.dpToPx(this, 12), ViewUtils.dpToPx(this, 6));
        
        // Zero width with weight 1 lets the input take whatever space the unit label and the max
        // button leave.
        amountRow.addView(amountInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        amountRow.addView(unitLabelView);
        TextView maxButton = ViewUtils.createLinkButton(this, "最大",
                new ExchangeClickListener(this, 3));
        LinearLayout.LayoutParams maxButtonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        maxButtonParams.leftMargin = ViewUtils.dpToPx(this, 12);
        amountRow.addView(maxButton, maxButtonParams);

        // 预计可得数量
        LinearLayout estimateRow = ViewUtils.createHorizontalLayout(this);
        estimateRow.setPadding(ViewUtils.dpToPx(this, 16), ViewUtils.dpToPx(this, 12),
                ViewUtils.dpToPx(this, 16), ViewUtils.dpToPx(this, 12));
        estimateView = ViewUtils.createTextView(this, "", 15, R.color.wallet_subtext);
        estimateView.setFontFeatureSettings("tnum");
        estimateView.setMaxLines(1);
        estimateRow.addView(estimateView);
        addSectionWithMargin(ViewUtils.createDividedLayout(this, amountRow, estimateRow), 14);

        hintView = ViewUtils.createTextView(this, "", 13, R.color.wallet_muted);
        addSectionWithMargin(hintView, 14);


        // 汇率行
        LinearLayout rateRow = ViewUtils.createHorizontalLayout(this);
        rateRow.setGravity(Gravity.CENTER_VERTICAL);
        rateView = ViewUtils.createTextView(this, "", 14, R.color.wallet_subtext);
        rateView.setFontFeatureSettings("tnum");
        rateRow.addView(rateView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
        ImageView rateRefreshIcon = createRefreshIcon("刷新汇率");
        LinearLayout.LayoutParams rateRefreshIconParams = new LinearLayout.LayoutParams(
                ViewUtils.dpToPx(this, 28), ViewUtils.dpToPx(this, 28));
        rateRefreshIconParams.leftMargin = ViewUtils.dpToPx(this, 2);
        rateRow.addView(rateRefreshIcon, rateRefreshIconParams);
        addSectionWithMargin(rateRow, 14);

        limitView = ViewUtils.createTextView(this, "", 13, R.color.wallet_muted);
        limitView.setFontFeatureSettings("tnum");
        addSectionWithMargin(limitView, 4);

        exchangeButton = ViewUtils.createPrimaryButton(this, "兑换", new ExchangeClickListener(this, 4));
        addSectionWithMargin(exchangeButton, 14);

        addSectionWithMargin(ViewUtils.createTextView(this, "成交汇率以确认页为准，兑换时须输入支付密码。", 13, R.color.wallet_muted), 14);

        // 输入变化时刷新表单
        amountInput.addTextChangedListener(new MultiTextWatcher(this, 8));
        // renderDirection must run before updateForm so unitLabelView already shows the source
        // unit; both need the views created above.
        renderDirection();
        updateForm();
    }

    /**
     * Both callers place this icon in a 28dp slot, and 6dp of padding on each side leaves a 16dp
     * glyph area. description becomes its accessibility label.
     */
    public final ImageView createRefreshIcon(String description) {
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.ic_wallet_g_refresh);
        imageView.setColorFilter(ContextCompat.getColor(this, R.color.wallet_accent));
        int padding = ViewUtils.dpToPx(this, 6);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setContentDescription(description);
        imageView.setOnClickListener(new ExchangeClickListener(this, 0));
        return imageView;
    }

    /**
     * Clears the panel first, so repeated calls after a direction change replace its content
     * rather than append to it. The badge shows ₮ for asset 2 and C otherwise. Its text size is
     * round(24 × 0.55) = 13, and its corner radius is half of 24dp, 12dp, which makes it a circle.
     */
    public final void renderAssetPanel(LinearLayout layout, String title, int asset) {
        layout.removeAllViews();
        layout.addView(ViewUtils.createTextView(this, title, 12, R.color.wallet_muted));

        LinearLayout assetRow = ViewUtils.createHorizontalLayout(this);
        assetRow.setGravity(Gravity.CENTER_VERTICAL);
        boolean isUsdt = asset == 2;
        float iconSize = 24;
        TextView badge = ViewUtils.createTextView(this, isUsdt ? "₮" : "C",
                Math.round(iconSize * 0.55f), android.R.color.white);
        badge.setTypeface(Typeface.DEFAULT_BOLD);
        badge.setGravity(Gravity.CENTER);
        badge.setIncludeFontPadding(false);
        badge.setBackground(ViewUtils.createRoundedBackground(
                isUsdt ? 0xFF26A17B : ContextCompat.getColor(this, R.color.wallet_accent),
                ViewUtils.dpToPx(this, iconSize / 2)));
        badge.setContentDescription(AccountTypes.assetCode(asset));
        assetRow.addView(badge, new LinearLayout.LayoutParams(
                ViewUtils.dpToPx(this, 24), ViewUtils.dpToPx(this, 24)));
        TextView ratio = ViewUtils.createTextView(this, AmountFormat.unitLabel(AccountTypes.assetCode(asset)),
                17, R.color.wallet_text);
        ViewUtils.setMediumTypeface(ratio);
        LinearLayout.LayoutParams ratioParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ratioParams.leftMargin = ViewUtils.dpToPx(this, 8);
        assetRow.addView(ratio, ratioParams);
        LinearLayout.LayoutParams rowParams = ViewUtils.matchWidthParams();
        rowParams.topMargin = ViewUtils.dpToPx(this, 8);
        layout.addView(assetRow, rowParams);
    }


    /**
     * The target is derived from sourceAsset: 2 maps to 1 and any other value maps to 2. Changing
     * sourceAsset and calling this therefore redraws both panels and the unit label.
     */
    public final void renderDirection() {
        renderAssetPanel(fromPanel, "从", sourceAsset);
        renderAssetPanel(toPanel, "至", sourceAsset == 2 ? 1 : 2);
        unitLabelView.setText(AmountFormat.unitLabel(AccountTypes.assetCode(sourceAsset)));
    }


    /**
     * Each call raises submitSeq once and gives the new value to both requests. The rate request
     * follows the current direction; the balance request does not depend on it. controller is
     * forwarded only to the quote callback.
     */
    public final void refreshQuoteAndBalance(TaskRunnable controller) {
        int i = (this.submitSeq + 1);
        this.submitSeq = i;
        int from = this.sourceAsset;
        int to = (from == 2 ? 1 : 2);
        WalletManager.getInstance().request(new ExchangeRateFetcher(from, to),
                new ActivityRefreshListener(this),
                new ExchangeQuoteCallback(this, i, from, to, controller));

        WalletManager.getInstance().request(new ResultDispatcher(22),
                new ActivityRefreshListener(this),
                new WalletResponseHandler(this, i, 5));
    }

    /**
     * The early return makes this harmless to call before onLoadData has created the views.
     */
    public final void updateForm() {
        if (amountInput == null) {
            return;
        }
        String fromAsset = AccountTypes.assetCode(sourceAsset);
        String toAsset = AccountTypes.assetCode(sourceAsset == 2 ? 1 : 2);
        // The balance shown and checked belongs to the source asset; null means not yet loaded and
        // is shown as a dash with the unit.
        BigDecimal available = (sourceAsset == 2) ? usdtAvailable : balanceAvailable;
        availableView.setText("可用余额：" + (available != null
                ? AmountFormat.formatWithUnit(available, fromAsset)
                : "— " + AmountFormat.unitLabel(fromAsset)));

        // With a quote, the rate and the single-transaction min–max range are shown. Without one,
        // the range is hidden and the rate line explains the state.
        if (quote != null) {
            rateView.setText(AmountFormat.formatRate(
                    JsonHelper.getString(quote, "fromAsset"),
                    JsonHelper.getString(quote, "executionRate")));
            limitView.setText(quote == null ? null : "单笔 " + AmountFormat.formatAmount(
                    AmountUtils.parseDecimal(JsonHelper.getString(quote, "minFromAmount")), fromAsset)
                    + " – " + AmountFormat.formatWithUnit(
                    AmountUtils.parseDecimal(JsonHelper.getString(quote, "maxFromAmount")), fromAsset));
            limitView.setVisibility(View.VISIBLE);
        } else {
            // An ineligibility error gets its own message. Any other error shows "unavailable"
            // plus the formatted detail, or a retry prompt when the detail is empty, and no error
            // at all means the quote is still loading.
            if (quoteError != null && quoteError.hasErrorCode("EXCHANGE_INELIGIBLE")) {
                rateView.setText("当前钱包状态暂不支持兑换，请在钱包首页查看账户状态。");
            } else {
                String detail = quoteError != null ? OrderFormatter.describeError(quoteError) : null;
                rateView.setText(quoteError != null ? "汇率暂不可用"
                        + (detail != null && !detail.isEmpty() ? "：" + detail : "，点刷新重试")
                        : "汇率加载中…");
            }
            limitView.setText("");
            limitView.setVisibility(View.GONE);
        }

        String input = amountInput.getText().toString();
        BigDecimal amount = AmountFormat.parseAmount(input, fromAsset);
        BigDecimal estimate = BigDecimal.ZERO;
        // The estimate stays 0 until both a parsed amount and a quote exist. From USDT the amount
        // is multiplied and cut to 2 places; otherwise it is divided and cut to 6. With rate
        // 7.1234, 10 USDT gives 71.234 → 71.23, and 100 of the other asset gives 14.03824017… →
        // 14.038240.
        if (amount != null && quote != null) {
            BigDecimal rate = AmountUtils.parseDecimal(JsonHelper.getString(quote, "executionRate"));
            estimate = (rate == null || rate.signum() <= 0) ? BigDecimal.ZERO
                    : ("USDT".equals(fromAsset) ? amount.multiply(rate).setScale(2, RoundingMode.DOWN)
                    : amount.divide(rate, 6, RoundingMode.DOWN));
        }
        estimateView.setText("约得 " + AmountFormat.formatWithUnit(estimate, toAsset));

        JsonObject currentQuote = quote;
        String hint = null;
        // Checks run in order and the first failure wins: unparseable input, below min, above max,
        // then above the available balance. With min 10, max 5000 and 300 available, 400 passes
        // both limits and gets the insufficient-balance hint.
        if (input != null && !input.trim().isEmpty()) {
            BigDecimal query = AmountFormat.parseAmount(input, fromAsset);
            if (query == null) {
                hint = "USDT".equals(fromAsset) ? "请输入正确的数量，最多六位小数" : "请输入正确的数量，最多两位小数";
            } else {
                BigDecimal min = AmountUtils.parseDecimal(JsonHelper.getString(currentQuote, "minFromAmount"));
                BigDecimal max = AmountUtils.parseDecimal(JsonHelper.getString(currentQuote, "maxFromAmount"));
                if (min != null && query.compareTo(min) < 0) {
                    hint = AmountFormat.formatMinRate(min, fromAsset);
                } else if (max != null && query.compareTo(max) > 0) {
                    hint = "单笔最多兑换 " + AmountFormat.formatWithUnit(max, fromAsset);
                } else if (available != null && query.compareTo(available) > 0) {
                    hint = "可用余额不足";
                }
            }
        }
        // 无错误时显示单笔最少兑换数量
        String hintText = "";
        // An error hint is drawn in the status color. Otherwise, with a quote, the minimum amount
        // appears in the muted color, and with neither the hint view is hidden.
        if (hint != null) {
            hintText = hint;
        } else if (quote != null) {
            BigDecimal min2 = AmountUtils.parseDecimal(JsonHelper.getString(quote, "minFromAmount"));
            hintText = AmountFormat.formatMinRate(min2, fromAsset);
        }
        hintView.setText(hintText);
        hintView.setVisibility(hintText.isEmpty() ? View.GONE : View.VISIBLE);
        hintView.setTextColor(hint != null ? ViewUtils.getStatusColor(this, 3) : ContextCompat.getColor(this, R.color.wallet_muted));
        // Enabled only for a positive parsed amount with a quote, no hint and no submission in
        // progress; zero is rejected by signum even though it raises no hint.
        boolean ready = amount != null && quote != null && hint == null && !submitting && amount.signum() > 0;
        ViewUtils.setEnabledWithAlpha(exchangeButton, ready);
    }

    @Override
    public final void onPayDataLoaded(JsonObject assetData, JsonObject idcardData) {
    }

    /**
     * Left empty; this screen fetches its rate through refreshQuoteAndBalance.
     */
    @Override
    public final void requestQuote() {
    }
}
