/*
 * Binds stored User accounts into rows of the account switcher. Each row shows the name, avatar,
 * ID and server, and the row whose imId matches the IM SDK's logged-in user gets a marker and
 * per-row click listeners. AccountListActivity assigns users, manageMode, activity and listener
 * directly. activity must be set before the first bind, because resources are read from it. In
 * manage mode the delete button appears on every row except the current account.
 */
package com.calviro.im.login.account;

import app.dispatch.AccountSwitchClickListener;
import app.dispatch.ItemViewHolder;
import app.dispatch.SwitchClickListener;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.common2.TaskCallback;

import com.chen.database.entity.User;
import com.linkoo.chat.R;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuikit.timcommon.component.gatherimage.ShadeImageView;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;

import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter {

    /**
     * Read on every bind and by getItemCount. The adapter shows whatever list the activity
     * assigns, so changes to it need notifyDataSetChanged before they appear.
     */
    public List<User> users;
    public boolean manageMode;
    public AccountListActivity activity;
    public TaskCallback listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_account_item, parent, false);

        ItemViewHolder holder = new ItemViewHolder(itemView);
        holder.image = itemView.findViewById(R.id.siIcon);
        holder.titleText = itemView.findViewById(R.id.tvName);
        holder.subtitleText = itemView.findViewById(R.id.tvId);
        holder.detailText = itemView.findViewById(R.id.tvServer);
        holder.extraText = itemView.findViewById(R.id.tvCurrent);
        holder.titleText = itemView.findViewById(R.id.tvName);
        holder.actionButton = itemView.findViewById(R.id.btnDelete);
        holder.container = itemView.findViewById(R.id.line);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder contactHolder = (ItemViewHolder) holder;
        final User user = users.get(position);
        contactHolder.titleText.setText(user.name);
        // One pixel size serves as both the corner radius and the requested icon size.
        final int iconSize = activity.getResources().getDimensionPixelSize(R.dimen.demo_profile_face_radius);
        final ShadeImageView iconImage = contactHolder.image;
        iconImage.setRadius(iconSize);
        GlideEngine.loadUserIcon(iconImage, user.icon, iconSize);
        contactHolder.subtitleText.setText("ID: " + user.userId);
        contactHolder.detailText.setText("服务器: " + user.serviceId);
        final boolean isCurrent = V2TIMManager.getInstance().getLoginUser().equals(user.imId);
        final View deleteButton = contactHolder.actionButton;
        // The delete button needs both manage mode and a non-current account, so the logged-in
        // account can never be deleted from here.
        deleteButton.setVisibility(manageMode && !isCurrent ? View.VISIBLE : View.GONE);
        contactHolder.extraText.setVisibility(isCurrent ? View.VISIBLE : View.GONE);
        // The view found by R.id.line is hidden only on the last row. With three users, position 2
        // hides it and positions 0 and 1 show it.
        contactHolder.container.setVisibility(position == users.size() - 1 ? View.GONE : View.VISIBLE);
        // Listeners are rebuilt on every bind so that a recycled row carries the user it now
        // shows, not the one it showed before.
        deleteButton.setOnClickListener(new SwitchClickListener(this, user, 0));
        iconImage.setOnClickListener(new AccountSwitchClickListener(this, isCurrent, user));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }
}
