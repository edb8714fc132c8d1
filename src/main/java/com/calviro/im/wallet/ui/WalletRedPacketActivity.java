/*
 * Shows one red packet, identified by the "redPacketId" intent extra: its sender, greeting, amount
 * received, countdown, summary figures and claim records, plus a claim button while it can still
 * be claimed. buildContent starts loadPacketDetail, which sends a request through WalletManager
 * with response objects bound to this activity; renderContent rebuilds every section from the
 * shared fields (packetJson, claimJson, claims, claimListState, loadError, claiming, hasMore).
 * While resumed, a task posted on the main looper after one second drives updateCountdown. Once
 * the countdown runs out, updateCountdown starts one reload. The static helpers compare the packet
 * with the current wallet token and look up or drop the stored pending claim operation for the
 * packet.
 */
package com.calviro.im.wallet.ui;

import app.wallet.handlers.WalletResponseCallback;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.callbacks.TaskRunnable2;

import com.google.gson.JsonObject;
import com.linkoo.chat.R;
import com.calviro.im.wallet.core.PendingOperation;

import app.ui.layout.ViewUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import app.network.RedPacketStatusUtils;
import app.network.WalletManager;

import app.trade.JsonHelper;
import app.trade.AmountUtils;
import app.trade.PageQuery;
import app.trade.OrderFormatter;
import app.trade.ApiQuote;
import app.trade.ApiException;
import app.trade.TimeFormat;

import app.dialog.PendingOperationStore;
import app.notice.WalletResponseHandler;
import app.network.ResultCallback;
import app.wallet.handlers.ActivityRefreshListener;
import app.wallet.handlers.RedPacketClaimCallback;
import app.wallet.handlers.RedPacketClickListener;

import app.account.AccountTypeResolver;

/**
 * Red packet detail screen: shows the packet, lets the user claim it and
 * lists its claim records.
 */
public class WalletRedPacketActivity extends WalletBaseActivity {
    /** Read by the screen's helpers when they start; 0 is the only value. */
    public static final int clinitTrigger = 0;

    public static final int INITIAL_STATE = 0;

    /**
     * Set from the intent in buildContent. While it is empty, loadPacketDetail does nothing.
     */
    public String redPacketId;
    public JsonObject packetJson;
    public JsonObject claimJson;
    /**
     * Starts at 1 and is passed to the page request as the page to fetch next.
     */
    public int pageNumber = 1;
    public PageQuery pageRequest;
    public boolean hasMore;
    public boolean loading;
    public boolean refreshing;
    public boolean claiming;
    /**
     * Bumped by both loadPacketDetail and loadNextPage, so a generation number captured by an
     * earlier page load no longer equals the current value.
     */
    public int requestSeq;
    /**
     * Bumped only by loadPacketDetail. Its new value is the generation handed to the detail
     * response handler.
     */
    public int refreshSeq;
    /**
     * A non-null error whose code is not 4 is shown as a banner by renderContent. Code 4 is never
     * shown.
     */
    public ApiException loadError;
    /** Set once the countdown has run out and a reload was started. */
    public boolean expiryHandled;
    /**
     * The claim count shown in the list title, and in the claimed row once the packet is settled
     * and claimListState is 2.
     */
    public int loadedClaimCount;
    /**
     * Starts at 1. Passed through AccountTypeResolver.ordinalOf to choose how the claim records
     * section renders, and compared with 4 to offer a reload link.
     */
    public int claimListState = 1;
    public String claimLoadError;
    public final ArrayList claims = new ArrayList<>();
    public final HashSet seenIds = new HashSet<>();

    public TextView countdownView;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final TaskRunnable2 countdownTask = new TaskRunnable2(this, 5);

    @Override
    public final String getTitleText() {
        return "红包详情";
    }

