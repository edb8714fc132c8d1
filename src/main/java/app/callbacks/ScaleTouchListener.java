package app.callbacks;

import android.view.MotionEvent;
import android.view.View;

/**
 * OnTouchListener implementation that scales the touched view on press
 * and restores its scale on release or cancel.
 */
public final class ScaleTouchListener implements View.OnTouchListener {

   public final int variant;

   public ScaleTouchListener(int variant) {
      this.variant = variant;
   }

   @Override
   public final boolean onTouch(View v, MotionEvent event) {
      // Case 0 falls through to default, so every variant returns false. The touch is never
      // consumed, and click listeners still receive it.
      switch (variant) {
         case 0: {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
               // Shrinks to 96% over 150 ms. Release or cancel restores the full scale over the
               // same time.
               v.animate().scaleX(0.96f).scaleY(0.96f).setDuration(150).start();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
               v.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
            }
         }
         default:
            return false;


      }
   }
}
