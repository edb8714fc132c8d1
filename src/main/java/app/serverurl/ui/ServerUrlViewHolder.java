/*
 * Holds a server-list row's icon, name, URL, delay and status views. The constructor assigns none
 * of them, so they stay null until set elsewhere.
 */
package app.serverurl.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class ServerUrlViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;

    public TextView nameView;

    public TextView urlView;

    public TextView delayView;

    public TextView statusView;

    public ServerUrlViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
