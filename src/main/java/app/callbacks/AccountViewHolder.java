/*
 * Holds the views of one account list row, looked up once when the holder is created so that later
 * binding does not search the layout again.
 */
package app.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.linkoo.chat.R;
import com.tencent.qcloud.tuikit.timcommon.component.gatherimage.ShadeImageView;

public final class AccountViewHolder extends RecyclerView.ViewHolder {
    public final ImageView removeButton;
    public final ShadeImageView avatarView;
    public final TextView nameView;
    public final TextView infoView;
    public final TextView inUseView;
    public final TextView switchButton;

    /**
     * Each id must exist in the row layout with the cast type. A missing id leaves its field null,
     * and a view of a different type throws ClassCastException here.
     */
    public AccountViewHolder(View view) {
        super(view);
        this.removeButton = (ImageView) view.findViewById(R.id.btn_remove);
        this.avatarView = (ShadeImageView) view.findViewById(R.id.iv_avatar);
        this.nameView = (TextView) view.findViewById(R.id.tv_name);
        this.infoView = (TextView) view.findViewById(R.id.tv_info);
        this.inUseView = (TextView) view.findViewById(R.id.tv_in_use);
        this.switchButton = (TextView) view.findViewById(R.id.btn_switch);
    }
}
