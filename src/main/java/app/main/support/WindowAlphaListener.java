/*
 * Animates the main activity's window transparency by writing each animated value into the
 * window's alpha attribute.
 */
package app.main.support;

import android.animation.ValueAnimator;
import android.view.WindowManager;

import com.calviro.im.main.MainActivity;

public final class WindowAlphaListener implements ValueAnimator.AnimatorUpdateListener {
    public final MainActivity activity;

    public WindowAlphaListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The animator must produce Float values, or this cast fails.
        float alpha = (float) animation.getAnimatedValue();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
