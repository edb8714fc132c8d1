/*
 * Row holder for a style list; the constructor leaves the icon and title views null, so whoever
 * creates it must assign them.
 */
package app.ui2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class StyleItemViewHolder extends RecyclerView.ViewHolder {

    public ImageView iconView;
    public TextView titleView;

    public StyleItemViewHolder(View itemView) {
        super(itemView);
    }
}
