// Replaces the chat UI kit's group member picker; the tree calls only its click and selection helpers.
package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;

import java.util.ArrayList;

public class StartGroupMemberSelectNewUIActivity extends BaseLightActivity {
    private final ArrayList<String> selected = new ArrayList<>();
    private final ArrayList<String> excluded = new ArrayList<>();

    /** The confirm button: hands the chosen ids back. */
    public static void b(StartGroupMemberSelectNewUIActivity activity, View view) {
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
}
