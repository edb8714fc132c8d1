// Replaces the chat UI kit's group member list screen: the members; in select mode the chosen ones are handed back.
package com.tencent.qcloud.tuikit.tuigroup.newui.page;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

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
    private final List<GroupMemberInfo> members = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String groupId = intent.getStringExtra("groupId");
        boolean selectMode = intent.getBooleanExtra("isSelectMode", false);
        ArrayList<String> excluded = intent.getStringArrayListExtra("excludeList");
        String title = intent.getStringExtra("title");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TitleBarLayout titleBar = new TitleBarLayout(this);
        titleBar.setTitle(title == null ? "Group members" : title, ITitleBarLayout.Position.MIDDLE);
        root.addView(titleBar);
        ListView list = new ListView(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (!selectMode) return;
            ArrayList<String> chosen = new ArrayList<>();
            chosen.add(members.get(position).getUserId());
            Intent result = new Intent();
            result.putStringArrayListExtra("list", chosen);
            setResult(RESULT_OK, result);
            finish();
        });
        if (groupId == null) return;
        GroupInfo info = new GroupInfo();
        info.setId(groupId);
        new GroupInfoPresenter(null).getGroupMembers(info, new IUIKitCallback<GroupInfo>() {
            @Override
            public void onSuccess(GroupInfo data) {
                members.clear();
                List<String> names = new ArrayList<>();
                for (GroupMemberInfo member : data.getMemberDetails()) {
                    if (excluded != null && excluded.contains(member.getUserId())) continue;
                    members.add(member);
                    names.add(member.getDisplayName());
                }
                adapter.clear();
                adapter.addAll(names);
            }
        });
    }
}
