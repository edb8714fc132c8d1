/*
 * Row holder that looks up device_row once at construction; if the layout holds that ID with a
 * type other than ProfileCommonRowView, the cast fails.
 */
package app.callbacks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.linkoo.chat.R;
import com.tencent.qcloud.tuikit.timcommon.component.ProfileCommonRowView;

public final class ProfileRowViewHolder extends RecyclerView.ViewHolder {
    public final ProfileCommonRowView deviceRow;

    public ProfileRowViewHolder(View view) {
        super(view);
        this.deviceRow = (ProfileCommonRowView) view.findViewById(R.id.device_row);
    }
}
