/*
 * Turns network results for many wallet screens into screen updates through one callback object.
 * The int kind picks which activity the untyped target is cast to and which branch runs. requestId
 * is compared against that activity's own counter, so a response to an older request is dropped.
 * execute2 builds GET requests on the wallet client: one record when kind is 3 and target is an id
 * string, otherwise a paged list with target as a PageQuery; requestId picks the resource path in
 * both cases. request uploads one side of an identity document as multipart form data. onResult2
 * takes either a result or an ApiException and rebuilds the matching screen, or stores parsed
 * values on the activity and asks it to redraw.
 */
package app.notice;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.linkoo.chat.R;
import com.calviro.im.notice.NoticeActivity;
import com.calviro.im.wallet.ui.WalletAddressBookActivity;
import com.calviro.im.wallet.ui.WalletAddressEditActivity;
import com.calviro.im.wallet.ui.WalletBaseActivity;
import com.calviro.im.wallet.ui.WalletDetailActivity;
import com.calviro.im.wallet.ui.WalletExchangeActivity;
import com.calviro.im.wallet.ui.WalletIdentityActivity;
import com.calviro.im.wallet.ui.WalletPublishActivity;
import com.calviro.im.wallet.ui.WalletRecordsActivity;
import com.calviro.im.wallet.ui.WalletRedPacketActivity;
import com.calviro.im.wallet.ui.WalletTradeActivity;
import com.calviro.im.wallet.ui.WalletTradeCaseActivity;
import com.calviro.im.wallet.ui.WalletTradeOrdersActivity;
import com.calviro.im.wallet.ui.WalletWithdrawActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.account.AccountTypes;

import app.callback.RequestContext;

import app.connection.TaskDispatcher;

import app.network.NetworkCall;
import app.network.RedPacketStatusUtils;
import app.network.ResultCallback;


import app.trade.AmountUtils;
import app.trade.ApiException;
import app.trade.ApiRequest;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;
import app.trade.PageQuery;
import app.trade.ResponseBody2;
import app.trade.TimeFormat;
import app.trade.WalletClient;

import app.ui.layout.ViewUtils;

import app.wallet.handlers.AddressClickListener;
import app.wallet.handlers.AddressClickListener2;
import app.wallet.handlers.SignedRequester;
import app.wallet.handlers.TradeCaseClickListener;
import app.wallet.handlers.TransactionRecord;
import app.wallet.handlers.WalletDetailClickListener;
import app.wallet.handlers.WalletViews;

/**
 * Shared request and result handler for the wallet screens; {@code kind} selects the screen,
 * {@code requestId} carries the request sequence number or the record type.
 */
