// Replaces the chat UI kit's start-a-group-chat screen (also started as "CreateGroupNewUIActivity"): a group name and
// friends to pick; the app's server makes the group (teamApi/createTeam) and its chat opens.
package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chen.apilibrary.bean.BaseRequestBean;
import com.chen.apilibrary.bean.BaseResponseData;
import com.chen.apilibrary.http.HttpClient;
import com.chen.apilibrary.http.HttpInterface;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.interfaces.IContactListView;
import com.tencent.qcloud.tuikit.tuicontact.newui.util.NewUIContactStartChatUtils;
import com.tencent.qcloud.tuikit.tuicontact.presenter.ContactPresenter;

import java.util.ArrayList;
import java.util.List;

public class StartGroupChatNewUIActivity extends BaseLightActivity implements IContactListView {
    private final List<ContactItemBean> friends = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView list;
    private EditText nameInput;
    private ContactPresenter presenter;

    public static void clearSearchInput(EditText editText, View view) {
        editText.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = ContactPageViews.root(this);
        TitleBarLayout titleBar = ContactPageViews.titleBar(root, "Create group");
        titleBar.setOnLeftClickListener(v -> finish());
        titleBar.setTitle("Create", ITitleBarLayout.Position.RIGHT);
        titleBar.setOnRightClickListener(v -> create());
        nameInput = new EditText(this);
        nameInput.setHint("Group name");
        nameInput.setSingleLine(true);
        root.addView(nameInput);
        list = ContactPageViews.checklist(root);
        adapter = (ArrayAdapter<String>) list.getAdapter();
        setContentView(root);
        presenter = ContactPageViews.friends(this);
    }

    @Override
    protected void onDestroy() {
        presenter.detachContactListView();
        super.onDestroy();
    }

    @Override
    public void onDataSourceChanged(List<ContactItemBean> dataSource) {
        friends.clear();
        friends.addAll(dataSource);
        List<String> names = new ArrayList<>();
        for (ContactItemBean friend : friends) names.add(friend.getDisplayName());
        adapter.clear();
        adapter.addAll(names);
    }

    private void create() {
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.toastShortMessage("请输入群名称");
            return;
        }
        List<String> members = new ArrayList<>();
        for (int i = 0; i < friends.size(); i++) {
            if (list.isItemChecked(i)) members.add(friends.get(i).getId());
        }
        if (members.isEmpty()) {
            ToastUtil.toastShortMessage("请选择群成员");
            return;
        }
        BaseRequestBean bean = new BaseRequestBean();
        bean.addParams("name", name);
        bean.addParams("members", members);
        bean.addParams("type", V2TIMManager.GROUP_TYPE_PUBLIC);
        // The group is made by the app's own HTTP client here. The kit's screen creates it through
        // the IM SDK's group manager.
        HttpClient.createGroup(bean, new HttpInterface() {
            @Override
            public void onSuccess(int requestCode, BaseResponseData data) {
                JSONObject group = JSON.parseObject(JSON.toJSONString(data.getData()));
                String tid = group == null ? null : group.getString("tid");
                if (TextUtils.isEmpty(tid)) return;
                NewUIContactStartChatUtils.startChatActivity(tid, V2TIMConversation.V2TIM_GROUP, name,
                        V2TIMManager.GROUP_TYPE_PUBLIC);
                finish();
            }

            @Override
            public void onFailure(int requestCode, String msg) {
                ToastUtil.toastShortMessage(msg);
            }

            @Override
            public void onComplete() {
            }
        }, 1);
    }
}
