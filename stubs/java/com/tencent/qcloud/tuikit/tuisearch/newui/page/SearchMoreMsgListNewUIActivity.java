// Replaces the chat UI kit's search screen of one chat's messages: each message that the keyword finds; a tap opens the
// chat at it.
package com.tencent.qcloud.tuikit.tuisearch.newui.page;

import android.view.View;

public class SearchMoreMsgListNewUIActivity extends SearchMainNewUIActivity {
    /** The back button. */
    public static void b(SearchMoreMsgListNewUIActivity activity, View view) {
        activity.finish();
    }

    @Override
    protected int backAction() {
        return 19;
    }
}
