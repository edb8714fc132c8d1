package com.tencent.qcloud.tuikit.timcommon.util;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tencent.qcloud.tuikit.timcommon.R;

/**
 * Shows the platform verification badge at the end of a name view.
 *
 * <p>The other compound drawables of the view are kept; only the end drawable is replaced.</p>
 */
public final class OfficialBadge {

    private OfficialBadge() {}

    /**
     * Sets or clears the end drawable depending on whether the user is the platform's official account.
     */
    public static void bind(TextView view, boolean official, String userId) {
        // The relative order is start, top, end, bottom. Index 2 is the end slot that gets
        // replaced.
        Drawable[] drawables = view.getCompoundDrawablesRelative();
        Drawable right = null;
        if (official && TIMCommonConstants.isPlatformOfficial(userId)) {
            right = ContextCompat.getDrawable(view.getContext(), R.drawable.wq_platform_verified);
            // Scale the badge to the text size.
            int size = Math.round(view.getTextSize() * 0.95f);
            // For example, a 40px text size gives a 38px square badge.
            if (right != null) right.setBounds(0, 0, size, size);
        }
        // Passing a null end drawable clears a badge left by an earlier bind on a reused view.
        view.setCompoundDrawablesRelative(drawables[0], drawables[1], right, drawables[3]);
        // Padding is set only when a badge is shown. Clearing the badge leaves any earlier padding
        // in place.
        if (right != null) view.setCompoundDrawablePadding(ScreenUtil.dip2px(3f));
    }
}
