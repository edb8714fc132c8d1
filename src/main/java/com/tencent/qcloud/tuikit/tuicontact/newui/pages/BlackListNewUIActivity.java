/*
 * Shows the blacklist as a searchable list. The presenter reloads the list on every resume and
 * pushes it back through onDataSourceChanged, which hands it to the adapter and refreshes the
 * match count. Typing in the search box passes the text to the adapter as its keyword and updates
 * the count. Tapping a row opens the profile screen, and a row's remove button asks the presenter
 * to delete that contact from the blacklist.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseNewUILightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.tuicontact.R;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.interfaces.IContactListView;
import com.tencent.qcloud.tuikit.tuicontact.newui.widget.BlackListNewUIAdapter;
import com.tencent.qcloud.tuikit.tuicontact.presenter.ContactPresenter;

import java.util.Arrays;
import java.util.List;

public class BlackListNewUIActivity extends BaseNewUILightActivity implements IContactListView {
    private TitleBarLayout mTitleBar;
    private RecyclerView mRecyclerView;
    private BlackListNewUIAdapter mAdapter;
    private TextView searchCount;
    private ContactPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_blacklist_activity_new);
        init();
    }

    private void init() {
        mTitleBar = findViewById(R.id.black_list_titlebar);
        mTitleBar.setTitle(getResources().getString(R.string.blacklist), ITitleBarLayout.Position.MIDDLE);
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.getRightGroup().setVisibility(View.GONE);
        mRecyclerView = findViewById(R.id.black_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BlackListNewUIAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BlackListNewUIAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ContactItemBean contact) {
                Intent intent = new Intent(BlackListNewUIActivity.this, FriendProfileNewUIActivity.class);
                intent.putExtra("content", contact);
                startActivity(intent);
            }
        });
        mAdapter.setOnRemoveClickListener(new BlackListNewUIAdapter.OnRemoveClickListener() {
            @Override
            public void onRemoveClick(int position, ContactItemBean contact) {
                // Guards against a click that arrives before the presenter is assigned further
                // down in init.
                if (presenter != null) {
                    presenter.deleteFromBlackList(Arrays.asList(contact.getId()));
                }
            }
        });

        presenter = new ContactPresenter();
        presenter.setContactListView(this);
        presenter.setBlackListListener();

        searchCount = findViewById(R.id.black_list_search_count);
        EditText searchEdt = findViewById(R.id.black_list_search);
        View clearBtn = findViewById(R.id.black_list_search_clear);
        searchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the box has text.
                clearBtn.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                // The adapter receives the keyword before the count is computed, so the count
                // reads the adapter in its updated state.
                mAdapter.setKeyword(s.toString());
                updateSearchCount(s.toString());
            }
        });
        clearBtn.setOnClickListener(new EditTextClickListener(searchEdt, 0));
    }

    /**
     * A null, blank or whitespace-only keyword hides the count. Otherwise the adapter's item count
     * and total count both go into the format string, for example 2 and 5.
     */
    private void updateSearchCount(String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            searchCount.setVisibility(View.GONE);
            return;
        }
        String text = getString(R.string.contact_blacklist_search_count, mAdapter.getItemCount(), mAdapter.getTotalCount());
        searchCount.setText(text);
        searchCount.setVisibility(View.VISIBLE);
    }

    public void loadDataSource() {
        presenter.loadDataSource(2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here rebuilds the list each time the screen returns to the front, for example
        // after the profile screen opened from a row closes.
        loadDataSource();
    }

    @Override
    public void onDataSourceChanged(List<ContactItemBean> dataSource) {
        // The keyword is read again from the search box because a reload can arrive while a search
        // is active. The count must then be recomputed after the adapter has the new list.
        mAdapter.setDataSource(dataSource);
        EditText searchEdt = findViewById(R.id.black_list_search);
        String keyword = (searchEdt == null ? null :searchEdt.getText().toString());
        updateSearchCount(keyword);
    }

    @Override
    public void onFriendApplicationChanged() {

    }
}
