/*
 * RecyclerView row holder with three text views; the constructor leaves them null, so the code
 * that creates it must assign them before binding.
 */
package app.callbacks;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class UrlItemHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public TextView detailView;

    public UrlItemHolder(View view) {
        super(view);
    }
}
