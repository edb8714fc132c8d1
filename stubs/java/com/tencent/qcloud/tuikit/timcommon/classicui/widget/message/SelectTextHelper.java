// Replaces the chat UI kit's text selection helper (classic style).
package com.tencent.qcloud.tuikit.timcommon.classicui.widget.message;

import android.view.View;
import android.widget.TextView;

public class SelectTextHelper extends com.tencent.qcloud.tuikit.timcommon.newui.widget.message.SelectTextHelper {
    public SelectTextHelper(TextView textView) {
        super(textView);
    }

    /** The click that selects all text of the bubble. */
    public static void b(SelectTextHelper helper, View view) {
        helper.selectAll();
    }
}