    @Override
    public final void buildContent() {
        redPacketId = getIntent().getStringExtra("redPacketId");
        // With no id there is nothing to load, so only a notice is shown, with neither the refresh
        // icon nor a request.
        if (TextUtils.isEmpty(redPacketId)) {
            addSection(ViewUtils.createNoticeBanner(3, "未找到记录", this));
            return;
        }
        setRightIconAction(R.drawable.ic_wallet_nav_refresh,
                "刷新",
                new RedPacketClickListener(this, 0));
        loadPacketDetail();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Removing before posting leaves at most one pending post of the countdown task, even if
        // onResume runs again without onPause.
        mainHandler.removeCallbacks(countdownTask);
        // Refreshes the text right away, so the first second after resuming does not show a stale
        // value.
        updateCountdown();
        mainHandler.postDelayed(countdownTask, 1000);
    }

    @Override
    public final void onPause() {
        super.onPause();
        mainHandler.removeCallbacks(countdownTask);
    }

    @Override
    public final void onDestroy() {
        // Removed before super.onDestroy so the task cannot run against a destroyed activity.
        mainHandler.removeCallbacks(countdownTask);
        super.onDestroy();
    }

    public final void loadPacketDetail() {
        if (TextUtils.isEmpty(redPacketId)) {
            return;
        }
        // Incrementing both counters marks this as a new load. The page-load flags are cleared so
        // that loadNextPage, which returns while refreshing is true, waits for the detail reload.
        final int generation = ++refreshSeq;
        ++requestSeq;
        loading = false;
        hasMore = false;
        refreshing = true;
        // Shows the pull-to-refresh spinner for the whole reload, matching the refreshing flag set
        // above.
        refreshLayout.setRefreshing(true);
        WalletManager.getInstance().request(
                new RedPacketClaimCallback(this),
                new ActivityRefreshListener(this),
                new WalletResponseHandler(this, generation, 9));
    }

    /**
     * Loads the next page of claim records. It returns at once while another page load or a detail
     * refresh is in flight.
     */
    public final void loadNextPage() {
        if (loading || refreshing) {
            return;
        }
        loading = true;
        // The new requestSeq value and the current pageNumber are captured now, so the response
        // callback receives the values from when this request started.
        final int generation = ++requestSeq;
        final int nextPage = pageNumber;
        // Without a stored query, the first request uses new PageQuery(null, 1, 20, 0).
        final PageQuery query = pageRequest == null ? new PageQuery(null, 1, 20, 0) : pageRequest;
        WalletManager.getInstance().request(
                new com.chen.apilibrary.http.MultiTaskCallback(this, query, 16),
                new ActivityRefreshListener(this),
                new WalletResponseCallback(this, generation, nextPage, query, 2));
    }

