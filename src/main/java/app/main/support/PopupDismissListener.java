/*
 * Sets the main activity's background alpha back to 1.0, fully opaque, whenever the popup it
 * listens to is dismissed.
 */
package app.main.support;

import android.widget.PopupWindow;

import com.calviro.im.main.MainActivity;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {

  public final MainActivity activity;

  public PopupDismissListener(final MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onDismiss() {
    this.activity.backgroundAlpha(1.0f);
  }
}
