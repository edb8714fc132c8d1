package app.ui2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder for a theme list with a container, a frame, an icon and a title. The constructor
 * binds none of them, so all four stay null until the creator assigns them.
 */
public final class ThemeItemViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout layoutView;
    public FrameLayout frameView;
    public ImageView iconView;
    public TextView titleView;

    public ThemeItemViewHolder(View itemView) {
        super(itemView);
    }
}
