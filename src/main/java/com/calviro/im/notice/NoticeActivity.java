/*
 * Shows the system notice screen in one of three modes chosen from intent extras in buildContent:
 * a paged notice list, a single notice, or a support ticket. refreshData runs on every resume and
 * sends the matching NoticeHelper.request, tagging each request with a freshly incremented
 * requestSeq that is handed to its callback. renderNotices rebuilds the list view from the notices
 * map and the loading, loadFailed, requested, reachedEnd, unreadCount and retentionHint state.
 * resolveAction turns a JSON action object into a Runnable, or null when the action or its id is
 * missing or invalid.
 */
package com.calviro.im.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.callbacks.DispatchTask;

import com.chen.apilibrary.http.MultiTaskCallback;
import com.google.gson.JsonObject;
import com.linkoo.chat.R;
import com.calviro.im.wallet.ui.WalletBaseActivity;
import com.tencent.qcloud.tuikit.timcommon.util.NoticeCardBridge;

import app.dispatch.MultiActionClickListener;

import app.notice.NoticeActionTask;
import app.notice.NoticeDetailCallback;
import app.notice.NoticeValueActionTask;
import app.notice.RunnableClickListener;
import app.notice.NoticeScrollListener;
import app.notice.TicketDialogClickListener;
import app.notice.RetryClickListener;
import app.notice.NoticeHelper;
import app.notice.WalletResponseHandler;

import app.ui.layout.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import app.trade.JsonHelper;
import app.trade.TimeFormat;

import app.wallet.handlers.WalletViews;
import app.wallet.handlers.ActivityRefreshListener;

public final class NoticeActivity extends WalletBaseActivity {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Keyed by notice id (String) with JsonObject cards as values, as renderNotices casts them;
     * insertion order is display order, and re-putting an existing id replaces its card but keeps
     * its position.
     */
    public final LinkedHashMap notices = new LinkedHashMap();
    /**
     * Stays -1 when the "noticeActionIndex" extra is absent, because that is the default passed to
     * getIntExtra.
     */
    public int actionIndex = -1;
    public String noticeId;
    public String supportTicketId;
    public String actionLabel;
    /**
     * Incremented before every request in refreshData, loadNotices and loadSupportTicket, and the
     * new value is passed to that request's callback.
     */
    public int requestSeq;
    /**
     * Set by loadNotices; renderNotices shows the loading view for an empty list only while this
     * is true and reachedEnd is false.
     */
    public boolean requested;
    public boolean loading;
    public boolean loadFailed;
    /**
     * Index into NoticeHelper.categoryCodes for the request filter and into categoryLabels for the
     * selected tab, so it must stay within both arrays.
     */
    public int categoryIndex;
    public boolean reachedEnd;
    /**
     * Null or zero hides the unread counter in the title bar.
     */
    public Integer unreadCount;
    /**
     * When non-empty, the footer note under the list is left out.
     */
    public String retentionHint;
    /**
     * Prefills the support message dialog when not null.
     */
    public String draftText;
    public String lastError;
    public boolean pendingRefresh;
    public boolean lpRequestInFlight;

