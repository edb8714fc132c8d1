// Replaces the chat UI kit's section headers of the index list: a letter band above each section's first row.
package com.tencent.qcloud.tuikit.tuicontact.component.indexlib.suspension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * This class has no onDrawOver, so no section title stays pinned at the top while the list
 * scrolls. The kit's decoration draws the current section's title over the top of the list.
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {
    private List<? extends ISuspensionInterface> datas;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    private final int titleHeight;
    private int colorTitleBg = Color.rgb(240, 240, 240);
    private int colorTitleFont = Color.GRAY;
    private int headerViewCount;
    private int titleMarginLeft;
    private boolean showLine = true;

    public SuspensionDecoration(Context context, List<? extends ISuspensionInterface> datas) {
        this.datas = datas;
        titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, context.getResources().getDisplayMetrics());
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, context.getResources().getDisplayMetrics()));
    }

    public SuspensionDecoration setDatas(List<? extends ISuspensionInterface> datas) { this.datas = datas; return this; }
    public SuspensionDecoration setColorTitleBg(int color) { this.colorTitleBg = color; return this; }
    public SuspensionDecoration setColorTitleFont(int color) { this.colorTitleFont = color; return this; }
    public SuspensionDecoration setHeaderViewCount(int count) { this.headerViewCount = count; return this; }
    public SuspensionDecoration setTitleMarginLeft(int margin) { this.titleMarginLeft = margin; return this; }
    public SuspensionDecoration setShowLine(boolean showLine) { this.showLine = showLine; return this; }

    private String tagAt(int position) {
        int index = position - headerViewCount;
        if (datas == null || index < 0 || index >= datas.size()) return null;
        ISuspensionInterface item = datas.get(index);
        if (!item.isShowSuspension()) return null;
        String tag = item.getSuspensionTag();
        if (tag == null) return null;
        if (index == 0) return tag;
        return tag.equals(datas.get(index - 1).getSuspensionTag()) ? null : tag;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, tagAt(position) != null ? titleHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            String tag = tagAt(parent.getChildAdapterPosition(child));
            if (tag == null) continue;
            int bottom = child.getTop();
            paint.setColor(colorTitleBg);
            c.drawRect(parent.getPaddingLeft(), bottom - titleHeight, parent.getWidth() - parent.getPaddingRight(), bottom, paint);
            paint.setColor(colorTitleFont);
            paint.getTextBounds(tag, 0, tag.length(), bounds);
            c.drawText(tag, child.getPaddingLeft() + titleMarginLeft,
                    bottom - (titleHeight / 2f - bounds.height() / 2f), paint);
        }
        if (showLine) {
            paint.setColor(Color.rgb(230, 230, 230));
        }
    }
}