    /**
     * Rebuilds the whole screen from the current fields. It starts by clearing content and
     * dropping the old countdownView, so updateCountdown cannot write to a view that is no longer
     * shown.
     */
    public final void renderContent() {
        clearContent();
        countdownView = null;
        ApiException error = loadError;
        boolean fatal = error != null && error.code != 4;
        final JsonObject p = packetJson;
        // Without packet data, only a fatal error gets a banner. Otherwise the screen stays empty
        // until data arrives.
        if (p == null) {
            if (fatal) {
                addSection(ViewUtils.createNoticeBanner(3,
                        OrderFormatter.describeError(error), this));
            }
            return;
        }
        final String status = JsonHelper.getString(p, "status");
        boolean sentByMe = isSentByMe(p);
        // With packet data, a fatal error is still shown, but as a type-2 banner above the packet
        // instead of replacing it.
        if (fatal) {
            addSection(ViewUtils.createNoticeBanner(2,
                    OrderFormatter.describeError(loadError), this));
        }

        // --- Hero ---
        int gap = ViewUtils.dpToPx(this, 8);
        LinearLayout card = ViewUtils.createVerticalLayout(this);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setBackgroundResource(R.drawable.bg_wallet_packet);
        card.setPadding(ViewUtils.dpToPx(this, 20), ViewUtils.dpToPx(this, 22),
                ViewUtils.dpToPx(this, 20), ViewUtils.dpToPx(this, 20));

        String avatarUrl = JsonHelper.getString(JsonHelper.getJsonObject(p, "sender"),
                "avatarUrl");
        String senderName = JsonHelper.getString(JsonHelper.getJsonObject(p, "sender"),
                "displayName");
        // Falls back to one label for the user's own packet and a generic member label otherwise.
        if (TextUtils.isEmpty(senderName)) {
            senderName = sentByMe ? "我" : "群成员";
        }
        View senderAvatar = ViewUtils.createAvatar(this, avatarUrl, senderName, 48,
                ViewUtils.withAlpha(0xFFFFFFFF, 0.25f));
        addViewWithMargin(card, senderAvatar, ViewUtils.dpToPx(this, 48), ViewUtils.dpToPx(this, 48), 0);

        TextView from = createTextView(getPacketTitle(p), 14, 0.9f);
        ViewUtils.setMediumTypeface(from);
        from.setSingleLine(true);
        from.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        addViewWithMargin(card, from, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, gap);

        String greeting = JsonHelper.getString(p, "greeting");
        TextView message = createTextView(
                TextUtils.isEmpty(greeting) ? "恭喜发财，大吉大利" : greeting,
                19, 1f);
        message.setTypeface(Typeface.DEFAULT_BOLD);
        addViewWithMargin(card, message, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, gap);

        // The received amount appears only after the user has a claim. The unit suffix is "C" when
        // OrderFormatter.is57CAsset is true for the packet and "USDT" otherwise.
        if (claimJson != null) {
            String claimAmount = JsonHelper.getString(claimJson, "amount");
            boolean is57 = OrderFormatter.is57CAsset(packetJson);
            TextView amount = createTextView(
                    OrderFormatter.formatAmount(claimAmount, is57) + " "
                            + (is57 ? "C" : "USDT"), 34, 1f);
            amount.setTypeface(Typeface.DEFAULT_BOLD);
            amount.setFontFeatureSettings("tnum");
            ViewUtils.setAutoSizeText(amount, 34);
            addViewWithMargin(card, amount, LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(this, 44),
                    ViewUtils.dpToPx(this, 14));
            TextView credited = createTextView("已存入钱包可用余额", 13, 0.85f);
            addViewWithMargin(card, credited, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, gap);
        }

        // Only an OPEN packet gets a countdown view. EXPIRED and COMPLETED get a fixed line, and
        // any other status gets neither.
        if ("OPEN".equals(status)) {
            countdownView = createTextView("", 12, 0.85f);
            ViewUtils.setMediumTypeface(countdownView);
            countdownView.setFontFeatureSettings("tnum");
            addViewWithMargin(card, countdownView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, gap);
        } else if ("EXPIRED".equals(status) || "COMPLETED".equals(status)) {
            TextView done = createTextView("EXPIRED".equals(status)
                            ? "红包已过期"
                            : "红包已被领完",
                    13, 0.9f);
            ViewUtils.setMediumTypeface(done);
            addViewWithMargin(card, done, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, gap);
        }
        addSection(card);
        // Fills the newly created countdown view at once instead of waiting for the next tick.
        updateCountdown();

        // --- Claim button ---
        JsonObject current = packetJson;
        // The button is offered only while RedPacketStatusUtils.isActive holds and no claim of the
        // user's is known. During a claim, its label changes and it is disabled.
        if (current != null && RedPacketStatusUtils.isActive(current) && claimJson == null) {
            View button = ViewUtils.createPrimaryButton(this,
                    claiming ? "领取中…" : "领取红包",
                    new RedPacketClickListener(this, 1));
            button.setBackgroundResource(R.drawable.bg_wallet_btn_packet);
            ViewUtils.setEnabledWithAlpha(button, !claiming);
            addSection(button);
        }

        // --- Red-packet info ---
        int total = JsonHelper.getInteger(p, "count") == null ? 0
                : JsonHelper.getInteger(p, "count");
        int remaining = JsonHelper.getInteger(p, "remainingCount") == null ? 0
                : JsonHelper.getInteger(p, "remainingCount");
        // Amounts become integers in millionths, so sums and differences are exact. A missing,
        // unparsable or over-precise value counts as zero.
        BigInteger totalAmount = parseScaledAmount(p, "totalAmount");
        BigInteger remainingAmount = parseScaledAmount(p, "remainingAmount");
        BigInteger refundedAmount = parseScaledAmount(p, "refundedAmount");
        boolean expired = "EXPIRED".equals(status);
        boolean refunded = refundedAmount.signum() > 0;
        // Settled means some amount was refunded, or the packet expired with nothing left in count
        // or amount.
        boolean fullySettled = refunded || (expired && remaining == 0
                && remainingAmount.signum() == 0);
        // For an unsettled packet the count is total minus remaining, e.g. 10 and 3 give 7. A
        // settled packet uses the loaded claim count only when claimListState is 2. Otherwise -1
        // hides the claimed row below.
        int claimed = fullySettled
                ? (claimListState == 2 ? loadedClaimCount : -1)
                : Math.max(0, total - remaining);
        ArrayList<View> info = new ArrayList<>();
        // Mode "EQUAL" labels a normal packet. Any other or missing mode labels a lucky-draw
        // packet.
        info.add(ViewUtils.createKeyValueRow(this,
                "类型",
                "EQUAL".equals(JsonHelper.getString(p, "mode"))
                        ? "普通红包"
                        : "拼手气红包",
                0, false));
        info.add(ViewUtils.createKeyValueRow(this,
                "总金额",
                OrderFormatter.formatAmount(JsonHelper.getString(p, "totalAmount"),
                        OrderFormatter.is57CAsset(packetJson)) + " "
                        + (OrderFormatter.is57CAsset(packetJson) ? "C" : "USDT"),
                0, false));
        if (claimed >= 0) {
            info.add(ViewUtils.createKeyValueRow(this,
                    "已领取",
                    claimed + " / " + total + " 个",
                    0, false));
        }
        // The claimed amount is shown to the sender, or to anyone once the packet is no longer
        // OPEN.
        if (sentByMe || !"OPEN".equals(status)) {
            // Claimed value is total minus remaining minus refunded, floored at zero. For example
            // 10000000 − 2500000 − 0 = 7500000 millionths, which BigDecimal with scale 6 turns
            // back into "7.500000" for formatting.
            BigInteger claimedValue = totalAmount.subtract(remainingAmount)
                    .subtract(refundedAmount).max(BigInteger.ZERO);
            String claimedText = OrderFormatter.formatAmount(
                    new BigDecimal(claimedValue, 6).toPlainString(),
                    OrderFormatter.is57CAsset(p));
            info.add(ViewUtils.createKeyValueRow(this,
                    "已领金额",
                    claimedText + " / "
                            + OrderFormatter.formatAmount(
                                    JsonHelper.getString(p, "totalAmount"),
                                    OrderFormatter.is57CAsset(packetJson)) + " "
                            + (OrderFormatter.is57CAsset(packetJson) ? "C" : "USDT"),
                    0, false));
        }
        // A refund line appears only for a positive refunded amount, in the wallet_good color.
        if (refundedAmount.signum() > 0) {
            info.add(ViewUtils.createKeyValueRow(this,
                    "已退回",
                    OrderFormatter.formatAmount(JsonHelper.getString(p, "refundedAmount"),
                            OrderFormatter.is57CAsset(packetJson))
                            + " " + (OrderFormatter.is57CAsset(packetJson) ? "C" : "USDT"),
                    ContextCompat.getColor(this, R.color.wallet_good), false));
        }
        // The footnote switches to the refund notice once any amount was refunded. Otherwise it
        // states the 24-hour expiry and automatic refund.
        addSection(ViewUtils.createLabeledView(this,
                "红包信息",
                ViewUtils.createDividedList(this, 16, info),
                refunded ? "未领取的金额已由系统退回发送者"
                        : "红包 24 小时后过期，未领取部分由系统自动退回"));

        // --- Claim records ---
        ArrayList<View> claimRows = new ArrayList<>();
        String claimTitle;
        // Cases 0, 2 and 3 of the resolved ordinal show a single placeholder row: loading, not yet
        // viewable (worded differently for the sender) and the load error. Any other ordinal lists
        // the loaded claims.
        switch (AccountTypeResolver.ordinalOf(claimListState)) {
            case 0:
                claimTitle = "领取记录";
                claimRows.add(ViewUtils.createMultiLineRow(this,
                        "加载中…"));
                break;
            case 2:
                claimTitle = "领取记录";
                claimRows.add(ViewUtils.createMultiLineRow(this,
                        sentByMe ? "红包领完或到期后可查看领取记录"
                                : "领取后可查看领取记录"));
                break;
            case 3:
                claimTitle = "领取记录";
                claimRows.add(ViewUtils.createMultiLineRow(this,
                        TextUtils.isEmpty(claimLoadError)
                                ? "领取记录加载失败" : claimLoadError));
                break;
            default: {
                int loadedCount = loadedClaimCount;
                // The title count is the larger of the stored count and the rows actually held, so
                // it never shows fewer than the rows listed.
                int knownCount = Math.max(loadedCount, claims.size());
                claimTitle = "领取记录 · " + knownCount;
                for (Object claimObject : claims) {
                    JsonObject claim = (JsonObject) claimObject;
                    // The token is read again for each row. With no token, myUid is empty and no
                    // row is marked as the user's.
                    ApiQuote q = WalletManager.getInstance().apiClient.getToken();
                    String myUid = q != null ? q.walletUid : "";
                    boolean mine = !myUid.isEmpty()
                            && myUid.equals(JsonHelper.getString(claim, "walletUid"));
                    String claimant = JsonHelper.getString(claim, "displayName");
                    if (TextUtils.isEmpty(claimant)) {
                        claimant = mine ? "我" : "群成员";
                    }
                    boolean bestLuck = JsonHelper.getBooleanOrFalse(claim, "bestLuck");
                    LinearLayout row = ViewUtils.createHorizontalLayout(this);
                    row.setMinimumHeight(ViewUtils.dpToPx(this, 58));
                    row.setPadding(ViewUtils.dpToPx(this, 14), ViewUtils.dpToPx(this, 11),
                            ViewUtils.dpToPx(this, 16), ViewUtils.dpToPx(this, 11));
                    View avatar = ViewUtils.createAvatar(this,
                            JsonHelper.getString(claim, "avatarUrl"),
                            claimant,
                            38,
                            mine ? ContextCompat.getColor(this, R.color.wallet_error)
                                    : 0xFF8E8E93);
                    row.addView(avatar, new LinearLayout.LayoutParams(
                            ViewUtils.dpToPx(this, 38), ViewUtils.dpToPx(this, 38)));

                    LinearLayout identity = ViewUtils.createVerticalLayout(this);
                    // The user's own row always shows the "me" label in bold, even when the server
                    // sent a display name.
                    final String displayClaimant = mine
                            ? "我" : claimant;
                    TextView nameView = ViewUtils.createTextView(this,
                            displayClaimant, 16, R.color.wallet_text);
                    if (mine) {
                        nameView.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    nameView.setSingleLine(true);
                    nameView.setEllipsize(TextUtils.TruncateAt.END);
                    identity.addView(nameView, ViewUtils.matchWidthParams());
                    // An unparsable time (negative result) shows a dash. Otherwise the time is
                    // formatted in the device's default time zone, with Locale.US keeping the
                    // digits Western.
                    long ms = TimeFormat.parseIsoTime(JsonHelper.getString(claim, "createdAt"));
                    TextView timeView = ViewUtils.createTextView(this,
                            ms < 0 ? "—" : new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss", Locale.US)
                                    .format(new Date(ms)),
                            12, R.color.wallet_muted);
                    timeView.setSingleLine(true);
                    addViewWithMargin(identity, timeView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                            ViewUtils.dpToPx(this, 2));
                    LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    nameLp.leftMargin = ViewUtils.dpToPx(this, 12);
                    nameLp.rightMargin = ViewUtils.dpToPx(this, 10);
                    row.addView(identity, nameLp);

                    LinearLayout amounts = ViewUtils.createVerticalLayout(this);
                    amounts.setGravity(Gravity.END);
                    String amountText = OrderFormatter.formatAmount(
                            JsonHelper.getString(claim, "amount"),
                            OrderFormatter.is57CAsset(packetJson)) + " "
                            + (OrderFormatter.is57CAsset(packetJson) ? "C" : "USDT");
                    TextView amountView = ViewUtils.createTextView(this,
                            amountText, 15, R.color.wallet_text);
                    ViewUtils.setMediumTypeface(amountView);
                    amountView.setFontFeatureSettings("tnum");
                    amountView.setSingleLine(true);
                    amounts.addView(amountView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    // A best-luck claim gets an extra bold line under its amount in a fixed gold
                    // color.
                    if (bestLuck) {
                        TextView best = ViewUtils.createTextView(this,
                                "手气最佳", 11, R.color.wallet_text);
                        best.setTypeface(Typeface.DEFAULT_BOLD);
                        best.setTextColor(0xFFCC850D);
                        best.setSingleLine(true);
                        addViewWithMargin(amounts, best, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, ViewUtils.dpToPx(this, 3));
                    }
                    row.addView(amounts, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    // The accessibility description joins the name, the amount and, when set, the
                    // best-luck label.
                    row.setContentDescription(displayClaimant + "，" + amountView.getText()
                            + (bestLuck ? "，手气最佳" : ""));
                    claimRows.add(row);
                }
                // Reached when the claims list is empty, so the section still shows an "no one has
                // claimed" row.
                if (claimRows.isEmpty()) {
                    claimRows.add(ViewUtils.createMultiLineRow(this,
                            "暂无人领取"));
                }
                break;
            }
        }
        addSection(ViewUtils.createLabeledView(this, claimTitle,
                ViewUtils.createDividedList(this, 64, claimRows), null));
        // A claimListState of 4 offers a reload link, which takes the place of the load-more link
        // even when hasMore is true.
        if (claimListState == 4) {
            addSection(ViewUtils.createLinkButton(this, "重新加载",
                    new RedPacketClickListener(this, 2)));
        } else if (hasMore) {
            addSection(ViewUtils.createLinkButton(this, "加载更多",
                    new RedPacketClickListener(this, 3)));
        }
    }

    /**
     * Makes white hero text: the color is the alpha applied to white (0.9 gives 90% opacity) and
     * the text is centered.
     */
    public final TextView createTextView(String text, float sp, float alpha) {
        TextView view = ViewUtils.createTextView(this, text, sp, android.R.color.white);
        view.setTextColor(ViewUtils.withAlpha(0xFFFFFFFF, alpha));
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * width and height take LayoutParams values.
     * Only the top margin is set.
     */
    public static void addViewWithMargin(LinearLayout parent, View child, int width,
                                         int height, int topMarginPx) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        lp.topMargin = topMarginPx;
        parent.addView(child, lp);
    }

    /**
     * Updates the countdown text. It does nothing without packet data or a countdown view, that
     * is, unless the last render saw an OPEN packet.
     */
    public final void updateCountdown() {
        if (packetJson == null || countdownView == null) {
            return;
        }
        long expiresAt = TimeFormat.parseIsoTime(JsonHelper.getString(packetJson, "expiresAt"));
        // A non-positive parsed expiry (missing or unparsable) or a status other than OPEN leaves
        // the text unchanged.
        if (expiresAt <= 0 || !"OPEN".equals(JsonHelper.getString(packetJson, "status"))) {
            return;
        }
        // Measured against the API client's server time, so a wrong device clock does not shift
        // the countdown.
        long remaining = expiresAt - WalletManager.getInstance().apiClient.serverTimeMillis();
        if (remaining <= 0) {
            countdownView.setText("已到期");
            // Reload once so the packet's final status replaces the countdown.
            if (!expiryHandled) {
                expiryHandled = true;
                loadPacketDetail();
            }
            return;
        }
        // For example 3725000 ms remaining is 3725 s, shown as 01:02:05 (3725/3600 = 1 hour,
        // 125/60 = 2 minutes, 3725 % 60 = 5 seconds).
        long totalSeconds = remaining / 1000;
        countdownView.setText(String.format(Locale.US, "%02d:%02d:%02d 后过期",
                totalSeconds / 3600, totalSeconds % 3600 / 60, totalSeconds % 60));
    }

    /**
     * True only when a token exists with a non-empty wallet uid equal to the packet's
     * senderWalletUid. Two empty uids never match.
     */
    public static boolean isSentByMe(JsonObject packet) {
        ApiQuote q = WalletManager.getInstance().apiClient.getToken();
        String mine = q != null ? q.walletUid : "";
        return !mine.isEmpty() && mine.equals(
                JsonHelper.getString(packet, "senderWalletUid"));
    }

    /**
     * The user's own packet gets its own title. Otherwise the sender's display name, or a generic
     * member label when it is empty, comes before the suffix.
     */
    public static String getPacketTitle(JsonObject packet) {
        if (isSentByMe(packet)) {
            return "我发出的红包";
        }
        String senderName = JsonHelper.getString(
                JsonHelper.getJsonObject(packet, "sender"), "displayName");
        return (TextUtils.isEmpty(senderName) ? "群成员" : senderName) + "的红包";
    }

    /**
     * Returns the amount as an integer count of millionths, e.g. "1.5" becomes 1500000. Values
     * with more than 6 decimals make setScale throw ArithmeticException, and those, like missing
     * or unparsable ones, give zero.
     */
    public static BigInteger parseScaledAmount(JsonObject packet, String key) {
        BigDecimal decimal = AmountUtils.parseDecimal(JsonHelper.getString(packet, key));
        BigInteger scaled = null;
        if (decimal != null) {
            try {
                scaled = decimal.setScale(6).unscaledValue();
            } catch (ArithmeticException expected) {
                scaled = null;
            }
        }
        return scaled == null ? BigInteger.ZERO : scaled;
    }

    /** Finds the stored pending claim operation for this red packet, or null. */
    public static PendingOperation findPendingClaim(PendingOperationStore store, ApiQuote q, String redPacketId) {
        PendingOperation replay = null;
        for (Object operationObject : store.pruneExpired(q.account.getKey(), q.walletUid)) {
            PendingOperation operation = (PendingOperation) operationObject;
            if ("RED_PACKET_CLAIM".equals(operation.action)
                    && redPacketId.equals(operation.resourceId)) {
                replay = operation;
                break;
            }
        }
        return replay;
    }

    /** Drops the stored pending claim once the packet is claimed, completed or expired. */
    public static void clearPendingClaim(JsonObject packet, String redPacketId) {
        String status = JsonHelper.getString(packet, "status");
        boolean packetTerminal = JsonHelper.getJsonObject(packet, "myClaim") != null
                || "COMPLETED".equals(status) || "EXPIRED".equals(status);
        if (!packetTerminal) {
            return;
        }
        ApiQuote q = WalletManager.getInstance().apiClient.getToken();
        if (q == null) {
            return;
        }
        PendingOperationStore store = WalletManager.getInstance().store;
        PendingOperation operation = findPendingClaim(store, q, redPacketId);
        if (operation != null) {
            store.remove(operation);
        }
    }

}
