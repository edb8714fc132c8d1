/*
 * Binds stored User accounts into rows for the newer account switcher, each with an avatar, name,
 * one combined ID and server line, an in-use marker, and switch and delete buttons. A row counts
 * as current only when its non-empty imId equals the IM SDK's login user. NewAccountListActivity
 * sets users, activity and manageMode. activity must be set before the first row is created, since
 * it supplies both the inflater context and resources.
 */
package com.calviro.im.login.newui;

import app.dispatch.MultiActionClickListener;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.AccountClickListener;
import app.callbacks.AccountViewHolder;

import com.chen.database.entity.User;
import com.linkoo.chat.R;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuikit.timcommon.component.gatherimage.ShadeImageView;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;

import java.util.List;

import app.common2.TaskCallback;

public class NewAccountAdapter extends RecyclerView.Adapter{
    public List<User> users;
    public boolean manageMode = false;
    public TaskCallback listener;
    public NewAccountListActivity activity;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the activity as context, so a null activity fails here before any bind.
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_account_item_new, parent, false);
        return new AccountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        AccountViewHolder viewHolder = (AccountViewHolder) holder;
        final User user = users.get(position);

        TextView nameView = viewHolder.nameView;
        ImageView deleteButton = viewHolder.removeButton;
        View switchButton = viewHolder.switchButton;

        nameView.setText(user.name);

        // 显示格式：ID: xxx · 服务器: xxx
        viewHolder.infoView.setText("ID: " + user.userId + " · 服务器: " + user.serviceId);

        final int iconSize = activity.getResources().getDimensionPixelSize(R.dimen.demo_profile_face_radius);
        final ShadeImageView iconImage = viewHolder.avatarView;
        iconImage.setRadius(iconSize);
        GlideEngine.loadUserIcon(iconImage, user.icon, iconSize);

        // TextUtils.equals tolerates nulls, and the isEmpty check keeps an account with a null or
        // empty imId from ever being marked current.
        boolean isCurrent = TextUtils.equals(V2TIMManager.getInstance().getLoginUser(), user.imId)
                && !TextUtils.isEmpty(user.imId);

        viewHolder.inUseView.setVisibility(isCurrent ? View.VISIBLE : View.GONE);

        // The switch button shows only for other accounts outside manage mode. The delete button
        // shows on every row in manage mode, including the current account.
        switchButton.setVisibility(!isCurrent && !manageMode ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(manageMode ? View.VISIBLE : View.GONE);

        // Delete taps and whole-row taps share one listener class, told apart by codes 0 and 1,
        // and both receive isCurrent.
        deleteButton.setOnClickListener(new AccountClickListener(this, isCurrent, user, 0));
        switchButton.setOnClickListener(new MultiActionClickListener(this, user, 1));
        viewHolder.itemView.setOnClickListener(new AccountClickListener(this, isCurrent, user, 1));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }


}