public final class WalletResponseHandler
        implements ResultCallback, NetworkCall, SignedRequester {

    /**
     * Activity or value this handler works on. Every branch casts it to a fixed type with no
     * check, so it must match kind, or the cast throws ClassCastException.
     */
    @NonNull
    public final Object target;
    /**
     * Selects the branch. execute2 only tells 3 apart from everything else. onResult2 has cases 0,
     * 1, 2, 4, 5, 7, 9, 10, 11 and 12, and any other value, 3 included, falls to the
     * withdraw-screen branch.
     */
    public final int kind;
    /**
     * Means different things per method. In onResult2 it is the sequence number checked against
     * the activity's counter. In execute2 it picks the record type (1 deposits, 2 withdrawals, 3
     * transfers, 4 red packets for lists). In request, 10 picks the front side.
     */
    public final int requestId;

    /**
     * Runs on the wallet client held in context.target, which must be a WalletClient. Returns only
     * the body of the response. Any ApiException from execute is thrown on to the caller
     * unchanged.
     */
    @Override
    public Object execute2(@NonNull RequestContext context) throws ApiException {
        // Only kind 3 fetches a single record; every other kind takes the list branch and needs
        // target to be a PageQuery.
        switch (kind) {
            case 3:
                // The id goes through RequestContext.urlEncode before it is joined to the path, so
                // it is inserted as an encoded value rather than raw text.
                final String id = (String) target;
                final int detailKind = WalletDetailActivity.DEFAULT_KIND;
                // Example: requestId 2 with id w1 sends GET /me/withdrawals/ plus the encoded id.
                // The single-record switch has no red-packet path, so requestId 4 here reads a
                // ledger entry.
                switch (requestId) {
                    case 1:
                        return ((WalletClient) context.target).execute(
                                ApiRequest.get("/me/deposits/"
                                        + RequestContext.urlEncode(id)
                        )).body;

                    case 2:
                        return ((WalletClient) context.target).execute(
                                ApiRequest.get("/me/withdrawals/"
                                        + RequestContext.urlEncode(id)
                        )).body;

                    case 3:
                        return ((WalletClient) context.target).execute(
                                ApiRequest.get("/me/transfers/"
                                        + RequestContext.urlEncode(id)
                        )).body;

                    // Catches 0, 4, negative numbers and any other value not matched above.
                    default:
                        return ((WalletClient) context.target).execute(
                                ApiRequest.get("/me/ledger-entries/"
                                        + RequestContext.urlEncode(id)
                        )).body;
                }

            default:
                // The query string is appended right after the path with no separator added here,
                // so whatever toQueryString returns must start the query part itself.
                final PageQuery query = (PageQuery) target;
                final int recordsKind = WalletRecordsActivity.DEFAULT_KIND;
                // Maps 1 to deposits, 2 to withdrawals, 3 to transfers and 4 to red packets. Any
                // other value lists ledger entries.
                switch (requestId) {
                    case 1:
                        return ((WalletClient) context.target).execute(
                                ApiRequest.get("/me/deposits"
                                        + query.toQueryString()
                        )).body;

                    case 2:
                        return ((WalletClient) context.target).execute(
                                ApiRequest.get("/me/withdrawals"
                                        + query.toQueryString()
                        )).body;

                    case 3:
                        return ((WalletClient) context.target).execute(
                                ApiRequest.get("/me/transfers"
                                        + query.toQueryString()
                        )).body;

                    case 4:
                        return ((WalletClient) context.target).execute(
                                ApiRequest.get("/me/red-packets"
                                        + query.toQueryString()
                        )).body;

                    default:
                        return ((WalletClient) context.target).execute(
                                ApiRequest.get("/me/ledger-entries"
                                        + query.toQueryString()
                        )).body;
                }
        }
    }

    /**
     * Uploads one identity-document image and returns the data part of the reply. The string
     * passed as errorMessage is set as the request's idempotencyKey, so the caller must pass the
     * same value when it repeats one upload. target must be a WalletIdentityActivity.
     */
    @Override
    public JsonObject request(
            @NonNull final String errorMessage,
            @NonNull final byte[] fileBytes
    ) throws ApiException {
        // The activity's walletService carries the pair used below: first is cast to the
        // WalletClient that sends the request, and second becomes the request tag.
        final TaskDispatcher service = ((WalletIdentityActivity) target).walletService;
        // requestId 10 uploads the front side of the ID document, anything else the back
        final String sideSplit = (requestId == 10 ? "FRONT" : "BACK");
        // LinkedHashMap keeps insertion order, so anything iterating the fields sees
        // issuingCountry, documentType and side in that order.
        final Map<String, String> fields = new LinkedHashMap<>();
        // Country and document type are fixed; only the side changes from call to call.
        fields.put("issuingCountry", "CN");
        fields.put("documentType", "NATIONAL_ID");
        fields.put("side", sideSplit);
        // The file part is always named image with file name document.jpg, whatever the bytes
        // actually hold.
        final ApiRequest request = ApiRequest.postMultipart(
                "/kyc/document-uploads",
                fields,
                "image",
                "document.jpg",
                fileBytes
        );
        request.idempotencyKey = errorMessage;
        final WalletClient client = (WalletClient) service.first;
        request.tag = service.second;
        // extractData pulls the payload out of the response. Failures from execute propagate as
        // ApiException, and nothing is retried here.
        return TaskDispatcher.extractData(client.execute(request));
    }

    /**
     * Gets either a result object or an exception; several branches treat a null obj as failure.
     * Each branch first compares requestId with its activity's current counter. On a mismatch it
     * returns before touching any view, so a late reply cannot overwrite content from a newer
     * request or stop its refresh spinner.
     */
    @Override
    public void onResult2(
            final Object obj,
            final ApiException exception
    ) {
        // Scratch locals that several branches reuse for unrelated values, so their meaning
        // changes from branch to branch.
        String s3;
        int n10;
        String string;
        Long long1;
        int intValue;
        int n12;
        switch (kind) {
            // Support-ticket conversation on NoticeActivity: either an error with a retry footer,
            // or the message list with a reply footer.
            case 0: {
                final NoticeActivity activity = (NoticeActivity) target;
                final JsonObject jsonObject = (JsonObject) obj;
                if (requestId != activity.requestSeq) {
                    return;
                }
                // The spinner is stopped and old content cleared before either outcome is drawn,
                // so the screen never shows a mix of old and new sections.
                activity.refreshLayout.setRefreshing(false);
                activity.clearContent();
                String s;
                RefreshListener listener;
                Iterator<JsonObject> iterator;
                String s2;
                String format;
                long b2;
                LinearLayout linearLayout;
                // Counts as failure when there is an exception or the reply's ticketId differs
                // from the open ticket. A missing ticketId gives null, and equals(null) is false,
                // so it also takes this path.
                if (exception != null || !activity.supportTicketId.equals(
                        JsonHelper.getString(jsonObject, "ticketId")
                )) {
                    // Generic text when the reply is for another ticket. It is replaced by
                    // describeError whenever an exception arrived.
                    s = "通知内容暂不可用";
                    if (exception != null) {
                        s = OrderFormatter.describeError(exception);
                    }
                    // Retry footer uses RefreshListener mode 0; the reply footer at the end uses
                    // mode 1.
                    final RefreshListener retryListener = new RefreshListener(activity, 0);
                    activity.refreshLayout.setRefreshing(false);
                    activity.addSectionWithMargin(
                            ViewUtils.createMultiLineRow(activity, s), 8
                    );
                    activity.showFooterAction("重试", retryListener);
                    return;
                }

                // Each entry in messages becomes one labeled section, added in array order.
                final List<JsonObject> list2 = JsonHelper.getJsonObjectList(
                        jsonObject, "messages");
                iterator = list2.iterator();
                while (iterator.hasNext()) {
                    final JsonObject jsonObject2 = iterator.next();

                    // Only authorRole USER is labeled as the user. Any other role, or none, is
                    // labeled as customer service.
                    if ("USER".equals(JsonHelper.getString(jsonObject2, "authorRole"))) {
                        s = "我";
                    } else {
                        s = "客服";
                    }
                    // A missing text becomes an empty row, not a skipped message.
                    s2 = JsonHelper.getString(jsonObject2, "text");
                    if (s2 == null) {
                        s2 = "";
                    }

                    linearLayout = ViewUtils.createMultiLineRow(activity, s2);
                    // occurredAt wins over createdAt when present. If both are absent the time
                    // string is empty and the caption stays blank.
                    s2 = JsonHelper.getString(jsonObject2, "createdAt");
                    if (s2 == null) {
                        s2 = "";
                    }
                    string = JsonHelper.getString(jsonObject2, "occurredAt");
                    if (string != null) {
                        s2 = string;
                    }

                    if (s2.isEmpty()) {
                        format = "";
                    } else {
                        // A negative result means the time could not be parsed, and the raw string
                        // is shown instead.
                        b2 = TimeFormat.parseIsoTime(s2);
                        if (b2 >= 0L) {
                            // Uses the default locale with a medium date and short time, so the
                            // caption changes with device settings.
                            format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(b2));
                        } else {
                            format = s2;
                        }
                    }

                    // Labeled view puts the author as the label, the message row as the body and
                    // the time as the caption, with 8 as the margin argument.
                    activity.addSectionWithMargin(
                            ViewUtils.createLabeledView(activity, s, linearLayout, format), 8
                    );
                }

                // Only an explicit CLOSED status hides the reply footer. A missing or any other
                // status still shows it.
                string = JsonHelper.getString(jsonObject, "status");
                if ("CLOSED".equals(string)) {
                    return;
                }

                listener = new RefreshListener(activity, 1);
                activity.showFooterAction("留言", listener);
                return;
            }

            // Address-book list. On success it draws a row per saved address; on failure it either
            // toasts or shows an empty view with retry.
            case 1: {
                WalletAddressBookActivity activity2 = (WalletAddressBookActivity) target;
                final JsonObject jsonObject7 = (JsonObject) obj;
                String s;
                if (requestId != activity2.refreshSeq) {
                    return;
                }
                activity2.refreshLayout.setRefreshing(false);
                // httpStatus 4 ends the branch with nothing shown. If addresses were already
                // loaded they stay on screen and the failure is only toasted. Otherwise the
                // content is replaced.
                if (exception != null) {
                    intValue = exception.httpStatus;
                    if (activity2.addresses != null) {
                        if (intValue != 4) {
                            s3 = OrderFormatter.describeError(exception);
                            // A null or empty error description falls back to a generic
                            // refresh-failed text, so the toast is never blank.
                            if (s3 == null || s3.isEmpty()) {
                                s3 = "刷新失败";
                            }

                            ToastUtil.toastShortMessage(s3);
                            return;
                        } else {
                            return;
                        }
                    }
                    // No earlier list exists, so the content is cleared and an empty view with a
                    // retry button is shown (AddressClickListener mode 1).
                    activity2.clearContent();
                    if (intValue != 4) {
                        s3 = OrderFormatter.describeError(exception);
                        final Button button16 = ViewUtils.createCardButton(activity2, "重试", new AddressClickListener(activity2, 1));
                        activity2.addSection(WalletViews.buildEmptyView(activity2, s3, button16));
                        return;
                    } else {
                        return;
                    }
                } else {
                    // The filtered list is stored on the activity before drawing, so later clicks
                    // and the error path above can tell data has loaded.
                    activity2.addresses = WalletAddressBookActivity.filterAddresses(jsonObject7);
                    activity2.clearContent();
                    // An empty list shows a prompt with an add-address button
                    // (AddressClickListener mode 2) instead of a list.
                    if (activity2.addresses.isEmpty()) {
                        s = "还没有保存地址";
                        View addButton = ViewUtils.createCardButton(activity2, "添加地址", new AddressClickListener(activity2, 2));

                        activity2.addSection(WalletViews.buildEmptyView(activity2, s, addButton));
                        return;
                    } else {
                        // Rows are collected first and added once as a single divided list, so the
                        // dividers sit only between rows.
                        final ArrayList<LinearLayout> list = new ArrayList<>();
                        final ArrayList<JsonObject> addresses = activity2.addresses;
                        for (int size = addresses.size(), i = 0; i < size; i++) {
                            final JsonObject obj2 = addresses.get(i);
                            s = JsonHelper.getString(obj2, "alias");
                            if (s == null) {
                                s = "";
                            }
                            final String address = JsonHelper.getString(obj2, "address");
                            final LinearLayout horizontalLayout = ViewUtils.createHorizontalLayout(activity2);
                            final int dpToPx = ViewUtils.dpToPx(activity2, 16.0f);
                            final int dpToPx2 = ViewUtils.dpToPx(activity2, 12.0f);
                            float n8;
                            // The pick extra, read from the launching intent with false as
                            // default, changes the right padding (10 dp vs 12 dp), the trailing
                            // control and the footer caption.
                            if (activity2.getIntent().getBooleanExtra("pick", false)) {
                                n8 = 10.0f;
                            } else {
                                n8 = 12.0f;
                            }
                            horizontalLayout.setPadding(dpToPx, dpToPx2, ViewUtils.dpToPx(activity2, n8), ViewUtils.dpToPx(activity2, 12.0f));
                            final View avatarView = ViewUtils.createAssetIcon(activity2, true, 30);
                            // The row carries one combined
                            // description of alias, network and address, set further down.
                            avatarView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                            horizontalLayout.addView(avatarView);
                            final ViewGroup verticalLayout5 = ViewUtils.createVerticalLayout(activity2);
                            // Title line is the alias in medium typeface, an en space, then the
                            // network label TRC20 in the good color at 15 sp.
                            final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(s);
                            // The span excludes both ends, so text appended after the
                            // alias does not inherit the medium typeface.
                            spannableStringBuilder.setSpan(new TypefaceSpan("sans-serif-medium"), 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableStringBuilder.append("\u2002");
                            // length marks where TRC20 starts, so the color and size spans cover
                            // only that label. Example: alias Main gives length 5 after the space,
                            // and the spans run from 5 to 10.
                            final int length = spannableStringBuilder.length();
                            spannableStringBuilder.append("TRC20");
                            spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity2, R.color.wallet_good)), length, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(15, true), length, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            final TextView textView5 = ViewUtils.createTextView(activity2, spannableStringBuilder, 16.0f, R.color.wallet_text);
                            verticalLayout5.addView((View) textView5, (ViewGroup.LayoutParams) ViewUtils.matchWidthParams());
                            final TextView textView6 = ViewUtils.createTextView(activity2, address, 14.0f, R.color.wallet_subtext);
                            // The address is shown in monospace.
                            textView6.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
                            textView6.setTypeface(Typeface.MONOSPACE);
                            final LinearLayout.LayoutParams linearLayout$LayoutParams = ViewUtils.matchWidthParams();
                            linearLayout$LayoutParams.topMargin = ViewUtils.dpToPx(activity2, 4.0f);
                            verticalLayout5.addView((View) textView6, (ViewGroup.LayoutParams) linearLayout$LayoutParams);
                            // Zero width with weight 1 lets the text column take all space left
                            // after the avatar and the trailing control.
                            final LinearLayout.LayoutParams linearLayout$LayoutParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                            linearLayout$LayoutParams2.leftMargin = ViewUtils.dpToPx(activity2, 12.0f);
                            horizontalLayout.addView((View) verticalLayout5, (ViewGroup.LayoutParams) linearLayout$LayoutParams2);
                            // Pick mode adds an edit link with a 44 dp minimum size and height
                            // (AddressClickListener2 mode 0). Otherwise a 14 dp muted chevron is
                            // shown.
                            if (activity2.getIntent().getBooleanExtra("pick", false)) {
                                TextView textView7 = ViewUtils.createLinkButton(activity2, "编辑", new AddressClickListener2(activity2, obj2, 0));
                                textView7.setMinWidth(ViewUtils.dpToPx(activity2, 44.0f));
                                textView7.setMinHeight(ViewUtils.dpToPx(activity2, 44.0f));
                                // Spoken label is the edit word followed by the alias, so each
                                // row's edit button is announced differently.
                                textView7.setContentDescription("编辑" + s);
                                final LinearLayout.LayoutParams linearLayout$LayoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewUtils.dpToPx(activity2, 44.0f));
                                linearLayout$LayoutParams3.leftMargin = ViewUtils.dpToPx(activity2, 6.0f);
                                horizontalLayout.addView(textView7, linearLayout$LayoutParams3);
                            } else {
                                final ImageView imageView2 = new ImageView(activity2);
                                imageView2.setImageResource(R.drawable.ic_wallet_g_chevron);
                                imageView2.setColorFilter(ContextCompat.getColor(activity2, R.color.wallet_muted));
                                final LinearLayout.LayoutParams linearLayout$LayoutParams4 = new LinearLayout.LayoutParams(ViewUtils.dpToPx(activity2, 14.0f), ViewUtils.dpToPx(activity2, 14.0f));
                                linearLayout$LayoutParams4.leftMargin = ViewUtils.dpToPx(activity2, 12.0f);
                                horizontalLayout.addView((View) imageView2, (ViewGroup.LayoutParams) linearLayout$LayoutParams4);
                            }
                            // Combined spoken text joins alias, network and address with
                            // full-width commas; it stands in for the icon hidden above.
                            horizontalLayout.setContentDescription(s + "，TRC20，" + address);
                            horizontalLayout.setForeground(ViewUtils.selectableBackground(activity2));
                            // Row tap uses AddressClickListener2 mode 1 with the row's own JSON
                            // entry, separate from the edit link's mode 0.
                            horizontalLayout.setOnClickListener((View.OnClickListener) new AddressClickListener2(activity2, obj2, 1));
                            list.add(horizontalLayout);
                        }
                        // Default caption states the saved-address limit; pick mode replaces it
                        // with instructions for picking and editing. n9 is 16 in both cases.
                        String s4 = "最多保存 20 个 TRC20 USDT 地址。";
                        int n9;
                        if (activity2.getIntent().getBooleanExtra("pick", false)) {
                            n9 = 16;
                            s4 = "点一个地址填进提现地址。点「编辑」可以改别名或删除。";
                        } else {
                            n9 = 16;
                        }
                        activity2.addSection(ViewUtils.createLabeledView((Context) activity2, null, ViewUtils.createDividedList((Context) activity2, n9, list), s4));
                        return;
                    }
                }
            }

            // Address-edit screen reloads the address list. If it is editing an existing entry,
            // that entry is swapped for the freshly loaded copy with the same address id.
            case 2: {
                WalletAddressEditActivity activity3 = (WalletAddressEditActivity) target;
                JsonObject jsonObject8 = (JsonObject) obj;
                if (requestId != activity3.requestSeq) {
                    return;
                }
                // A failed load, with null obj, is ignored: no toast and no state change.
                if (jsonObject8 == null) {
                    return;
                }
                activity3.addresses = WalletAddressBookActivity.filterAddresses(jsonObject8);
                // With no entry being edited, only the save state is updated from the new list.
                if (activity3.entry == null) {
                    activity3.updateSaveState();
                    return;
                } else {
                    // jsonObject8 is reused to hold the match. Because the loop does not stop
                    // early, the last entry with an equal id wins if there are duplicates.
                    jsonObject8 = null;
                    for (int size2 = activity3.addresses.size(), j = 0; j < size2; j++) {
                        JsonObject obj3 = ((ArrayList<JsonObject>) activity3.addresses).get(j);
                        String s5;
                        if (activity3.entry == null) {
                            s5 = null;
                        } else {
                            s5 = OrderFormatter.getAddressId(activity3.entry);
                        }
                        if (s5.equals(OrderFormatter.getAddressId(obj3))) {
                            jsonObject8 = obj3;
                        }
                    }
                    // The edited address is no longer in the list, so the screen tells the user it
                    // was deleted and closes.
                    if (jsonObject8 == null) {
                        ToastUtil.toastShortMessage("这个地址已经从地址簿删除");
                        activity3.finish();
                        return;
                    } else {
                        // Later save-state checks work on the reloaded entry rather than the copy
                        // the screen was opened with.
                        activity3.entry = jsonObject8;
                        activity3.updateSaveState();
                        return;
                    }
                }
            }

            // Transaction detail screen. It draws a header with icon, amount and status, optional
            // warning banners, kind-specific key/value rows and, for pending withdrawals, a cancel
            // action.
            case 4: {
                WalletDetailActivity activity4 = (WalletDetailActivity) target;
                JsonObject jsonObject9 = (JsonObject) obj;
                if (requestId != activity4.refreshId) {
                    return;
                }
                activity4.refreshLayout.setRefreshing(false);
                // On error the content is always cleared. A banner with style 3 and the error text
                // is added unless httpStatus is 4, which leaves the screen empty.
                if (exception != null) {
                    activity4.clearContent();
                    if (exception.httpStatus != 4) {
                        activity4.addSection(ViewUtils.createNoticeBanner(3, OrderFormatter.describeError(exception), (Context) activity4));
                        return;
                    } else {
                        return;
                    }
                } else {
                    // The reply is stored on the activity before drawing, and the rest of the
                    // branch reads it back from detail.
                    activity4.detail = jsonObject9;
                    activity4.clearContent();
                    jsonObject9 = activity4.detail;
                    String s6 = JsonHelper.getString(jsonObject9, "status");
                    // TransactionRecord, built from the activity kind and the JSON, supplies the
                    // icon, color, title, amount, unit and incoming flag used in the header.
                    TransactionRecord transactionRecord = TransactionRecord.fromJson(activity4.kind, jsonObject9);
                    LinearLayout verticalLayout6 = ViewUtils.createVerticalLayout((Context) activity4);
                    verticalLayout6.setGravity(Gravity.CENTER_HORIZONTAL);
                    verticalLayout6.setPadding(0, ViewUtils.dpToPx((Context) activity4, 8.0f), 0, 0);
                    verticalLayout6.addView(ViewUtils.createCircleIcon((Context) activity4, transactionRecord.iconRes, transactionRecord.color, 56));
                    TextView textView8 = ViewUtils.createTextView((Context) activity4, transactionRecord.title, 15.0f, R.color.wallet_subtext);
                    textView8.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams linearLayout$LayoutParams5 = ViewUtils.matchWidthParams();
                    linearLayout$LayoutParams5.topMargin = ViewUtils.dpToPx((Context) activity4, 8.0f);
                    verticalLayout6.addView((View) textView8, (ViewGroup.LayoutParams) linearLayout$LayoutParams5);
                    String amount = transactionRecord.amount;
                    s3 = amount;
                    // The 查看 amount is shown alone; any other amount gets a space and the record's
                    // unit.
                    if (!"查看".equals(amount)) {
                        s3 = android.support.v4.media.g_2.w(amount, " ").append(transactionRecord.unit).toString();
                    }
                    // Incoming records use the good color. Bold, tabular figures and auto-size
                    // within a fixed 44 dp height keep long amounts on one line.
                    TextView textView9 = ViewUtils.createTextView((Context) activity4, s3, 34.0f, transactionRecord.incoming ? R.color.wallet_good : R.color.wallet_text);
                    textView9.setTypeface(Typeface.DEFAULT_BOLD);
                    textView9.setFontFeatureSettings("tnum");
                    textView9.setGravity(Gravity.CENTER);
                    ViewUtils.setAutoSizeText(textView9, 34.0f);
                    LinearLayout.LayoutParams linearLayout$LayoutParams6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx((Context) activity4, 44.0f));
                    linearLayout$LayoutParams6.topMargin = ViewUtils.dpToPx((Context) activity4, 8.0f);
                    verticalLayout6.addView((View) textView9, (ViewGroup.LayoutParams) linearLayout$LayoutParams6);

                    // The status line is added only when status is non-empty.
                    if (!TextUtils.isEmpty(s6)) {
                        String formatStatus = WalletRecordsActivity.formatStatus(activity4.kind, s6);
                        final TextView textView11;
                        // Records that isBelowMinimum flags get plain medium subtext instead of a
                        // colored tag.
                        if (WalletRecordsActivity.isBelowMinimum(activity4.kind, jsonObject9)) {
                            textView11 = ViewUtils.createTextView(activity4, formatStatus, 13.0f, R.color.wallet_subtext);
                            ViewUtils.setMediumTypeface(textView11);
                        } else {
                            // Two-step mapping from status to tag style. CANCELLED becomes index 0
                            // and style 1; REJECTED or FAILED gives 3; COMPLETED, CLAIMED or
                            // CREDITED_AVAILABLE gives 4. Any other status, such as PENDING, stays
                            // -1 and falls to style 2.
                            n10 = -1;
                            switch (s6) {
                                case "CANCELLED":
                                    n10 = 0;
                                    break;
                                case "REJECTED":
                                    n10 = 1;
                                    break;
                                case "COMPLETED":
                                    n10 = 2;
                                    break;
                                case "CLAIMED":
                                    n10 = 3;
                                    break;
                                case "CREDITED_AVAILABLE":
                                    n10 = 4;
                                    break;
                                case "FAILED":
                                    n10 = 5;
                                    break;
                                default:
                                    break;
                            }
                            // map the status to a tag style
                            switch (n10) {
                                case 0:
                                    n10 = 1;
                                    break;
                                case 1:
                                case 5:
                                    n10 = 3;
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                    n10 = 4;
                                    break;
                                default:
                                    n10 = 2;
                            }
                            textView11 = ViewUtils.createTag(n10, formatStatus, (Context) activity4);
                        }
                        LinearLayout.LayoutParams linearLayout$LayoutParams7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        linearLayout$LayoutParams7.topMargin = ViewUtils.dpToPx((Context) activity4, 8.0f);
                        verticalLayout6.addView((View) textView11, (ViewGroup.LayoutParams) linearLayout$LayoutParams7);
                    }
                    activity4.addSection((View) verticalLayout6);
                    // Extra warning banners: kind 2 (withdrawal rows below) with
                    // BROADCAST_UNKNOWN, and kind 1 (deposit rows) with CREDITED_RISK_HELD.
                    if (activity4.kind == 2 && "BROADCAST_UNKNOWN".equals(s6)) {
                        activity4.addSection(ViewUtils.createNoticeBanner(2, "链上广播结果待核实，平台会继续确认，请勿重复提现", (Context) activity4));
                    }
                    if (activity4.kind == 1 && "CREDITED_RISK_HELD".equals(s6)) {
                        activity4.addSection(ViewUtils.createNoticeBanner(2, "该笔充值已入账，但处于风险冻结，暂不可用", (Context) activity4));
                    }
                    // Values passed this color are the id-like rows, which also get true as the
                    // last argument; plain rows pass 0 and false.
                    n12 = ContextCompat.getColor(activity4, R.color.wallet_subtext);
                    // createdAt is formatted once and reused by every kind's time row.
                    final String formatTime = WalletDetailActivity.formatTime(jsonObject9, "createdAt");
                    final ArrayList<LinearLayout> list3 = new ArrayList<>();
                    int recordKind = activity4.kind;
                    boolean b3;
                    // Row sets by kind: 1 deposit, 2 withdrawal, 3 transfer, and any other value
                    // ledger entry.
                    if (recordKind != 1) {
                        if (recordKind != 2) {
                            if (recordKind != 3) {
                                list3.add(ViewUtils.createKeyValueRow(activity4, "资金账户", WalletRecordsActivity.bucketLabel(JsonHelper.getString(jsonObject9, "bucket")), 0, false));
                                String balanceAfter = JsonHelper.getString(jsonObject9, "balanceAfter");
                                // is57CAsset picks both the amount formatting and the unit, C or
                                // USDT.
                                b3 = OrderFormatter.is57CAsset(jsonObject9);
                                list3.add(ViewUtils.createKeyValueRow(activity4, "变动后余额", OrderFormatter.formatAmount(balanceAfter, b3) + " " + (b3 ? "C" : "USDT"), 0, false));
                                list3.add(ViewUtils.createKeyValueRow(activity4, "业务编号", JsonHelper.getString(jsonObject9, "businessId"), n12, true));
                                list3.add(ViewUtils.createKeyValueRow(activity4, "时间", formatTime, 0, false));
                            } else {
                                // When the sender equals the current account label the transfer is
                                // outgoing, so the recipient wallet is shown. Otherwise the sender
                                // wallet is shown under the payer label.
                                b3 = WalletRecordsActivity.getAccountLabel().equals(JsonHelper.getString(jsonObject9, "senderWalletUid"));
                                list3.add(ViewUtils.createKeyValueRow(activity4, "备注", JsonHelper.getString(jsonObject9, "note"), 0, false));
                                String key;
                                if (b3) {
                                    key = "收款钱包";
                                } else {
                                    key = "付款钱包";
                                }
                                String walletField;
                                if (b3) {
                                    walletField = "recipientWalletUid";
                                } else {
                                    walletField = "senderWalletUid";
                                }
                                list3.add(ViewUtils.createKeyValueRow(activity4, key, JsonHelper.getString(jsonObject9, walletField), n12, true));
                                list3.add(ViewUtils.createKeyValueRow(activity4, "转账编号", JsonHelper.getString(jsonObject9, "id"), n12, true));
                                list3.add(ViewUtils.createKeyValueRow(activity4, "时间", formatTime, 0, false));
                            }
                        } else {
                            // Failure reason row appears only when non-empty and uses status color
                            // 3.
                            final String string2 = JsonHelper.getString(jsonObject9, "failureReason");
                            if (!TextUtils.isEmpty(string2)) {
                                list3.add(ViewUtils.createKeyValueRow(activity4, "原因", string2, ViewUtils.getStatusColor((Context) activity4, 3), false));
                            }

                            String withdrawAmount = JsonHelper.getString(jsonObject9, "amount");
                            b3 = OrderFormatter.is57CAsset(jsonObject9);
                            list3.add(ViewUtils.createKeyValueRow(activity4, "到账本金",
                                    OrderFormatter.formatAmount(withdrawAmount, b3) + " "
                                            + (b3 ? "C" : "USDT"),
                                    0, false));

                            String fee = JsonHelper.getString(jsonObject9, "fee");
                            // Re-evaluated for each amount row on the same JSON, so all three rows
                            // share one unit.
                            b3 = OrderFormatter.is57CAsset(jsonObject9);
                            list3.add(ViewUtils.createKeyValueRow(activity4, "网络费用",
                                    OrderFormatter.formatAmount(fee, b3) + " "
                                            + (b3 ? "C" : "USDT"),
                                    0, false));
                            String totalDebit = JsonHelper.getString(jsonObject9, "totalDebit");
                            boolean b6;
                            b6 = OrderFormatter.is57CAsset(jsonObject9);
                            list3.add(ViewUtils.createKeyValueRow(activity4, "总扣款",
                                    OrderFormatter.formatAmount(totalDebit, b6) + " "
                                            + (b6 ? "C" : "USDT"),
                                    0, false));
                            list3.add(ViewUtils.createKeyValueRow(activity4, "提现地址", JsonHelper.getString(jsonObject9, "destinationAddress"), n12, true));
                            list3.add(ViewUtils.createKeyValueRow(activity4, "交易哈希", JsonHelper.getString(jsonObject9, "txid"), n12, true));
                            list3.add(ViewUtils.createKeyValueRow(activity4, "创建时间", formatTime, 0, false));
                            String updatedAt = WalletDetailActivity.formatTime(jsonObject9, "updatedAt");
                            list3.add(ViewUtils.createKeyValueRow(activity4, "更新时间", updatedAt, 0, false));
                        }
                    } else {
                        // Deposit network is fixed display text, not read from the reply.
                        list3.add(ViewUtils.createKeyValueRow(activity4, "网络", "TRON 主网（TRC20）", 0, false));
                        list3.add(ViewUtils.createKeyValueRow(activity4, "充值地址", JsonHelper.getString(jsonObject9, "address"), n12, true));
                        list3.add(ViewUtils.createKeyValueRow(activity4, "交易哈希", JsonHelper.getString(jsonObject9, "txid"), n12, true));
                        list3.add(ViewUtils.createKeyValueRow(activity4, "区块高度", JsonHelper.getString(jsonObject9, "blockNumber"), 0, true));
                        list3.add(ViewUtils.createKeyValueRow(activity4, "时间", formatTime, 0, false));
                    }
                    // All rows go into one divided list with a 16 inset and a caption telling the
                    // user that long-press copies.
                    activity4.addSection(ViewUtils.createLabeledView((Context) activity4, null, ViewUtils.createDividedList((Context) activity4, 16, list3), "长按内容可复制"));
                    // Cancel action appears only for kind 2 in REVIEW_PENDING; it uses
                    // WalletDetailClickListener mode 1 and a 50 dp minimum height.
                    if (activity4.kind == 2 && "REVIEW_PENDING".equals(s6)) {
                        final Button textView12 = ViewUtils.createCardButton(activity4, "撤销提现", new WalletDetailClickListener(activity4, 1));
                        textView12.setTextColor(ViewUtils.getStatusColor(activity4, 3));
                        textView12.setMinimumHeight(ViewUtils.dpToPx(activity4, 50.0f));
                        activity4.addSection(ViewUtils.createLabeledView((Context) activity4, null, (View) textView12, "审核前可撤销，占用的本金和网络费用退回可用余额"));
                        return;
                    } else {
                        return;
                    }
                }
            }

            // Exchange screen: account 2's available balance goes to usdtAvailable and account 1's
            // to balanceAvailable, then the form is recomputed. A null reply is ignored.
            case 5: {
                WalletExchangeActivity activity5 = (WalletExchangeActivity) target;
                JsonObject jsonObject10 = (JsonObject) obj;
                if (requestId != activity5.submitSeq) {
                    return;
                } else {
                    if (jsonObject10 == null) {
                        return;
                    } else {
                        activity5.usdtAvailable = AmountUtils.parseDecimal(AccountTypes.availableBalance(2, jsonObject10));
                        activity5.balanceAvailable = AmountUtils.parseDecimal(AccountTypes.availableBalance(1, jsonObject10));
                        activity5.updateForm();
                        return;
                    }
                }
            }

            // Publish screen. A null response with data already loaded only toasts any exception.
            // Before the first load it stores an error and redraws; a missing exception becomes a
            // synthetic bad-response error so loadError is never null there.
            case 7: {
                WalletPublishActivity activityPublish = (WalletPublishActivity) target;
                ResponseBody2 response = (ResponseBody2) obj;
                if (requestId != activityPublish.requestSeq) {
                    return;
                }
                activityPublish.refreshLayout.setRefreshing(false);
                if (response == null) {
                    if (activityPublish.dataLoaded) {
                        if (exception != null) {
                            WalletBaseActivity.showToastError(exception);
                        }
                    } else {
                        activityPublish.loadError = (exception == null) ? ApiException.badResponse("加载失败", null) : exception;
                        activityPublish.renderContent();
                    }
                } else {
                    // On success the c57 object from data, the items and the meta are all stored
                    // before dataLoaded is set and the screen is redrawn.
                    activityPublish.adConfig = JsonHelper.getJsonObject(response.data, "c57");
                    activityPublish.paymentMethods = response.items;
                    activityPublish.walletInfo = response.meta;
                    activityPublish.dataLoaded = true;
                    activityPublish.renderContent();
                }
                return;
            }

            // Red-packet screen: refreshes packet and claim state, then resets claim-list paging.
            case 9: {
                WalletRedPacketActivity activity6 = (WalletRedPacketActivity) target;
                JsonObject jsonObject11 = (JsonObject) obj;
                if (requestId != activity6.refreshSeq) {
                    return;
                }
                activity6.refreshing = false;
                activity6.refreshLayout.setRefreshing(false);
                // loadError ends up null only when obj is non-null and there is no exception. Both
                // null gives a synthetic empty-packet error.
                if (exception == null && jsonObject11 == null) {
                    activity6.loadError = ApiException.badResponse("empty red packet", null);
                } else {
                    activity6.loadError = exception;
                }
                // The packet is stored whenever obj is non-null, even next to an exception.
                // myClaim only overwrites claimJson when present, so an earlier claim is kept.
                if (jsonObject11 != null) {
                    activity6.packetJson = jsonObject11;
                    JsonObject jsonObject11_ = JsonHelper.getJsonObject(jsonObject11, "myClaim");
                    if (jsonObject11_ != null) {
                        activity6.claimJson = jsonObject11_;
                    }
                    // Packet state is pushed to RedPacketStatusUtils and any pending claim for
                    // this packet is cleared, both before rendering.
                    RedPacketStatusUtils.updatePacketState(activity6.redPacketId, jsonObject11, activity6.claimJson);
                    WalletRedPacketActivity.clearPendingClaim(jsonObject11, activity6.redPacketId);
                }
                // With an error, only a redraw happens. Otherwise the claim list, seen ids, page
                // request, page number, hasMore and loaded count all reset to page 1 and
                // requestSeq is incremented.
                if (activity6.loadError != null) {
                    activity6.renderContent();
                    return;
                } else {
                    activity6.claims.clear();
                    activity6.seenIds.clear();
                    activity6.pageRequest = null;
                    activity6.pageNumber = 1;
                    activity6.hasMore = false;
                    activity6.loadedClaimCount = 0;
                    ++activity6.requestSeq;
                    // Claims load only when the packet is no longer active or the user already has
                    // a claim (state 1). An active, unclaimed packet shows state 3 without
                    // loading.
                    if (!RedPacketStatusUtils.isActive(jsonObject11) || activity6.claimJson != null) {
                        activity6.claimListState = 1;
                        activity6.renderContent();
                        activity6.loadNextPage();
                        return;
                    } else {
                        activity6.claimListState = 3;
                        activity6.renderContent();
                        return;
                    }
                }
            }

            // Trade screen stores the sell-eligibility reply and rebuilds. A null reply is
            // ignored.
            case 10: {
                WalletTradeActivity activity7 = (WalletTradeActivity) target;
                JsonObject jsonObject12 = (JsonObject) obj;
                if (requestId != activity7.requestId) {
                    return;
                } else if (jsonObject12 == null) {
                    return;
                } else {
                    activity7.sellEligibility = jsonObject12;
                    // Only an explicit false for canBrowseMarket on tab 0 suspends trading; a
                    // missing value gives null and does not match Boolean.FALSE.
                    if (activity7.tradeTab == 0 && Boolean.FALSE.equals(JsonHelper.getBoolean(jsonObject12, "canBrowseMarket"))) {
                        activity7.tradingSuspended = true;
                        activity7.loaded = true;
                    }
                    activity7.rebuildContent();
                    return;
                }
            }

            // Trade dispute or appeal case screen. It handles errors, the first lookup before a
            // case id exists, and later loads of an existing case.
            case 11: {
                WalletTradeCaseActivity activity8 = (WalletTradeCaseActivity) target;
                JsonObject jsonObject13 = (JsonObject) obj;
                if (requestId != activity8.requestCounter) {
                    return;
                } else {
                    activity8.refreshLayout.setRefreshing(false);
                    if (exception != null) {
                        // A toast is enough only when a case is already shown, nothing is
                        // submitting and the error is not not-found. Otherwise the content becomes
                        // a reload button plus the error.
                        if (activity8.caseJson != null && !activity8.isSubmitting && !exception.isNotFound()) {
                            WalletBaseActivity.showToastError(exception);
                            return;
                        } else {
                            activity8.clearContent();
                            activity8.addSection(ViewUtils.createCardButton(activity8, "重新读取", new TradeCaseClickListener(activity8, 0)));
                            activity8.showError(exception);
                            return;
                        }
                    } else if (activity8.caseId == null) {
                        // With no case id yet, the id field depends on isDispute. When
                        // hasAvailableAction is false for the action name, a non-empty id is
                        // stored and the data is fetched again; with no id, a status message is
                        // shown.
                        string = JsonHelper.getString(jsonObject13, activity8.isDispute ? "paymentDisputeId" : "appealId");
                        if (!android.support.v4.media.c_2.hasAvailableAction(jsonObject13, activity8.isDispute ? "OPEN_PAYMENT_DISPUTE" : "APPEAL")) {
                            if (string == null || string.isEmpty()) {
                                activity8.clearContent();
                                activity8.addSection(ViewUtils.createCaptionText((Context) activity8, "订单状态已更新，请返回订单查看当前可用操作。"));
                                return;
                            } else {
                                activity8.caseId = string;
                                activity8.refreshData();
                                return;
                            }
                        } else {
                            // The action is still available, so the case form is built. A missing
                            // version becomes 0, a requirement is set unless role is SELLER, and
                            // the form mode is 1 for an appeal or 2 for a dispute.
                            long1 = JsonHelper.getLong(jsonObject13, "version");
                            activity8.version = long1 == null ? 0L : long1;
                            boolean b4 = "SELLER".equals(JsonHelper.getString(jsonObject13, "role"));
                            activity8.hasRequirement = !b4;
                            activity8.isSubmitted = true;
                            if (!activity8.isDispute) {
                                n10 = 1;
                            } else {
                                n10 = 2;
                            }
                            activity8.buildForm(n10);
                            return;
                        }
                    } else if (!activity8.orderId.equals(JsonHelper.getString(jsonObject13, "orderId"))) {
                        activity8.finish();
                        return;
                    } else {
                        activity8.caseJson = jsonObject13;
                        long1 = JsonHelper.getLong(jsonObject13, "version");
                        activity8.version = long1 == null ? 0L : long1;
                        // Evidence mode is one-shot and is cleared first. The evidence form (mode
                        // 3) opens only if ADD_EVIDENCE is available; otherwise the normal detail
                        // is drawn.
                        if (activity8.isEvidenceMode) {
                            activity8.isEvidenceMode = false;
                            if (android.support.v4.media.c_2.hasAvailableAction(jsonObject13, "ADD_EVIDENCE")) {
                                activity8.isSubmitted = true;
                                activity8.buildForm(3);
                                return;
                            }
                        }

                        activity8.renderDetail();
                        return;
                    }
                }
            }

            // Trade order list: stores up to 50 orders and the next-page cursor, then redraws.
            case 12: {
                WalletTradeOrdersActivity activity9 = (WalletTradeOrdersActivity) target;
                JsonObject jsonObject14 = (JsonObject) obj;
                if (requestId != activity9.listSeq) {
                    return;
                } else {
                    activity9.refreshLayout.setRefreshing(false);
                    // The null-reply handling mirrors the publish screen: after a first load only
                    // a toast, before it an error state with a synthetic error when none was
                    // given.
                    if (jsonObject14 == null) {
                        if (activity9.loaded) {
                            if (exception != null) {
                                WalletBaseActivity.showToastError(exception);
                            }
                            return;
                        } else {
                            activity9.loadError = (exception == null) ? ApiException.badResponse("加载失败", null) : exception;
                            activity9.renderList();
                            return;
                        }
                    } else {
                        activity9.loaded = true;
                        activity9.loadError = null;
                        // A fresh list replaces the old one, so a refresh never appends to earlier
                        // results.
                        activity9.orders = new ArrayList<>();
                        final List<JsonObject> list5 = JsonHelper.getJsonObjectList(jsonObject14, "items");

                        for (JsonObject obj5 : list5) {
                            // Keeps at most 50 items; a reply with 60 items stores the first 50
                            // and drops the rest.
                            if (activity9.orders.size() < 50) {
                                activity9.orders.add(obj5);
                            }
                        }

                        string = JsonHelper.getString(jsonObject14, "nextCursor");
                        // nextCursor is kept only when canLoadMore accepts the kept count and the
                        // cursor. Otherwise paging stops.
                        if (!android.support.v4.media.c_2.canLoadMore(activity9.orders.size(), string, null)) {
                            string = null;
                        }

                        activity9.nextCursor = string;
                        activity9.renderList();
                        return;
                    }
                }
            }

            // Withdraw screen, which is also where any kind without its own case lands. It
            // replaces its address book with the filtered list and refreshes it; a null reply is
            // ignored.
            default: {
                WalletWithdrawActivity activity10 = (WalletWithdrawActivity) target;
                JsonObject jsonObject15 = (JsonObject) obj;
                if (requestId != activity10.requestSeq) {
                    return;
                } else if (jsonObject15 == null) {
                    return;
                } else {
                    activity10.addressBook = WalletAddressBookActivity.filterAddresses(jsonObject15);
                    activity10.refreshAddressBook();
                    return;
                }
            }
        }
    }

    /**
     * Takes the arguments in the order target, requestId, kind. Example: (activity, 7, 12) gives
     * requestId 7 and kind 12.
     */
    public WalletResponseHandler(
            final WalletBaseActivity object,
            final int n,
            final int n2
    ) {
        super();
        this.kind = n2;
        this.target = object;
        this.requestId = n;
    }

    /**
     * Takes the arguments in the order requestId, kind, target; target may be any object, such as
     * an id string or a PageQuery for execute2.
     */
    public WalletResponseHandler(
            final int requestId,
            final int kind,
            @NonNull final Object target
    ) {
        this.kind = kind;
        this.requestId = requestId;
        this.target = target;
    }

}
