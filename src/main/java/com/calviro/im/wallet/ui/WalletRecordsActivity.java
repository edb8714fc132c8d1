/*
 * Shows one kind of wallet record (taken from the intent's "kind" extra) as a paged list that
 * grows while the user scrolls. buildContent lays out the optional asset switch, the monthly
 * summary line, the list container and the loading line, then calls reload. reload resets the
 * paging state, requests the current month's summary when that line exists, builds the first
 * PageQuery and hands off to loadNextPage. loadNextPage sends a request that carries a snapshot of
 * the generation and query, and renderRecords later rebuilds the list card from records once
 * pendingRender is set. The static helpers turn raw status and bucket codes into display text.
 */
package com.calviro.im.wallet.ui;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.linkoo.chat.R;

import app.ui.layout.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

import app.account.AccountTypes;

import app.network.WalletManager;

import app.trade.ApiQuote;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;
import app.trade.PageQuery;
import app.trade.TimeZones;

import app.wallet.handlers.ActivityRefreshListener;
import app.wallet.handlers.MonthSummaryCallback;
import app.wallet.handlers.RecordsScrollCallback;
import app.wallet.handlers.TransactionRecord;
import app.wallet.handlers.WalletDispatcher;

import app.push.ResultDispatcher;
import app.dispatch.CallbackDispatcher;
import app.dispatch.MultiActionClickListener;
import app.notice.WalletResponseHandler;
import app.trade.RecordLabels;

/**
 * 记录列表页：按 {@code kind} 展示记录。
 *
 * 列表以线性布局就地追加（无 RecyclerView）。滚动变化时判断位置，接近底部时自动加载下一页。
 */
public class WalletRecordsActivity extends WalletBaseActivity {

    /** 缺省 kind。 */
    public static final int DEFAULT_KIND = 0;

    /**
     * listContainer holds the record card that renderRecords rebuilds; loadingText sits below it
     * and shows the loading message.
     */
    public LinearLayout listContainer;
    public TextView loadingText;
    public LinearLayout summaryLayout;

    /**
     * Raw list whose elements must be JsonObject, because renderRecords casts each one without
     * checking.
     */
    public ArrayList records = new ArrayList();
    public String headerTitle;
    /**
     * renderRecords does nothing unless this is set, and it clears the flag before rebuilding.
     */
    public boolean pendingRender;

    public int kind;
    /**
     * loadNextPage runs only when loading and listEnded are both false and at least one of hasMore
     * and lastPageDone is true; reload sets them back to false, true, false, false in the order
     * loading, hasMore, listEnded, lastPageDone.
     */
    public boolean loading, hasMore, listEnded, lastPageDone;
    public int nextPage;

    public int totalCount;
    public int assetId;
    public PageQuery pageQuery;

    public WalletUi$Segmented assetSegment;
    public final HashSet seenIds = new HashSet();
    /**
     * Incremented by every reload; loadNextPage copies the current value into its dispatcher so
     * each request carries the generation that was current when it was sent.
     */
    public int loadGeneration;
    /** 月度摘要文本，仅 kind 为 0 时创建。 */
    public TextView summaryText;
    /**
     * Incremented for each summary request and passed to MonthSummaryCallback along with the asset
     * id.
     */
    public int summaryRequestId;

