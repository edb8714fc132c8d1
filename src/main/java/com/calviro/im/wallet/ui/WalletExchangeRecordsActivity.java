/*
 * Shows exchange history, either as a paged list or, when the intent carries an exchangeId, as the
 * detail of one exchange. buildContent validates the id and calls loadPage. loadPage bumps
 * requestSeq, sets hasRequested, clears the previous error and redraws, then sends a request whose
 * result goes to WalletDispatcher with that request id and cursor. renderContent rebuilds the
 * whole screen from the shared fields loadError, detail, recordsById, hasRequested and hasMore.
 */
package com.calviro.im.wallet.ui;

import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.linkoo.chat.R;

import app.ui.layout.ViewUtils;
import app.dispatch.CallbackDispatcher;
import app.callback.RequestContext;
import app.network.WalletManager;
import app.trade.AmountFormat;
import app.trade.AmountUtils;
import app.trade.ApiException;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;
import app.trade.TimeFormat;
import app.wallet.handlers.ActivityRefreshListener;
import app.wallet.handlers.ViewClickListener;
import app.wallet.handlers.WalletDispatcher;
import app.wallet.handlers.WalletViews;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

public final class WalletExchangeRecordsActivity extends WalletBaseActivity {
    /** Read by the screen's helpers when they start; 0 is the only value. */
    public static final int clinitTrigger = 0;

    public static final int STABILITY = 0;

    public static final int DEFAULT_PAGE = 20;

    /**
     * Records keyed by id; insertion order is kept, so list rows appear in the order the records
     * were put in.
     */
    public final LinkedHashMap recordsById = new LinkedHashMap();

    /**
     * Incremented by every loadPage call and passed with its request as the request id.
     */
    public int requestSeq;

    /**
     * Set by loadPage. While it is true, renderContent shows the loading view instead of the empty
     * view and leaves out the load-more and retry prompts.
     */
    public boolean hasRequested;

    public ApiException loadError;

    public JsonObject detail;

    public String nextCursor;

    public boolean hasMore;

    public String exchangeId;


    @Override
    public final void buildContent() {
        exchangeId = getIntent().getStringExtra("exchangeId");
        String currentExchangeId = exchangeId;
        // An id that is not 1 to 128 letters, digits, underscores or hyphens closes the screen
        // before any request; a missing id selects list mode.
        if (currentExchangeId != null && !currentExchangeId.matches("[A-Za-z0-9_-]{1,128}")) {
            finish();
            return;
        }
        if (exchangeId == null) {
            // Only list mode gets the scroll listener; the detail view has no pages.
            scrollView.setOnScrollChangeListener(new CallbackDispatcher(this, 21));
        }
        loadPage(null);
    }

    @Override
    public final void refreshData() {
        // A refresh always restarts from the first page or reloads the detail, and drops any
        // cursor.
        loadPage(null);
    }

    @Override
    public final String getTitleText() {
        // Reads the intent rather than exchangeId, so the title is right even before buildContent
        // sets the field.
        return getIntent().getStringExtra("exchangeId") == null ? "兑换明细" : "兑换详情";
    }

    @Override
    public final boolean isRefreshEnabled() {
        return true;
    }

    public final void loadPage(String cursor) {
        int requestId = ++requestSeq;
        hasRequested = true;
        loadError = null;
        // Redrawing before the request shows the loading state and removes any old error banner.
        renderContent();

        // The first list page asks for page=1 with pageSize 20. A non-empty cursor switches to
        // cursor paging, with the cursor URL-encoded, and the detail path encodes the id. The
        // cursor is ignored whenever an exchangeId is set.
        String url = exchangeId == null
                ? "/me/exchanges?page=1&pageSize=" + DEFAULT_PAGE
                : "/me/exchanges/" + Uri.encode(exchangeId);
        if (exchangeId == null && cursor != null && !cursor.isEmpty()) {
            url = "/me/exchanges?cursor=" + RequestContext.urlEncode(cursor)
                    + "&pageSize=" + DEFAULT_PAGE;
        }

        WalletManager.getInstance().request(new com.tencent.qcloud.tuikit.tuichat.model.WalletTaskSource(url, 4),
                new ActivityRefreshListener(this),
                new WalletDispatcher(this, requestId, cursor, 1));
    }


