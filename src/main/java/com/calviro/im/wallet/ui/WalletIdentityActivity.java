/*
 * Drives the wallet identity-verification screen. buildContent creates the task dispatcher and
 * draws a placeholder, then refreshData asks WalletManager for the verification record through
 * handler objects that are given this activity. renderStatus rebuilds all content from verifyInfo
 * and the public flags (loading, loadFailed, rejectHandled, submitting, imagesPicked), producing a
 * loading or retry view, a status card, or the two-slot upload form with consent and submit. A
 * chosen photo arrives in onActivityResult, which resets the matching ImagePicker and starts its
 * upload. renderStatus reads only fields, so each redraw reflects whatever they hold when it is
 * called.
 */
package com.calviro.im.wallet.ui;

import app.connection.TaskDispatcher;
import app.network.WalletManager;
import app.notice.WalletResponseHandler;
import app.trade.JsonHelper;
import app.ui.layout.ViewUtils;
import app.wallet.handlers.ActivityRefreshListener;
import app.wallet.handlers.IdentityClickListener;
import app.wallet.handlers.ImagePicker;
import app.wallet.handlers.KycRequestHandler;
import app.wallet.handlers.WalletActionRunnable;
import app.wallet.handlers.WalletViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;


import com.google.gson.JsonObject;
import com.linkoo.chat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 身份证图片上传列表，实名认证专用。
 */
public final class WalletIdentityActivity extends WalletBaseActivity {
    /** Read by the screen's helpers when they start; 0 is the only value. */
    public static final int defaultFlag = 0;
    /**
     * Request codes given to each slot's click handler and matched in onActivityResult, where 10
     * selects frontImage and 11 selects backImage.
     */
    private static final int REQUEST_FRONT = 10;
    private static final int REQUEST_BACK = 11;

    /**
     * One picker per side of the card. Both are final, so a new photo resets the existing picker
     * rather than replacing it, and onDestroy resets both.
     */
    public final ImagePicker frontImage = new ImagePicker();
    public final ImagePicker backImage = new ImagePicker();

    /**
     * Last loaded verification record. While it is null, renderStatus shows only the loading view,
     * or the retry view when loadFailed is set.
     */
    public JsonObject verifyInfo;
    /**
     * Drives the consent tick and is one of canSubmit's conditions. It is cleared whenever a new
     * photo is chosen or the images are reset, so consent must be given again after any change.
     */
    public boolean imagesPicked;

    /**
     * loading blocks overlapping refreshes. rejectHandled lets a REJECTED record fall through to
     * the upload form. submitting disables the photo rows, makes onActivityResult ignore picks and
     * relabels the submit button.
     */
    public boolean loading;
    public boolean loadFailed;
    public boolean rejectHandled;
    public boolean submitting;
    /**
     * Cleared together with imagesPicked whenever the photos change.
     */
    public String pendingPath;
    public TaskDispatcher walletService;

