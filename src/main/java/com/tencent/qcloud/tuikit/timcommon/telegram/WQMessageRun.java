package com.tencent.qcloud.tuikit.timcommon.telegram;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.tencent.qcloud.tuikit.timcommon.R;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.util.ScreenUtil;

import java.util.Calendar;

/**
 * Telegram-style message run math in one place: contiguous same-sender
 * same-day messages within 5 minutes form a run, and a bubble's corner radii
 * depend on its place in the run.
 */
public final class WQMessageRun {

    /** Maximum gap between two messages of one run, in seconds. */
    public static final long RUN_GAP_SECONDS = 300L;

    private static final float LARGE_RADIUS = 16f;
    private static final float RUN_RADIUS = 6f;
    private static final float TAIL_RADIUS = 4f;

    private WQMessageRun() {
    }

    /**
     * Whether {@code current} continues {@code previous}'s run. False when either
     * side is missing or not a run bubble, on day boundaries, across sender
     * changes, and when one is outgoing and the other incoming.
     */
    public static boolean continuesRun(final TUIMessageBean current, final TUIMessageBean previous) {
        // Checked first because it also rejects null on either side.
        if (!isRunBubble(current) || !isRunBubble(previous)) {
            return false;
        }
        if (current.isSelf() != previous.isSelf()) {
            return false;
        }
        if (!TextUtils.equals(nonNull(current.getSender()), nonNull(previous.getSender()))) {
            return false;
        }
        if (!isSameDay(current.getMessageTime(), previous.getMessageTime())) {
            return false;
        }
        // The comparison is symmetric and inclusive: 300 s apart continues a run, 301 s does not.
        return Math.abs(previous.getMessageTime() - current.getMessageTime()) <= RUN_GAP_SECONDS;
    }

    /** A message's date pill is shown when the day changes (or at the head). */
    public static boolean showsDatePill(final TUIMessageBean previous, final TUIMessageBean current) {
        // A null current message never shows a pill; a null previous one means the head of the
        // list.
        return current != null && (previous == null || !isSameDay(previous.getMessageTime(), current.getMessageTime()));
    }

    /** Local-calendar day comparison insensitive to the clock within the day. */
    public static boolean isSameDay(final long firstSeconds, final long secondSeconds) {
        // Uses the device's default time zone; inputs are seconds and are scaled to milliseconds.
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(firstSeconds * 1000L);
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(secondSeconds * 1000L);
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Day-pill text for a message timestamp (seconds since epoch): "today",
     * "yesterday", then month-day (+year when not the current year) per the
     * device locale.
     */
    public static String dayTitle(final Context context, final long timestampSeconds) {
        long millis = timestampSeconds * 1000L;
        Calendar now = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(millis);
        if (isSameDay(now.getTimeInMillis() / 1000L, timestampSeconds)) {
            return context.getString(R.string.wq_chat_date_today);
        }
        // "Yesterday" is whichever calendar day falls 24 hours before now.
        if (isSameDay(now.getTimeInMillis() / 1000L - 24L * 3600L, timestampSeconds)) {
            return context.getString(R.string.wq_chat_date_yesterday);
        }
        // The year is added only when the message is from a different calendar year.
        String skeleton = now.get(Calendar.YEAR) == target.get(Calendar.YEAR) ? "MMMMd" : "yMMMMd";
        String pattern = DateFormat.getBestDateTimePattern(context.getResources().getConfiguration().locale, skeleton);
        return DateFormat.format(pattern, millis).toString();
    }

    /** A message takes part in runs when it is a Telegram-style bubble whose status is not 275. */
    public static boolean isRunBubble(final TUIMessageBean bean) {
        return bean != null && bean.isTelegramBubble() && bean.getStatus() != 275;
    }

    private static String nonNull(final String value) {
        return value == null ? "" : value;
    }

    /**
     * A uniform bubble background: 16dp on the side away from the sender, 6dp on
     * the sender side inside a run; the first message keeps a 16dp top corner and
     * the tail gets 4dp at the bottom.
     *
     * @param self       outgoing (right) — true gives the tail the bottom-right corner
     * @param topJoined  first message of the run — keeps the large top corner
     * @param isTail     last message of the run — uses the tail radius at the bottom
     */
    public static GradientDrawable bubble(final boolean self, final boolean topJoined,
                                          final boolean isTail, final int color) {
        float large = ScreenUtil.dip2px(LARGE_RADIUS);
        float topRun = topJoined ? large : ScreenUtil.dip2px(RUN_RADIUS);
        float bottomRun = isTail ? ScreenUtil.dip2px(TAIL_RADIUS) : ScreenUtil.dip2px(RUN_RADIUS);
        float topLeft;
        float topRight;
        float bottomLeft;
        float bottomRight;
        if (self) {
            topLeft = large;
            topRight = topRun;
            bottomLeft = large;
            bottomRight = bottomRun;
        } else {
            topLeft = topRun;
            topRight = large;
            bottomLeft = bottomRun;
            bottomRight = large;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // Radii are x/y pairs in the order top-left, top-right, bottom-right, bottom-left. For
        // example, self, not topJoined, tail gives 16, 6, 4 and 16 dp.
        drawable.setCornerRadii(new float[]{
                topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft,
        });
        return drawable;
    }

    /** A rounded system-pill background for service text. */
    public static GradientDrawable servicePill(final int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(ScreenUtil.dip2px(12f));
        return drawable;
    }
}
