// Replaces the chat UI kit's group management screen: mute everyone, the administrators, whom the owner adds (picked
// among the members) and removes (a tap on one), the owner's popular accounts, and the requests to join.
package com.tencent.qcloud.tuikit.tuigroup.newui.page;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chen.apilibrary.bean.BaseRequestBean;
import com.chen.apilibrary.bean.BaseResponseData;
import com.chen.apilibrary.http.HttpClient;
import com.chen.apilibrary.http.HttpInterface;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.util.ErrorMessageConverter;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupMemberInfo;
import com.tencent.qcloud.tuikit.tuigroup.newui.widget.GroupApplyManagerLayoutNew;
import com.tencent.qcloud.tuikit.tuigroup.newui.widget.PopularAccountDialogNew;
import com.tencent.qcloud.tuikit.tuigroup.presenter.GroupManagerPresenter;
import com.tencent.qcloud.tuikit.tuigroup.util.GroupManagePermission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ManageGroupActivityNew extends BaseLightActivity {
    private static final int PICK_ADMIN = 1;
    private final List<GroupMemberInfo> admins = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private GroupInfo groupInfo;
    private Switch muteAll;
    private GroupApplyManagerLayoutNew requests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TitleBarLayout titleBar = new TitleBarLayout(this);
        titleBar.setTitle("Manage group", ITitleBarLayout.Position.MIDDLE);
        titleBar.setOnLeftClickListener(v -> finish());
        root.addView(titleBar);
        muteAll = new Switch(this);
        muteAll.setText("Mute all members");
        muteAll.setPadding(32, 24, 32, 24);
        root.addView(muteAll);
        if (groupInfo != null && groupInfo.isOwner()) {
            Button popular = new Button(this);
            popular.setText("Add popular accounts");
            popular.setOnClickListener(v -> {
                PopularAccountDialogNew dialog = new PopularAccountDialogNew(this);
                dialog.setOnSubmitListener(number -> popularAccounts(number));
                dialog.show();
            });
            root.addView(popular);
            Button remove = new Button(this);
            remove.setText("Remove popular accounts");
            remove.setOnClickListener(v -> popularAccounts(null));
            root.addView(remove);
        }
        ListView managers = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        managers.setAdapter(adapter);
        root.addView(managers, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        requests = new GroupApplyManagerLayoutNew(this);
        root.addView(requests, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        if (groupInfo == null) return;
        requests.setGroupId(groupInfo.getId());
        if (GroupManagePermission.canSetManager(groupInfo)) {
            titleBar.setTitle("Add administrator", ITitleBarLayout.Position.RIGHT);
            titleBar.setOnRightClickListener(v -> pickAdmin());
            managers.setOnItemClickListener((parent, view, position, id) -> {
                GroupMemberInfo admin = admins.get(position);
                new TUIKitDialog(this).builder().setTitle("Remove " + admin.getDisplayName() + " as administrator?")
                        .setPositiveButton(getString(com.tencent.qcloud.tuicore.R.string.sure),
                                v -> setRole(admin.getUserId(), V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER))
                        .setNegativeButton(getString(com.tencent.qcloud.tuicore.R.string.cancel), v -> {})
                        .show();
            });
        }
        V2TIMManager.getGroupManager().getGroupsInfo(Collections.singletonList(groupInfo.getId()),
                new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
                    @Override
                    public void onSuccess(List<V2TIMGroupInfoResult> results) {
                        if (!results.isEmpty() && results.get(0).getGroupInfo() != null) {
                            muteAll.setChecked(results.get(0).getGroupInfo().isAllMuted());
                        }
                        muteAll.setOnCheckedChangeListener((button, checked) -> {
                            V2TIMGroupInfo info = new V2TIMGroupInfo();
                            info.setGroupID(groupInfo.getId());
                            info.setAllMuted(checked);
                            V2TIMManager.getGroupManager().setGroupInfo(info, callback());
                        });
                    }

                    @Override
                    public void onError(int code, String desc) {
                    }
                });
        load();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        requests.load();
    }

    private void load() {
        new GroupManagerPresenter().loadGroupManager(groupInfo.getId(), new IUIKitCallback<List<GroupMemberInfo>>() {
            @Override
            public void onSuccess(List<GroupMemberInfo> data) {
                admins.clear();
                admins.addAll(data);
                List<String> names = new ArrayList<>();
                for (GroupMemberInfo member : data) names.add(member.getDisplayName());
                adapter.clear();
                adapter.addAll(names);
            }
        });
    }

    private void pickAdmin() {
        ArrayList<String> excluded = new ArrayList<>();
        excluded.add(TUILogin.getLoginUser());
        for (GroupMemberInfo admin : admins) excluded.add(admin.getUserId());
        Intent intent = new Intent(this, GroupMemberActivityNew.class);
        intent.putExtra("groupId", groupInfo.getId());
        intent.putExtra("isSelectMode", true);
        intent.putExtra("title", "Add administrator");
        intent.putStringArrayListExtra("excludeList", excluded);
        startActivityForResult(intent, PICK_ADMIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> chosen = data == null ? null : data.getStringArrayListExtra("list");
        if (requestCode == PICK_ADMIN && resultCode == RESULT_OK && chosen != null && !chosen.isEmpty()) {
            setRole(chosen.get(0), V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN);
        }
    }

    /** Adds that many popular accounts to the group, or (null) removes them all. */
    private void popularAccounts(String number) {
        BaseRequestBean bean = new BaseRequestBean();
        bean.addParams("teamId", groupInfo.getId());
        HttpInterface answer = new GroupLevelDetailActivityNew.Answer() {
            @Override
            public void onSuccess(int requestCode, BaseResponseData response) {
                JSONObject data = JSON.parseObject(JSON.toJSONString(response.getData()));
                ToastUtil.toastShortMessage(number != null ? "人气号共 " + data.getInteger("count") + " 个"
                        : "已移除 " + data.getInteger("removed") + " 个人气号");
            }
        };
        if (number != null) {
            bean.addParams("num", Integer.valueOf(number));
            HttpClient.GroupAddPopularAccount(bean, answer, 1);
        } else {
            bean.addParams("isDel", 1);
            HttpClient.GroupRemovePopularAccount(bean, answer, 1);
        }
    }

    private void setRole(String userId, int role) {
        V2TIMManager.getGroupManager().setGroupMemberRole(groupInfo.getId(), userId, role, callback());
    }

    private V2TIMCallback callback() {
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(ManageGroupActivityNew.this::load);
            }

            @Override
            public void onError(int code, String desc) {
                runOnUiThread(() -> ToastUtil.toastShortMessage(ErrorMessageConverter.convertIMError(code, desc)));
            }
        };
    }
}
