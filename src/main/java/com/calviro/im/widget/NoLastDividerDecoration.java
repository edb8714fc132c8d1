/*
 * A DividerItemDecoration whose onDrawOver walks the visible children and, for each one not bound
 * to the adapter's last position, delegates to the base onDrawOver. The constructor is protected,
 * so instances come from a subclass or this package.
 */
package com.calviro.im.widget;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 带有分割线的RecyclerView（除去最后一项item）
 *
 */
public class NoLastDividerDecoration extends DividerItemDecoration {
    protected NoLastDividerDecoration() {
        super(null, 0);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childs = parent.getChildCount();
        // getAdapter() must be non-null here; with an empty adapter lastIndex is -1, which matches
        // no child.
        int lastIndex = parent.getAdapter().getItemCount() - 1;
        for (int i = 0; i < childs; i++) {
            View view = parent.getChildAt(i);
            int index = parent.getChildAdapterPosition(view);
            if (index == lastIndex) {
                continue;
            }
            super.onDrawOver(c, parent, state);
        }
    }
}
