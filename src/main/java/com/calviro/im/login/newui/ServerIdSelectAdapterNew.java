/*
 * Binds ServerIdBean entries into list rows that show a note and an ID, with a current-item
 * marker. The owning screen sets serverIds, selectedServerId, editMode and itemClickListener
 * directly, then calls notifyDataSetChanged. A row is marked when its serverId equals
 * selectedServerId. editMode only changes the trailing icon image, and the divider is hidden on
 * the last row. Each bind attaches a fresh SwitchClickListener carrying the adapter, the bean and
 * code 1.
 */
package com.calviro.im.login.newui;

import app.dispatch.SwitchClickListener;
import app.callbacks.ItemViewHolder;
import app.common2.TaskCallback;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chen.apilibrary.bean.ServerIdBean;
import com.linkoo.chat.R;

import java.util.ArrayList;
import java.util.List;

public class ServerIdSelectAdapterNew extends RecyclerView.Adapter {

    public List<ServerIdBean> serverIds = new ArrayList<>();
    public String selectedServerId = "";
    /**
     * Read only during binding, so after changing it the rows must be rebound for the icons to
     * update.
     */
    public boolean editMode = false;
    public TaskCallback itemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_server_id_select_item_new, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        holder.title = view.findViewById(R.id.tvName);
        holder.subtitle = view.findViewById(R.id.tvId);
        holder.value = view.findViewById(R.id.tvCurrent);
        holder.container = view.findViewById(R.id.line);
        holder.icon = view.findViewById(R.id.ivRight);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        ServerIdBean serverId = serverIds.get(position);
        TextView title = itemViewHolder.title;
        TextView subtitle = itemViewHolder.subtitle;
        TextView value = itemViewHolder.value;
        ImageView icon = itemViewHolder.icon;
        title.setText("备注：" + serverId.serverName);
        subtitle.setText("ID：" + serverId.serverId);
        // Compared by ID string, so every row whose ID equals selectedServerId shows the marker.
        boolean selected = serverId.serverId.equals(selectedServerId);
        value.setVisibility(selected ? View.VISIBLE : View.GONE);

        // The icon is visible in both modes; only its image differs.
        if (editMode) {
            icon.setImageResource(R.drawable.edit);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setImageResource(R.drawable.arrow_right);
            icon.setVisibility(View.VISIBLE);
        }

        // Hides the divider on the last row only; with 3 items, position 2 hides it and positions
        // 0 and 1 show it.
        itemViewHolder.container.setVisibility(position == serverIds.size() - 1 ? View.GONE : View.VISIBLE);

        // A new listener is created on each bind, so a recycled row always carries the bean it
        // currently shows.
        itemViewHolder.itemView.setOnClickListener(new SwitchClickListener(this, serverId, 1));
    }

    @Override
    public int getItemCount() {
        return serverIds.size();
    }
}
