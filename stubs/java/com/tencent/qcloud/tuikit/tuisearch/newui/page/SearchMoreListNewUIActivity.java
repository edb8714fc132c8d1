// Replaces the chat UI kit's "more results" search screen; the tree calls only its back button.
package com.tencent.qcloud.tuikit.tuisearch.newui.page;

import android.view.View;

import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;

public class SearchMoreListNewUIActivity extends BaseLightActivity {
    /** The back button. */
    public static void b(SearchMoreListNewUIActivity activity, View view) {
        activity.finish();
    }
}
