/*
 * A group-announcement banner that shows a two-line summary of the announcement, an open control
 * and a close button, plus a bottom-sheet dialog with the full text. All announcement data and
 * open/dismissed flags live in one GroupAnnouncementState. Each entry point (setAnnouncement,
 * bindScope, alwaysShow, banner close, acknowledge) changes that state and then calls
 * renderAnnouncement, which refreshes the summary, the visibility and the change listener. Layout
 * and measure passes enlarge the close button's touch area and reserve room for the open control
 * on the summary's second line. Dialog fields are cleared by closeDialog or by the dialog's own
 * dismiss listener, and identity checks keep a stale dialog from touching a newer one.
 */
package com.tencent.qcloud.tuikit.tuichat.component.noticelayout;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.util.GroupAnnouncementState;

import java.util.Objects;

public class GroupAnnouncementView extends RelativeLayout {

    /**
     * Single source of truth for content and sheet/banner flags; every change to it is followed by
     * renderAnnouncement so the views match.
     */
    private final GroupAnnouncementState state = new GroupAnnouncementState();
    /**
     * Enlarged close-button hit area in this view's coordinates, hit-tested on ACTION_DOWN and
     * compared in onLayout to avoid rebuilding the delegate.
     */
    private final Rect bannerCloseTarget = new Rect();

    private RelativeLayout noticeLayout;
    private SummaryTextView summary;
    private View openAction;
    private TextView openLabel;
    private View bannerClose;
    private BottomSheetDialog announcementDialog;
    private TextView sheetBody;
    /**
     * View that gets focus after the sheet closes; it is cleared by whichever of closeDialog or
     * the dismiss listener runs first.
     */
    private View returnFocus;
    /**
     * When true, setVisibility forces VISIBLE whatever renderAnnouncement requests.
     */
    private boolean alwaysShow;
    private int boundAppId;
    private String boundAccount;
    private String boundGroup;
    private Runnable announcementChanged;
    private TouchDelegate bannerCloseDelegate;
    /**
     * Non-null only for the duration of a gesture whose ACTION_DOWN landed inside
     * bannerCloseTarget.
     */
    private TouchDelegate activeCloseDelegate;

    public GroupAnnouncementView(Context context) {
        this(context, null);
    }

