/*
 * Adds a 4dp gap to the right of every tab except the last, the same gap TabAdapter subtracts when
 * sizing tabs.
 */
package app.main.support;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calviro.im.main.MainMinimalistActivity;
import com.tencent.qcloud.tuikit.timcommon.util.ScreenUtil;

public final class TabSpacingDecoration extends RecyclerView.ItemDecoration {

    public final MainMinimalistActivity activity;

    public TabSpacingDecoration(MainMinimalistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Holds the last tab's index: with 4 tabs, positions 0 to 2 get the gap, while position 3
        // and the -1 of a removed view get none.
        int itemCount = activity.tabItems.size() - 1;
        int position = parent.getChildAdapterPosition(view);
        if (position < 0 || position >= itemCount) {
            return;
        }
        outRect.right = ScreenUtil.dip2px(4);
    }
}
