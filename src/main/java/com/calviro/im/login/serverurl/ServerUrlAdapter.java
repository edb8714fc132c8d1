/*
 * Binds server address beans to list rows for ServerUrlListActivity, which sets items,
 * selectedIndex, activity and listener after construction. Each row shows the name, the address, a
 * default or custom tag and an arrow. Each row also gets a click listener that carries the bean
 * and its position, and each bind starts a background thread.
 */
package com.calviro.im.login.serverurl;

import android.support.v4.media.c_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.e_2;

import app.serverurl.ui.ServerUrlSelectListener;
import app.serverurl.ui.ServerUrlViewHolder;

import com.chen.apilibrary.bean.ServerUrlBean;
import com.linkoo.chat.R;

import java.util.ArrayList;

import app.server.ServerConfigUtils;

/**
 * 服务器地址列表适配器
 */
public class ServerUrlAdapter extends RecyclerView.Adapter {

    /**
     * Must be set before the adapter is attached; getItemCount reads its size directly.
     */
    public ArrayList<ServerUrlBean> items;
    /**
     * Position of the chosen row; -1, as set by the activity, matches no row, and the value is
     * used only when listener is null.
     */
    public int selectedIndex;
    public c_2 listener;
    public ServerUrlListActivity activity;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_server_url_item, parent, false);
        ServerUrlViewHolder holder = new ServerUrlViewHolder(view);
        holder.nameView = (TextView) view.findViewById(R.id.tvName);
        holder.urlView = (TextView) view.findViewById(R.id.tvUrl);
        holder.statusView = (TextView) view.findViewById(R.id.tvType);
        holder.delayView = (TextView) view.findViewById(R.id.tvDelay);
        holder.iconView = (ImageView) view.findViewById(R.id.ivRight);
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ServerUrlViewHolder holder = (ServerUrlViewHolder) viewHolder;
        // Without a listener the row gets a bordered selector background; with one, the row keeps
        // the background from its layout.
        if (listener == null) {
            holder.itemView.setBackground(ContextCompat.getDrawable(activity, R.drawable.selector_list_item_theme_border2));
        }
        ServerUrlBean item = items.get(position);

        holder.nameView.setText(item.name);
        holder.urlView.setText(item.url);
        holder.statusView.setText(item.isDefault ? "默认" : "自定义");
        holder.iconView.setImageResource(R.drawable.arrow_right);

        //点击选择
        holder.itemView.setOnClickListener(new ServerUrlSelectListener(this, item, position));

        boolean selected;
        // With a listener, the selected row is the one whose id equals the stored selected
        // server's id; without one, it is the row at selectedIndex, so selectedIndex 2 marks only
        // the third row.
        if (listener != null) {
            selected = item.id.equals(ServerConfigUtils.getSelectedServerUrl().id);
        } else {
            selected = selectedIndex == position;
        }
        holder.itemView.setSelected(selected);

        // A new thread is started on every bind, including rebinds while the list scrolls.
        Thread thread = new Thread(new e_2(this, item, holder, 2));
        thread.start();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
