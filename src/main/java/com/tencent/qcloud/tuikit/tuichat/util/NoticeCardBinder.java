/*
 * Paints a notice card view from a message bean and an optional model that arrives later through
 * NoticeCardBridge. bind tags the card with a Binding, paints once with no model, then, when a
 * delegate and notice id exist, wires the click target and asks the delegate to load. A later show
 * repaints through the same fill, but only while the card's tag is still that binding. fill
 * derives icon, tone, time, title, body and action rows, preferring model fields and falling back
 * to the bean.
 */
package com.tencent.qcloud.tuikit.tuichat.util;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tencent.qcloud.tuikit.timcommon.util.NoticeCardBridge;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.NoticeMessageBean;

import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * Binds notice messages to the official notice card layout, using the model supplied by
 * {@link NoticeCardBridge}.
 */
public final class NoticeCardBinder {

    /** Green used for action rows and the matching tone. */
    private static final int GREEN = 0xff1fb361;

    private NoticeCardBinder() {}

    /** A bound card that repaints when the delegate delivers its model. */
    public static final class Binding implements NoticeCardBridge.Callback {
        final View card;
        final NoticeMessageBean bean;

        public Binding(View card, NoticeMessageBean bean) {
            this.card = card;
            this.bean = bean;
        }

        @Override
        public void show(NoticeCardBridge.Card card) {
            // A recycled card has a new owner; a late delegate completion must not dress it.
            if (this.card.getTag() != this) {
                return;
            }
            fill(this.card, bean, card);
        }
    }

    /**
     * Binds the notice card inside {@code root}; a click on {@code clickTarget} opens the notice.
     */
    public static void bind(View root, View clickTarget, NoticeMessageBean bean) {
        final View card = root.findViewById(R.id.official_notice_card_root);
        final Binding binding = new Binding(card, bean);
        // The tag marks the current owner of a possibly recycled card; show compares against it by
        // identity, so rebinding the view to another bean silences this binding.
        card.setTag(binding);

        // Paint without a model first; the delegate fills in the model once it is loaded.
        fill(card, bean, null);

        final NoticeCardBridge.Delegate delegate = NoticeCardBridge.delegate;
        final String noticeId = bean.getNoticeId();
        // Cleared first so a recycled click target never keeps the previous bean's listener; with
        // no delegate or no notice id it stays without one.
        clickTarget.setOnClickListener(null);
        if (delegate != null && noticeId != null) {
            // The lambda captures the delegate read at bind time, so a later change to
            // NoticeCardBridge.delegate does not affect this card's click.
            clickTarget.setOnClickListener(view -> openNoticeAction(view, noticeId, delegate));
            NoticeCardBridge.watch(noticeId, binding);
            // Load comes after the tag is set and after the first fill, so a synchronous show from
            // load still passes the tag check and overwrites the placeholder paint.
            delegate.load(noticeId, binding);
        }
    }