    /**
     * FLAG_ACTIVITY_NEW_TASK is added for non-Activity contexts, because Android refuses to start
     * an activity from such a context without it.
     */
    public static void startWalletIdentity(Context context) {
        Intent intent = new Intent(context, WalletIdentityActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public final boolean isRefreshEnabled() {
        return true;
    }

    @Override
    public final String getTitleText() {
        return "钱包实名";
    }

    @Override
    public final void buildContent() {
        // renderStatus runs before the fetch while verifyInfo is still null, so the loading view
        // is shown until the record arrives.
        walletService = new TaskDispatcher(WalletManager.getInstance().apiClient);
        renderStatus();
        refreshData();
    }

    // Data refresh and picker callbacks.

    @Override
    public final void refreshData() {
        // Skips the request while one is already in flight or either photo is uploading. The
        // pull-to-refresh spinner is still stopped so the gesture does not leave it spinning.
        if (loading || frontImage.uploading || backImage.uploading) {
            refreshLayout.setRefreshing(false);
            return;
        }
        loading = true;
        refreshLayout.setRefreshing(true);
        // The two KycRequestHandler instances differ only in their second argument, 0 and 1. All
        // three callbacks receive this activity.
        WalletManager.getInstance().request(
                new KycRequestHandler(this, 0),
                new ActivityRefreshListener(this),
                new KycRequestHandler(this, 1)
        );
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled or empty picks, and any pick that arrives during
        // a submission, so the photos cannot change under a running submit.
        if ((requestCode != REQUEST_FRONT && requestCode != REQUEST_BACK) || resultCode != RESULT_OK || data == null || data.getData() == null || submitting) {
            return;
        }
        ImagePicker picker = requestCode == REQUEST_FRONT ? frontImage : backImage;
        // Reset runs before the new URI is stored so no state from the previous photo carries
        // over. The random UUID gives this pick a fresh mediaPath.
        picker.reset();
        picker.imageUri = data.getData();
        picker.mediaPath = UUID.randomUUID().toString();
        // A new photo invalidates the earlier consent and pending path, so canSubmit stays false
        // until consent is given again.
        imagesPicked = false;
        pendingPath = null;
        picker.upload(this, new WalletResponseHandler(this, requestCode, 6), new WalletActionRunnable(this, 2));
    }

    @Override
    public final void onDestroy() {
        resetImages();
        super.onDestroy();
    }

    // Submission.

    public final boolean canSubmit() {
        // All five conditions must hold. For example, if the front upload has a cached URL and the
        // back does not, the result is false and the submit button stays dimmed.
        return !submitting && !loading && imagesPicked && frontImage.cachedUrl() != null && backImage.cachedUrl() != null;
    }

    public final void resetImages() {
        frontImage.reset();
        backImage.reset();
        imagesPicked = false;
        pendingPath = null;
    }

    // Status rendering.

    public final void renderStatus() {
        // Rebuilds from scratch each time, so it can be called after any state change without
        // leaving stale sections behind.
        clearContent();
        if (verifyInfo == null) {
            if (loadFailed) {
                addSection(WalletViews.buildEmptyView(this, "实名认证状态加载失败",
                        ViewUtils.createCardButton(this, "重试", new IdentityClickListener(this, 1))));
            } else {
                addSection(WalletViews.createLoadingView(this));
            }
            return;
        }

        // A missing status becomes empty because a switch on a null String throws. The empty
        // status matches no case and falls through to the capability check.
        String status = JsonHelper.getString(verifyInfo, "status");
        if (status == null) {
            status = "";
        }
        switch (status) {
            case "VERIFIED": {
                addStatusCard(R.drawable.ic_wallet_g_tick, "已认证", ContextCompat.getColor(this, R.color.wallet_good),
                        "你的钱包已完成实名认证。", false);
                return;
            }
            case "PENDING": {
                addStatusCard(R.drawable.ic_wallet_g_clock, "审核中", ContextCompat.getColor(this, R.color.wallet_warn),
                        "身份证资料已提交，审核结果将通过钱包通知发送。", false);
                return;
            }
            // A rejected record shows its reason card with a re-verify button until rejectHandled
            // is set. After that, control breaks out of the switch and the upload form is shown
            // instead.
            case "REJECTED": {
                if (!rejectHandled) {
                    String reason = JsonHelper.getString(verifyInfo, "rejectReason");
                    if (reason == null) {
                        reason = "";
                    }
                    addStatusCard(R.drawable.ic_wallet_g_close, "认证未通过", ViewUtils.getStatusColor(this, 3),
                            reason.isEmpty() ? "请核对证件照片后重新提交。" : reason,
                            true);
                    return;
                }
                break;
            }
        }

        // The form appears only if all four hold: verificationMode is the two-factor OCR mode,
        // requiresFace is explicitly false, CN is an issuing country and NATIONAL_ID is a document
        // type. A missing requiresFace is not Boolean.FALSE, so it also blocks the form.
        if (!"ID_CARD_OCR_TWO_FACTOR".equals(JsonHelper.getString(verifyInfo, "verificationMode"))
                || !Boolean.FALSE.equals(JsonHelper.getBoolean(verifyInfo, "requiresFace"))
                || !TaskDispatcher.jsonArrayContains(verifyInfo, "supportedIssuingCountries", "CN")
                || !TaskDispatcher.jsonArrayContains(verifyInfo, "supportedDocumentTypes", "NATIONAL_ID")) {
            addSection(WalletViews.buildEmptyView(this, "当前服务暂未提供身份证图片核验。", null));
            return;
        }

        List<View> rows = new ArrayList<>();
        rows.add(createImageSlot(frontImage, REQUEST_FRONT, "身份证人像面"));
        rows.add(createImageSlot(backImage, REQUEST_BACK, "身份证国徽面"));
        View uploadCard = ViewUtils.createLabeledView(this, "中国大陆居民身份证",
                ViewUtils.createDividedList(this, 16, rows),
                "请拍全四角，保持文字清晰。选图后即上传到钱包；提交核验时，系统从照片读取姓名和证件号码。");
        addSection(uploadCard);

        // The consent row mirrors imagesPicked: a filled 20dp tick when it is set, otherwise an
        // outlined, transparent circle of the same size.
        boolean consentSelected = imagesPicked;
        View.OnClickListener consentClick = new IdentityClickListener(this, 2);
        LinearLayout consentRow = ViewUtils.createHorizontalLayout(this);
        consentRow.setGravity(Gravity.TOP);
        consentRow.setMinimumHeight(ViewUtils.dpToPx(this, 44));
        consentRow.setPadding(ViewUtils.dpToPx(this, 4), 0, 0, 0);
        View toggleCircle;
        if (consentSelected) {
            toggleCircle = ViewUtils.createCircleIcon(this, R.drawable.ic_wallet_g_tick, ContextCompat.getColor(this, R.color.wallet_accent), 20);
        } else {
            toggleCircle = new View(this);
            android.graphics.drawable.GradientDrawable sideCircle = new android.graphics.drawable.GradientDrawable();
            sideCircle.setShape(android.graphics.drawable.GradientDrawable.OVAL);
            sideCircle.setColor(Color.TRANSPARENT);
            // Math.max keeps the outline at least 1px in case the dp conversion rounds down to 0.
            sideCircle.setStroke(Math.max(1, ViewUtils.dpToPx(this, 1.5f)), ContextCompat.getColor(this, R.color.wallet_muted));
            toggleCircle.setBackground(sideCircle);
            toggleCircle.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.dpToPx(this, 20), ViewUtils.dpToPx(this, 20)));
        }
        consentRow.addView(toggleCircle);
        TextView consentText = ViewUtils.createTextView(this, "我确认提交本人的身份证，并同意平台用于第三方平台核验姓名和证件号码。", 14, R.color.wallet_subtext);
        consentText.setLineSpacing(ViewUtils.dpToPx(this, 2), 1f);
        LinearLayout.LayoutParams consentTextLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        consentTextLp.leftMargin = ViewUtils.dpToPx(this, 10);
        consentRow.addView(consentText, consentTextLp);
        // The whole row carries the consent text and the selected state, so accessibility services
        // read it as a single toggle.
        consentRow.setContentDescription("我确认提交本人的身份证，并同意平台用于第三方平台核验姓名和证件号码。");
        consentRow.setSelected(consentSelected);
        consentRow.setOnClickListener(consentClick);
        addSectionWithMargin(consentRow, 16);

        // The label switches during submission. The enabled state comes from canSubmit, so the
        // button stays dimmed until both uploads and consent are in place.
        Button submitButton = ViewUtils.createPrimaryButton(this, submitting ? "正在提交…" : "提交实名核验", new IdentityClickListener(this, 3));
        ViewUtils.setEnabledWithAlpha(submitButton, canSubmit());
        addSectionWithMargin(submitButton, 16);
    }

