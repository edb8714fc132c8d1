/*
 * Drives one screen that either shows an existing trade appeal or after-sales case, or shows a
 * form to open one or add evidence to it. buildContent reads the intent extras and calls
 * refreshData, which sends an asynchronous request answered through WalletResponseHandler;
 * renderDetail draws a loaded case from caseJson, and buildForm replaces it with the form. Two
 * flags set the mode: isSubmitting is true while the form is shown, and isLoading is true while a
 * submit is in flight, and refreshData, onActivityResult and onBackPressed all check them. Picked
 * images become EvidenceItem entries, each uploaded separately by uploadEvidence and drawn by
 * renderEvidence as a grid of at most six tiles.
 */
package com.calviro.im.wallet.ui;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.callbacks.DispatchCallback;
import app.callbacks.MultiTextWatcher;
import app.dispatch.CallbackDispatcher;
import app.dispatch.MultiActionClickListener;
import app.network.WalletManager;
import app.notice.WalletAsyncTask;
import app.notice.WalletResponseHandler;
import app.route.DelayCallback;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;
import app.account.AccountTypeResolver;
import app.ui.layout.ViewUtils;
import app.wallet.handlers.ActivityRefreshListener;
import app.wallet.handlers.CaseClickListener;
import app.wallet.handlers.EvidenceItem;
import app.wallet.handlers.TradeCaseClickListener;
import app.wallet.handlers.WalletDispatcher;
import app.wallet.handlers.WalletViews;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.linkoo.chat.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Wallet screen for trade appeals, after-sales verification requests and evidence.
 *
 * <p>It shows the case detail and the form for submitting a case or adding evidence,
 * including the evidence image upload grid.
 */
public final class WalletTradeCaseActivity extends WalletBaseActivity {

    /**
     * Used in place of the literal 0 for offsets, weights, colours and the empty upload count.
     */
    public static final int ZERO = 0;
    /**
     * Reason rows of the form currently on screen; buildForm clears and refills it each time the
     * form is built.
     */
    public final ArrayList reasonRows = new ArrayList();
    /**
     * Images picked for the open form, in display order; onActivityResult stops adding once it
     * holds six, and onBackPressed, buildForm and onSubmitFinished empty it.
     */
    public final ArrayList evidenceItems = new ArrayList();
    public String orderId;
    public String caseId;
    public boolean isDispute;
    public boolean isEvidenceMode;
    /**
     * Order version from the intent, 0 when absent; submitAppeal does nothing unless it is above
     * zero.
     */
    public long version;
    /**
     * Incremented once per refresh so each request carries its own sequence number.
     */
    public int requestCounter;
    public int caseType;
    public JsonObject caseJson;
    /**
     * True from the start of submitAppeal while a submit is in flight; back presses and refreshes
     * are ignored meanwhile.
     */
    public boolean isLoading;
    /**
     * When this is true, a successful onSubmitFinished closes the screen instead of reloading it.
     */
    public boolean isSubmitted;
    public boolean isSubmitting;
    /**
     * Passed to OrderFormatter.getAppealReasons to choose which reason list the form offers.
     */
    public boolean hasRequirement;
    public String reasonText;
    public EditText descriptionInput;
    public TextView counterView;
    public LinearLayout evidenceContainer;

    /**
     * Puts the order id, version, dispute flag and case id into the intent; it sets no "evidence"
     * extra, so isEvidenceMode is false for screens launched this way.
     */
    public static void start(Context sender, String order_id, long version, boolean isDispute, String caseId) {
        sender.startActivity(new Intent(sender, WalletTradeCaseActivity.class)
                .putExtra("order", order_id)
                .putExtra("version", version)
                .putExtra("dispute", isDispute)
                .putExtra("case", caseId));
    }

    /**
     * Wraps JsonHelper.getString so a missing key comes back as an empty string rather than null,
     * letting callers test isEmpty() and switch on the result without a null check.
     */
    public static String getString(JsonObject obj, String key) {
        String str = JsonHelper.getString(obj, key);
        return str == null ? "" : str;
    }

    /**
     * Takes the size of "uploadIds" if that key holds an array, otherwise of "files" if that does,
     * otherwise 0; for example {"files":[a,b]} gives 2, and a non-array "uploadIds" is skipped in
     * favour of "files".
     */
    public static int countUploads(JsonObject doc) {
        for (String str : new String[]{"uploadIds", "files"}) {
            if (doc.has(str) && doc.get(str).isJsonArray()) {
                return doc.getAsJsonArray(str).size();
            }
        }
        return ZERO;
    }

