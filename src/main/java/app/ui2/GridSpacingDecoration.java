/*
 * Adds gaps between the cells of a two-column grid: the horizontal spacing is split between
 * neighbouring cells, and every row after the first gets a fixed top gap.
 */
package app.ui2;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * Fixed at two columns; the offsets below assume the adapter lays items out row by row across
     * this many columns.
     */
    public final int spanCount = 2;
    public final int spacing;
    public final int topSpacing;

    public GridSpacingDecoration(int spacing, int topSpacing) {
        this.spacing = spacing;
        this.topSpacing = topSpacing;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;

        // With spacing 20, column 0 gets left 0 and right 10, and column 1 gets left 10 and right
        // 0, so the gap between columns is 20 and the outer edges get none.
        rect.left = column * spacing / spanCount;
        rect.right = (spanCount - 1 - column) * spacing / spanCount;

        // Positions 0 and 1 form the first row and keep a zero top offset.
        if (position >= spanCount) {
            rect.top = topSpacing;
        }
    }
}