    /**
     * Builds a centred icon, title and message card. For a VERIFIED record it adds masked identity
     * rows, and when showRetry is true it adds a re-verify button.
     */
    public final void addStatusCard(int iconRes, String title, int color, String message, boolean showRetry) {
        LinearLayout card = ViewUtils.createVerticalLayout(this);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setPadding(ViewUtils.dpToPx(this, 16), ViewUtils.dpToPx(this, 24), ViewUtils.dpToPx(this, 16), 0);
        card.addView(ViewUtils.createCircleIcon(this, iconRes, color, 64));
        TextView titleView = ViewUtils.createTextView(this, title, 22, R.color.wallet_text);
        ViewUtils.setMediumTypeface(titleView);
        titleView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLp.topMargin = ViewUtils.dpToPx(this, 12);
        card.addView(titleView, titleLp);
        TextView messageView = ViewUtils.createTextView(this, message, 15, R.color.wallet_subtext);
        messageView.setGravity(Gravity.CENTER);
        messageView.setLineSpacing(ViewUtils.dpToPx(this, 2), 1f);
        LinearLayout.LayoutParams messageLp = ViewUtils.matchWidthParams();
        messageLp.topMargin = ViewUtils.dpToPx(this, 12);
        card.addView(messageView, messageLp);
        addSectionWithMargin(card, 0);

        if ("VERIFIED".equals(JsonHelper.getString(verifyInfo, "status"))) {
            List<View> infoRows = new ArrayList<>();
            // Two key spellings are accepted for each value, and maskedName wins over nameMasked.
            // A row is added only if the final value is non-empty, and the ID number follows the
            // same rule with maskedIdNumber over idNumberMasked.
            String name = JsonHelper.getString(verifyInfo, "nameMasked");
            if (name == null) {
                name = "";
            }
            String maskedName = JsonHelper.getString(verifyInfo, "maskedName");
            if (maskedName != null) {
                name = maskedName;
            }
            String idNumber = JsonHelper.getString(verifyInfo, "idNumberMasked");
            if (idNumber == null) {
                idNumber = "";
            }
            String maskedIdNumber = JsonHelper.getString(verifyInfo, "maskedIdNumber");
            if (maskedIdNumber != null) {
                idNumber = maskedIdNumber;
            }
            if (!name.isEmpty()) {
                infoRows.add(ViewUtils.createKeyValueRow(this, "姓名", name, 0, false));
            }
            if (!idNumber.isEmpty()) {
                infoRows.add(ViewUtils.createKeyValueRow(this, "证件号", idNumber, 0, false));
            }
            // If neither value is present, no info list is added.
            if (!infoRows.isEmpty()) {
                addSectionWithMargin(ViewUtils.createDividedList(this, 16, infoRows), 24);
            }
        }
        if (showRetry) {
            addSectionWithMargin(ViewUtils.createPrimaryButton(this, "重新认证", new IdentityClickListener(this, 0)), 24);
        }
        if ("PENDING".equals(JsonHelper.getString(verifyInfo, "status"))) {
        }
    }

