// Replaces the chat UI kit's group list screen: the groups joined, searchable; a tap opens the group chat.
package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.interfaces.IContactListView;
import com.tencent.qcloud.tuikit.tuicontact.presenter.ContactPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GroupListNewUIActivity extends BaseLightActivity implements IContactListView {
    private final List<ContactItemBean> groups = new ArrayList<>();
    private final List<ContactItemBean> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ContactPresenter presenter;
    private EditText searchInput;

    public static void onBackClick(GroupListNewUIActivity activity, View view) {
        activity.finish();
    }

    public static void onCreateGroupClick(GroupListNewUIActivity activity, View view) {
        TUICore.startActivity(activity, "CreateGroupNewUIActivity", new Bundle());
    }

    public static void onSearchClick(GroupListNewUIActivity activity, View view) {
        activity.searchInput.requestFocus();
    }

    public static void onClearSearchClick(GroupListNewUIActivity activity, View view) {
        activity.searchInput.setText("");
    }

    /** Opens the chat of the tapped group. */
    public static void c(int position, ContactItemBean bean) {
        if (bean == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("chatId", bean.getId());
        bundle.putString("chatName", bean.getDisplayName());
        bundle.putInt("chatType", V2TIMConversation.V2TIM_GROUP);
        TUICore.startActivity("TUIGroupChatNewActivity", bundle);
    }

    /** Reloads the groups. */
    public static void d(GroupListNewUIActivity activity) {
        activity.presenter.loadDataSource(ContactPresenter.GROUP_LIST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = ContactPageViews.root(this);
        TitleBarLayout titleBar = ContactPageViews.titleBar(root, "Groups");
        titleBar.setOnLeftClickListener(new GroupListClickListener(this, 0));
        titleBar.setTitle("New", ITitleBarLayout.Position.RIGHT);
        titleBar.setOnRightClickListener(new GroupListClickListener(this, 1));
        searchInput = ContactPageViews.search(root, "Search groups");
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter();
            }
        });
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> c(position, shown.get(position)));
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        presenter = new ContactPresenter();
        presenter.setContactListView(this);
        d(this);
    }

    @Override
    protected void onDestroy() {
        presenter.detachContactListView();
        super.onDestroy();
    }

    @Override
    public void onDataSourceChanged(List<ContactItemBean> dataSource) {
        groups.clear();
        groups.addAll(dataSource);
        filter();
    }

    private void filter() {
        String keyword = searchInput.getText().toString().trim().toLowerCase(Locale.ROOT);
        shown.clear();
        List<String> names = new ArrayList<>();
        for (ContactItemBean group : groups) {
            String name = String.valueOf(group.getDisplayName());
            if (keyword.isEmpty() || name.toLowerCase(Locale.ROOT).contains(keyword)
                    || String.valueOf(group.getId()).toLowerCase(Locale.ROOT).contains(keyword)) {
                shown.add(group);
                names.add(name);
            }
        }
        adapter.clear();
        adapter.addAll(names);
    }
}
