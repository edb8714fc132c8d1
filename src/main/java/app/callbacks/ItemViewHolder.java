/*
 * RecyclerView row holder whose five public view fields the constructor leaves null, so whoever
 * binds it must assign them first.
 */
package app.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public View container;
    public ImageView icon;
    public TextView subtitle;
    public TextView title;
    public TextView value;

    public ItemViewHolder(View view) {
        super(view);
    }
}
