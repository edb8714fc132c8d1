/*
 * Implements three callback interfaces in one class, and its fields mean different things in each.
 * onResult2 routes wallet replies to screens, execute schedules a log event on a store's
 * scheduler, and onSegmentSelected switches between the trade and exchange pages. Each branch
 * casts target and extra to the types its kind implies, so a dispatcher built with mismatched
 * objects fails with a ClassCastException. Every reply branch checks a sequence, generation or
 * progress counter on the target before changing screen state. The transfer branch is the
 * exception: on a stale reply it still dismisses its progress dialog and clears inFlight.
 */
package app.wallet.handlers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletDepositActivity;
import com.calviro.im.wallet.ui.WalletExchangeActivity;
import com.calviro.im.wallet.ui.WalletExchangeRecordsActivity;
import com.calviro.im.wallet.ui.WalletPayActivity;
import com.calviro.im.wallet.ui.WalletRecordsActivity;
import com.calviro.im.wallet.ui.WalletTradeActivity;
import com.calviro.im.wallet.ui.WalletTradeCaseActivity;
import com.calviro.im.wallet.ui.WalletTransferActivity;
import com.calviro.im.wallet.ui.WalletUi$Segmented;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import app.main.support.WalletTabs;
import app.network.ResultCallback;
import app.network.WalletManager;
import app.trade.ApiException;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;
import app.trade.PageQuery;
import app.trade.TimeFormat;
import app.ui.layout.ViewUtils;
import app.event.LogEvent;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import app.wallet.handlers.SegmentSelectionListener;
import store.StoreWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Routes one reply to a screen chosen by kind: 0 deposit, 1 exchange records, 2 image picker's thumbnail, 3
 * records list, 4 evidence upload, any other value transfer recipient lookup. Index is mostly the
 * request number taken at send time; a reply whose index no longer matches the target's counter is
 * dropped, so the latest request wins.
 */
public final class WalletDispatcher implements ResultCallback, SynchronizationGuard.CriticalSection, SegmentSelectionListener {
    /**
     * Selects the branch in onResult2; execute and onSegmentSelected ignore it.
     */
    public final int kind;
    /**
     * Counter value captured when the request was sent and compared against the target's current
     * counter. In execute it is passed on plus one, and in onSegmentSelected it is the segment
     * currently shown.
     */
    public final int index;
    public final Object target;
    /**
     * Per-kind payload: the deposit address, page cursor, completion Runnable, PageQuery used,
     * evidence item or pending transfer. It holds a LogEvent for execute and the pay activity for
     * segment selection.
     */
    public final Object extra;

    public WalletDispatcher(Object target, final int index, final Object extra, final int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.extra = extra;
    }

