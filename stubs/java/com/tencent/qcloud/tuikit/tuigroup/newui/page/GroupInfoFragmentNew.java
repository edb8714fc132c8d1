// Replaces the chat UI kit's group info page (new style): hosts the tree's group info view over the group presenter.
package com.tencent.qcloud.tuikit.tuigroup.newui.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qcloud.tuikit.timcommon.component.fragments.BaseFragment;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuigroup.newui.interfaces.IGroupMemberListener;
import com.tencent.qcloud.tuikit.tuigroup.newui.widget.GroupInfoLayoutNew;
import com.tencent.qcloud.tuikit.tuigroup.presenter.GroupInfoPresenter;

public class GroupInfoFragmentNew extends BaseFragment {
    public interface OnModifyGroupAvatarListener {
        void onModifyGroupAvatar(String originAvatarUrl);
    }

    private GroupInfoLayoutNew layout;
    private String groupId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        groupId = getArguments() == null ? null : getArguments().getString("group_id");
        layout = new GroupInfoLayoutNew(inflater.getContext());
        layout.setGroupInfoPresenter(new GroupInfoPresenter(layout));
        layout.setRouter(new IGroupMemberListener() {
            @Override
            public void forwardListMember(GroupInfo info) {
                Intent intent = new Intent(getContext(), GroupMemberActivityNew.class);
                intent.putExtra("groupId", info.getId());
                startActivity(intent);
            }
        });
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (groupId != null) layout.loadGroupInfo(groupId);
    }
}