    @Override
    public final void buildContent() {
        kind = getIntent().getIntExtra("kind", DEFAULT_KIND);
        // DEFAULT_KIND is 0, so kinds 0, 3 and 4 get the asset switch; it starts hidden with the
        // first option selected.
        if (kind == DEFAULT_KIND || kind == 3 || kind == 4) {
            assetSegment = new WalletUi$Segmented(this, "USDT", "57C");
            assetSegment.setSelected(0);
            assetSegment.setVisibility(View.GONE);
            assetSegment.setOnChange(new RecordsScrollCallback(this));
            assetSegment.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(this, 34)));
            addSectionWithMargin(assetSegment, 10);
        }

        // The summary line exists only for kind 0; later code checks summaryText for null to
        // decide whether to fetch a summary.
        if (kind == 0) {
            summaryText = ViewUtils.createTextView(this, "", 13, R.color.wallet_subtext);
            ViewUtils.lockNumberFont(summaryText);
            // "tnum" selects tabular figures so digits keep equal widths and stay aligned.
            summaryText.setFontFeatureSettings("tnum");
            summaryText.setPadding(ViewUtils.dpToPx(this, 4), 0, ViewUtils.dpToPx(this, 4), 0);
            summaryText.setVisibility(View.GONE);
            addSectionWithMargin(summaryText, 10);
        }

        listContainer = ViewUtils.createVerticalLayout(this);
        addSectionWithMargin(listContainer, 0);

        loadingText = ViewUtils.createTextView(this, "", 13, R.color.wallet_muted);
        loadingText.setGravity(Gravity.CENTER);
        loadingText.setMinHeight(ViewUtils.dpToPx(this, 56));
        loadingText.setLineSpacing(ViewUtils.dpToPx(this, 2), 1f);
        loadingText.setPadding(0, ViewUtils.dpToPx(this, 8), 0, ViewUtils.dpToPx(this, 8));
        addSectionWithMargin(loadingText, 0);

        // The scroll listener is attached before the first reload so that scrolling during the
        // first load is already seen.
        scrollView.setOnScrollChangeListener(new RecordsScrollCallback(this));

        reload();
        // The extra request with code 28 is sent only when the asset switch was created, that is
        // for kinds 0, 3 and 4.
        if (assetSegment != null) WalletManager.getInstance().request(new ResultDispatcher(28), new ActivityRefreshListener(this), new RecordsScrollCallback(this));
    }

    @Override
    public final void refreshData() { reload(); }

    @Override
    public final String getTitleText() { return RecordLabels.titleFor(getIntent().getIntExtra("kind", DEFAULT_KIND)); }

    @Override
    public final boolean isRefreshEnabled() { return true; }

    /** 有待渲染数据时，以当前记录重建整张列表卡片。 */
    public final void renderRecords() {
        if (!pendingRender) return;
        pendingRender = false;

        // Every record in records becomes one row in the order of the list, and all rows are
        // placed in a single new card.
        ArrayList rows = new ArrayList(records.size());
        int count = records.size();
        for (int i = 0; i < count; i++) {
            JsonObject m = (JsonObject) records.get(i);
            TransactionRecord view = TransactionRecord.fromJson(kind, m);
            LinearLayout row = ViewUtils.createHorizontalLayout(this);
            row.setBaselineAligned(false);
            row.setMinimumHeight(ViewUtils.dpToPx(this, 64));
            row.setPadding(ViewUtils.dpToPx(this, 14), 0, ViewUtils.dpToPx(this, 16), 0);

            row.addView(ViewUtils.createCircleIcon(this, view.iconRes, view.color, 40));

            LinearLayout content = ViewUtils.createVerticalLayout(this);
            TextView title = ViewUtils.createTextView(this, view.title, 16, R.color.wallet_text);
            title.setMaxLines(1);
            title.setEllipsize(TextUtils.TruncateAt.END);
            content.addView(title, ViewUtils.matchWidthParams());
            LinearLayout.LayoutParams subtitleLp = ViewUtils.matchWidthParams();
            subtitleLp.topMargin = ViewUtils.dpToPx(this, 3);
            TextView subtitle = ViewUtils.createTextView(this, view.subtitle, 13, R.color.wallet_muted);
            subtitle.setMaxLines(1);
            subtitle.setEllipsize(TextUtils.TruncateAt.END);
            content.addView(subtitle, subtitleLp);
            LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            contentLp.gravity = Gravity.TOP;
            contentLp.topMargin = ViewUtils.dpToPx(this, 11);
            contentLp.leftMargin = ViewUtils.dpToPx(this, 12);
            contentLp.rightMargin = ViewUtils.dpToPx(this, 10);
            row.addView(content, contentLp);

            // An amount equal to the literal "查看" is drawn in the accent colour at 15sp without
            // the number font; any other amount uses the good colour when incoming and the normal
            // text colour otherwise.
            boolean claim = "查看".equals(view.amount);
            TextView amount;
            if (claim) {
                amount = ViewUtils.createTextView(this, view.amount, 15, R.color.wallet_accent);
            } else {
                amount = ViewUtils.createTextView(this, view.amount, 16, view.incoming ? R.color.wallet_good : R.color.wallet_text);
                ViewUtils.lockNumberFont(amount);
                amount.setFontFeatureSettings("tnum");
            }
            amount.setMaxLines(1);
            row.addView(amount);

            // Joins title, subtitle and amount into one content description so the whole row is
            // read as one item.
            row.setContentDescription(view.title + "，" + view.subtitle + "，" + view.amount);
            // 点按反馈取主题的 selectableItemBackground
            TypedValue value = new TypedValue();
            // Any row gets a foreground only when the attribute resolves to a real resource id; a
            // resourceId of 0 means there is no drawable to load.
            if (getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
                int resourceId = value.resourceId;
                if (resourceId != 0) {
                    row.setForeground(ContextCompat.getDrawable(this, resourceId));
                }
            }
            String rowId = JsonHelper.getString(m, "id");
            // The click handler receives the record's "id" string and action code 18.
            row.setOnClickListener(new MultiActionClickListener(this, rowId, 18));
            rows.add(row);
        }
        // The old card is removed first so the container never holds two copies; the top margin is
        // then 20dp if other children remain and 16dp if the container is empty.
        if (summaryLayout != null) listContainer.removeView(summaryLayout);
        summaryLayout = ViewUtils.createLabeledView(this, headerTitle, ViewUtils.createDividedList(this, 66, rows), null);
        LinearLayout.LayoutParams cardLp = ViewUtils.matchWidthParams();
        cardLp.topMargin = ViewUtils.dpToPx(this, listContainer.getChildCount() != 0 ? 20 : 16);
        listContainer.addView(summaryLayout, cardLp);
    }

    public final void checkLoadMore() {
        // Pixels left below the viewport, for example content 2000, scrollY 1200 and viewport 700
        // leave 100, which triggers a load whenever 120dp is more than 100px.
        int remaining = contentLayout.getHeight() - scrollView.getScrollY() - scrollView.getHeight();
        if (remaining < ViewUtils.dpToPx(this, 120)) loadNextPage();
    }

    public final void loadNextPage() {
        if (loading || listEnded) return;
        if (!hasMore && !lastPageDone) return;
        loading = true;
        loadingText.setText("加载中…");
        // The generation and query are copied before the asynchronous request so that a reload
        // made later cannot change the values this request carries.
        int requestGen = loadGeneration;
        int requestKind = kind;
        PageQuery requestQuery = pageQuery;
        WalletManager.getInstance().request(new WalletResponseHandler(requestKind, 8, requestQuery), new ActivityRefreshListener(this), new WalletDispatcher(this, requestGen, requestQuery, 3));
    }

    public final void reload() {
        // Bumping the generation first marks any request already in flight as belonging to an
        // older generation.
        ++loadGeneration;
        seenIds.clear();
        totalCount = 0;
        nextPage = 1;
        if (summaryText != null) {
            int reqGen = ++summaryRequestId;
            int reqAsset = assetId;
            long now = WalletManager.getInstance().apiClient.serverTimeMillis();
            // The month is taken from server time in the GMT8 zone; Calendar.MONTH counts from
            // zero, so a month index of 2 becomes "03".
            Calendar calendar = Calendar.getInstance(TimeZones.GMT8, Locale.US);
            calendar.setTimeInMillis(now);
            String month = String.format(Locale.US, "%04d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
            StringBuilder summaryPath = new StringBuilder("/me/ledger-summaries?month=");
            summaryPath.append(month);
            // The asset parameter is added only for a non-zero asset id; 0 means no asset filter.
            if (reqAsset != 0) {
                summaryPath.append("&asset=");
                summaryPath.append(AccountTypes.assetCode(reqAsset));
            }
            WalletManager.getInstance().request(new CallbackDispatcher(summaryPath, 27), new ActivityRefreshListener(this), new MonthSummaryCallback(this, reqGen, reqAsset));
        }
        // The first page is page 1 with size 20 and asset 0; with an asset selected the query is
        // rebuilt with the same page size and that asset.
        PageQuery firstQuery = pageQuery = new PageQuery(null, 1, 20, 0);
        if (assetId != 0) pageQuery = new PageQuery(null, 1, firstQuery.pageSize, assetId);
        // Flags are reset just before loadNextPage because its guards would otherwise block the
        // first page, for example if a load was still marked in progress.
        lastPageDone = false;
        loading = false;
        listEnded = false;
        hasMore = true;
        loadNextPage();
    }

    /** kind 为 1 且状态为 BELOW_MINIMUM 时成立。 */
    public static boolean isBelowMinimum(int kind, JsonObject m) {
        return kind == 1 && "BELOW_MINIMUM".equals(JsonHelper.getString(m, "status"));
    }

    /** 资金分桶的显示文本：未知值原样保留，空值显示「—」。 */
    public static String bucketLabel(String bucket) {
        // Null or empty input gives the dash, the four known codes get fixed labels, and any other
        // code is returned unchanged.
        if (bucket == null || bucket.isEmpty()) return "—";
        switch (bucket) {
            case "available": return "可用";
            case "withdrawal_hold": return "提现占用";
            case "packet_escrow": return "红包托管";
            case "risk_hold": return "风险冻结";
            default: return bucket;
        }
    }

    public static String getAccountLabel() {
        ApiQuote net = WalletManager.getInstance().apiClient.getToken();
        // Returns the wallet uid from the current token, or an empty string when either the token
        // or the uid is null.
        return (net != null && net.walletUid != null) ? net.walletUid : "";
    }

    public static String formatStatus(int kind, String status) {
        // Empty or null status returns early, so the isEmpty checks inside the switch cases never
        // match.
        if (status == null || status.isEmpty()) return "—";
        String label;
        switch (kind) {
            case 1:
                if (status.isEmpty()) label = status;
                else switch (status) {
                    case "CREDITED_AVAILABLE": label = "已入账"; break;
                    case "BELOW_MINIMUM": label = "未入账（低于最低金额）"; break;
                    case "CREDITED_RISK_HELD": label = "已入账（受限）"; break;
                    default: label = OrderFormatter.describePendingStatus(status); break;
                }
                break;
            case 2:
                label = OrderFormatter.describeSigningStatus(status);
                break;
            case 3:
                label = status.isEmpty() ? status : OrderFormatter.describePendingStatus(status);
                break;
            case 4:
                if (status.isEmpty()) label = status;
                else switch (status) {
                    case "OPEN": label = "可领取"; break;
                    case "COMPLETED": label = "已领完"; break;
                    case "EXPIRED": label = "已过期"; break;
                    default: label = OrderFormatter.describePendingStatus(status); break;
                }
                break;
            default:
                label = status;
        }
        // The generic mapping applies only when the kind-specific step left the raw status
        // unchanged; for example kind 0 with "PENDING" gives "处理中", while kind 4 with "COMPLETED"
        // was already mapped to "已领完" above.
        if (status.equals(label)) {
            switch (status) {
                case "COMPLETED": return "已完成";
                case "PENDING": return "处理中";
                case "CLAIMED": return "已领取";
                case "BELOW_MINIMUM": return kind == 1 ? "未入账（低于最低金额）" : status;
                default: return status;
            }
        }
        return label;
    }
}
