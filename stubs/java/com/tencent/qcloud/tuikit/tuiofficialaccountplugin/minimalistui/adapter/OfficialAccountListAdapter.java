// Replaces the chat UI kit's official account list adapter: one row per followed account; a tap opens its page.
package com.tencent.qcloud.tuikit.tuiofficialaccountplugin.minimalistui.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.timcommon.component.gatherimage.ShadeImageView;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.tuiofficialaccountplugin.minimalistui.OfficialAccountListActivity;

import java.util.ArrayList;
import java.util.List;

public class OfficialAccountListAdapter extends RecyclerView.Adapter<OfficialAccountListAdapter.AccountItemViewHolder> {
    private final List<OfficialAccountSectionItem.AccountItem> items = new ArrayList<>();

    public static class AccountItemViewHolder extends RecyclerView.ViewHolder {
        final ShadeImageView avatar;
        final TextView name;

        AccountItemViewHolder(View itemView, ShadeImageView avatar, TextView name) {
            super(itemView);
            this.avatar = avatar;
            this.name = name;
        }

        /** A tap on an account opens its page. */
        public static void a(OfficialAccountListAdapter adapter, OfficialAccountSectionItem.AccountItem item, View view) {
            OfficialAccountListActivity.open(view.getContext(), item.accountId);
        }
    }

    public void setItems(List<OfficialAccountSectionItem.AccountItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public AccountItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(32, 16, 32, 16);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ShadeImageView avatar = new ShadeImageView(parent.getContext());
        avatar.setRadius(40);
        row.addView(avatar, new LinearLayout.LayoutParams(96, 96));
        TextView name = new TextView(parent.getContext());
        name.setTextColor(Color.BLACK);
        name.setTextSize(16);
        name.setPadding(24, 0, 0, 0);
        row.addView(name);
        return new AccountItemViewHolder(row, avatar, name);
    }

    @Override
    public void onBindViewHolder(AccountItemViewHolder holder, int position) {
        OfficialAccountSectionItem.AccountItem item = items.get(position);
        holder.name.setText(item.name);
        GlideEngine.loadUserIcon(holder.avatar, item.faceUrl, 40);
        holder.itemView.setOnClickListener(v -> AccountItemViewHolder.a(this, item, v));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
