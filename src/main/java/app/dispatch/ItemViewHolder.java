/*
 * Holds the views of one list row; the constructor assigns none of the public fields, so the code
 * that creates the holder must fill them before use.
 */
package app.dispatch;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.timcommon.component.gatherimage.ShadeImageView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public ShadeImageView image;
    public TextView titleText;
    public TextView subtitleText;
    public TextView detailText;
    public TextView extraText;
    public View container;
    public Button actionButton;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
