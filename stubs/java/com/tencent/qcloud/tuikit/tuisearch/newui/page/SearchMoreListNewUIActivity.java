// Replaces the chat UI kit's "more results" search screen: every contact, group or chat with messages that the keyword
// finds (the search screen's "more" row).
package com.tencent.qcloud.tuikit.tuisearch.newui.page;

import android.view.View;

public class SearchMoreListNewUIActivity extends SearchMainNewUIActivity {
    /** The back button. */
    public static void b(SearchMoreListNewUIActivity activity, View view) {
        activity.finish();
    }

    @Override
    protected int backAction() {
        return 18;
    }
}
