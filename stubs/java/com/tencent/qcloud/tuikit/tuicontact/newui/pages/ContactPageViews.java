// Replaces the chat UI kit's contact page layouts: the shared frame of the code-built contact screens.
package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.tuicontact.interfaces.IContactListView;
import com.tencent.qcloud.tuikit.tuicontact.presenter.ContactPresenter;

import java.util.ArrayList;

final class ContactPageViews {
    private ContactPageViews() {}

    static LinearLayout root(Activity activity) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        return root;
    }

    static TitleBarLayout titleBar(LinearLayout root, String title) {
        TitleBarLayout titleBar = new TitleBarLayout(root.getContext());
        titleBar.setTitle(title, ITitleBarLayout.Position.MIDDLE);
        root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return titleBar;
    }

    static EditText search(LinearLayout root, String hint) {
        LinearLayout row = new LinearLayout(root.getContext());
        row.setPadding(24, 8, 24, 8);
        EditText input = new EditText(root.getContext());
        input.setHint(hint);
        input.setSingleLine(true);
        row.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView clear = new TextView(root.getContext());
        clear.setText("\u2715");
        clear.setPadding(16, 8, 16, 8);
        clear.setOnClickListener(v -> input.setText(""));
        row.addView(clear);
        root.addView(row);
        return input;
    }

    /** A list of names to tick, filling the rest of the page. */
    static ListView checklist(LinearLayout root) {
        ListView list = new ListView(root.getContext());
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<String>(root.getContext(), android.R.layout.simple_list_item_multiple_choice,
                new ArrayList<>()));
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return list;
    }

    /** The presenter that hands the page the user's friends. */
    static ContactPresenter friends(IContactListView page) {
        ContactPresenter presenter = new ContactPresenter();
        presenter.setContactListView(page);
        presenter.loadDataSource(ContactPresenter.FRIEND_LIST);
        return presenter;
    }
}
