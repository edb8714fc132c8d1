/*
 * Handles server replies for the notice screen. Selector 0 merges a page of the notice list into
 * the activity's map, and any other selector builds the detail view of one notice. Both paths
 * first compare the id captured when the request was sent with the activity's current request
 * sequence and drop stale replies, so only the newest request touches the screen. The list path
 * caps the map at 50 entries and works out the next-page cursor. The detail path renders the
 * header, title, body and action buttons, marks the notice read and may replay a pending action.
 */
package app.notice;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.linkoo.chat.R;
import com.calviro.im.notice.NoticeActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.util.NoticeCardBridge;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.network.ResultCallback;
import app.trade.ApiException;
import app.trade.JsonHelper;
import app.trade.TimeFormat;
import app.ui.layout.ViewUtils;

public final class NoticeDetailCallback implements ResultCallback {

    public final NoticeActivity activity;
    /**
     * Holds the activity's request sequence as it was when the request went out. A reply whose id
     * no longer matches is ignored.
     */
    public final int requestId;
    public final int action;
    /**
     * The cursor the list page was requested with, or null for the first page. In the detail path
     * the same value is passed to markAsRead.
     */
    public final String cursor;

    public NoticeDetailCallback(NoticeActivity activity, int i, String str, int i2) {
        this.action = i2;
        this.activity = activity;
        this.requestId = i;
        this.cursor = str;
    }