    /**
     * Builds one tappable row whose subtitle, colours and overlay icon all come from the picker's
     * current state.
     */
    public final LinearLayout createImageSlot(ImagePicker picker, int requestCode, String title) {
        LinearLayout row = ViewUtils.createHorizontalLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(ViewUtils.dpToPx(this, 16), ViewUtils.dpToPx(this, 14), ViewUtils.dpToPx(this, 14), ViewUtils.dpToPx(this, 14));

        // Subtitle checks run in the order uploading, canSend, cached URL. The overlay icon checks
        // the cached URL before canSend, so a picker with both shows the re-upload subtitle in the
        // status colour with a tick overlay.
        boolean failed = picker.canSend();
        boolean loaded = picker.cachedUrl() != null;
        String subtitle;
        if (picker.uploading) {
            subtitle = "上传中…";
        } else if (failed) {
            subtitle = "点按重新上传";
        } else if (loaded) {
            subtitle = "已上传，可重新选择";
        } else {
            subtitle = "拍摄或从相册选择";
        }
        int subtitleColor = failed
                ? ViewUtils.getStatusColor(this, 3)
                : loaded
                ? ContextCompat.getColor(this, R.color.wallet_good)
                : ContextCompat.getColor(this, R.color.wallet_muted);

        LinearLayout textColumn = ViewUtils.createVerticalLayout(this);
        TextView titleView = ViewUtils.createTextView(this, title, 16, R.color.wallet_text);
        ViewUtils.setMediumTypeface(titleView);
        textColumn.addView(titleView);
        TextView subtitleView = ViewUtils.createTextView(this, subtitle, 13, R.color.wallet_muted);
        subtitleView.setTextColor(subtitleColor);
        LinearLayout.LayoutParams subtitleLp = ViewUtils.matchWidthParams();
        subtitleLp.topMargin = ViewUtils.dpToPx(this, 4);
        textColumn.addView(subtitleView, subtitleLp);
        row.addView(textColumn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        int overlayIcon;
        if (loaded) {
            overlayIcon = R.drawable.ic_wallet_g_tick;
        } else if (failed) {
            overlayIcon = R.drawable.ic_wallet_g_warn;
        } else {
            overlayIcon = R.drawable.ic_wallet_g_camera;
        }
        int overlayColor;
        if (loaded) {
            overlayColor = ContextCompat.getColor(this, R.color.wallet_good);
        } else if (failed) {
            overlayColor = ViewUtils.getStatusColor(this, 3);
        } else {
            overlayColor = ContextCompat.getColor(this, R.color.wallet_accent);
        }
        FrameLayout previewFrame = ViewUtils.createImagePreview(this, picker.thumbnail, 0, 0, 0,
                picker.uploading, overlayIcon, overlayColor, 96, 64, 6);
        LinearLayout.LayoutParams previewLp = new LinearLayout.LayoutParams(ViewUtils.dpToPx(this, 96), ViewUtils.dpToPx(this, 64));
        previewLp.leftMargin = ViewUtils.dpToPx(this, 12);
        row.addView(previewFrame, previewLp);

        // Title and subtitle are joined in the accessibility description so the slot's state is
        // read out with its name.
        row.setContentDescription(title + "，" + subtitle);
        // The click handler receives the picker and its request code. The row is disabled during
        // submission so no new pick can begin.
        row.setOnClickListener(new com.tencent.qcloud.tuikit.tuichat.classicui.widget.custom.a_2(this, picker, requestCode, 3));
        ViewUtils.setEnabledWithAlpha(row, !submitting);
        return row;
    }

}
