// Replaces the chat UI kit's group member list screen: the members; a tap opens the member's profile (where managers
// mute and remove), "Add" invites friends picked in the member picker; in select mode the chosen one is handed back.
package com.tencent.qcloud.tuikit.tuigroup.newui.page;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupMemberInfo;
import com.tencent.qcloud.tuikit.tuigroup.presenter.GroupInfoPresenter;
import java.util.ArrayList;
import java.util.List;

public class GroupMemberActivityNew extends BaseLightActivity {
    private static final int PICK_MEMBERS = 1;
    private final List<GroupMemberInfo> members = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String groupId;
    private ArrayList<String> excluded;
    private int myRole;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
        boolean selectMode = intent.getBooleanExtra("isSelectMode", false);
        excluded = intent.getStringArrayListExtra("excludeList");
        String title = intent.getStringExtra("title");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TitleBarLayout titleBar = new TitleBarLayout(this);
        titleBar.setTitle(title == null ? "Group members" : title, ITitleBarLayout.Position.MIDDLE);
        titleBar.setOnLeftClickListener(v -> finish());
        if (!selectMode) {
            titleBar.setTitle("Add", ITitleBarLayout.Position.RIGHT);
            titleBar.setOnRightClickListener(v -> pickNewMembers());
        }
        root.addView(titleBar);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        list.setOnItemClickListener((parent, view, position, id) -> {
            GroupMemberInfo member = members.get(position);
            if (!selectMode) {
                openProfile(member);
                return;
            }
            ArrayList<String> chosen = new ArrayList<>();
            chosen.add(member.getUserId());
            Intent result = new Intent();
            result.putStringArrayListExtra("list", chosen);
            setResult(RESULT_OK, result);
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        if (groupId == null) return;
        GroupInfo info = new GroupInfo();
        info.setId(groupId);
        new GroupInfoPresenter(null).getGroupMembers(info, new IUIKitCallback<GroupInfo>() {
            @Override
            public void onSuccess(GroupInfo data) {
                members.clear();
                List<String> names = new ArrayList<>();
                for (GroupMemberInfo member : data.getMemberDetails()) {
                    if (member.getUserId().equals(TUILogin.getLoginUser())) myRole = member.getMemberType();
                    if (excluded != null && excluded.contains(member.getUserId())) continue;
                    members.add(member);
                    names.add(member.getDisplayName());
                }
                adapter.clear();
                adapter.addAll(names);
            }
        });
    }

    private static boolean manages(int role) {
        return role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN
                || role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_SUPER;
    }

    private void openProfile(GroupMemberInfo member) {
        Bundle bundle = new Bundle();
        bundle.putString("chatId", member.getUserId());
        bundle.putString("group_id", groupId);
        bundle.putBoolean("loginUserIsManager", manages(myRole));
        bundle.putBoolean("currUserIsManager", manages(member.getMemberType()));
        TUICore.startActivity(this, "FriendProfileNewUIActivity", bundle);
    }

    private void pickNewMembers() {
        ArrayList<String> inGroup = new ArrayList<>();
        for (GroupMemberInfo member : members) inGroup.add(member.getUserId());
        Intent intent = new Intent(this, com.tencent.qcloud.tuikit.tuicontact.newui.pages.StartGroupMemberSelectNewUIActivity.class);
        intent.putStringArrayListExtra("selectedList", inGroup);
        startActivityForResult(intent, PICK_MEMBERS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_MEMBERS || resultCode != RESULT_OK || data == null) return;
        ArrayList<String> chosen = data.getStringArrayListExtra("list");
        if (chosen == null || chosen.isEmpty()) return;
        V2TIMManager.getGroupManager().inviteUserToGroup(groupId, chosen,
                new V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>>() {
                    @Override
                    public void onSuccess(List<V2TIMGroupMemberOperationResult> results) {
                        load();
                    }

                    @Override
                    public void onError(int code, String desc) {
                        ToastUtil.toastShortMessage(desc);
                    }
                });
    }
}