    /**
     * A null id is not put as an extra, so buildContent reads null; for example start(ctx, null,
     * null) opens list mode.
     */
    public static void start(Context context, String str, String str2) {
        Intent intent = new Intent(context, NoticeActivity.class);

        if (str != null) {
            intent.putExtra("noticeId", str);
        }

        if (str2 != null) {
            intent.putExtra("supportTicketId", str2);
        }

        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
        // without it the platform throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * Does nothing when the id fails NoticeCardBridge.validId, so no invalid id reaches the
     * activity through this path.
     */
    public static void startIfValid(Context context, String str) {
        if (NoticeCardBridge.validId(str)) {
            NoticeActivity.start(context, str, null);
        }
    }

    @Override
    public final String getTitleText() {
        return "系统通知";
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Reloading on every resume means returning from a detail or another screen shows fresh
        // data.
        refreshData();
    }

    @Override
    public final void buildContent() {
        noticeId = getIntent().getStringExtra("noticeId");
        supportTicketId = getIntent().getStringExtra("supportTicketId");
        actionIndex = getIntent().getIntExtra("noticeActionIndex", -1);
        actionLabel = getIntent().getStringExtra("noticeActionLabel");

        // A present id that fails validation finishes the activity. A ticket id takes precedence
        // over a notice id, and only list mode, where both are null, keeps the default title and
        // installs the scroll listener.
        if ((noticeId == null || NoticeCardBridge.validId(noticeId)) && (supportTicketId == null || NoticeCardBridge.validId(supportTicketId))) {
            if (supportTicketId != null) {
                setTitleText("客服工单");
                return;
            }

            if (noticeId != null) {
                setTitleText("通知详情");
            } else {
                scrollView.setOnScrollChangeListener(new NoticeScrollListener(this, 2));
            }
        } else {
            finish();
        }
    }

    @Override
    public final void refreshData() {
        // A refresh that starts while a load is running only stops the pull-to-refresh spinner and
        // sends no request. The rest of the chain matches the mode precedence in buildContent.
        if (loading) {
            refreshLayout.setRefreshing(false);
        } else if (supportTicketId != null) {
            loadSupportTicket();
        } else if (noticeId != null) {
            // The notice path is passed to the detail callback along with seq.
            int seq = ++requestSeq;
            String path = NoticeHelper.noticePath(noticeId);
            NoticeHelper.request("GET", path, null, new ActivityRefreshListener(this), new NoticeDetailCallback(this, seq, path, 1));
        } else {
            loadNotices(null);
        }
    }

    /**
     * A null cursor requests the first page, and any other cursor is appended to request a
     * following page.
     */
    public final void loadNotices(String cursor) {
        int seq = ++requestSeq;

        requested = true;

        // For a first page with nothing cached, this render shows the loading view: requested is
        // now true and loadFailed is false, so the empty branch picks the loading view unless
        // reachedEnd is already set.
        if (cursor == null && notices.isEmpty()) {
            renderNotices();
        }

        // A null category code means the request carries no category filter.
        String category = NoticeHelper.categoryCodes[categoryIndex];
        StringBuilder sb = new StringBuilder("/me/notices?limit=20");

        // Values are form-encoded, so "A B" becomes "A+B". UTF-8 is always supported on Java, so
        // the checked exception is rethrown unchecked.
        try {
            if (category != null) {
                sb.append("&category=").append(URLEncoder.encode(category, "UTF-8"));
            }

            if (cursor != null && !cursor.isEmpty()) {
                sb.append("&cursor=").append(URLEncoder.encode(cursor, "UTF-8"));
            }
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }

        // The cursor is handed to the callback with seq, together with the same refresh listener
        // the other requests use.
        NoticeHelper.request("GET", sb.toString(), null, new ActivityRefreshListener(this), new NoticeDetailCallback(this, seq, cursor, 0));
    }

    public final void loadSupportTicket() {
        int seq = ++requestSeq;
        // Ticket details use their own response handler instead of NoticeDetailCallback.
        String path = "/me/support-tickets/" + supportTicketId;

        NoticeHelper.request("GET", path, null, new ActivityRefreshListener(this), new WalletResponseHandler(this, seq, 0));
    }

    public final void markAsRead(String noticeId) {
        // Sends a PUT with an empty map body to the path built from noticeId and "/read".
        // MultiTaskCallback receives the id.
        NoticeHelper.request("PUT", android.support.v4.media.g_2.k(noticeId, "/read"), Collections.EMPTY_MAP, new ActivityRefreshListener(this), new MultiTaskCallback(this, noticeId, 6));
    }

    public final void renderNotices() {
        // Clears and rebuilds the whole content on every call, so it can be called again after any
        // state change.
        clearContent();
        setTitleText("系统通知");

        Integer unread = unreadCount;
        LruCache cache = NoticeHelper.noticeCache;
        String unreadText;
        // For example, 3 unread gives "3 条未读". Null or 0 gives an empty string, and no right
        // action text is set.
        if (unread != null && unread.intValue() > 0) {
            unreadText = unread + " 条未读";
        } else {
            unreadText = "";
        }
        setRightAction(unreadText.isEmpty() ? null : unreadText, null);
        titleBar.getRightTitle().setTextColor(ContextCompat.getColor(this, R.color.wallet_subtext));
        // The counter is display only, so taps on the right title group are disabled.
        titleBar.getRightGroup().setClickable(false);

        LinearLayout tabBar = WalletViews.createTabBar(this, NoticeHelper.categoryLabels, categoryIndex, new NoticeScrollListener(this, 3));
        tabBar.setBackgroundColor(ContextCompat.getColor(this, R.color.wallet_card));
        addContentView(tabBar);

        // With cached notices still on screen, a failure shows a tappable banner above them
        // instead of replacing the list.
        if (loadFailed && !notices.isEmpty()) {
            View banner = ViewUtils.createNoticeBanner(3, "加载失败，点击重试", this);
            banner.setOnClickListener(new RetryClickListener(this, 0));
            banner.setContentDescription("加载失败，点击重试");
            addSectionWithMargin(banner, 8);
        }

        // For an empty map, failure takes priority over loading, and loading over the empty
        // message. If no request has been made and the end is not reached, nothing is added below
        // the tabs.
        if (notices.isEmpty()) {
            if (loadFailed) {
                addSectionWithMargin(WalletViews.buildEmptyView(this, "加载失败", ViewUtils.createCardButton(this, "重试", new RetryClickListener(this, 1))), 24);
            } else if (requested && !reachedEnd) {
                addSectionWithMargin(WalletViews.createLoadingView(this), 24);
            } else if (reachedEnd) {
                addSectionWithMargin(WalletViews.buildEmptyView(this, "暂无系统通知", null), 24);
            }
        } else {
            LinearLayout list = ViewUtils.createVerticalLayout(this);
            list.setBackgroundColor(ContextCompat.getColor(this, R.color.wallet_card));
            // Starting at 1 skips the divider above the first row. Setting it to 0 after each row
            // gives every later row a divider. The 68dp inset equals 16dp row padding plus the
            // 40dp icon plus the 12dp text margin, so the line starts under the text.
            int index = 1;

            for (Map.Entry entry : (Set<Map.Entry>) notices.entrySet()) {
                if (index == 0) {
                    View divider = new View(this);
                    divider.setBackgroundColor(ContextCompat.getColor(this, R.color.wallet_line));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, ViewUtils.dpToPx(this, 0.5f)));
                    params.leftMargin = ViewUtils.dpToPx(this, 68.0f);
                    list.addView(divider, params);
                }

                String id = (String) entry.getKey();
                JsonObject card = (JsonObject) entry.getValue();

                FrameLayout row = new FrameLayout(this);
                LinearLayout content = ViewUtils.createHorizontalLayout(this);
                content.setGravity(Gravity.CENTER_VERTICAL);
                content.setPadding(ViewUtils.dpToPx(this, 16.0f), ViewUtils.dpToPx(this, 12.0f), ViewUtils.dpToPx(this, 24.0f), ViewUtils.dpToPx(this, 12.0f));

                content.addView(createCategoryIcon(40, JsonHelper.getString(card, "category"), this));

                LinearLayout text = ViewUtils.createVerticalLayout(this);
                LinearLayout titleRow = ViewUtils.createHorizontalLayout(this);
                titleRow.setGravity(Gravity.CENTER_VERTICAL);

                String title = JsonHelper.getString(card, "title");

                if (title == null) {
                    title = "";
                }

                TextView titleView = ViewUtils.createTextView(this, title, 16.0f, R.color.wallet_text);
                ViewUtils.setMediumTypeface(titleView);
                titleView.setSingleLine(true);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleRow.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

                String occurredAt = JsonHelper.getString(card, "occurredAt");
                // A missing occurredAt is treated as time 0 before formatting.
                long occurredMillis = occurredAt == null ? 0L : TimeFormat.parseIsoTime(occurredAt);
                String time = NoticeCardBridge.timeText(occurredMillis, System.currentTimeMillis(), TimeZone.getDefault());
                TextView timeView = ViewUtils.createTextView(this, time == null ? "" : time, 12.0f, R.color.wallet_muted);
                // Tabular figures give every digit the same width, so times line up from row to
                // row.
                timeView.setFontFeatureSettings("tnum");
                timeView.setSingleLine(true);
                LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                timeParams.leftMargin = ViewUtils.dpToPx(this, 8.0f);
                titleRow.addView(timeView, timeParams);
                text.addView(titleRow);

                String summary = JsonHelper.getString(card, "summary");

                if (summary == null) {
                    summary = "";
                }

                TextView summaryView = ViewUtils.createTextView(this, summary, 14.0f, R.color.wallet_subtext);
                summaryView.setSingleLine(true);
                summaryView.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams summaryParams = ViewUtils.matchWidthParams();
                summaryParams.topMargin = ViewUtils.dpToPx(this, 4.0f);
                text.addView(summaryView, summaryParams);

                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                textParams.leftMargin = ViewUtils.dpToPx(this, 12.0f);
                content.addView(text, textParams);
                row.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

                // A card without readAt counts as unread and gets the dot at the row's right edge,
                // plus the "未读" suffix in the content description.
                boolean unreadRow = JsonHelper.getString(card, "readAt") == null;

                if (unreadRow) {
                    View dot = new View(this);
                    dot.setBackground(ViewUtils.createRoundedBackground(-50384, ViewUtils.dpToPx(this, 4.0f)));
                    FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(ViewUtils.dpToPx(this, 8.0f), ViewUtils.dpToPx(this, 8.0f), Gravity.END | Gravity.CENTER_VERTICAL);
                    dotParams.rightMargin = ViewUtils.dpToPx(this, 10.0f);
                    row.addView(dot, dotParams);
                }

                row.setBackground(ViewUtils.selectableBackground(this));
                // Screen readers read one joined string, for example "标题，摘要，10:30，未读". The icon
                // itself is excluded from accessibility.
                row.setContentDescription(title + "，" + summary + "，" + (time == null ? "" : time) + (unreadRow ? "，未读" : ""));
                // Row taps go through MultiActionClickListener with the notice id.
                row.setOnClickListener(new MultiActionClickListener(this, id, 10));
                list.addView(row, ViewUtils.matchWidthParams());
                index = 0;
            }

            addContentView(list);

            // The footer note is only shown when no retention hint is set
            String hint = retentionHint;
            if (hint == null || hint.isEmpty()) {
                TextView retention = ViewUtils.createTextView(this, "仅显示最近 15 天、最多 50 条通知", 13.0f, R.color.wallet_muted);
                retention.setGravity(Gravity.CENTER);
                addSectionWithMargin(retention, 12);
            }
        }
    }

    /**
     * The size i is in dp: the corner radius is 0.3·i and the icon is 0.5·i, so i = 40 gives a
     * 40dp square with 12dp corners and a 20dp icon. A null or unknown category keeps the bell
     * icon.
     */
    public static FrameLayout createCategoryIcon(int i, String cat, Context context) {
        FrameLayout bg = new FrameLayout(context);
        int accentColor = ContextCompat.getColor(context, R.color.wallet_accent);
        int bgColor = ViewUtils.withAlpha(accentColor, 0.12f);
        bg.setBackground(ViewUtils.createRoundedBackground(bgColor, ViewUtils.dpToPx(context, i * 0.3f)));

        ImageView img = new ImageView(context);
        int iconRes = R.drawable.ic_wq_notice_bell;

        if ("SECURITY".equals(cat)) {
            iconRes = R.drawable.ic_wq_notice_shield;
        } else if ("ACCOUNT".equals(cat)) {
            iconRes = R.drawable.ic_wq_notice_person;
        } else if ("TRADE".equals(cat)) {
            iconRes = R.drawable.ic_wq_notice_swap_circle;
        } else if ("WALLET".equals(cat)) {
            iconRes = R.drawable.ic_wq_notice_card;
        } else if ("ANNOUNCEMENT".equals(cat)) {
            iconRes = R.drawable.ic_wq_notice_megaphone;
        }

        img.setImageResource(iconRes);
        // The drawable is tinted with the accent color, and the background uses that color at 12%
        // alpha.
        img.setColorFilter(accentColor);

        int iconSize = ViewUtils.dpToPx(context, Math.round(i * 0.5f));
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER);
        bg.addView(img, iconParams);

        bg.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams(
                ViewUtils.dpToPx(context, i),
                ViewUtils.dpToPx(context, i)
        );
        bg.setLayoutParams(wrapperParams);

        return bg;
    }

    public final void loadConfig() {
        // Config is fetched with a NoticeScrollListener in mode 0 as its callback, the same class
        // that handles list scrolling and tab taps in other modes.
        NoticeHelper.request("GET", "/me/config", null, new ActivityRefreshListener(this), new NoticeScrollListener(this, 0));
    }

    public final void addActionButton(String title, Runnable action) {
        TextView btn = ViewUtils.createTextView(this, title, 16.0f, R.color.wallet_accent);
        ViewUtils.setMediumTypeface(btn);
        int padding = ViewUtils.dpToPx(this, 12.0f);
        btn.setPadding(padding, padding, padding, padding);
        // The Runnable is wrapped in RunnableClickListener, so a Runnable from resolveAction can
        // be used as a button directly.
        btn.setOnClickListener(new RunnableClickListener(action, 0));
        addSectionWithMargin(btn, 4);
    }

    /** An action at the end of the content, like addActionButton, with the given click listener. */
    public final void showFooterAction(String title, View.OnClickListener listener) {
        TextView btn = ViewUtils.createTextView(this, title, 16.0f, R.color.wallet_accent);
        ViewUtils.setMediumTypeface(btn);
        int padding = ViewUtils.dpToPx(this, 12.0f);
        btn.setPadding(padding, padding, padding, padding);
        btn.setOnClickListener(listener);
        addSectionWithMargin(btn, 4);
    }

    public final void addContentView(LinearLayout view) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Negative margins equal to the container's padding let the view run edge to edge. Turning
        // off clipToPadding lets it draw inside that padding.
        params.leftMargin = -contentLayout.getPaddingLeft();
        params.rightMargin = -contentLayout.getPaddingRight();
        params.topMargin = ViewUtils.dpToPx(this, 0.0f);
        contentLayout.setClipToPadding(false);
        contentLayout.addView(view, params);
    }

    public final boolean isPageActive() {
        // Both checks are needed because a finishing activity is not yet destroyed, and a dialog
        // must not be shown in either state.
        return !isFinishing() && !isDestroyed();
    }

    /**
     * With no customer-service chat to open, the user can still leave a message to support.
     */
    public final void showDefaultNotice() {
        if (isPageActive()) {
            showSupportDialog();
        }
    }

    public final void showSupportDialog() {
        // No dialog opens while a load is running.
        if (loading) {
            return;
        }

        EditText editText = new EditText(this);
        // Input is capped at 4000 characters, and the positive button passes the EditText itself
        // to TicketDialogClickListener, which reads the text when tapped.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4000)});
        editText.setHint("填写需要客服协助的问题");

        String text = draftText;
        if (text != null) {
            editText.setText(text);
        }

        new AlertDialog.Builder(this)
                .setTitle("客服留言")
                .setView(editText)
                .setNegativeButton("取消", null)
                .setPositiveButton("发送", new TicketDialogClickListener(this, editText, 0))
                .show();
    }

    /**
     * Returns null for a missing or unknown action and for any action whose required id fails
     * validation, so callers must handle null.
     */
    public final Runnable resolveAction(final JsonObject data) {
        String action = JsonHelper.getString(data, "action");

        if (action == null) {
            action = "";
        }

        int actionType = -1;

        switch (action) {
            case "OPEN_RECORD":
                final String recordId = JsonHelper.getString(data, "recordId");

                if (!NoticeCardBridge.validId(recordId)) {
                    return null;
                }

                String recordType = JsonHelper.getString(data, "recordType");

                if (recordType == null) {
                    recordType = "";
                }

                // EXCHANGE records are checked before the type switch and open through a
                // NoticeValueActionTask, not through DispatchTask.
                if (recordType.equals("EXCHANGE")) {
                    return new NoticeValueActionTask(this, recordId, 2);
                }

                // An unknown record type leaves actionType at -1, which falls to the default
                // branch and returns null.
                switch (recordType) {
                    case "WITHDRAWAL":
                        actionType = 2;
                        break;
                    case "DEPOSIT":
                        actionType = 1;
                        break;
                    case "RED_PACKET":
                        actionType = 5;
                        break;
                    case "TRANSFER":
                        actionType = 3;
                        break;
                    case "LEDGER":
                        actionType = 0;
                        break;
                }

                switch (actionType) {
                    case 0:
                        return new DispatchTask(this, 0, recordId, 5);
                    case 1:
                        return new DispatchTask(this, 1, recordId, 5);
                    case 2:
                        return new DispatchTask(this, 2, recordId, 5);
                    case 3:
                        return new DispatchTask(this, 3, recordId, 5);
                    // RED_PACKET maps to actionType 5 but passes 4 to DispatchTask, so the
                    // actionType values and the DispatchTask arguments are not the same numbers.
                    case 5:
                        return new DispatchTask(this, 4, recordId, 5);
                    default:
                        return null;
                }
            case "OPEN_ORDER":
                final String orderId = JsonHelper.getString(data, "orderId");

                if (NoticeCardBridge.validId(orderId)) {
                    return new NoticeValueActionTask(this, orderId, 0);
                }

                return null;
            case "OPEN_KYC":
                return new NoticeActionTask(this, 3);
            case "OPEN_SUPPORT":
                final String ticketId = JsonHelper.getString(data, "ticketId");

                if (NoticeCardBridge.validId(ticketId)) {
                    return new NoticeValueActionTask(this, ticketId, 3);
                }

                // Without a valid ticketId, mode "TICKET" selects one NoticeActionTask variant and
                // any other mode, including a missing one, selects another.
                return "TICKET".equals(JsonHelper.getString(data, "mode")) ? new NoticeActionTask(this, 0) : new NoticeActionTask(this, 5);
            case "OPEN_DEVICES":
                return new NoticeActionTask(this, 2);
            case "OPEN_NOTICE_DETAIL":
                // The target defaults to the notice being shown. It is replaced only when the data
                // carries its own noticeId.
                String targetNoticeId = noticeId;

                final String detailId = JsonHelper.getString(data, "noticeId");

                if (detailId != null) {
                    targetNoticeId = detailId;
                }

                // Opening the notice already on screen returns null. For example, with noticeId
                // "n1", data without noticeId or with "n1" gives null, while "n2" gives a task.
                if (NoticeCardBridge.validId(targetNoticeId) && !targetNoticeId.equals(noticeId)) {
                    return new NoticeValueActionTask(this, targetNoticeId, 1);
                }

                return null;
        }

        // Reached only for an action string that matches none of the cases.
        return null;
    }
}