    @Override
    public void onResult2(Object result, ApiException error) {
        final int kind = this.kind;
        final int index = this.index;
        final Object extra = this.extra;
        final Object target = this.target;

        switch (kind) {
            case 0: {
                WalletDepositActivity _this = (WalletDepositActivity) target;
                String address = (String) extra;
                JsonObject response = (JsonObject) result;
                // Replies are used only if they match the latest deposit request and the screen is
                // resumed; any other reply, including an error, is dropped entirely.
                if (index == _this.requestSeq && _this.resumed) {
                    // A reply is accepted only when it has no error, OrderFormatter reports an
                    // active TRON USDT address, and the response's address equals the one
                    // requested. Any mismatch is handled as a failure below.
                    if (error == null && address != null && OrderFormatter.isActiveTronUsdtAddress(response) && address.equals(JsonHelper.getString(response, "address"))) {

                        int pendingCount = OrderFormatter.getPendingDepositCount(response);
                        long now = SystemClock.elapsedRealtime();
                        // Times are elapsedRealtime milliseconds. When the pending count has just
                        // fallen to zero after being positive, lastUpdateTime moves 36 s ahead, so
                        // now = 500000 gives 536000. Until then the skip check below fails, so
                        // each reply in that window starts a fresh chain query.
                        if (_this.chainQueryFailed && pendingCount == 0) {
                            _this.lastUpdateTime = now + 36000L;
                        }

                        // A negative count leaves the flag unchanged; only a known count of zero
                        // or more updates it.
                        if (pendingCount >= 0) {
                            _this.chainQueryFailed = pendingCount > 0;
                        }

                        // The page is rendered when the data differs or when a stored error is
                        // being cleared, so identical replies don't rebuild it.
                        boolean changed = !response.equals(_this.depositInfo) || _this.depositStatus != null;
                        _this.depositInfo = response;
                        _this.depositStatus = null;

                        if (changed) {
                            _this.renderPage();
                        }

                        // The chain query is skipped when the last one was under 36 s ago and the
                        // hold set above has passed. For example, lastRequestTime 100000, now
                        // 120000 and lastUpdateTime 0 give 20000 < 36000, so the query is skipped
                        // and the timeout is posted 12 s later while the screen is still resumed.
                        if (_this.lastRequestTime != 0L && now - _this.lastRequestTime < 36000L && now >= _this.lastUpdateTime) { //已经查询过了
                            _this.loading = false;
                            _this.refreshLayout.setRefreshing(false);
                            if (_this.resumed) {
                                _this.handler.postDelayed(_this.timeoutTask, 12000L);
                            }
                        } else {
                            // The time is recorded before sending, so the next reply's 36 s window
                            // counts from here. The same index is passed on to DepositCallback.
                            _this.lastRequestTime = now;
                            WalletManager.getInstance().request(new com.tencent.qcloud.tuikit.tuichat.model.WalletTaskSource(address, 3), new ActivityRefreshListener(_this), new DepositCallback(_this, index, 2));
                        }
                    } else {
                        // On failure the error is kept in depositStatus so renderPage can show it,
                        // and a later good reply clears it.
                        _this.resetState();
                        _this.depositStatus = error;
                        _this.refreshLayout.setRefreshing(false);
                        _this.renderPage();
                    }
                }

                return;
            }
            case 1: {
                WalletExchangeRecordsActivity _this = (WalletExchangeRecordsActivity) target;
                String _cursor = (String) extra;
                JsonObject response = (JsonObject) result;
                LinkedHashMap<String, JsonObject> recordsById = _this.recordsById;
                // hasRequested and the refresh spinner are reset, and loadError is stored, for
                // every matching reply, so a success sets loadError back to null.
                if (index == _this.requestSeq) {
                    _this.hasRequested = false;
                    _this.refreshLayout.setRefreshing(false);
                    _this.loadError = error;
                    if (response != null && error == null) {
                        // With no exchangeId the screen is a list; with one, the whole response
                        // becomes the single detail.
                        if (_this.exchangeId == null) {
                            // A null cursor means the first page, so the old list is dropped;
                            // later pages append to it.
                            if (_cursor == null) {
                                recordsById.clear();
                            }

                            for (JsonObject item : (List<JsonObject>) JsonHelper.getJsonObjectList(response, "items")) {
                                String id = JsonHelper.getString(item, "id");
                                // exchangeId takes priority over id as the map key, and items with
                                // neither are skipped. Because the map is a LinkedHashMap keyed
                                // this way, a record seen on two pages is stored once and keeps
                                // its first position.
                                String exchangeId = JsonHelper.getString(item, "exchangeId");
                                if (exchangeId != null) {
                                    id = exchangeId;
                                }

                                // Once 50 entries are held, every further item is skipped,
                                // including updates to keys already present.
                                if (id != null && recordsById.size() < 50) {
                                    recordsById.put(id, item);
                                }
                            }

                            String nextCursor = JsonHelper.getString(response, "nextCursor");
                            // More pages need both the server flag and the canLoadMore check; the
                            // cursor is kept only with hasMore.
                            _this.hasMore = JsonHelper.getBooleanOrFalse(response, "hasMore") && android.support.v4.media.c_2.canLoadMore(recordsById.size(), nextCursor, _cursor);
                            _this.nextCursor = _this.hasMore ? nextCursor : null;
                        } else {
                            _this.detail = response;
                        }
                    }

                    // The content is rendered after errors too, so the screen can show loadError.
                    _this.renderContent();
                }
                return;
            }
            case 2: {
                ImagePicker loader = (ImagePicker) target;
                Runnable callback = (Runnable) extra;
                Bitmap bitmap = (Bitmap) result;
                // A null bitmap or an older generation leaves the current thumbnail in place and
                // skips the callback.
                if (index == loader.generation && bitmap != null) {
                    loader.thumbnail = bitmap;
                    callback.run();
                }
                return;
            }
            case 3: {
                WalletRecordsActivity _this = (WalletRecordsActivity) target;
                PageQuery query = (PageQuery) extra;
                JsonObject response = (JsonObject) result;
                if (index == _this.loadGeneration) {
                    _this.loading = false;
                    _this.refreshLayout.setRefreshing(false);
                    // An error ends the list. Code 4 leaves the footer text empty; other codes
                    // show a pull-to-retry message with the error description.
                    if (error != null) {
                        _this.listEnded = true;
                        _this.loadingText.setText(error.code == 4 ? "" : "加载失败，下拉重试\n" + OrderFormatter.describeError(error));
                    } else {
                        // Here hasMore marks a pending reset. When it is set, the views, day
                        // header, current group and pending flag are cleared so this page starts a
                        // new list.
                        if (_this.hasMore) {
                            _this.hasMore = false;
                            _this.listContainer.removeAllViews();
                            _this.headerTitle = null;
                            _this.records = new ArrayList();
                            _this.summaryLayout = null;
                            _this.pendingRender = false;
                        }

                        List<JsonObject> fresh = new ArrayList<>();
                        List<JsonObject> items = (List<JsonObject>) JsonHelper.getJsonObjectList(response, "items");
                        int recordKind = _this.kind;
                        // For record kinds 0, 3 and 4, items are filtered by asset. assetId 1
                        // keeps items where is57CAsset is true. An assetId of 0 is treated as 2
                        // and, like any other value, keeps items where it is false.
                        if (recordKind == 0 || recordKind == 3 || recordKind == 4) {
                            int assetId = _this.assetId;
                            boolean wanted = (assetId == 0 ? 2 : assetId) == 1;
                            List<JsonObject> filtered = new ArrayList<>();
                            for (JsonObject item : items) {
                                if (OrderFormatter.is57CAsset(item) == wanted) {
                                    filtered.add(item);
                                }
                            }
                            items = filtered;
                        }

                        for (JsonObject item : items) {
                            String id = JsonHelper.getString(item, "id");
                            // seenIds drops items already shown on an earlier page; items without
                            // an id are always kept.
                            if (id != null && !_this.seenIds.add(id)) {
                                continue;
                            }

                            fresh.add(item);
                        }

                        _this.totalCount += fresh.size();
                        String nextCursor = JsonHelper.getString(response, "nextCursor");
                        // lastPageDone is true when the server reports more pages and gave a
                        // non-empty cursor, and the footer then shows the pull-up hint. Otherwise
                        // the footer shows the end message, or the empty message when nothing has
                        // been counted.
                        _this.lastPageDone = JsonHelper.getBooleanOrFalse(response, "hasMore") && !TextUtils.isEmpty(nextCursor);
                        int page = _this.nextPage + 1;
                        _this.nextPage = page;
                        // The next query carries the new cursor and page number, and keeps the
                        // page size and asset of the query just answered.
                        _this.pageQuery = new PageQuery(nextCursor, page, query.pageSize, query.assetId);
                        _this.loadingText.setText(_this.totalCount == 0 ? "暂无记录" : (_this.lastPageDone ? "上拉加载更多" : "没有更多了"));

                        for (JsonObject item : fresh) {
                            long createdAt = TimeFormat.parseIsoTime(JsonHelper.getString(item, "createdAt"));
                            String dayLabel;
                            // A missing or unparseable time (negative) goes into an "earlier"
                            // group. Other items are labelled today, yesterday, or with a date
                            // that includes the year only for other years.
                            if (createdAt < 0L) {
                                dayLabel = "更早";
                            } else {
                                Calendar created = Calendar.getInstance();
                                created.setTimeInMillis(createdAt);
                                Calendar today = Calendar.getInstance();
                                // A day matches only within the same year.
                                boolean sameYear = created.get(Calendar.YEAR) == today.get(Calendar.YEAR);
                                boolean sameDay = created.get(Calendar.YEAR) == today.get(Calendar.YEAR) && created.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
                                if (sameDay) {
                                    dayLabel = "今天";
                                } else {
                                    // Field 6 is Calendar.DAY_OF_YEAR, so today moves back one day
                                    // and the same year-and-day test now checks yesterday. This
                                    // also works across a year change, for example January 1 back
                                    // to December 31.
                                    today.add(6, -1);
                                    if (created.get(Calendar.YEAR) == today.get(Calendar.YEAR) && created.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                                        dayLabel = "昨天";
                                    } else {
                                        dayLabel = new SimpleDateFormat(sameYear ? "M月d日" : "yyyy年M月d日", Locale.US).format(new Date(createdAt));
                                    }
                                }
                            }

                            // Items are grouped by day. When the label changes, the finished group
                            // is rendered first and a new group starts under the new header.
                            if (!dayLabel.equals(_this.headerTitle)) {
                                _this.renderRecords();
                                _this.headerTitle = dayLabel;
                                _this.records = new ArrayList();
                                _this.summaryLayout = null;
                            }

                            _this.records.add(item);
                            _this.pendingRender = true;
                        }

                        // Flushes the last group. If more pages exist and this page added items, a
                        // follow-up action is posted on the scroll view.
                        _this.renderRecords();
                        if (_this.lastPageDone && !fresh.isEmpty()) {
                            _this.scrollView.post(new WalletActionRunnable(_this, 6));
                        }
                    }
                }

                return;
            }
            case 4: {
                WalletTradeCaseActivity _this = (WalletTradeCaseActivity) target;
                EvidenceItem _item = (EvidenceItem) extra;
                String evidenceId = (String) result;
                // The reply is used only if the item is still listed and its progress equals the
                // index captured at upload time, so removed or re-uploaded items ignore old
                // results.
                if (_this.evidenceItems.contains(_item) && _item.progress == index) {
                    // uploadState 2 marks a failure, and 1 marks a success with the returned id;
                    // only an INVALID_IMAGE error is shown as a toast.
                    if (error != null || evidenceId == null) {
                        _item.uploadState = 2;
                        if (error != null && error.hasErrorCode("INVALID_IMAGE")) {
                            ToastUtil.toastShortMessage(error.errorMessage);
                        }
                    } else {
                        _item.uploadState = 1;
                        _item.uploadId = evidenceId;
                    }

                    _this.renderEvidence();
                }
                return;
            }
            default: {
                WalletTransferActivity _this = (WalletTransferActivity) target;
                WalletOperationCallback pending = (WalletOperationCallback) extra;
                JsonObject response = (JsonObject) result;
                // A non-null pending means a transfer attempt started the lookup, so its progress
                // dialog is closed even when the reply is stale.
                if (pending != null) {
                    int defaultState = WalletTransferActivity.UNSET;
                    ViewUtils.dismissProgressDialog();
                }

                // A stale reply only releases inFlight for an attempt; recipient data stays as it
                // is.
                if (index != _this.requestSeq) {
                    if (pending != null) {
                        _this.inFlight = false;
                    }
                } else {
                    JsonObject recipientJson = JsonHelper.getJsonObject(response, "recipient");
                    String recipient = JsonHelper.getString(response, "recipientToken");
                    // Success needs a recipient object and a non-empty token. The token, recipient
                    // info and expiry are kept for the transfer that follows.
                    if (error == null && recipientJson != null && recipient != null && !recipient.isEmpty()) {
                        _this.recipientInfo = recipientJson;
                        _this.pendingRecipientId = recipient;
                        _this.expiresAt = TimeFormat.parseIsoTime(JsonHelper.getString(response, "expiresAt"));
                        String account = JsonHelper.getString(recipientJson, "userAccount");
                        String name = JsonHelper.getString(recipientJson, "displayName");
                        // Shows the display name, or a dash when it is absent, and adds the
                        // account line only when an account is present.
                        _this.showStatus(name != null ? name : "—", account != null && !account.isEmpty() ? "用户号 " + account : null);
                        if (pending != null) {
                            WalletTransferActivity _this2 = (WalletTransferActivity) pending.owner;
                            int type = pending.attempt;
                            String recipientId = (String) pending.callback;
                            String amount = (String) pending.operation;
                            _this2.inFlight = false;
                            // The waiting transfer is submitted only if the asset type still
                            // equals the one it started with. Otherwise inFlight is released and
                            // nothing is sent.
                            if (_this2.assetType == type) {
                                _this2.submitTransfer(type, recipient, recipientId, amount);
                            }
                        }
                    } else {
                        // Any failure clears the stored recipient so an earlier result can't be
                        // reused.
                        _this.recipientInfo = null;
                        _this.pendingRecipientId = null;
                        _this.expiresAt = 0L;
                        // Code 4 shows nothing. Other failures show an unconfirmed status and, for
                        // an attempt, a dialog or the error.
                        if (error != null && error.code == 4) {
                            if (pending != null) {
                                _this.inFlight = false;
                            }
                        } else {
                            _this.showStatus("无法确认收款人", null);
                            if (pending != null) {
                                _this.inFlight = false;
                                if (error != null && error.hasErrorCode("PAYMENT_PASSWORD_NOT_SET")) {
                                    ViewUtils.showConfirmDialog(_this, null, "暂时无法确认收款人，请稍后再试", null, null);
                                } else if (error != null) {
                                    _this.showError(error);
                                } else {
                                    ViewUtils.showConfirmDialog(_this, null, "收款人信息无法识别", null, null);
                                }
                            }
                        }
                    }
                }

                return;
            }
        }

    }


