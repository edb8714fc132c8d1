package app.main.support;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calviro.im.main.MainActivity;
import com.tencent.qcloud.tuikit.timcommon.util.ScreenUtil;

/**
 * Adds 4 dp of right spacing after each tab in the tab bar except the last one.
 */
public final class TabSpacingDecoration2 extends RecyclerView.ItemDecoration {

  public final MainActivity activity;

  public TabSpacingDecoration2(final MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void getItemOffsets(
          final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
    // The count comes from the activity's tab adapter, so with 3 tabs positions 0 and 1 get
    // spacing and 2 gets none; a view with no adapter position (-1) also gets none.
    final int count = this.activity.tabAdapter.getItemCount();
    final int position = parent.getChildAdapterPosition(view);
    // spacing after every tab except the last one
    if (position < 0 || position >= count - 1) return;
    outRect.right = ScreenUtil.dip2px(4);
  }
}
