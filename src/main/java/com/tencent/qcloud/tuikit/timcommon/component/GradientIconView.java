/*
 * An ImageView that paints an optional rounded gradient background behind a tinted icon and can
 * shrink the icon to a fixed size by padding. init reads styled attributes, or defaults when built
 * from code, then builds the background and tint; each setter updates its field and re-runs only
 * the matching update method. Icon size is not applied in init because the view has no size yet,
 * so onSizeChanged and onLayout recompute the padding once dimensions are known.
 */
package com.tencent.qcloud.tuikit.timcommon.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.tencent.qcloud.tuikit.timcommon.R;

public class GradientIconView extends AppCompatImageView {

    private int startColor;        // 渐变起始色
    private int endColor;          // 渐变结束色
    private int cornerRadius;      // 圆角半径（像素）
    private int iconTint;          // 图标着色（如白色）
    private int angle;             // 渐变角度：0（左→右），90（下→上）等
    /**
     * -1 means no fixed icon size on that axis; any value above zero turns it on.
     */
    private int iconWidth = -1;
    private int iconHeight = -1;

    public GradientIconView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public GradientIconView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GradientIconView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // 16dp in pixels, e.g. 32 px at density 2.
        int defaultRadius = (int) (16 * context.getResources().getDisplayMetrics().density);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GradientIconView);

            startColor = ta.getColor(R.styleable.GradientIconView_giv_gradient_start_color, Color.TRANSPARENT);
            endColor = ta.getColor(R.styleable.GradientIconView_giv_gradient_end_color, Color.TRANSPARENT);
            cornerRadius = ta.getDimensionPixelSize(R.styleable.GradientIconView_giv_corner_radius, defaultRadius);
            iconTint = ta.getColor(R.styleable.GradientIconView_giv_icon_tint, Color.WHITE);
            angle = ta.getInteger(R.styleable.GradientIconView_giv_gradient_angle, 315);
            iconWidth = ta.getDimensionPixelSize(R.styleable.GradientIconView_giv_icon_width, -1);
            iconHeight = ta.getDimensionPixelSize(R.styleable.GradientIconView_giv_icon_height, -1);

            // getResourceId returns the -1 default when the attribute is absent, so only a
            // supplied icon is set.
            int iconResId = ta.getResourceId(R.styleable.GradientIconView_giv_icon_src, -1);
            if (iconResId != -1) {
                setImageResource(iconResId);
            }

            ta.recycle();
        } else {
            // 默认值
            cornerRadius = defaultRadius;
            // startColor and endColor stay 0, which equals Color.TRANSPARENT, so views built from
            // code get no background until setGradientColors.
            iconTint = Color.WHITE;
            angle = 315;
        }

        // FIT_CENTER scales the drawable into the content area inside the padding, which is what
        // lets the padding from updateIconSize shrink the icon.
        if (iconWidth > 0 || iconHeight > 0) {
            setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        updateBackground();
        updateTint();
    }

    private void updateBackground() {
        // 如果没有设置渐变色，跳过
        if (startColor == Color.TRANSPARENT && endColor == Color.TRANSPARENT) {
            return;
        }

        // Two transparent colors count as unset and return before this, leaving any earlier
        // background in place, so setGradientColors with both transparent does not remove a
        // gradient. A fresh drawable is built on every call.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColors(new int[]{startColor, endColor});
        drawable.setOrientation(getOrientationFromAngle(angle));
        drawable.setCornerRadius(cornerRadius);

        setBackground(drawable);
    }

    private void updateTint() {
        // Color.TRANSPARENT doubles as the no-tint value and clears the filter instead of being
        // applied.
        if (iconTint != Color.TRANSPARENT) {
            setColorFilter(iconTint);
        } else {
            clearColorFilter();
        }
    }

    private void updateIconSize() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Zero width or height means the view is not sized yet; the next size or layout pass
        // retries.
        if (viewWidth <= 0 || viewHeight <= 0) return;

        int paddingH = 0;
        int paddingV = 0;
        // Padding centers the icon box: a 48 px view with a 24 px icon gets 12 on each side. An
        // icon not smaller than the view leaves 0 on that axis.
        if (iconWidth > 0 && iconWidth < viewWidth) {
            paddingH = (viewWidth - iconWidth) / 2;
        }
        if (iconHeight > 0 && iconHeight < viewHeight) {
            paddingV = (viewHeight - iconHeight) / 2;
        }
        // setPadding requests a new layout and onLayout calls back here, so padding is set only
        // when it differs, which stops repeated layouts. It replaces any padding from XML or
        // callers on all four sides.
        if (getPaddingLeft() != paddingH || getPaddingTop() != paddingV
                || getPaddingRight() != paddingH || getPaddingBottom() != paddingV) {
            setPadding(paddingH, paddingV, paddingH, paddingV);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateIconSize();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateIconSize();
    }

    public void setIcon(int resId) {
        setImageResource(resId);
    }

    public void setIcon(Drawable drawable) {
        setImageDrawable(drawable);
    }

    public void setGradientColors(int start, int end) {
        this.startColor = start;
        this.endColor = end;
        updateBackground();
    }

    /**
     * Radius is in pixels, unlike the XML default, which is converted from dp.
     */
    public void setCornerRadius(int radiusPx) {
        this.cornerRadius = radiusPx;
        updateBackground();
    }

    public void setIconTint(int color) {
        this.iconTint = color;
        updateTint();
    }

    public void setGradientAngle(int angle) {
        this.angle = angle;
        updateBackground();
    }

    /**
     * Sizes of zero or less keep the current scale type; it is never set back from FIT_CENTER.
     */
    public void setIconSize(int widthPx, int heightPx) {
        this.iconWidth = widthPx;
        this.iconHeight = heightPx;
        if (widthPx > 0 || heightPx > 0) {
            setScaleType(ScaleType.FIT_CENTER);
        }
        updateIconSize();
    }

    public void setIconWidth(int widthPx) {
        this.iconWidth = widthPx;
        if (widthPx > 0) {
            setScaleType(ScaleType.FIT_CENTER);
        }
        updateIconSize();
    }

    public void setIconHeight(int heightPx) {
        this.iconHeight = heightPx;
        if (heightPx > 0) {
            setScaleType(ScaleType.FIT_CENTER);
        }
        updateIconSize();
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    public int getStartColor() {
        return startColor;
    }

    public int getEndColor() {
        return endColor;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getIconTint() {
        return iconTint;
    }

    public int getGradientAngle() {
        return angle;
    }

    /**
     * Only the eight multiples of 45 from 0 to 315 map to distinct orientations; anything else,
     * such as 30 or 360, falls back to LEFT_RIGHT like 0. The default 315 gives top-left to
     * bottom-right.
     */
    private GradientDrawable.Orientation getOrientationFromAngle(int angle) {
        switch (angle) {
            case 0:
                return GradientDrawable.Orientation.LEFT_RIGHT;
            case 45:
                return GradientDrawable.Orientation.BL_TR;
            case 90:
                return GradientDrawable.Orientation.BOTTOM_TOP;
            case 135:
                return GradientDrawable.Orientation.BR_TL;
            case 180:
                return GradientDrawable.Orientation.RIGHT_LEFT;
            case 225:
                return GradientDrawable.Orientation.TR_BL;
            case 270:
                return GradientDrawable.Orientation.TOP_BOTTOM;
            case 315:
                return GradientDrawable.Orientation.TL_BR;
            default:
                return GradientDrawable.Orientation.LEFT_RIGHT;
        }
    }
}
