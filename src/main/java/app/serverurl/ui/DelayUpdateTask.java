/*
 * Applies a delay result on the UI thread, in one of two ways picked by type. Type 0 writes the
 * delay text, a delay-based text color and a tinted rounded background into a list row. Any other
 * type passes the delay to a ServerUrlDialog.
 */
package app.serverurl.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import com.chen.apilibrary.http.NetworkUtils;
import com.linkoo.chat.R;
import com.tencent.qcloud.tuikit.tuichat.newui.widget.ServerUrlDialog;

public final class DelayUpdateTask implements Runnable {
    public final int type;

    public final Object target;

    public final long delay;

    public DelayUpdateTask(Object target, long delay, int type) {
        this.type = type;
        this.target = target;
        this.delay = delay;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void run() {
        // The type decides how target is cast, so a target that does not match its type throws
        // ClassCastException.
        switch (type) {
            case 0: {
                ServerUrlViewHolder holder = (ServerUrlViewHolder) target;
                holder.delayView.setText(NetworkUtils.delayText(delay));
                int color = Color.parseColor(NetworkUtils.getColorByDelay(delay));
                holder.delayView.setTextColor(color);
                GradientDrawable drawable =
                        (GradientDrawable)
                                ContextCompat.getDrawable(
                                        holder.itemView.getContext(), R.drawable.bg_white_r5);
                if (drawable != null) {
                    // the drawable state is shared between all users of the resource
                    drawable = (GradientDrawable) drawable.mutate();
                    // translucent background in the delay color
                    drawable.setColor(color & 0x00FFFFFF | 0x40000000);
                }
                // When the resource lookup returns null, the row's background is set to null and
                // cleared.
                holder.delayView.setBackground(drawable);
                break;
            }
            default: {
                ((ServerUrlDialog) target).applyDelayResult(delay);
                break;
            }
        }
    }
}
