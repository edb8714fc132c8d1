// Replaces the chat UI kit's frame layout with a maximum width.
package com.tencent.qcloud.tuikit.timcommon.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MaxWidthFrameLayout extends FrameLayout {
    private int maxWidthPx;

    public MaxWidthFrameLayout(Context context) {
        super(context);
    }

    public MaxWidthFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxWidthPx(int maxWidthPx) {
        this.maxWidthPx = maxWidthPx;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxWidthPx > 0 && View.MeasureSpec.getSize(widthMeasureSpec) > maxWidthPx) {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidthPx, View.MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