    public GroupAnnouncementView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupAnnouncementView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.group_announcement_banner, this);
        noticeLayout = findViewById(R.id.group_announcement_banner);
        summary = findViewById(R.id.group_announcement_summary);
        openAction = findViewById(R.id.group_announcement_open);
        openLabel = findViewById(R.id.group_announcement_open_label);
        bannerClose = findViewById(R.id.group_announcement_banner_close);
        ViewCompat.setAccessibilityHeading(findViewById(R.id.group_announcement_heading_title), true);
        // Clicks on the open control pass that control as the focus-restore target, so focus
        // returns to it after the sheet closes.
        openAction.setOnClickListener(this::onNoticeClick);
        // Default whole-banner click handler; setOnNoticeClickListener replaces it.
        super.setOnClickListener(this::onOpenActionClick);
        bannerClose.setOnClickListener(this::onBannerCloseClick);
        // Runs after all view lookups; announcementChanged is still null here, so only the summary
        // and visibility are set.
        renderAnnouncement();
    }

    public void alwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        renderAnnouncement();
    }

    /**
     * Any difference in app id, account or group counts as a new scope. A new scope cancels a
     * pending close gesture and always closes the dialog. The same scope keeps an open dialog only
     * while the state still reports the sheet open. The bound fields start as 0/null, so a first
     * bind with those values is not treated as a change.
     */
    public void bindScope(int appId, String currentAccount, String groupId) {
        boolean scopeChanged = boundAppId != appId
                || !Objects.equals(boundAccount, currentAccount)
                || !Objects.equals(boundGroup, groupId);
        if (scopeChanged) {
            cancelCloseGesture();
        }
        boundAppId = appId;
        boundAccount = currentAccount;
        boundGroup = groupId;
        state.bind(appId, currentAccount, groupId);
        if (scopeChanged || !state.isSheetOpen()) {
            closeDialog(false);
        }
        renderAnnouncement();
    }

    public void dismissAnnouncementDialog() {
        closeDialog(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A new gesture first cancels any stale one, then picks the close delegate only if the
        // button is visible, enabled and the touch point is inside the enlarged target.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            cancelCloseGesture();
            activeCloseDelegate = bannerClose.isShown()
                    && bannerClose.isEnabled()
                    && bannerCloseTarget.contains((int) ev.getX(), (int) ev.getY()) ? bannerCloseDelegate : null;
        }
        if (activeCloseDelegate != null) {
            // The delegate gets a copy because TouchDelegate may move the event's coordinates,
            // which would otherwise change ev for later handlers.
            MotionEvent delegated = MotionEvent.obtain(ev);
            activeCloseDelegate.onTouchEvent(delegated);
            delegated.recycle();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                activeCloseDelegate = null;
            }
            // Consuming every event of a delegated gesture keeps children from also reacting to a
            // touch meant for the close button.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public TextView getContent() {
        return summary;
    }

    public TextView getContentExtra() {
        return openLabel;
    }

    public RelativeLayout getParentLayout() {
        return noticeLayout;
    }

    public boolean hasAnnouncement() {
        return state.hasContent();
    }

    @Override
    public void onDetachedFromWindow() {
        // Resets the touch routing, dialog, state and bound scope, so a later bindScope with real
        // ids counts as a scope change.
        cancelCloseGesture();
        bannerCloseDelegate = null;
        bannerCloseTarget.setEmpty();
        setTouchDelegate(null);
        closeDialog(false);
        state.clear();
        boundAppId = 0;
        boundAccount = null;
        boundGroup = null;
        renderAnnouncement();
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Expand the close button's touch target to at least 48dp.
        Rect actualTarget = new Rect();
        bannerClose.getDrawingRect(actualTarget);
        offsetDescendantRectToMyCoords(bannerClose, actualTarget);
        int minimumSide = Math.round(48 * getResources().getDisplayMetrics().density);
        int targetWidth = Math.max(minimumSide, actualTarget.width());
        int targetHeight = Math.max(minimumSide, actualTarget.height());
        int left2 = actualTarget.centerX() - targetWidth / 2;
        left2 = Math.max(0, Math.min(left2, getWidth() - targetWidth));
        int top2 = Math.max(0, actualTarget.centerY() - targetHeight / 2);
        actualTarget.set(left2, top2, left2 + targetWidth, top2 + targetHeight);
        // Equal rects keep the existing delegate, so repeated layout passes do not allocate one
        // each time.
        if (bannerCloseDelegate != null && actualTarget.equals(bannerCloseTarget)) {
            return;
        }
        bannerCloseTarget.set(actualTarget);
        bannerCloseDelegate = new TouchDelegate(actualTarget, bannerClose);
        setTouchDelegate(bannerCloseDelegate);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The summary indents its second line by the open control's width plus this 8dp gap, so
        // the control sits in that space.
        int buttonGap = Math.round(8 * getResources().getDisplayMetrics().density);
        boolean openControlChanged = summary.setActionInset(openAction.getMeasuredWidth() + buttonGap);
        int secondLineHeight = summary.getSecondLineHeight();
        // Matching the label's minimum height to the summary's second line keeps the control
        // aligned with that line.
        if (openLabel.getMinimumHeight() != secondLineHeight) {
            openLabel.setMinimumHeight(secondLineHeight);
            openControlChanged = true;
        }
        // The first pass measured the summary with the old inset, so a second pass is needed
        // whenever the inset or the label height changed; on the first measure the inset goes from
        // 0 and always triggers it.
        if (openControlChanged) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void openAnnouncement(@Nullable View restoreTarget) {
        // Stops early when the state refuses to open or when a sheet is already showing.
        if (!state.open()) {
            return;
        }
        if (announcementDialog != null && announcementDialog.isShowing()) {
            return;
        }
        Activity activity = findActivity(getContext());
        // A dialog needs a live Activity window; without one the state is put back to closed.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            state.close();
            return;
        }
        returnFocus = restoreTarget;
        int activityHeight = activity.getWindow().getDecorView().getHeight();
        if (activityHeight <= 0) {
            activityHeight = getResources().getDisplayMetrics().heightPixels;
        }
        // Sheet height is capped at three quarters of the window, for example 2000 px gives 1500
        // px, never below 1.
        int maxSheetHeight = Math.max(1, activityHeight * 3 / 4);
        SheetContent content = new SheetContent(activity, maxSheetHeight);
        LayoutInflater.from(activity).inflate(
                R.layout.group_announcement_sheet,
                content,
                true);
        TextView body = content.findViewById(R.id.group_announcement_body);
        body.setText(state.getContent());
        ViewCompat.setAccessibilityPaneTitle(content, getResources().getString(R.string.group_announcement_title));
        ViewCompat.setAccessibilityHeading(
                content.findViewById(R.id.group_announcement_sheet_title),
                true);

        BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.GroupAnnouncementBottomSheetTheme);
        // The field is set before the listeners are installed, and each listener compares against
        // it so callbacks from a replaced or already-closed dialog do nothing.
        announcementDialog = dialog;
        // Kept so setAnnouncement can update the text of an open sheet.
        sheetBody = body;
        dialog.setContentView(content);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        content.findViewById(R.id.group_announcement_sheet_close)
                .setOnClickListener(view -> dismissSheet(dialog, view));
        content.findViewById(R.id.group_announcement_acknowledge)
                .setOnClickListener(v -> {
                    if (announcementDialog != dialog) {
                        return;
                    }
                    state.acknowledge();
                    renderAnnouncement();
                    // Acknowledging re-renders the banner first, then closes with focus restored.
                    closeDialog(true);
                });
        // Handles user dismissals such as back, outside touch, drag or the close button through
        // dismissSheet. closeDialog nulls the field before dismissing, so this body runs only for
        // those.
        dialog.setOnDismissListener(pending -> {
            if (announcementDialog != dialog) {
                return;
            }
            announcementDialog = null;
            sheetBody = null;
            state.close();
            View target = returnFocus;
            returnFocus = null;
            restoreFocus(target);
        });
        dialog.setOnShowListener(pending -> {
            // Clearing the container background lets the sheet layout's own background show.
            // Skipping the collapsed state opens the sheet fully at once.
            FrameLayout sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (sheet != null) {
                sheet.setBackgroundColor(Color.TRANSPARENT);
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(sheet);
                behavior.setSkipCollapsed(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            content.findViewById(R.id.group_announcement_sheet_close).requestFocus();
        });
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.getWindow().setDimAmount(0.36f);
        }
        try {
            // If the window token is no longer valid, closeDialog resets the fields and the state
            // as if the sheet had never opened.
            dialog.show();
        } catch (WindowManager.BadTokenException exception) {
            closeDialog(false);
        }
    }

    public void setAnnouncement(String value) {
        state.update(value);
        // Content that the state treats as empty closes any open sheet. Otherwise an open sheet's
        // body is updated in place.
        if (!state.hasContent()) {
            closeDialog(false);
        } else if (sheetBody != null) {
            sheetBody.setText(state.getContent());
        }
        renderAnnouncement();
    }

    public void setOnAnnouncementChangedListener(@Nullable Runnable changed) {
        announcementChanged = changed;
        // Runs once right away so the caller sees the current state without waiting for a change.
        if (announcementChanged != null) {
            announcementChanged.run();
        }
    }

    public void setOnNoticeClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
    }

    @Override
    public void setVisibility(int visibility) {
        // The alwaysShow flag overrides every caller, including the GONE set by
        // renderAnnouncement.
        super.setVisibility(alwaysShow ? VISIBLE : visibility);
    }

    private void cancelCloseGesture() {
        if (activeCloseDelegate == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // A synthetic cancel lets the delegate release the close button's pressed state when a
        // gesture is abandoned.
        MotionEvent cancel =
                MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        activeCloseDelegate.onTouchEvent(cancel);
        cancel.recycle();
        activeCloseDelegate = null;
    }

    private void closeDialog(boolean restoreBanner) {
        // Fields are cleared before dismiss so the dismiss listener's identity check fails and the
        // cleanup does not run twice. Focus moves only when restoreBanner is true.
        AppCompatDialog dialog = announcementDialog;
        announcementDialog = null;
        sheetBody = null;
        state.close();
        View target = returnFocus;
        returnFocus = null;
        if (dialog != null) {
            dialog.dismiss();
        }
        if (restoreBanner) {
            restoreFocus(target);
        }
    }

    /**
     * Wraps the sheet layout and caps its measured height at maxHeight.
     */
    public static final class SheetContent extends FrameLayout {
        private final int maxHeight;

        public SheetContent(Context context, int maxHeight) {
            super(context);
            this.maxHeight = maxHeight;
            setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int requestedHeight = MeasureSpec.getSize(heightMeasureSpec);
            // The spec is always turned into AT_MOST so the content wraps. Example: maxHeight 1500
            // with an EXACTLY 1800 spec gives AT_MOST 1500, and an UNSPECIFIED spec gives AT_MOST
            // 1500.
            int availableHeight = heightMode == MeasureSpec.UNSPECIFIED
                    ? maxHeight : Math.min(maxHeight, requestedHeight);
            int constrainedHeight = MeasureSpec.makeMeasureSpec(
                    availableHeight, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, constrainedHeight);
        }
    }

    private void renderAnnouncement() {
        String content = state.getContent();
        // Runs of whitespace, no-break spaces and ideographic spaces collapse to one space, so
        // "Hi\n\n  all" becomes "Hi all" in the summary. Null content shows as "".
        summary.setText(content == null
                ? "" : content.replaceAll("[\\s\\u00a0\\u3000]+", " ").trim());
        setVisibility(state.isBannerVisible() ? VISIBLE : GONE);
        if (announcementChanged != null) {
            announcementChanged.run();
        }
    }

    private void restoreFocus(@Nullable View requested) {
        View target = requested;
        // An absent, detached or hidden target falls back to the toolbar looked up from the root
        // view; focus is requested only if that view is attached and shown.
        if (target == null
                || !target.isAttachedToWindow()
                || !target.isShown()) {
            target = getRootView().findViewById(R.id.group_announcement_toolbar);
        }
        if (target != null && target.isAttachedToWindow() && target.isShown()) {
            target.requestFocus();
        }
    }

    private static Activity findActivity(Context context) {
        Context current = context;
        // Unwraps the ContextWrapper chain until an Activity is found. A wrapper whose base is
        // itself ends the loop, and null is returned.
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            Context base = ((ContextWrapper) current).getBaseContext();
            if (base == current) {
                break;
            }
            current = base;
        }
        return null;
    }

    private void onNoticeClick(View view) {
        openAnnouncement(view);
    }

    private void onOpenActionClick(View view) {
        openAnnouncement(openAction);
    }

    private void onBannerCloseClick(View view) {
        state.dismissBanner();
        renderAnnouncement();
        // Passing null sends focus to the toolbar fallback instead of the close button.
        restoreFocus(null);
    }

    /**
     * Only dismisses the dialog; the view argument is unused, and the dismiss listener handles the
     * cleanup.
     */
    public static void dismissSheet(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Draws its own StaticLayout of at most two ellipsized lines instead of TextView's layout. The
     * second line is shortened on the end side by actionInset to leave room for the open control.
     */
    public static final class SummaryTextView extends AppCompatTextView {
        private StaticLayout summaryLayout;
        private int actionInset;

        public SummaryTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Returns whether the value changed, which the parent uses to decide on a second measure
         * pass.
         */
        private boolean setActionInset(int value) {
            if (actionInset == value) {
                return false;
            }
            actionInset = value;
            return true;
        }

        private int getSecondLineHeight() {
            if (summaryLayout == null) {
                return getLineHeight();
            }
            int line = Math.min(1, summaryLayout.getLineCount() - 1);
            return summaryLayout.getLineBottom(line) - summaryLayout.getLineTop(line);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // super.onDraw is skipped so only the custom layout is drawn. The paint colour is
            // refreshed because the StaticLayout draws with this paint.
            if (summaryLayout == null) {
                return;
            }
            getPaint().setColor(getCurrentTextColor());
            getPaint().drawableState = getDrawableState();
            int save = canvas.save();
            canvas.clipRect(
                    getCompoundPaddingLeft(),
                    getCompoundPaddingTop(),
                    getWidth() - getCompoundPaddingRight(),
                    getHeight() - getCompoundPaddingBottom());
            canvas.translate(getCompoundPaddingLeft(), getCompoundPaddingTop());
            summaryLayout.draw(canvas);
            canvas.restoreToCount(save);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The width is at least 1 and the inset is capped at width−1, so the second line keeps
            // at least 1 px. Example: width 300 and inset 120 give a 300 px first line and a 180
            // px second line.
            int availableWidth = Math.max(1,
                    getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight());
            int inset = Math.min(actionInset, availableWidth - 1);
            // The indent sits on the right for LTR and on the left for RTL, which is always the
            // end side where the open control sits.
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            StaticLayout.Builder builder = StaticLayout.Builder
                    .obtain(getText(), 0, getText().length(), getPaint(), availableWidth)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .setTextDirection(rtl
                            ? TextDirectionHeuristics.FIRSTSTRONG_RTL
                            : TextDirectionHeuristics.FIRSTSTRONG_LTR)
                    .setIncludePad(getIncludeFontPadding())
                    .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                    .setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE)
                    .setMaxLines(2)
                    .setEllipsize(TextUtils.TruncateAt.END)
                    .setEllipsizedWidth(availableWidth)
                    .setIndents(
                            rtl ? new int[]{0, inset} : null,
                            rtl ? null : new int[]{0, inset});
            if (Build.VERSION.SDK_INT >= 28) {
                builder.setUseLineSpacingFromFallbacks(true);
            }
            summaryLayout = builder.build();
            int contentHeight = summaryLayout.getHeight();
            // A single line still reserves a second line's height, so the banner height does not
            // jump between one and two lines. Example: line height 40, multiplier 1 and extra 0
            // add 40 px.
            if (summaryLayout.getLineCount() == 1) {
                contentHeight += Math.round(
                        getSecondLineHeight() * getLineSpacingMultiplier()
                                + getLineSpacingExtra());
            }
            int height = getCompoundPaddingTop()
                    + contentHeight + getCompoundPaddingBottom();
            // Resolving against the parent's spec respects EXACTLY/AT_MOST limits and carries the
            // too-small state bits.
            setMeasuredDimension(
                    getMeasuredWidthAndState(),
                    resolveSizeAndState(height, heightMeasureSpec,
                            getMeasuredState() << MEASURED_HEIGHT_STATE_SHIFT));
        }
    }
}
