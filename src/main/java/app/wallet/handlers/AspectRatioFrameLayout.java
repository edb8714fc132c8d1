/*
 * Frame layout that forces its children into a box with a fixed width-to-height ratio of 1 : 1.45,
 * taking its sizes from the dialog's dp method.
 */
package app.wallet.handlers;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class AspectRatioFrameLayout extends FrameLayout {
    public final RedPacketDialog dimens;

    public AspectRatioFrameLayout(RedPacketDialog redPacketDialog, Context context) {
        super(context);
        this.dimens = redPacketDialog;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        RedPacketDialog dialog = this.dimens;
        // Width is the smaller of 300 dp and the offered width less 24 dp per side; e.g. at
        // density 1 with 400 wide and 500 tall, min(300, 352) = 300, the height cap round(476 /
        // 1.45) = 328 leaves 300, and the height becomes round(300 × 1.45) = 435.
        int min = Math.min(dialog.dp(300.0f), View.MeasureSpec.getSize(widthMeasureSpec) - (dialog.dp(24.0f) * 2));
        int size = View.MeasureSpec.getSize(heightMeasureSpec) - (dialog.dp(12.0f) * 2);
        // Only a bounded height also caps width at (height - 24 dp) / 1.45.
        if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
            min = Math.min(min, Math.round(size / 1.45f));
        }
        // Clamps at zero when the specs are smaller than the margins.
        int max = Math.max(min, 0);
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(Math.round(max * 1.45f), View.MeasureSpec.EXACTLY));
    }
}
