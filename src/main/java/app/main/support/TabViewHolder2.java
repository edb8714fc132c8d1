/*
 * Holds a tab's icon, label and badge views. The static helper turns off child, padding and
 * outline clipping on a view and on every ancestor view, so children may draw outside their
 * bounds.
 */
package app.main.support;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TabViewHolder2 extends RecyclerView.ViewHolder {
  public ImageView icon;
  public TextView label;
  public TextView badge;

  public TabViewHolder2(final View itemView) {
    super(itemView);
  }

  public static void disableClipping(final View view) {
    if (view == null) return;

    if (view instanceof ViewGroup) {
      final ViewGroup group = (ViewGroup) view;
      group.setClipChildren(false);
      group.setClipToPadding(false);
      group.setClipToOutline(false);
    }

    // Recursion stops at the first parent that is not a View, such as the view root.
    if (view.getParent() instanceof View) {
      disableClipping((View) view.getParent());
    }
  }
}
