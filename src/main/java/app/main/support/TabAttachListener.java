/*
 * When its view attaches to a window, turns off clipping: mode 0 walks up from the view itself
 * through TabViewHolder2.disableClipping, and other modes pass the parent to
 * TabAdapter.disableClipping. Detaching does nothing, and the holder argument is not kept.
 */
package app.main.support;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class TabAttachListener implements View.OnAttachStateChangeListener {

  public final int mode;

  public TabAttachListener(final RecyclerView.ViewHolder holder, final int mode) {
    this.mode = mode;
  }

  @Override
  public final void onViewAttachedToWindow(final View view) {
    switch (this.mode) {
      default:
        TabAdapter.disableClipping((View) view.getParent());
        return;
      case 0:
        TabViewHolder2.disableClipping(view);
        return;
    }
  }

  @Override
  public final void onViewDetachedFromWindow(final View view) {
  }
}
