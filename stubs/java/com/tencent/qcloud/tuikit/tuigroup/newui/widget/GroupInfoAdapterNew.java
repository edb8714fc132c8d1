// Replaces the chat UI kit's member grid of the group info page: owner and administrators first, then the others.
package com.tencent.qcloud.tuikit.tuigroup.newui.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.timcommon.component.gatherimage.ShadeImageView;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupMemberInfo;
import com.tencent.qcloud.tuikit.tuigroup.newui.interfaces.IGroupMemberListener;
import com.tencent.qcloud.tuikit.tuigroup.presenter.GroupInfoPresenter;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoAdapterNew extends BaseAdapter {
    private static final int MAX_SHOWN = 14;
    private final List<GroupMemberInfo> shown = new ArrayList<>();
    private List<GroupMemberInfo> managers = new ArrayList<>();
    private GroupInfo groupInfo;
    private boolean canAddMember;
    private IGroupMemberListener managerCallBack;
    private GroupInfoPresenter presenter;

    public void setPresenter(GroupInfoPresenter presenter) { this.presenter = presenter; }
    public void setManagerCallBack(IGroupMemberListener callBack) { this.managerCallBack = callBack; }
    public void setCanAddMember(boolean canAdd) { this.canAddMember = canAdd; }

    public void setGroupManagers(List<GroupMemberInfo> managers) {
        this.managers = managers == null ? new ArrayList<>() : new ArrayList<>(managers);
    }

    public void setDataSource(GroupInfo info) {
        this.groupInfo = info;
        setData();
    }

    /** Rebuilds the grid: managers first, then other members, up to the grid's size. */
    public void setData() {
        shown.clear();
        List<String> ids = new ArrayList<>();
        for (GroupMemberInfo manager : managers) {
            if (manager != null && !ids.contains(manager.getUserId())) {
                shown.add(manager);
                ids.add(manager.getUserId());
            }
        }
        if (groupInfo != null) {
            for (GroupMemberInfo member : groupInfo.getMemberDetails()) {
                if (shown.size() >= MAX_SHOWN) break;
                if (!ids.contains(member.getUserId())) {
                    shown.add(member);
                    ids.add(member.getUserId());
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size() + (canAddMember && groupInfo != null ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < shown.size() ? shown.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell = new LinearLayout(parent.getContext());
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(8, 12, 8, 12);
        ShadeImageView avatar = new ShadeImageView(parent.getContext());
        avatar.setRadius(60);
        cell.addView(avatar, new LinearLayout.LayoutParams(120, 120));
        TextView name = new TextView(parent.getContext());
        name.setSingleLine(true);
        name.setTextColor(Color.DKGRAY);
        name.setGravity(Gravity.CENTER);
        cell.addView(name);
        if (position < shown.size()) {
            GroupMemberInfo member = shown.get(position);
            GlideEngine.loadUserIcon(avatar, member.getIconUrl(), 60);
            name.setText(member.getDisplayName());
            cell.setOnClickListener(v -> {
                if (managerCallBack != null) managerCallBack.forwardListMember(groupInfo);
            });
        } else {
            avatar.setImageResource(android.R.drawable.ic_input_add);
            name.setText("Add");
            cell.setOnClickListener(v -> {
                if (managerCallBack != null) managerCallBack.forwardAddMember(groupInfo);
            });
        }
        return cell;
    }
}