    /**
     * Called with a null model for the first paint and again with the loaded model; each call sets
     * every view it touches, so a recycled card keeps nothing from its previous bean.
     */
    private static void fill(View card, NoticeMessageBean bean, NoticeCardBridge.Card model) {
        final Context context = card.getContext();

        // Category icon, tinted by its tone, on a translucent badge of the same tone.
        final String category = model == null ? null : model.category;
        final int tone = toneColor(NoticeCardBridge.tone(category));
        final ImageView icon = card.findViewById(R.id.official_notice_card_icon);
        icon.setImageResource(icon(category));
        icon.setColorFilter(tone);
        final GradientDrawable badge = new GradientDrawable();
        // Keeps the tone's RGB and replaces its alpha with 0x24, so GREEN 0xff1fb361 becomes
        // 0x241fb361, a faint badge of the same hue.
        badge.setColor((tone & 0x00ffffff) | 0x24000000);
        badge.setCornerRadius(dp(context, 10));
        card.findViewById(R.id.official_notice_card_badge).setBackground(badge);

        card.findViewById(R.id.official_notice_card_dot)
                .setVisibility(model != null && model.unread ? View.VISIBLE : View.GONE);
        ((TextView) card.findViewById(R.id.official_notice_card_sender)).setText(bean.senderName());

        // No model, or a model time of zero or less, falls back to the bean's message time, which
        // is in seconds: 100 becomes 100000 milliseconds.
        long occurredAt = model == null ? 0 : model.occurredAt;
        if (occurredAt <= 0) {
            // No structured timestamp: fall back to the message time.
            occurredAt = bean.getMessageTime() * 1000L;
        }
        ((TextView) card.findViewById(R.id.official_notice_card_time))
                .setText(NoticeCardBridge.timeText(
                        occurredAt, System.currentTimeMillis(), TimeZone.getDefault()));

        // A plain-text notice shows its text as the body under the default title.
        final String text = bean.getPlainText();
        // A non-null plain text marks the legacy path: the title comes from cardTitle(null) and
        // the body is the text itself, ignoring any model title, body or summary.
        final boolean legacy = text != null;
        final String title = NoticeCardBridge.cardTitle(
                legacy ? null : (model == null ? null : model.title));
        // Otherwise cardBody chooses among the model body, the model summary and the push summary,
        // the last being the only input not tied to the model.
        final String body = legacy ? text : NoticeCardBridge.cardBody(
                model == null ? null : model.body,
                model == null ? null : model.summary,
                bean.getPushSummary());
        ((TextView) card.findViewById(R.id.official_notice_card_title)).setText(title);
        final TextView bodyView = card.findViewById(R.id.official_notice_card_body);
        bodyView.setText(body);
        // A plain-text body is shown in full; other bodies are capped at four lines.
        bodyView.setMaxLines(legacy ? Integer.MAX_VALUE : 4);
        // A null or empty body hides the view; a later paint with a body shows it again.
        bodyView.setVisibility(TextUtils.isEmpty(body) ? View.GONE : View.VISIBLE);

        card.setContentDescription(bean.senderName() + "，" + title + "，" + body
                + (model != null && model.unread ? "，未读" : ""));

        final LinearLayout actions = card.findViewById(R.id.official_notice_card_actions);
        // Rows from the previous paint or a previous bean are removed first; without this each
        // repaint would append another set of rows.
        actions.removeAllViews();
        final String noticeId = bean.getNoticeId();
        // Without a notice id the card keeps no action rows at all.
        if (noticeId == null) {
            return;
        }
        final List<String> model_actions = model == null
                ? Collections.<String>emptyList() : model.actions;
        // An empty action list, including the first paint before any model, counts as resolved;
        // the flag is handed to every row's click listener.
        final boolean resolved = model_actions.isEmpty();
        final List<String> rows = NoticeCardBridge.rowTitles(model_actions);
        for (int index = 0; index < rows.size(); index++) {
            final View rule = new View(context);
            rule.setBackgroundColor(ContextCompat.getColor(context,
                    com.tencent.qcloud.tuikit.timcommon.R.color.wq_tg_line));
            actions.addView(rule, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, dp(context, 0.5f))));
            actions.addView(row(context, rows.get(index), index, noticeId, resolved),
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 48)));
        }
    }

    // MARK: - Rows

    private static View row(Context context, String title, int index, String noticeId, boolean resolved) {
        final FrameLayout row = new FrameLayout(context);
        final TypedValue ripple = new TypedValue();
        // Resolves the theme's selectable background so a tapped row shows the platform press
        // feedback.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true);
        row.setBackgroundResource(ripple.resourceId);

        final TextView label = new TextView(context);
        label.setText(title);
        label.setTextColor(GREEN);
        label.setTextSize(16);
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setTypeface(Typeface.DEFAULT);
        final FrameLayout.LayoutParams label_params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL);
        label_params.leftMargin = dp(context, 18);
        // The 40dp right margin keeps the label clear of the 16dp chevron sitting 14dp from the
        // end, 30dp in total.
        label_params.rightMargin = dp(context, 40);
        row.addView(label, label_params);

        final ImageView chevron = new ImageView(context);
        chevron.setImageResource(R.drawable.ic_wq_notice_chevron);
        chevron.setColorFilter(GREEN);
        // The chevron is decorative; the row carries the title as its content description, so it
        // is read once.
        chevron.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        final FrameLayout.LayoutParams chevron_params = new FrameLayout.LayoutParams(
                dp(context, 16), dp(context, 16), Gravity.END | Gravity.CENTER_VERTICAL);
        chevron_params.rightMargin = dp(context, 14);
        row.addView(chevron, chevron_params);

        row.setContentDescription(title);
        // Each row gets its own listener holding its index, notice id, resolved flag and title, so
        // no state is shared between rows.
        row.setOnClickListener(new NoticeCardClickListener(index, noticeId, resolved, title));
        return row;
    }

    /**
     * Opens the notice when the card has no actions; otherwise runs the row's action.
     */
    static void onRowClick(boolean legacy, String noticeId, int index, String title, View view) {
        // The delegate is read at click time, so a click after the delegate is cleared does
        // nothing.
        final NoticeCardBridge.Delegate delegate = NoticeCardBridge.delegate;
        if (delegate == null) {
            return;
        }
        // The legacy flag selects open for the whole notice; otherwise act receives the index and
        // title of the clicked row.
        if (legacy) {
            delegate.open(view.getContext(), noticeId);
        } else {
            delegate.act(view.getContext(), noticeId, index, title);
        }
    }

    /** Opens the notice through the delegate. */
    public static void openNoticeAction(View view, String noticeId, NoticeCardBridge.Delegate delegate) {
        // Unlike onRowClick, this uses the delegate captured at bind time and does no null check,
        // so callers must pass a non-null delegate, as bind does.
        delegate.open(view.getContext(), noticeId);
    }

    // MARK: - Small helpers

    private static int icon(String category) {
        // Matches are exact and case-sensitive; a null, lowercase or unknown category, including
        // the first paint before any model, gets the bell icon.
        if ("SECURITY".equals(category)) {
            return R.drawable.ic_wq_notice_shield;
        }
        if ("ACCOUNT".equals(category)) {
            return R.drawable.ic_wq_notice_person;
        }
        if ("TRADE".equals(category)) {
            return R.drawable.ic_wq_notice_check;
        }
        if ("WALLET".equals(category)) {
            return R.drawable.ic_wq_notice_card;
        }
        if ("ANNOUNCEMENT".equals(category)) {
            return R.drawable.ic_wq_notice_megaphone;
        }
        return R.drawable.ic_wq_notice_bell;
    }

    private static int toneColor(int tone) {
        // Maps the tone number from NoticeCardBridge.tone to a colour; 3 reuses GREEN and any
        // unlisted value, including zero or negative, gets the default.
        switch (tone) {
            case 1:
                return 0xffff9500;
            case 2:
                return 0xff007aff;
            case 3:
                return GREEN;
            default:
                return 0xff8e8e93;
        }
    }

    /**
     * Converts density-independent units to pixels and rounds to the nearest integer; at density
     * 2.0, 48dp becomes 96px and 0.5dp becomes 1px.
     */
    private static int dp(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics()));
    }
}