    /**
     * Runs as a critical section: it schedules the LogEvent from extra on the StoreWrapper's
     * scheduler with index plus one and false, and always returns null.
     */
    @Override
    public Object execute() {
        StoreWrapper self = (StoreWrapper) this.target;
        LogEvent event = (LogEvent) this.extra;
        self.scheduler.schedule(event, this.index + 1, false);
        return null;
    }

    @Override
    public void onSegmentSelected(int selected) {
        WalletUi$Segmented self = (WalletUi$Segmented) this.target;
        int current = this.index;
        WalletPayActivity activity = (WalletPayActivity) this.extra;

        // The control is first set back to this page's segment, so tapping the current segment
        // changes nothing.
        self.setSelected(current);
        if (selected != current) {
            // The embedded flag is copied into the new activity's intent, so the page opens in the
            // same mode.
            boolean embedded = activity.getIntent().getBooleanExtra("wq_trade_as_tab", false);
            if (embedded) {
                // When the page is embedded as a tab, WalletTabs.tradeMode records the choice: 1
                // for segment 1 and 0 for any other.
                List tabs = WalletTabs.tabs;
                WalletTabs.tradeMode = selected == 1 ? 1 : 0;
            }

            Class activityClass = WalletTradeActivity.class;
            if (selected != 0) {
                activityClass = WalletExchangeActivity.class;
            }

            // With overridePendingTransition(0, 0) after
            // finish, the swap shows no animation. Segment 0 opens trade, any other exchange.
            activity.startActivity(new Intent(activity, activityClass).putExtra("wq_trade_as_tab", embedded).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Fills the same fields as the constructor above but takes extra before index, so callers must
     * match this argument order.
     */
    public WalletDispatcher(Object target, Object extra, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.index = index;
    }
}
