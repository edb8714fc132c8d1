/*
 * Builds a two-tab trading screen: the buy tab lists other users' sell ads as cards with amount
 * and payment filters, and the sell tab shows the user's own ad, the actions their sell
 * eligibility allows, and their pending or completed sell orders. loadData sends two WalletManager
 * requests that both carry a fresh requestId, and their handlers receive the activity.
 * rebuildContent wipes the content and redraws it only from the fields, so callers must update
 * tabs, filters, lists and load flags before calling it. resetState returns those fields to the
 * not-loaded state, so the next rebuild shows the loading view.
 */
package com.calviro.im.wallet.ui;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.notice.WalletResponseHandler;
import app.network.WalletManager;
import app.trade.AmountUtils;
import app.trade.ApiException;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;
import app.ui.layout.ViewUtils;
import app.wallet.handlers.BuyDialog;
import app.wallet.handlers.C2cAdsTask;
import app.wallet.handlers.ActivityRefreshListener;
import app.wallet.handlers.HomeActionClickListener;
import app.wallet.handlers.OrdersOpenRunnable;
import app.wallet.handlers.RunnableClickListener;
import app.wallet.handlers.TradeActionRunnable;
import app.wallet.handlers.TradeCallback;
import app.wallet.handlers.TradeClickListener;
import app.wallet.handlers.TradeClickListener2;
import app.wallet.handlers.TradeListLoader;
import app.wallet.handlers.TradeOrderLoadCallback;
import app.wallet.handlers.ViewClickListener;
import app.wallet.handlers.WalletLoader;
import app.wallet.handlers.WalletSecureActivity;
import app.wallet.handlers.WalletViews;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.linkoo.chat.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WalletTradeActivity extends WalletSecureActivity {
    /**
     * The empty first entry matches the empty amountFilter, which rebuildContent treats as "no
     * filter" and shows as the placeholder chip label.
     */
    public static final String[] AMOUNT_CHOICES = {"", "100", "500", "1000", "5000"};
    public static final String[] PAYMENT_METHOD_TYPES = {"", "BANK_CARD", "ALIPAY", "WECHAT"};
    /**
     * 0 selects the buy tab; any other value draws the sell tab and makes loadData request sell
     * data.
     */
    public int tradeTab;
    /**
     * Sell sub-tab: 0 is "in progress" (own ad plus pending orders); any other value is
     * "completed".
     */
    public int sellStatusTab;
    /**
     * Empty means unfiltered; loadData passes both filters to C2cAdsTask, and a non-empty value
     * marks its chip as selected.
     */
    public String amountFilter = "";
    public String paymentFilter = "";
    /**
     * These lists start as the shared immutable empty list, and resetState puts them back to it,
     * so they must be replaced, never added to.
     */
    public List<JsonObject> buyOrders = Collections.emptyList();
    public List<JsonObject> sellOrders = Collections.emptyList();
    public List<JsonObject> pendingOrders = Collections.emptyList();
    /**
     * A non-empty cursor is the only thing that makes addLoadMoreFooter draw its hint.
     */
    public String nextCursor;
    /**
     * Null means eligibility is unknown, so the sell tab offers a refresh button instead of a
     * publish or setup action.
     */
    public JsonObject sellEligibility;
    public boolean tradingSuspended;
    /**
     * Incremented by loadData and resetState; the value is handed to response handlers, while
     * takeOffShelf passes the current value without incrementing it.
     */
    public int requestId;
    /**
     * While false, showLoadingOrError draws either the error card (when loadError is set) or the
     * loading view, and the list content below is skipped.
     */
    public boolean loaded;
    public ApiException loadError;
    /**
     * When true, both pull-to-refresh and onResume skip loading; loadData and resetState clear it.
     */
    public boolean dataPending;

    @Override
    public final void onLoadData() {
        // Header pieces are added once here, while rebuildContent redraws only the body. On first
        // entry loaded is false, so the body shows the tab bar and the loading view.
        WalletViews.addSegmentedTitle(this, 0);
        WalletViews.addTradeTabBar(this);
        setRightIconAction(R.drawable.ic_wallet_trade_orders, "我的订单", new TradeClickListener(this, 7));
        scrollView.setOnScrollChangeListener(new TradeCallback(this, 7));
        rebuildContent();
    }

    @Override
    public final String getTitleText() {
        return "交易区";
    }

    @Override
    public final void refreshData() {
        // If a load is pending or the screen is busy, the refresh indicator is switched off right
        // away, so the gesture does not leave it spinning with no request behind it.
        if (dataPending || busy) { refreshLayout.setRefreshing(false); return; }
        loadData();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads every time the screen comes back to the foreground, so lists changed on other
        // screens are fetched again.
        if (!dataPending) loadData();
    }

    @Override
    public final void onPayDataLoaded(JsonObject payData, JsonObject extraData) {
    }

    @Override
    public final void requestQuote() {}

    public final void loadData() {
        // Both requests below get the same id, so their two replies can be matched to one load.
        int id = ++requestId;
        dataPending = false;
        WalletManager.getInstance().request(new WalletLoader(1),
                new ActivityRefreshListener(this),
                new WalletResponseHandler(this, id, 10));
        // Both flags are read from the fields at call time. For example, tradeTab 1 with
        // sellStatusTab 0 requests the user's sell data for the in-progress view.
        boolean isBuy = tradeTab == 0;
        boolean inProgress = sellStatusTab == 0;
        WalletManager.getInstance().request(
                new C2cAdsTask(amountFilter, paymentFilter, isBuy, inProgress),
                new ActivityRefreshListener(this),
                new TradeListLoader(this, id, isBuy, 1));
    }
    public final void rebuildContent() {
        // Everything below is rebuilt from scratch. This keeps the view in step with the fields
        // but drops anything added to the content elsewhere.
        clearContent();
        // Tab bar at top
        addSectionWithMargin(WalletViews.createTabBar(this, new String[]{"购买C", "出售C"}, tradeTab,
                new TradeCallback(this, 0)), getContentLayout().getChildCount() == 0 ? 8 : 14);

        // Buy tab: filter chips always show, then the loading or error state, the suspension
        // notice, an empty message, or one card per ad.
        if (tradeTab == 0) {
            // Filter chips
            LinearLayout row = ViewUtils.createHorizontalLayout(this);
            // An empty filter shows the placeholder label. For example, "500" becomes the
            // formatted amount followed by " C", and the chip is marked selected.
            View amountChip = WalletViews.createFilterChip(this,
                    amountFilter.isEmpty() ? "数量" : android.support.v4.media.c_2.formatAmount(amountFilter) + " C", !amountFilter.isEmpty(), new TradeClickListener(this, 0));
            row.addView(amountChip);
            View payChip = WalletViews.createFilterChip(this,
                    paymentFilter.isEmpty() ? "收款方式" : android.support.v4.media.c_2.paymentMethodLabel(paymentFilter), !paymentFilter.isEmpty(), new TradeClickListener(this, 1));
            ((LinearLayout.LayoutParams) payChip.getLayoutParams()).leftMargin = ViewUtils.dpToPx(this, 8);
            row.addView(payChip);
            addSectionWithMargin(row, 14);

            // Returning here keeps the chips visible and usable while data loads or after a
            // failure.
            if (showLoadingOrError()) return;

            // Suspension is checked before emptiness, so a suspended market shows its notice even
            // when ads are present.
            if (tradingSuspended) {
                addSectionWithMargin(WalletViews.buildEmptyView(this, "当前市场或钱包暂不可交易", null), 8);
            } else if (buyOrders.isEmpty()) {
                // With any filter set, the empty message suggests changing the filters and adds a
                // clear-filters button. Unfiltered, it only says there are no sell ads.
                boolean filtered = !amountFilter.isEmpty() || !paymentFilter.isEmpty();
                addSectionWithMargin(WalletViews.buildEmptyView(this,
                        filtered ? "没有符合条件的卖单\n换个筛选条件试试" : "暂时没有卖单",
                        filtered ? ViewUtils.createCardButton(this, "清除筛选", new TradeClickListener(this, 2)) : null), 8);
            } else {
                for (JsonObject order : buyOrders) {
                    View.OnClickListener buyClick = new TradeClickListener2(this, order, 0);
                    LinearLayout card = ViewUtils.createVerticalLayout(this);
                    card.setBackgroundResource(R.drawable.bg_wallet_card);
                    int pad = ViewUtils.dpToPx(this, 14);
                    card.setPadding(pad, ViewUtils.dpToPx(this, 14), pad, ViewUtils.dpToPx(this, 12));

                    // Row 1: avatar + name + metrics
                    LinearLayout topRow = ViewUtils.createHorizontalLayout(this);
                    topRow.setGravity(Gravity.CENTER_VERTICAL);
                    topRow.addView(WalletViews.createSellBadge(this, 32));
                    TextView nameText = ViewUtils.createTextView(this, "商户", 15, R.color.wallet_text);
                    ViewUtils.setMediumTypeface(nameText);
                    nameText.setSingleLine(true);
                    LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    nameLp.leftMargin = ViewUtils.dpToPx(this, 8);
                    topRow.addView(nameText, nameLp);
                    StringBuilder metrics = new StringBuilder();
                    // A missing order or field gives a null element, and a count sent as a JSON
                    // string is not a number primitive, so in both cases no count is shown.
                    JsonElement countElement = order == null ? null : order.get("completedOrderCount");
                    if (countElement != null && countElement.isJsonPrimitive() && countElement.getAsJsonPrimitive().isNumber()) {
                        BigDecimal totalOrders = countElement.getAsBigDecimal();
                        // Only whole, non-negative counts are shown
                        if (totalOrders.signum() >= 0 && totalOrders.stripTrailingZeros().scale() <= 0) {
                            // The count is capped at 99 and up: 120 and 99 both show "99+", while
                            // 12 shows "12".
                            metrics.append("成单 ").append(totalOrders.longValue() >= 99L ? "99+" : String.valueOf(totalOrders.longValue()));
                        }
                    }
                    String rateText = JsonHelper.getString(order, "completionRate");
                    if (rateText == null) rateText = "";
                    BigDecimal completionRate = AmountUtils.parseDecimal(rateText);
                    // Only rates from 0 to 100 inclusive are shown, rounded half-up to two places.
                    // For example, "98.456" gives "98.46%", and "101" or unparseable text is left
                    // out.
                    if (completionRate != null && completionRate.signum() >= 0 && completionRate.compareTo(BigDecimal.valueOf(100L)) <= 0) {
                        if (metrics.length() > 0) metrics.append(" · ");
                        metrics.append("完成率 ").append(completionRate.setScale(2, RoundingMode.HALF_UP).toPlainString()).append('%');
                    }
                    // The metrics label is added only when at least one of the two metrics passed
                    // its checks, so the name takes the full row otherwise.
                    if (!metrics.toString().isEmpty()) {
                        TextView metricText = ViewUtils.createTextView(this, metrics.toString(), 12, R.color.wallet_muted);
                        metricText.setFontFeatureSettings("tnum"); metricText.setSingleLine(true); metricText.setEllipsize(TextUtils.TruncateAt.END); metricText.setGravity(Gravity.END);
                        topRow.addView(metricText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                    card.addView(topRow);

                    // Amount range
                    TextView amountText = new TextView(this);
                    SpannableStringBuilder amt = new SpannableStringBuilder("可售 ");
                    // The true flag makes the sizes dp. The "可售" prefix is 13dp muted, and the
                    // range after start is 22dp medium in the text color.
                    amt.setSpan(new AbsoluteSizeSpan(13, true), 0, amt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    amt.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.wallet_muted)), 0, amt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int start = amt.length();
                    String maxAmt = JsonHelper.getString(order, "maxAmount");
                    if (maxAmt == null) maxAmt = "";
                    // The upper bound falls back to remainingAmount when maxAmount is missing or
                    // empty. For example, min "100", no max, and remaining "800" gives the range
                    // built from "100" and "800".
                    if (maxAmt.isEmpty()) {
                        maxAmt = JsonHelper.getString(order, "remainingAmount");
                        if (maxAmt == null) maxAmt = "";
                    }
                    String minAmt = JsonHelper.getString(order, "minAmount");
                    if (minAmt == null) minAmt = "";
                    amt.append(android.support.v4.media.c_2.formatAmount(minAmt)).append(" – ").append(android.support.v4.media.c_2.formatAmount(maxAmt)).append(" C");
                    amt.setSpan(new AbsoluteSizeSpan(22, true), start, amt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    amt.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.wallet_text)), start, amt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    amt.setSpan(new TypefaceSpan("sans-serif-medium"), start, amt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    amountText.setText(amt);
                    amountText.setSingleLine(true); amountText.setEllipsize(TextUtils.TruncateAt.END); amountText.setFontFeatureSettings("tnum");
                    LinearLayout.LayoutParams amtLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    amtLp.topMargin = ViewUtils.dpToPx(this, 12);
                    card.addView(amountText, amtLp);

                    // Payment method + buy button on same row
                    LinearLayout payRow = ViewUtils.createHorizontalLayout(this);
                    payRow.setGravity(Gravity.CENTER_VERTICAL);
                    // A missing method becomes "", which is still passed to both the icon and the
                    // label helper.
                    String method = JsonHelper.getString(order, "methodType");
                    if (method == null) method = "";
                    payRow.addView(WalletViews.createPaymentMethodIcon(22, method, this));
                    TextView methodText = ViewUtils.createTextView(this, android.support.v4.media.c_2.paymentMethodLabel(method), 13, R.color.wallet_subtext);
                    LinearLayout.LayoutParams mtLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    mtLp.leftMargin = ViewUtils.dpToPx(this, 6);
                    payRow.addView(methodText, mtLp);

                    TextView buyBtn = ViewUtils.createTextView(this, "购买", 15, android.R.color.white);
                    buyBtn.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                    buyBtn.setGravity(Gravity.CENTER);
                    buyBtn.setPadding(ViewUtils.dpToPx(this, 18), 0, ViewUtils.dpToPx(this, 18), 0);
                    buyBtn.setBackground(ViewUtils.createRoundedBackground(ContextCompat.getColor(this, R.color.wallet_accent), ViewUtils.dpToPx(this, 8)));
                    // The spoken label names the action and the payment method, because the
                    // button's visible text says only "购买".
                    buyBtn.setContentDescription("购买 商户 的 C，".concat(android.support.v4.media.c_2.paymentMethodLabel(method)));
                    buyBtn.setOnClickListener(buyClick);
                    payRow.addView(buyBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewUtils.dpToPx(this, 34)));
                    LinearLayout.LayoutParams payLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    payLp.topMargin = ViewUtils.dpToPx(this, 12);
                    card.addView(payRow, payLp);
                    addSectionWithMargin(card, 14);
                }
                // The footer follows the cards only; it is not added under the empty or suspended
                // messages.
                addLoadMoreFooter();
            }
        } else {
            // Sell tab
            String[] tabs = {"进行中", "已完成"};
            int activeTab = sellStatusTab;
            TradeCallback tabSelected = new TradeCallback(this, 1);
            LinearLayout row = ViewUtils.createHorizontalLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Two pill tabs. The active one gets medium weight, a translucent accent background
            // and the selected state.
            for (int i = 0; i < 2; i++) {
                boolean active = i == activeTab;
                TextView tab = ViewUtils.createTextView(this, tabs[i], 13, active ? R.color.wallet_text : R.color.wallet_subtext);
                if (active) ViewUtils.setMediumTypeface(tab);
                tab.setGravity(Gravity.CENTER);
                int p = ViewUtils.dpToPx(this, 12);
                tab.setPadding(p, 0, p, 0);
                tab.setMinWidth(ViewUtils.dpToPx(this, 44));
                if (active) tab.setBackground(ViewUtils.createRoundedBackground(ViewUtils.withAlpha(ContextCompat.getColor(this, R.color.wallet_accent), 0.13f), ViewUtils.dpToPx(this, 14)));
                tab.setSelected(active);
                tab.setOnClickListener(new HomeActionClickListener(i, activeTab, tabSelected, 2));
                // The 44dp-tall frame around the 28dp pill enlarges the touch area; its click
                // listener is given the tab view.
                FrameLayout touchArea = new FrameLayout(this);
                touchArea.setOnClickListener(new ViewClickListener(tab, 2));
                touchArea.addView(tab, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, ViewUtils.dpToPx(this, 28), Gravity.CENTER_VERTICAL));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewUtils.dpToPx(this, 44));
                if (i > 0) lp.leftMargin = ViewUtils.dpToPx(this, 4);
                row.addView(touchArea, lp);
            }
            addSectionWithMargin(row, 2);

            // Returning here keeps the sub-tab row visible while data loads or after a failure.
            if (showLoadingOrError()) return;

            boolean active = sellStatusTab == 0;

            if (active) {
                // Active ad
                JsonObject activeAd = null;
                // Only the first ad whose status is ACTIVE, HIDDEN or CLOSING is shown; ads with
                // any other status never get a card.
                for (JsonObject ad : sellOrders) {
                    String adStatus = JsonHelper.getString(ad, "status");
                    if (adStatus == null) adStatus = "";
                    if (adStatus.equals("ACTIVE") || adStatus.equals("HIDDEN") || adStatus.equals("CLOSING")) {
                        activeAd = ad; break;
                    }
                }
                if (activeAd != null) {
                    View.OnClickListener viewOrderClick = new TradeClickListener2(this, activeAd, 1);
                    View.OnClickListener cancelClick = new TradeClickListener2(this, activeAd, 2);
                    LinearLayout card = ViewUtils.createVerticalLayout(this);
                    card.setBackgroundResource(R.drawable.bg_wallet_card);
                    int pad = ViewUtils.dpToPx(this, 14);
                    card.setPadding(pad, ViewUtils.dpToPx(this, 14), pad, ViewUtils.dpToPx(this, 10));

                    String adStatus = JsonHelper.getString(activeAd, "status");
                    if (adStatus == null) adStatus = "";
                    // ACTIVE maps to tag color 4, HIDDEN to 2, and every other status, including
                    // CLOSING, to 1.
                    int tagColor = adStatus.equals("ACTIVE") ? 4 : adStatus.equals("HIDDEN") ? 2 : 1;
                    LinearLayout statusRow = ViewUtils.createHorizontalLayout(this);
                    statusRow.setGravity(Gravity.CENTER_VERTICAL);
                    String statusMsg;
                    String st = JsonHelper.getString(activeAd, "status");
                    if (st == null) st = "";
                    if (st.equals("ACTIVE")) statusMsg = "展示中";
                    else if (st.equals("CLOSING")) statusMsg = "下架中：等订单结清";
                    else if (st.equals("HIDDEN")) {
                        String visReason = JsonHelper.getString(activeAd, "visibilityReason");
                        if (visReason == null) visReason = "";
                        // Two reason codes both mean an order is in progress. Any other or missing
                        // reason gives the plain "已隐藏" text.
                        if (visReason.equals("ACTIVE_ORDER") || visReason.equals("ORDER_IN_PROGRESS")) statusMsg = "已隐藏：有一笔订单进行中";
                        else if (visReason.equals("METHOD_REPLACED")) statusMsg = "已隐藏：收款方式已更换";
                        else statusMsg = "已隐藏";
                    } else {
                        statusMsg = "已下架";
                    }
                    statusRow.addView(ViewUtils.createTag(tagColor, statusMsg, this));
                    statusRow.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
                    // A missing createdAt is passed on as null to the time formatter.
                    TextView timeText = ViewUtils.createTextView(this, android.support.v4.media.c_2.formatIsoTimeShort(JsonHelper.getString(activeAd, "createdAt")), 12, R.color.wallet_muted);
                    timeText.setFontFeatureSettings("tnum");
                    statusRow.addView(timeText);
                    card.addView(statusRow);

                    // Amounts: 2 rows x 3 columns
                    String[][] amtLabels = {{"总量","totalAmount"},{"余量","remainingAmount"},{"锁定","lockedAmount"},
                            {"已售","soldAmount"},{"已退回","returnedAmount"},{"每笔起购","minAmount"}};
                    // Six label/key pairs fill two rows of three. Row 0 takes indices 0 to 2 and
                    // row 1 takes 3 to 5, and c % 3 > 0 adds the gap before the second and third
                    // column of each row.
                    for (int r = 0; r < 2; r++) {
                        LinearLayout amtRow = ViewUtils.createHorizontalLayout(this);
                        for (int c = r * 3; c < r * 3 + 3; c++) {
                            LinearLayout.LayoutParams colLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                            if (c % 3 > 0) colLp.leftMargin = ViewUtils.dpToPx(this, 8);
                            String label = amtLabels[c][0];
                            String rawValue = JsonHelper.getString(activeAd, amtLabels[c][1]);
                            // Missing amounts become "" before formatting, so each cell still ends
                            // in " C".
                            if (rawValue == null) rawValue = "";
                            String value = android.support.v4.media.c_2.formatAmount(rawValue) + " C";
                            LinearLayout col = ViewUtils.createVerticalLayout(this);
                            col.addView(ViewUtils.createTextView(this, label, 12, R.color.wallet_muted));
                            TextView valText = ViewUtils.createTextView(this, value, 15, R.color.wallet_text);
                            ViewUtils.setMediumTypeface(valText);
                            valText.setFontFeatureSettings("tnum"); valText.setSingleLine(true); valText.setEllipsize(TextUtils.TruncateAt.END);
                            LinearLayout.LayoutParams valLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            valLp.topMargin = ViewUtils.dpToPx(this, 3);
                            col.addView(valText, valLp);
                            amtRow.addView(col, colLp);
                        }
                        LinearLayout.LayoutParams amtRowLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        amtRowLp.topMargin = ViewUtils.dpToPx(this, 12);
                        card.addView(amtRow, amtRowLp);
                    }

                    // Payment method + actions row
                    LinearLayout adPayRow = ViewUtils.createHorizontalLayout(this);
                    adPayRow.setGravity(Gravity.CENTER_VERTICAL);
                    String adMethod = JsonHelper.getString(activeAd, "methodType");
                    if (adMethod == null) adMethod = "";
                    adPayRow.addView(WalletViews.createPaymentMethodIcon(22, adMethod, this));
                    TextView adMethodText = ViewUtils.createTextView(this, android.support.v4.media.c_2.paymentMethodLabel(adMethod), 13, R.color.wallet_subtext);
                    LinearLayout.LayoutParams amt2Lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    amt2Lp.leftMargin = ViewUtils.dpToPx(this, 6);
                    adPayRow.addView(adMethodText, amt2Lp);
                    String activeOrderId = JsonHelper.getString(activeAd, "activeOrderId");
                    // The view-order link appears only when the ad reports a non-empty
                    // activeOrderId.
                    if (!(activeOrderId != null ? activeOrderId : "").isEmpty()) adPayRow.addView(ViewUtils.createLinkButton(this, "查看订单", viewOrderClick));
                    // Only ACTIVE and HIDDEN ads get the take-down link; a CLOSING ad is already
                    // being taken down.
                    if (adStatus.equals("ACTIVE") || adStatus.equals("HIDDEN")) {
                        TextView offShelf = ViewUtils.createLinkButton(this, "下架", cancelClick);
                        offShelf.setTextColor(ViewUtils.getStatusColor(this, 3));
                        LinearLayout.LayoutParams ofLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        ofLp.leftMargin = ViewUtils.dpToPx(this, 10);
                        adPayRow.addView(offShelf, ofLp);
                    }
                    LinearLayout.LayoutParams actRowLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    actRowLp.topMargin = ViewUtils.dpToPx(this, 12);
                    card.addView(adPayRow, actRowLp);
                    addSectionWithMargin(ViewUtils.createLabeledView(this, "我的卖单", card, null), 4);
                } else if (android.support.v4.media.c_2.hasAvailableAction(sellEligibility, "SELL")) {
                    addSectionWithMargin(ViewUtils.createLabeledView(this, null,
                                    ViewUtils.createPrimaryButton(this, "发布卖单", new TradeClickListener(this, 3)),
                                    "每人同时只能有一张卖单。发布后出售数量从可用余额转入「交易占用」。"), 4);
                } else if (android.support.v4.media.c_2.hasAvailableAction(sellEligibility, "ADD_RECEIVING_METHOD")) {
                    addSectionWithMargin(ViewUtils.createLabeledView(this, null,
                                    ViewUtils.createPrimaryButton(this, "添加收款方式", new TradeClickListener(this, 4)),
                                    "出售前请先添加一种可用的收款方式。"), 4);
                } else if (sellEligibility != null) {
                    addSectionWithMargin(ViewUtils.createNoticeBanner(1, "当前钱包暂时无法发布卖单", this), 4);
                } else {
                    addSectionWithMargin(ViewUtils.createCardButton(this, "刷新出售权限", new TradeClickListener(this, 5)), 4);
                }
            }

            // Sell orders
            if (!pendingOrders.isEmpty()) {
                List<View> orderRows = new ArrayList<>();
                for (JsonObject order : pendingOrders) {
                    orderRows.add(WalletViews.createOrderRow(this, order, new TradeClickListener2(this, order, 3)));
                }
                addSectionWithMargin(ViewUtils.createLabeledView(this, active ? "待处理" : "出售订单",
                        ViewUtils.createDividedList(this, 58, orderRows),
                        active ? "买家付款后，请先在收款账户确认到账，再放币。" : null), 14);
                addLoadMoreFooter();
            } else if (!active) {
                addSectionWithMargin(WalletViews.buildEmptyView(this, "还没有已完成的出售", null), 4);
            }
        }
    }

    /**
     * Returns false only once data has loaded. Otherwise it adds the error card with a retry
     * button, or the loading view, and returns true, and callers must then stop building.
     */
    public final boolean showLoadingOrError() {
        if (loaded) return false;
        if (loadError != null) {
            String msg = OrderFormatter.describeError(loadError);
            addSectionWithMargin(WalletViews.buildEmptyView(this,
                    msg != null && !msg.isEmpty() ? msg : "加载失败",
                    ViewUtils.createCardButton(this, "重试", new TradeClickListener(this, 6))), 8);
        } else {
            addSectionWithMargin(WalletViews.createLoadingView(this), 8);
        }
        return true;
    }

    /**
     * Only a hint label is added here; nothing in this method fetches the next page.
     */
    public final void addLoadMoreFooter() {
        if (nextCursor != null && !nextCursor.isEmpty()) {
            TextView more = ViewUtils.createTextView(this, "上滑加载更多", 13, R.color.wallet_muted);
            more.setGravity(Gravity.CENTER);
            addSectionWithMargin(more, 14);
        }
    }

    public final void showOrderDialog(JsonObject ad) {
        // Showing a dialog on a finishing or destroyed activity fails with a bad window token, so
        // the call is ignored then.
        if (isFinishing() || isDestroyed()) return;
        BuyDialog dialog = new BuyDialog(this, ad, new TradeCallback(this, 4), new TradeActionRunnable(this, 1), new TradeActionRunnable(this, 2), new TradeCallback(this, 5));
        // The dialog is shown before loadOrder is called, so it is already visible while the order
        // data loads.
        dialog.dialog.show();
        dialog.loadOrder();
    }

    public final void checkUnfinishedOrder(String orderId) {
        if (isFinishing() || isDestroyed()) return;
        // A null id shows the loading state and sends a WalletLoader(4) request. A known id
        // instead asks the user to open that unfinished purchase first.
        if (orderId == null) {
            showLoading();
            WalletManager.getInstance().request(new WalletLoader(4),
                    new ActivityRefreshListener(this), new TradeCallback(this, 3));
            return;
        }
        showConfirmDialog("你有一笔购买订单还没完成，完成或取消后才能再买。", "查看订单", new OrdersOpenRunnable(this, orderId, 0));
    }

    public final void showConfirmDialog(String message, String positiveText, Runnable action) {
        if (isFinishing() || isDestroyed()) return;
        // The negative button has no listener, so it only dismisses the dialog; the positive
        // button runs the given action through RunnableClickListener.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setNegativeButton("继续浏览", null)
                .setPositiveButton(positiveText, new RunnableClickListener(action, 1))
                .show();
    }

    public final void takeOffShelf(JsonObject ad) {
        // The busy check stops a second take-down request while one is already running.
        if (busy) return;
        showLoading();
        // The current id is captured without incrementing, so a later loadData or resetState makes
        // it differ from requestId by the time the callback is handed it.
        int reqId = requestId;
        WalletManager.getInstance().request(new WalletLoader(2),
                new ActivityRefreshListener(this), new TradeOrderLoadCallback(this, reqId, ad, 0));
    }

    public final void resetState() {
        // Bumping the id means an id given to any earlier request no longer equals the current
        // one.
        requestId++;
        // Filters, tabs and sellEligibility are kept. Only the loaded data and load flags are
        // reset, so the next rebuild shows the loading view.
        pendingOrders = sellOrders = buyOrders = Collections.emptyList();
        nextCursor = null;
        tradingSuspended = false;
        loaded = false;
        loadError = null;
        dataPending = false;
    }

}
