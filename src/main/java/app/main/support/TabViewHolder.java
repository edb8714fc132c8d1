/*
 * Holds the icon, title and unread badge of one tab item. Once the badge is attached, it turns off
 * clipping up its ancestor chain so the badge can draw outside its parent's bounds.
 */
package app.main.support;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.linkoo.chat.R;

public final class TabViewHolder extends RecyclerView.ViewHolder {

    public final ImageView iconView;

    public final TextView textView;

    public final TextView unreadBadge;

    public TabViewHolder(TabAdapter adapter, @NonNull View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.tab_icon);
        textView = itemView.findViewById(R.id.tab_text);
        unreadBadge = itemView.findViewById(R.id.unread_view);
        // Done on attach because the full ancestor chain only exists once the view is in a window;
        // it runs again on every re-attach.
        unreadBadge.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                TabAdapter.disableClipping((View) v.getParent());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