    public final void renderContent() {
        // Every call rebuilds from scratch: error banner first, then detail, list or placeholder,
        // then the load-more and retry prompts.
        clearContent();
        if (loadError != null) {
            addSection(ViewUtils.createNoticeBanner(3, OrderFormatter.describeError(loadError), this));
        }

        String targetExchange = exchangeId;
        // Detail mode puts the received amount in the header, followed by the paid amount, rate,
        // reference rate (a dash if absent), time and the exchange id.
        if (targetExchange != null && detail != null) {
            addSection(ViewUtils.createAmountHeader(this, formatAmount(detail, "to"), "兑换到账"));
            LinearLayout gap = ViewUtils.createKeyValueRow(this, "支付金额", formatAmount(detail, "from"), 0, false);
            LinearLayout rate = ViewUtils.createKeyValueRow(this, "汇率", AmountFormat.formatRate(
                    JsonHelper.getString(detail, "fromAsset"),
                    JsonHelper.getString(detail, "executionRate")), 0, false);
            String reference = JsonHelper.getString(detail, "referenceRate");
            LinearLayout referenceRate = ViewUtils.createKeyValueRow(this, "OKX 基准汇率", reference == null ? "—" : reference, 0, false);
            LinearLayout time = ViewUtils.createKeyValueRow(this, "成交时间", TimeFormat.formatTime(JsonHelper.getString(detail, "createdAt")), 0, false);
            LinearLayout orderNumber = ViewUtils.createKeyValueRow(this, "兑换单号", exchangeId, 0, true);
            addSection(ViewUtils.createDividedLayout(this, gap, rate, referenceRate, time, orderNumber));
        } else if (targetExchange == null && !recordsById.isEmpty()) {
            ArrayList rows = new ArrayList();

            for (JsonObject record : (Collection<JsonObject>) recordsById.values()) {
                String fromAsset = JsonHelper.getString(record, "fromAsset");
                String toAsset = JsonHelper.getString(record, "toAsset");
                LinearLayout row = ViewUtils.createHorizontalLayout(this);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(ViewUtils.dpToPx(this, 16.0F), ViewUtils.dpToPx(this, 10.0F), ViewUtils.dpToPx(this, 16.0F), ViewUtils.dpToPx(this, 10.0F));
                View icon = ViewUtils.createCircleIcon(this, R.drawable.ic_wallet_c57_swap, -13455898, 30);
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(this, 30.0F), ViewUtils.dpToPx(this, 30.0F));
                row.addView(icon, iconParams);
                LinearLayout textColumn = ViewUtils.createVerticalLayout(this);
                TextView title = ViewUtils.createTextView(this, AmountFormat.unitLabel(fromAsset) + " → " + AmountFormat.unitLabel(toAsset), 16.0F, R.color.wallet_text);
                textColumn.addView(title);
                // The rate subtitle is added only when executionRate parses as positive.
                if (AmountUtils.signumOf(JsonHelper.getString(record, "executionRate")) > 0) {
                    TextView subtitle = ViewUtils.createTextView(this, AmountFormat.formatRate(fromAsset, JsonHelper.getString(record, "executionRate")), 13.0F, R.color.wallet_muted);
                    LinearLayout.LayoutParams subtitleParams = ViewUtils.matchWidthParams();
                    subtitleParams.topMargin = ViewUtils.dpToPx(this, 2);
                    textColumn.addView(subtitle, subtitleParams);
                }

                TextView time = ViewUtils.createTextView(this, android.support.v4.media.c_2.formatIsoTimeShort(JsonHelper.getString(record, "createdAt")), 13.0F, R.color.wallet_muted);
                LinearLayout.LayoutParams timeParams = ViewUtils.matchWidthParams();
                timeParams.topMargin = ViewUtils.dpToPx(this, 2);
                textColumn.addView(time, timeParams);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
                textParams.leftMargin = ViewUtils.dpToPx(this, 12.0F);
                row.addView(textColumn, textParams);
                LinearLayout amountColumn = ViewUtils.createVerticalLayout(this);
                amountColumn.setGravity(Gravity.END);
                // The received amount is prefixed "+" and the paid amount "-", each with its own
                // asset unit.
                TextView toAmount = ViewUtils.createTextView(this, "+" + AmountFormat.formatWithUnit(AmountUtils.parseDecimal(JsonHelper.getString(record, "toAmount")), toAsset), 16.0F, R.color.wallet_good);
                ViewUtils.setMediumTypeface(toAmount);
                toAmount.setFontFeatureSettings("tnum");
                TextView fromAmount = ViewUtils.createTextView(this, "-" + AmountFormat.formatWithUnit(AmountUtils.parseDecimal(JsonHelper.getString(record, "fromAmount")), fromAsset), 13.0F, R.color.wallet_muted);
                fromAmount.setFontFeatureSettings("tnum");
                TextView[] amountViews = new TextView[]{toAmount, fromAmount};
                int count = amountViews.length;

                for (int index = 0; index < count; ++index) {
                    TextView amount = amountViews[index];
                    amount.setMaxLines(1);
                    amount.setGravity(Gravity.END);
                }

                amountColumn.addView(toAmount);
                LinearLayout.LayoutParams fromParams = ViewUtils.matchWidthParams();
                fromParams.topMargin = ViewUtils.dpToPx(this, 2);
                amountColumn.addView(fromAmount, fromParams);
                LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                amountParams.leftMargin = ViewUtils.dpToPx(this, 12.0F);
                row.addView(amountColumn, amountParams);
                rows.add(row);
            }

            addSection(ViewUtils.createDividedList(this, 58, rows));
        } else if (loadError == null) { 
            if (hasRequested) {
                addSection(WalletViews.createLoadingView(this));
            } else {
                addSection(WalletViews.buildEmptyView(this, "还没有兑换记录", null));
            }
        }

        // The load-more hint needs more pages, hasRequested unset and no error.
        if (hasMore && !hasRequested && loadError == null) {
            TextView loadMore = ViewUtils.createTextView(this, "上滑加载更多", 13.0F, R.color.wallet_muted);
            loadMore.setGravity(Gravity.CENTER);
            addSectionWithMargin(loadMore, 12);
        }

        if (loadError != null && !hasRequested) {
            addSection(ViewUtils.createLinkButton(this, "重试", new ViewClickListener(this, 0)));
        }

    }


    /**
     * Reads the prefix plus "Asset" and "Amount", so "to" reads toAsset and toAmount. The result
     * is the formatted amount, a space, then the asset code, or a dash when the code is missing.
     */
    public static String formatAmount(JsonObject record, String assetPrefix) {
        String asset = JsonHelper.getString(record, assetPrefix + "Asset");
        return AmountUtils.formatAmount(JsonHelper.getString(record, assetPrefix + "Amount")) + " " + (asset == null ? "—" : asset);
    }
}
