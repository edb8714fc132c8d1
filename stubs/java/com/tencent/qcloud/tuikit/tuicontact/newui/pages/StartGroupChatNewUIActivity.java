// Replaces the chat UI kit's start-a-group-chat screen; the tree calls only its search clearing.
package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

import android.view.View;
import android.widget.EditText;

import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;

public class StartGroupChatNewUIActivity extends BaseLightActivity {
    public static void clearSearchInput(EditText editText, View view) {
        editText.setText("");
    }
}
