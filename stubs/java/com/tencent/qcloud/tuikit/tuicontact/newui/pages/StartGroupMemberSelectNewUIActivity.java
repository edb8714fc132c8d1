// Replaces the chat UI kit's group member picker: the friends not yet in the group ("selectedList"), to check; the
// confirm hands the chosen IDs back as "list".
package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.interfaces.IContactListView;
import com.tencent.qcloud.tuikit.tuicontact.presenter.ContactPresenter;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks friends to add to a group. onCreate stores the incoming "selectedList" IDs as excluded,
 * builds a checklist page and keeps a presenter that onDestroy detaches. Contacts arrive through
 * onDataSourceChanged, which keeps only those c accepts. b reads checked positions against shown,
 * so shown and the adapter rows must stay index-aligned, and it returns the IDs as "list".
 */
public class StartGroupMemberSelectNewUIActivity extends BaseLightActivity implements IContactListView {
    private final ArrayList<String> selected = new ArrayList<>();
    private final ArrayList<String> excluded = new ArrayList<>();
    private final List<ContactItemBean> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView list;
    private ContactPresenter presenter;

    /** The confirm button: hands the chosen ids back. */
    public static void b(StartGroupMemberSelectNewUIActivity activity, View view) {
        activity.selected.clear();
        for (int i = 0; i < activity.shown.size(); i++) {
            if (activity.list.isItemChecked(i)) activity.selected.add(activity.shown.get(i).getId());
        }
        Intent result = new Intent();
        result.putStringArrayListExtra("list", activity.selected);
        activity.setResult(RESULT_OK, result);
        activity.finish();
    }

    /** Whether a contact may be chosen: enabled and not already in the group. */
    public static boolean c(StartGroupMemberSelectNewUIActivity activity, ContactItemBean bean) {
        return bean != null && bean.isEnable() && !activity.excluded.contains(bean.getId());
    }

    /** A tap outside the search box hides the keyboard. */
    public static void d(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void clearSearchInput(EditText editText, View view) {
        editText.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> inGroup = getIntent().getStringArrayListExtra("selectedList");
        if (inGroup != null) excluded.addAll(inGroup);
        LinearLayout root = ContactPageViews.root(this);
        TitleBarLayout titleBar = ContactPageViews.titleBar(root, "Add members");
        titleBar.setOnLeftClickListener(v -> finish());
        titleBar.setTitle("Confirm", ITitleBarLayout.Position.RIGHT);
        titleBar.setOnRightClickListener(new app.callbacks.MultiActionClickListener(this, 13));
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
        shown.clear();
        List<String> names = new ArrayList<>();
        for (ContactItemBean bean : dataSource) {
            if (!c(this, bean)) continue;
            shown.add(bean);
            names.add(bean.getDisplayName());
        }
        adapter.clear();
        adapter.addAll(names);
    }
}
