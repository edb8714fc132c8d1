/*
 * Keeps a Paint's color in step with a ColorStateList for the current drawable state, and reports
 * whether the color changed so callers can decide to redraw.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.graphics.Paint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ColorStateHolder {
    @NonNull
    public final Paint paint;
    public int[] stateSet;

    @Nullable
    public ColorStateList colorList;

    public ColorStateHolder(@NonNull Paint paint) {
        this.paint = paint;
        // Forces full opacity at construction; a later applyState color replaces it.
        paint.setAlpha(255);
    }

    public final boolean applyState(@NonNull int[] stateSet) {
        this.stateSet = stateSet;
        // Without a colorList the color becomes 0, fully transparent; otherwise an unmatched state
        // falls back to the list's default color.
        int color = 0;
        if (colorList != null) {
            color = colorList.getDefaultColor();
        }
        if (colorList != null) {
            color = colorList.getColorForState(this.stateSet, color);
        }

        Paint paint = this.paint;
        int oldColor = paint.getColor();
        // setColor also replaces the alpha, overriding any earlier setAlpha.
        paint.setColor(color);
        return color != oldColor;
    }

    public final boolean isStateful() {
        return colorList != null && colorList.isStateful();
    }

    public final void setAlpha(int alpha) {
        Paint paint = this.paint;
        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
        }
    }

    @Override
    @NonNull
    public final String toString() {
        return "color=#" + Integer.toHexString(paint.getColor()) + ", state=" + stateSet + ", colorList=" + colorList;
    }
}
