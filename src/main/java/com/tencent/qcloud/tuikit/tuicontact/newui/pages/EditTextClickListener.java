/*
 * Clears a search field on click, with the type picking how: type 0 empties the EditText directly,
 * type 1 delegates to StartGroupChatNewUIActivity.clearSearchInput, and every other value goes to
 * StartGroupMemberSelectNewUIActivity's version, each of those receiving both the field and the
 * clicked view.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

import android.view.View;
import android.widget.EditText;

public final class EditTextClickListener implements View.OnClickListener {
    public final int type;
    public final EditText editText;

    public EditTextClickListener(EditText editText, int type) {
        this.type = type;

        this.editText = editText;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0:
                editText.setText("");
                break;
            case 1:
                StartGroupChatNewUIActivity.clearSearchInput(editText, v);
                break;
            default:
                StartGroupMemberSelectNewUIActivity.clearSearchInput(editText, v);
        }
    }
}
