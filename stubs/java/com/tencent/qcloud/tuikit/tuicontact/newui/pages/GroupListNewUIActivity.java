// Replaces the chat UI kit's group list screen: the groups joined in the contact list view, all or those the user owns,
// searchable; a tap opens the group chat.
package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dispatch.DispatchRunnable;
import app.push.ResultDispatcher;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.newui.widget.ContactNewUIListView;
import com.tencent.qcloud.tuikit.tuicontact.presenter.ContactPresenter;

public class GroupListNewUIActivity extends BaseLightActivity {
    private ContactNewUIListView listView;
    private ContactPresenter presenter;
    private EditText searchInput;
    private TextView allTab;
    private TextView ownedTab;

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
        activity.listView.loadDataSource(ContactPresenter.GROUP_LIST);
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
                listView.setSearchKeyword(s.toString());
            }
        });
        LinearLayout tabs = new LinearLayout(this);
        allTab = tab(tabs, null);
        ownedTab = tab(tabs, new GroupOwnedPredicate());
        root.addView(tabs);
        listView = new ContactNewUIListView(this);
        listView.setShowHeader(false);
        listView.setFilterEmptyText("No groups created by you");
        listView.setOnItemClickListener(new ResultDispatcher(6));
        listView.setOnDataLoadedListener(() -> {
            allTab.setText("All (" + listView.countMatching(null) + ")");
            ownedTab.setText("Created by me (" + listView.countMatching(new GroupOwnedPredicate()) + ")");
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        presenter = new ContactPresenter();
        presenter.setContactListView(listView);
        listView.setPresenter(presenter);
    }

    @SuppressWarnings("unchecked")
    private TextView tab(LinearLayout tabs, GroupOwnedPredicate filter) {
        TextView tab = new TextView(this);
        tab.setPadding(32, 16, 32, 16);
        tab.setOnClickListener(v -> listView.setItemFilter(filter));
        tabs.addView(tab);
        return tab;
    }

    @Override
    protected void onResume() {
        super.onResume();
        listView.post(new DispatchRunnable(this, 15));
    }

    @Override
    protected void onDestroy() {
        presenter.detachContactListView();
        super.onDestroy();
    }
}
