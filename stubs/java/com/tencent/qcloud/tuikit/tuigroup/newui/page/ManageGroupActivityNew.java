// Replaces the chat UI kit's group management screen: mute everyone, and the administrators.
package com.tencent.qcloud.tuikit.tuigroup.newui.page;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.util.ErrorMessageConverter;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupMemberInfo;
import com.tencent.qcloud.tuikit.tuigroup.presenter.GroupManagerPresenter;

import java.util.ArrayList;
import java.util.List;

public class ManageGroupActivityNew extends BaseLightActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GroupInfo groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TitleBarLayout titleBar = new TitleBarLayout(this);
        titleBar.setTitle("Manage group", ITitleBarLayout.Position.MIDDLE);
        root.addView(titleBar);
        Switch muteAll = new Switch(this);
        muteAll.setText("Mute all members");
        muteAll.setPadding(32, 24, 32, 24);
        root.addView(muteAll);
        ListView managers = new ListView(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        managers.setAdapter(adapter);
        root.addView(managers, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        if (groupInfo == null) return;
        muteAll.setOnCheckedChangeListener((button, checked) -> {
            V2TIMGroupInfo info = new V2TIMGroupInfo();
            info.setGroupID(groupInfo.getId());
            info.setAllMuted(checked);
            V2TIMManager.getGroupManager().setGroupInfo(info, new V2TIMCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int code, String desc) {
                    ToastUtil.toastShortMessage(ErrorMessageConverter.convertIMError(code, desc));
                }
            });
        });
        new GroupManagerPresenter().loadGroupManager(groupInfo.getId(), new IUIKitCallback<List<GroupMemberInfo>>() {
            @Override
            public void onSuccess(List<GroupMemberInfo> data) {
                List<String> names = new ArrayList<>();
                for (GroupMemberInfo member : data) names.add(member.getDisplayName());
                adapter.clear();
                adapter.addAll(names);
            }
        });
    }
}