    /**
     * The first decode only reads the image bounds; the second decodes with the largest
     * power-of-two sample size that keeps the shorter side at least reqWidth.
     */
    public static Bitmap decodeSampledBitmap(byte[] bytes, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, ZERO, bytes.length, options);
        options.inSampleSize = 1;

        // Doubles while halving once more still leaves the shorter side at or above reqWidth. For
        // 4000x3000 and reqWidth 500: 3000/2=1500 gives 2, 3000/4=750 gives 4, 3000/8=375 stops,
        // so the bitmap decodes at about 1000x750.
        while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= reqWidth) {
            options.inSampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, ZERO, bytes.length, options);
    }

    /**
     * Counts trimmed characters, so leading and trailing spaces do not count, and switches to the
     * error colour once the count passes 500; the input itself accepts up to 2000.
     */
    public final void updateCounter() {
        String text = descriptionInput.getText().toString();
        counterView.setText((text == null ? 0 : text.trim().length()) + "/500");
        counterView.setTextColor(ContextCompat.getColor(
                this,
                (text == null ? 0 : text.trim().length()) > 500 ? R.color.wallet_error : R.color.wallet_muted));
    }

    public final void uploadEvidence(EvidenceItem item) {
        // Each call raises the item's attempt number, and that number goes to WalletDispatcher
        // with the item.
        final int attempt = ++item.progress;
        item.uploadState = ZERO;
        item.uploadId = null;
        // Redraws at once so the tile shows the uploading overlay before the request starts.
        renderEvidence();

        // The token from the API client's currentGeneration is read here, on the calling thread,
        // and handed to the upload task.
        Object capturedToken = WalletManager.getInstance().apiClient.currentGeneration();
        final ContentResolver resolver = getContentResolver();

        WalletManager.getInstance().request(
                new WalletAsyncTask(this, resolver, item, capturedToken),
                new ActivityRefreshListener(this),
                new WalletDispatcher(this, item, attempt, 4));
    }

    @Override
    public final void buildContent() {
        // The extras written by start are copied into fields that renderDetail, buildForm and
        // submitAppeal read later.
        orderId = getIntent().getStringExtra("order");
        caseId = getIntent().getStringExtra("case");
        isDispute = getIntent().getBooleanExtra("dispute", false);
        version = getIntent().getLongExtra("version", 0L);
        isEvidenceMode = getIntent().getBooleanExtra("evidence", false);
        // A loading view stands in as the content until the first refresh result arrives.
        addSectionWithMargin(WalletViews.createLoadingView(this), 14);
        refreshData();
    }

    @Override
    public final boolean isSecureScreen() {
        return true;
    }

    @Override
    public final void refreshData() {
        // While the form is open or a submit is running, a refresh would replace what the user is
        // editing, so it just stops the pull spinner and returns.
        if (isSubmitting || isLoading) {
            refreshLayout.setRefreshing(false);
            return;
        }

        // The new sequence number is captured before the request and handed to the response
        // handler with it.
        final int sequence = ++requestCounter;
        refreshLayout.setRefreshing(true);
        WalletManager.getInstance().request(
                new CallbackDispatcher(this, 29),
                new ActivityRefreshListener(this),
                new WalletResponseHandler(this, sequence, 11));
    }

    @Override
    public final String getTitleText() {
        // The title comes from the extras, not from the fields. The evidence flag wins, then the
        // dispute flag picks between progress and verification, and otherwise it is an appeal; a
        // case id means an existing case, for example dispute=true with a case id gives the
        // progress title.
        boolean fromExtra = getIntent().getBooleanExtra("dispute", false);
        boolean onActivityResult = getIntent().getStringExtra("case") != null;
        boolean customStatus = getIntent().getBooleanExtra("evidence", false);

        if (customStatus) return "补充证据";
        if (fromExtra) return onActivityResult ? "售后进度" : "申请核实";
        return onActivityResult ? "申诉详情" : "申诉";
    }

    @Override
    public final boolean isRefreshEnabled() {
        return true;
    }

    @Override
    public final void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only request 74 with RESULT_OK and data is handled. It is also handled only while
        // the form is open (isSubmitting) and no submit is in flight.
        if (reqCode != 74 || resultCode != RESULT_OK || data == null || !isSubmitting || isLoading) return;

        // Multi-select results come in the ClipData; entries without a URI are skipped.
        ArrayList uris = new ArrayList();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        }

        // A single pick arrives as getData, which is used only when the clip data gave nothing.
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }

        for (Object uriObj : uris) {
            Uri uri = (Uri) uriObj;
            // Caps the list at six: with four images already present and five picked, only the
            // first two are added and the rest are dropped.
            if (evidenceItems.size() >= 6) {
                break;
            }
            EvidenceItem item = new EvidenceItem(uri);
            evidenceItems.add(item);
            // Each new item starts uploading right away, independently of the others.
            uploadEvidence(item);
        }

        // One more redraw after the loop covers the case where no item was added.
        renderEvidence();
    }

    @Override
    public final void onBackPressed() {
        // Back is ignored while a submit is in flight.
        if (isLoading) return;
        // With the form open over an existing, loaded case that was not submitted, back discards
        // the picked images and returns to the case detail instead of leaving the screen.
        if (isSubmitting && !isSubmitted && caseId != null && caseJson != null) {
            evidenceItems.clear();
            // Clearing the container makes later renderEvidence calls return early, since the form
            // they would draw into is gone.
            evidenceContainer = null;
            renderDetail();
            return;
        }
        super.onBackPressed();
    }

    public final void renderEvidence() {
        if (evidenceContainer == null) return;

        // First builds one tile per item plus an optional add tile, then lays them all out in rows
        // of three.
        ArrayList frames = new ArrayList();
        for (int i = 0; i < evidenceItems.size(); i++) {
            final EvidenceItem item = (EvidenceItem) evidenceItems.get(i);
            final int index = i;
            Bitmap thumb = item.thumbnail;
            // upload state 0 means still uploading, 2 means the upload failed
            boolean uploading = item.uploadState == 0;
            boolean failed = item.uploadState == 2;

            // Two listeners per item, one for the retry text and one for the remove icon, each
            // bound to this item rather than to its index.
            CaseClickListener retryClick = new CaseClickListener(this, item, 0);
            CaseClickListener removeClick = new CaseClickListener(this, item, 1);

            FrameLayout frame = new FrameLayout(this);
            frame.setBackground(ViewUtils.createRoundedBackground(ContextCompat.getColor(this, R.color.wallet_card), ViewUtils.dpToPx(this, 10)));
            frame.setClipToOutline(true);

            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (thumb != null) {
                imageView.setImageBitmap(thumb);
            }

            // The spoken description gives the tile's position counted from 1 and adds the upload
            // state when it is uploading or failed.
            imageView.setContentDescription("证据第 " + (index + 1) + " 张" + (uploading ? "，上传中" : failed ? "，上传失败" : ""));
            frame.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // Successful uploads get no overlay; the other two states get a dark scrim with alpha
            // 115 out of 255, roughly 45 percent black.
            if (uploading || failed) {
                View overlay = new View(this);
                overlay.setBackgroundColor(Color.argb(115, 0, 0, 0));
                frame.addView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                LinearLayout status = ViewUtils.createVerticalLayout(this);
                status.setGravity(Gravity.CENTER_HORIZONTAL);

                if (uploading) {
                    ProgressBar progress = new ProgressBar(this);
                    progress.setIndeterminate(true);
                    // A colour value of -1 is opaque white (0xFFFFFFFF), matching the white label
                    // below.
                    progress.setIndeterminateTintList(ColorStateList.valueOf(-1));
                    status.addView(progress, new LinearLayout.LayoutParams(ViewUtils.dpToPx(this, 20), ViewUtils.dpToPx(this, 20)));

                    TextView label = ViewUtils.createTextView(this, "上传中", 12f, android.R.color.white);
                    LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    labelLp.topMargin = ViewUtils.dpToPx(this, 4);
                    status.addView(label, labelLp);
                } else {
                    status.addView(ViewUtils.createTextView(this, "上传失败", 12f, android.R.color.white));

                    TextView retry = ViewUtils.createTextView(this, "重试", 14f, android.R.color.white);
                    WalletViews.applyTypeface(retry);
                    retry.setGravity(Gravity.CENTER);
                    // The 30dp minimum height and side padding enlarge the tap area of the short
                    // retry text.
                    retry.setMinHeight(ViewUtils.dpToPx(this, 30));
                    retry.setPadding(ViewUtils.dpToPx(this, 10), 0, ViewUtils.dpToPx(this, 10), 0);
                    retry.setContentDescription("重试上传第 " + (index + 1) + " 张");
                    retry.setOnClickListener(retryClick);

                    LinearLayout.LayoutParams retryLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    retryLp.topMargin = ViewUtils.dpToPx(this, 4);
                    status.addView(retry, retryLp);
                }

                frame.addView(status, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }

            ImageView removeIcon = new ImageView(this);
            removeIcon.setImageResource(R.drawable.ic_wallet_order_cross);
            removeIcon.setColorFilter(Color.WHITE);
            removeIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // 11dp of padding inside a 36dp box leaves a 14dp glyph with a larger touch target in
            // the top-end corner.
            int dp4 = ViewUtils.dpToPx(this, 11);
            removeIcon.setPadding(dp4, dp4, dp4, dp4);
            removeIcon.setContentDescription("删除第 " + (index + 1) + " 张");
            removeIcon.setOnClickListener(removeClick);

            frame.addView(removeIcon, new FrameLayout.LayoutParams(ViewUtils.dpToPx(this, 36), ViewUtils.dpToPx(this, 36), Gravity.END | Gravity.TOP));
            frames.add(frame);
        }

        // The add tile appears only while fewer than six images are present, so the grid never
        // shows more than six image tiles.
        if (evidenceItems.size() < 6) {
            final TradeCaseClickListener pickImageListener = new TradeCaseClickListener(this, 1);
            FrameLayout pickFrame = new FrameLayout(this);
            pickFrame.setBackground(ViewUtils.createRoundedBackground(ContextCompat.getColor(this, R.color.wallet_card), ViewUtils.dpToPx(this, 10)));
            pickFrame.setClipToOutline(true);

            ImageView pickIcon = new ImageView(this);
            pickIcon.setImageResource(R.drawable.ic_wallet_order_upload);
            pickIcon.setColorFilter(ContextCompat.getColor(this, R.color.wallet_accent));

            pickFrame.addView(pickIcon, new FrameLayout.LayoutParams(ViewUtils.dpToPx(this, 26), ViewUtils.dpToPx(this, 26), Gravity.CENTER));
            pickFrame.setContentDescription("添加图片");
            pickFrame.setForeground(getDrawable(android.R.drawable.list_selector_background));
            pickFrame.setOnClickListener(pickImageListener);
            frames.add(pickFrame);
        }

        Context context = evidenceContainer.getContext();
        // The container is emptied and rebuilt on every call, so repeated calls never duplicate
        // tiles.
        evidenceContainer.removeAllViews();
        int cell = ViewUtils.dpToPx(context, 96);
        int gap = ViewUtils.dpToPx(context, 10);

        // Tiles are 96dp squares with 10dp gaps. Four images plus the add tile give five frames,
        // so a row of three and a row of two.
        for (int start = 0; start < frames.size(); start += 3) {
            LinearLayout row = ViewUtils.createHorizontalLayout(context);
            for (int col = start; col < Math.min(start + 3, frames.size()); col++) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cell, cell);
                // Only columns after the first get a left margin, and only rows after the first
                // get a top margin.
                if (col > start) lp.leftMargin = gap;
                row.addView((View) frames.get(col), lp);
            }
            LinearLayout.LayoutParams rowLp = ViewUtils.matchWidthParams();
            if (start > 0) rowLp.topMargin = gap;
            evidenceContainer.addView(row, rowLp);
        }
    }

    /**
     * Resets the form state, clears the page and disables pull-to-refresh before drawing the form
     * for the given case type.
     */
    public final void buildForm(int type) {
        caseType = type;
        isSubmitting = true;
        reasonText = null;
        evidenceItems.clear();
        reasonRows.clear();
        clearContent();
        refreshLayout.setEnabled(false);

        // A resolved value of 0 picks the appeal wording and 2 the evidence wording; anything else
        // gets the verification wording, here and for the notice and button below.
        int resolvedType = AccountTypeResolver.ordinalOf(caseType);
        setTitleText(resolvedType == 0 ? "申诉" : resolvedType == 2 ? "补充证据" : "申请核实");


        String noticeMsg;
        int resolvedType_1 = AccountTypeResolver.ordinalOf(caseType);
        if (resolvedType_1 == 0) {
            noticeMsg = "申诉后订单会冻结，客服会通过系统通知联系买卖双方。请如实填写，提供付款或收款截图。";
        } else {
            noticeMsg = resolvedType_1 == 2 ? "请补充能证明付款或收款情况的截图，至少一张。" : "订单已取消但你已经转账？请提交转账凭证，客服核实后会通过系统通知联系你。";
        }
        addSection(ViewUtils.createNoticeBanner(1, noticeMsg, this));

        // Case type 3 also shows the support staff's request text from getRequirement, when that
        // text is not empty.
        if (caseType == 3) {
            String requestText = getString(caseJson == null ? null : getRequirement(), "text");
            if (!requestText.isEmpty()) {
                addSection(ViewUtils.createNoticeBanner(2, "客服要求：" + requestText, this));
            }
        }

        // This local list shadows the field; every row goes into both, the field keeping them for
        // later use and the local list feeding the divided list built below.
        final ArrayList reasonRows = new ArrayList();
        // The reason picker appears only for case type 1.
        if (caseType == 1) {
            List reasons = OrderFormatter.getAppealReasons(hasRequirement);

            for (Object reasonObj : reasons) {
                String[] pair = (String[]) reasonObj;
                String value = pair[0];
                String label = pair[1];

                // The reason code is given to the row's click listener, and the row also stores it
                // under R.id.wallet_content.
                MultiActionClickListener rowClick = new MultiActionClickListener(this, value, 19);
                LinearLayout row = ViewUtils.createHorizontalLayout(this);
                row.setMinimumHeight(ViewUtils.dpToPx(this, 48));
                row.setPadding(ViewUtils.dpToPx(this, 16), ViewUtils.dpToPx(this, 12), ViewUtils.dpToPx(this, 16), ViewUtils.dpToPx(this, 12));

                row.addView(ViewUtils.createTextView(this, label, 16f, R.color.wallet_text), new LinearLayout.LayoutParams(ZERO, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

                ImageView check = new ImageView(this);
                check.setImageResource(R.drawable.ic_wallet_order_check);
                check.setColorFilter(ContextCompat.getColor(this, R.color.wallet_accent));
                // The check mark starts INVISIBLE, not GONE, so it still takes space and rows
                // keep the same width.
                check.setVisibility(View.INVISIBLE);
                // The "check" tag lets the mark be found again inside its row.
                check.setTag("check");

                LinearLayout.LayoutParams checkLp = new LinearLayout.LayoutParams(ViewUtils.dpToPx(this, 18), ViewUtils.dpToPx(this, 18));
                checkLp.leftMargin = ViewUtils.dpToPx(this, 8);
                row.addView(check, checkLp);
                row.setSelected(false);
                row.setContentDescription(label);
                row.setBackgroundResource(android.R.drawable.list_selector_background);
                row.setOnClickListener(rowClick);
                row.setTag(R.id.wallet_content, value);
                this.reasonRows.add(row);
                reasonRows.add(row);
            }
            addSection(ViewUtils.createLabeledView(this, "申诉原因", ViewUtils.createDividedList(this, 16, reasonRows), null));
        }

        descriptionInput = new EditText(this);
        descriptionInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        descriptionInput.setTextColor(ContextCompat.getColor(this, R.color.wallet_text));
        descriptionInput.setHintTextColor(ContextCompat.getColor(this, R.color.wallet_muted));
        descriptionInput.setHint("请写明经过，例如付款时间、金额和账户（必填）");
        descriptionInput.setBackground(null);
        descriptionInput.setGravity(Gravity.START | Gravity.TOP);
        descriptionInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        descriptionInput.setSingleLine(false);
        // The input accepts up to 2000 characters, while the counter below measures against 500.
        descriptionInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});

        int padding = ViewUtils.dpToPx(this, 16);
        descriptionInput.setPadding(padding, ViewUtils.dpToPx(this, 12), padding, ViewUtils.dpToPx(this, 12));
        descriptionInput.setContentDescription("说明");
        descriptionInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(this, 132)));

        counterView = ViewUtils.createTextView(this, "", 13f, R.color.wallet_muted);
        counterView.setFontFeatureSettings("tnum");
        counterView.setGravity(Gravity.END);
        // Changes to the text go through this watcher; the counter is also filled once directly so
        // it shows a value before any typing.
        descriptionInput.addTextChangedListener(new MultiTextWatcher(this, 11));

        LinearLayout descriptionBox = ViewUtils.createVerticalLayout(this);
        ViewGroup descriptionCard = ViewUtils.createCard(this);
        descriptionCard.addView(descriptionInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(this, 132)));
        descriptionBox.addView(descriptionCard, ViewUtils.matchWidthParams());

        LinearLayout.LayoutParams counterLp = ViewUtils.matchWidthParams();
        counterLp.topMargin = ViewUtils.dpToPx(this, 6);
        descriptionBox.addView(counterView, counterLp);
        addSection(ViewUtils.createLabeledView(this, "说明", descriptionBox, null));
        updateCounter();

        evidenceContainer = ViewUtils.createVerticalLayout(this);
        // The hint adds "at least one" only for case type 3.
        addSection(ViewUtils.createLabeledView(this, "证据", evidenceContainer, "最多 6 张，从相册选择" + (caseType == 3 ? "，至少一张" : "")));
        renderEvidence();

        String buttonText;
        int resolvedType_2 = AccountTypeResolver.ordinalOf(caseType);
        if (resolvedType_2 == 0) {
            buttonText = "提交申诉";
        } else {
            buttonText = resolvedType_2 == 2 ? "提交证据" : "提交核实申请";
        }

        addSection(ViewUtils.createPrimaryButton(this, buttonText, new TradeCaseClickListener(this, 5)));
    }

    /**
     * A successful submit with isSubmitted set closes the screen. Otherwise the form state is
     * dropped and the detail is reloaded, which runs only if isLoading has already been cleared,
     * since refreshData returns early while it is set.
     */
    public final void onSubmitFinished(boolean success) {
        if (success && isSubmitted) {
            finish();
            return;
        }
        evidenceItems.clear();
        isSubmitting = false;
        refreshLayout.setEnabled(true);
        refreshData();
    }

    /**
     * Does nothing while another submit is running or when no positive order version is known;
     * otherwise it sets isLoading and shows the loading state before sending the request.
     */
    public final void submitAppeal(String action, Map payload, String isAction, boolean includeEvidence) {
        if (isLoading || version <= 0) return;

        isLoading = true;
        showLoading();

        DispatchCallback worker = new DispatchCallback(this, action, payload, 6);
        // includeEvidence and isAction are handed to the completion callback, not to the worker.
        DelayCallback callback = new DelayCallback(this, includeEvidence, isAction);

        WalletManager.getInstance().request(worker, new ActivityRefreshListener(this), callback);
    }

    /**
     * Plain multi-line text row using the same 16dp and 12dp padding as the key-value rows it sits
     * between.
     */
    public final TextView createTextRow(String text) {
        TextView view = ViewUtils.createTextView(this, text, 15f, R.color.wallet_text);
        view.setLineSpacing(ViewUtils.dpToPx(this, 2), 1f);
        view.setPadding(ViewUtils.dpToPx(this, 16), ViewUtils.dpToPx(this, 12), ViewUtils.dpToPx(this, 16), ViewUtils.dpToPx(this, 12));
        return view;
    }

    public final void renderDetail() {
        // Leaves form mode and turns pull-to-refresh back on before redrawing, so that refreshes
        // work again on the detail view.
        isSubmitting = false;
        refreshLayout.setEnabled(true);
        clearContent();

        // Dispute cases show a shorter status view; the rest of the method handles appeals.
        if (isDispute) {
            setTitleText("售后进度");
            final String caseStatus = getString(caseJson, "status");
            boolean open = "OPEN".equals(caseStatus);

            ArrayList statusRows = new ArrayList();
            // The case id from the JSON is preferred, with the intent's case id used when it is
            // empty.
            statusRows.add(WalletViews.createCopyRow(this, "案件号", getString(caseJson, "caseId").isEmpty() ? caseId : getString(caseJson, "caseId")));

            String statusText;
            // getString never returns null, so this switch cannot throw; unknown statuses are
            // shown as their raw code.
            switch (caseStatus) {
                case "PENDING_APPROVAL":
                    statusText = "待复核";
                    break;
                case "OPEN":
                    statusText = "核实中";
                    break;
                case "RESOLVED":
                    statusText = "已处理";
                    break;
                case "CLOSED":
                    statusText = "已关闭";
                    break;
                default:
                    statusText = caseStatus;
                    break;
            }

            statusRows.add(ViewUtils.createKeyValueRow(this, "状态", statusText, open ? ContextCompat.getColor(this, R.color.wallet_warn) : 0, false));

            // A reported evidenceCount wins. Otherwise uploads are summed over the evidence
            // entries, so entries with 2 and 1 uploadIds show 3.
            Integer reportedCount = JsonHelper.getInteger(caseJson, "evidenceCount");
            int count = 0;
            if (reportedCount != null) {
                count = reportedCount;
            } else {
                Iterator iterator = JsonHelper.getJsonObjectList(caseJson, "evidence").iterator();
                while (iterator.hasNext()) {
                    JsonObject evidence = (JsonObject) iterator.next();
                    count += countUploads(evidence);
                }
            }

            statusRows.add(ViewUtils.createKeyValueRow(this, "证据", count + " 张", ZERO, false));

            String update = android.support.v4.media.c_2.formatIsoTimeShort(getString(caseJson, "updatedAt"));
            // The update row is added only when the formatted time is not empty.
            if (!update.isEmpty()) {
                statusRows.add(ViewUtils.createKeyValueRow(this, "更新时间", update, ZERO, false));
            }

            addSection(ViewUtils.createDividedList(this, 16, statusRows));

            String description = getString(caseJson, "description");
            if (!description.isEmpty()) {
                addSection(ViewUtils.createLabeledView(this, "说明", WalletViews.createCaseDescription(this, description), null));
            }

            // The add-evidence button shows when the case is OPEN or when the server lists
            // ADD_EVIDENCE among its actions.
            if (open || android.support.v4.media.c_2.hasAvailableAction(caseJson, "ADD_EVIDENCE")) {
                addSection(ViewUtils.createPrimaryButton(this, "补充证据", new TradeCaseClickListener(this, 4)));
                return;
            }

            return;
        }

        setTitleText("申诉详情");
        final String caseStatus = getString(caseJson, "status");
        boolean open = "OPEN".equals(caseStatus);

        final int red = ContextCompat.getColor(this, R.color.wallet_warn);
        ArrayList statusRows = new ArrayList();
        String statusText;
        switch (caseStatus) {
            case "PENDING_APPROVAL":
                statusText = "待复核";
                break;
            case "WITHDRAWN":
                statusText = "已撤销";
                break;
            case "OPEN":
                statusText = "处理中";
                break;
            case "RESOLVED":
                statusText = "已裁定";
                break;
            default:
                statusText = caseStatus;
                break;
        }

        statusRows.add(ViewUtils.createKeyValueRow(this, "状态", statusText, open ? red : 0, false));

        // The reason code is looked up in both reason lists, with true first, and the first
        // matching label wins; one code has its own fallback label, and an empty reason shows a
        // dash.
        String reason = getString(caseJson, "reason");
        if (!reason.isEmpty()) {
            boolean[] roleFlags = new boolean[]{true, false};
            boolean found = false;
            search:
            for (boolean b : roleFlags) {
                Iterator iter = OrderFormatter.getAppealReasons(b).iterator();

                while (iter.hasNext()) {
                    String[] pair = (String[]) iter.next();
                    if (pair[0].equals(reason)) {
                        reason = pair[1];
                        found = true;
                        break search;
                    }
                }
            }

            if (!found && reason.equals("PAYMENT_AFTER_CANCELLATION")) {
                reason = "取消后发现已付款";
            }
        } else {
            reason = "—";
        }

        statusRows.add(ViewUtils.createKeyValueRow(this, "申诉原因", reason, ZERO, false));
        statusRows.add(ViewUtils.createKeyValueRow(this, "发起方", OrderFormatter.translateRole(getString(caseJson, "openedBy")), ZERO, false));
        statusRows.add(WalletViews.createCopyRow(this, "订单号", orderId));
        addSection(ViewUtils.createDividedList(this, 16, statusRows));

        String description = getString(caseJson, "description");
        if (!description.isEmpty()) {
            addSection(ViewUtils.createLabeledView(this, "说明", WalletViews.createCaseDescription(this, description), null));
        }

        ArrayList evidenceRows = new ArrayList();

        for (JsonObject evidence : (List<JsonObject>) JsonHelper.getJsonObjectList(caseJson, "evidence")) {
            // An entry with an uploadIds array is labelled as the user's own submission; any other
            // is labelled by its translated submitter role.
            String source = evidence.has("uploadIds") && evidence.get("uploadIds").isJsonArray() ? "我提交的证据" : OrderFormatter.translateRole(getString(evidence, "submittedBy"));
            String timeKey = "createdAt";

            // createdAt is preferred as the time, with submittedAt used when it is empty.
            if (getString(evidence, "createdAt").isEmpty()) {
                timeKey = "submittedAt";
            }

            String time = getString(evidence, timeKey);
            evidenceRows.add(ViewUtils.createKeyValueRow(this, android.support.v4.media.g_2.w(source, " · ").append(countUploads(evidence)).append(" 张").toString(), android.support.v4.media.c_2.formatIsoTimeShort(time), ZERO, false));
        }

        if (!evidenceRows.isEmpty()) {
            addSection(ViewUtils.createLabeledView(this, "证据", ViewUtils.createDividedList(this, 16, evidenceRows), null));
        }

        // Either requirement format is shown through the one shape that getRequirement returns;
        // the deadline uses the warning colour.
        JsonObject requirement = getRequirement();
        if (requirement != null) {
            ArrayList rows = new ArrayList();
            rows.add(ViewUtils.createKeyValueRow(this, "需要补证", OrderFormatter.translateRole(getString(requirement, "role")), ZERO, false));
            rows.add(createTextRow(getString(requirement, "text")));
            rows.add(ViewUtils.createKeyValueRow(this, "截止时间", android.support.v4.media.c_2.formatIsoTimeShort(getString(requirement, "dueAt")), red, false));
            addSection(ViewUtils.createLabeledView(this, "客服要求", ViewUtils.createDividedList(this, 16, rows), null));
        }

        JsonObject ruling = JsonHelper.getJsonObject(caseJson, "ruling");
        String resolution = getString(caseJson, "resolution");

        // When a ruling object exists its text replaces the top-level resolution, even if that
        // text is empty; without one, the resolution string alone fills the section.
        if (ruling != null || !resolution.isEmpty()) {
            ArrayList rulingRows = new ArrayList();
            String result = getString(ruling, "result");

            // Only the two known result codes are translated; other results are shown as they
            // arrive.
            if ("BUYER_WINS".equals(result)) {
                result = "支持买家";
            } else if ("SELLER_WINS".equals(result)) {
                result = "支持卖家";
            }

            if (!result.isEmpty()) {
                rulingRows.add(ViewUtils.createKeyValueRow(this, "结果", result, ZERO, false));
            }

            if (ruling != null) {
                resolution = getString(ruling, "text");
            }

            if (!resolution.isEmpty()) {
                rulingRows.add(createTextRow(resolution));
            }

            // The section is skipped when neither a result nor any text remains.
            if (!rulingRows.isEmpty()) {
                addSection(ViewUtils.createLabeledView(this, "裁定结果", ViewUtils.createDividedList(this, 16, rulingRows), null));
            }
        }

        ArrayList actionRows = new ArrayList();
        JsonArray actionsList;
        // availableActions is used only when it is a JSON array; anything else counts as no
        // actions.
        if (caseJson != null && caseJson.has("availableActions") && caseJson.get("availableActions").isJsonArray()) {
            actionsList = caseJson.getAsJsonArray("availableActions");
        } else {
            actionsList = null;
        }

        Iterator iter;
        List safeActions;
        if (actionsList == null) {
            safeActions = Collections.EMPTY_LIST;
        } else {
            ArrayList builder = new ArrayList();
            iter = actionsList.iterator();

            while (iter.hasNext()) {
                JsonElement item = (JsonElement) iter.next();
                builder.add(item);
            }

            safeActions = builder;
        }

        iter = safeActions.iterator();

        // Buttons follow the server's order. Non-string entries become an empty string and, like
        // unknown action names, add no button.
        while (iter.hasNext()) {
            JsonElement ae = (JsonElement) iter.next();
            String action = ae.isJsonPrimitive() ? ae.getAsString() : "";

            if (action.equals("ADD_EVIDENCE")) {
                actionRows.add(ViewUtils.createPrimaryButton(this, "补充证据", new TradeCaseClickListener(this, 2)));
            } else if (action.equals("WITHDRAW_APPEAL")) {
                actionRows.add(ViewUtils.createCardButton(this, "撤销申诉", new TradeCaseClickListener(this, 3)));
            }
        }

        if (!actionRows.isEmpty()) {
            addSection(WalletViews.createColumn(this, actionRows));
        }
    }

    /**
     * Returns the "requirement" object when present. Otherwise it maps an "evidenceRequest"
     * object's recipientRole, message and deadlineAt onto role, text and dueAt, so callers read a
     * single shape; with neither present it returns null.
     */
    public final JsonObject getRequirement() {
        JsonObject existing = JsonHelper.getJsonObject(caseJson, "requirement");
        if (existing != null) {
            return existing;
        }

        JsonObject request = JsonHelper.getJsonObject(caseJson, "evidenceRequest");
        if (request == null) {
            return null;
        }

        JsonObject converted = new JsonObject();
        converted.addProperty("role", getString(request, "recipientRole"));
        converted.addProperty("text", getString(request, "message"));
        converted.addProperty("dueAt", getString(request, "deadlineAt"));
        return converted;
    }
}