    @Override
    public final void onResult2(Object resultObject, ApiException apiErr) {
        JsonObject jsonData = (JsonObject) resultObject;
        final int reqId = this.requestId;
        final String prevCursor = this.cursor;
        final NoticeActivity act = this.activity;
        switch (action) {
            case 0:
                LinkedHashMap<String, JsonObject> noticeMap = act.notices;
                if (act.requestSeq != reqId) {
                    return;
                }
                // The busy flag and the pull-to-refresh spinner are cleared before the error
                // check, so a failed load leaves neither of them stuck.
                act.requested = false;
                act.refreshLayout.setRefreshing(false);
                if (apiErr != null || jsonData == null || !jsonData.has("items")) {
                    act.loadFailed = true;
                    // pendingRefresh records that a later page (cursor set) failed. The retry
                    // button uses it to retry that page instead of reloading from the top.
                    act.pendingRefresh = prevCursor != null;
                    act.renderNotices();
                    return;
                }
                act.loadFailed = false;
                act.reachedEnd = true;
                // A null cursor means a fresh first page, so old entries are dropped. Later pages
                // append.
                if (prevCursor == null) {
                    noticeMap.clear();
                }
                List<JsonObject> noticeList = JsonHelper.getJsonObjectList(jsonData, "items");
                int i = 0;
                int length = noticeList.size();
                while (i < length) {
                    JsonObject item = noticeList.get(i);
                    String noticeId = JsonHelper.getString(item, "noticeId");
                    // The map never grows past 50 entries. Once it is full, the remaining items
                    // are skipped. Items with an invalid id or an id already present are ignored,
                    // and the LinkedHashMap keeps first-seen order. Example: with 48 stored and a
                    // page of 5 new items, two are added and the loop stops.
                    if (noticeMap.size() >= 50) {
                        break;
                    } else if (NoticeCardBridge.validId(noticeId) && !noticeMap.containsKey(noticeId)) {
                        noticeMap.put(noticeId, item);
                    }
                    i++;

                }
                String nextCursor = JsonHelper.getString(jsonData, "nextCursor");
                // The next cursor becomes null when the map is full, the server sent no cursor or
                // an empty one, or the cursor did not advance. The scroll listener only loads more
                // while this value is non-empty, so any of these cases ends paging.
                act.retentionHint = (noticeMap.size() >= 50
                        || nextCursor == null
                        || nextCursor.isEmpty()
                        || nextCursor.equals(prevCursor))
                        ? null
                        : nextCursor;
                // unreadCount is overwritten only when the reply carries it. A page without the
                // field keeps the earlier count.
                Integer unreadCount = JsonHelper.getInteger(jsonData, "unreadCount");
                if (unreadCount != null) {
                    act.unreadCount = unreadCount;
                }
                act.renderNotices();
                return;
            default:
                if (reqId != act.requestSeq) {
                    return;
                }
                // The spinner is stopped and the old content cleared before the id check, so a
                // mismatched reply leaves an empty screen while the activity closes.
                act.refreshLayout.setRefreshing(false);
                act.clearContent();
                // A reply that does not match this screen's notice id shows a short toast and
                // closes the screen.
                if (!NoticeHelper.matchesNotice(jsonData, act.noticeId)) {
                    ToastUtil.toastShortMessage("该内容暂不可用");
                    act.finish();
                    return;
                }
                // Actions are picked once and reused both for the buttons and for the
                // pending-action replay, so a pending index refers to this same list.
                List<JsonObject> actions = NoticeHelper.pickActions(jsonData);
                LinearLayout headerRow = ViewUtils.createHorizontalLayout(act);
                headerRow.setGravity(Gravity.CENTER_VERTICAL);
                headerRow.addView(NoticeActivity.createCategoryIcon(28, JsonHelper.getString(jsonData, "category"), act));

                String occurredAt = JsonHelper.getString(jsonData, "occurredAt");
                StringBuilder metaText = new StringBuilder();
                String sectionName = JsonHelper.getString(jsonData, "category");
                // Category codes map to fixed labels. A missing or unknown code falls back to the
                // generic notice label.
                String categoryName;
                if (sectionName == null) {
                    categoryName = "通知";
                } else {
                    switch (sectionName) {
                        case "SECURITY":
                            categoryName = "安全";
                            break;
                        case "ACCOUNT":
                            categoryName = "账号";
                            break;
                        case "WALLET":
                            categoryName = "钱包";
                            break;
                        case "TRADE":
                            categoryName = "交易";
                            break;
                        case "ANNOUNCEMENT":
                            categoryName = "公告";
                            break;
                        default:
                            categoryName = "通知";
                            break;
                    }
                }
                metaText.append(categoryName).append(" · ");
                // A missing time, or one that parses to zero or less, leaves the time part empty,
                // so the meta line shows only the label and the separator. Other times are
                // formatted as year-month-day hours:minutes in the device's default zone, using
                // US-locale digits.
                long occurredAtMs = occurredAt == null ? 0L : TimeFormat.parseIsoTime(occurredAt);
                TimeZone tz = TimeZone.getDefault();
                String occurredAtText;
                if (occurredAtMs <= 0) {
                    occurredAtText = "";
                } else {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                    formatter.setTimeZone(tz);
                    occurredAtText = formatter.format(new Date(occurredAtMs));
                }
                String metaDisplay = metaText.append(occurredAtText).toString() ;
                TextView metaView = ViewUtils.createTextView(act, metaDisplay, 13.0f, R.color.wallet_muted);
                LinearLayout.LayoutParams metaParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                metaParams.leftMargin = ViewUtils.dpToPx(act, 8.0f);
                headerRow.addView(metaView, metaParams);
                act.addSectionWithMargin(headerRow, 16);

                String titleRaw = JsonHelper.getString(jsonData, "title");


                // A null title becomes an empty string, so the view never receives null.
                TextView titleView = ViewUtils.createTextView(act,
                        titleRaw == null ? "" : titleRaw, 20f, R.color.wallet_text);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                act.addSectionWithMargin(titleView, 8);

                String bodyRaw = JsonHelper.getString(jsonData, "body");
                if (bodyRaw == null) bodyRaw = "";
                String bodyText = bodyRaw;
                // Fall back to the summary when the notice has no body text.
                if (bodyText.isEmpty()) {
                    bodyText = JsonHelper.getString(jsonData, "summary");
                    if (bodyText == null) bodyText = "";
                }
                TextView bodyView = ViewUtils.createTextView(act, bodyText, 16f, R.color.wallet_text);
                bodyView.setTextIsSelectable(true);
                bodyView.setPadding(ViewUtils.dpToPx(act, 16), ViewUtils.dpToPx(act, 14), ViewUtils.dpToPx(act, 16),
                        ViewUtils.dpToPx(act, 14));
                Drawable cardBg = ViewUtils.createRoundedBackground(ContextCompat.getColor(act, R.color.wallet_card), ViewUtils.dpToPx(act, 14));
                bodyView.setBackground(cardBg);
                act.addSectionWithMargin(bodyView, 16);

                int actionIdx = 0;
                // Actions with no executor or no label are skipped without using up an index. The
                // first shown button is therefore always the primary one with margin 20, and each
                // later one is a card button with margin 10.
                for (JsonObject action : actions) {
                    Runnable executor = act.resolveAction(action);
                    String label = JsonHelper.getString(action, "label");
                    if (executor == null || label == null || label.isEmpty()) {
                        continue;
                    }
                    View actionBtn = actionIdx == 0
                            ? ViewUtils.createPrimaryButton(act, label, new RunnableClickListener(executor, 1))
                            : ViewUtils.createCardButton(act, label,
                                    new RunnableClickListener(executor, 2));
                    act.addSectionWithMargin(actionBtn, actionIdx == 0 ? 20 : 10);
                    actionIdx++;
                }

                String readAtVal = JsonHelper.getString(jsonData, "readAt");
                // A notice without readAt is marked read as soon as its detail is shown.
                if (readAtVal == null) {
                    act.markAsRead(prevCursor);
                }
                // The pending index is read, then cleared both on the activity and in the intent,
                // so it fires at most once even if the detail loads again.
                int pendingAction = act.actionIndex;
                act.actionIndex = -1;
                act.getIntent().removeExtra("noticeActionIndex");
                // Run the action this notice was opened for, provided its label still matches.
                if (pendingAction >= 0 && pendingAction < actions.size()) {
                    JsonObject pending = actions.get(pendingAction);
                    Runnable executor = act.resolveAction(pending);
                    if (executor != null) {
                        String label = JsonHelper.getString(pending, "label");
                        String actionLabelStr = label == null ? "" : label;
                        if (actionLabelStr.equals(act.actionLabel)) {
                            executor.run();
                            String actionType = JsonHelper.getString(pending, "action");
                            // After the action runs the screen closes. The one exception is an
                            // OPEN_SUPPORT action without a valid ticket id, which leaves this
                            // screen open.
                            if (!"OPEN_SUPPORT".equals(actionType == null ? "" : actionType)
                                    || NoticeCardBridge.validId(JsonHelper.getString(pending, "ticketId"))) {
                                act.finish();
                            }
                        }
                    }
                }
                return;
        }
    }
}
