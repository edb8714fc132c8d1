/*
 * Click listener that keeps a row's position, label, flag and target from construction and passes
 * them, with the clicked view, to NoticeCardBinder.onRowClick.
 */
package com.tencent.qcloud.tuikit.tuichat.util;

import android.view.View;

public final class NoticeCardClickListener implements View.OnClickListener {
    public final boolean flag;
    public final String label;
    public final int position;
    public final String target;

    public NoticeCardClickListener(int i, String str, boolean z, String str2) {
        this.flag = z;
        this.label = str;
        this.position = i;
        this.target = str2;
    }

    @Override
    public final void onClick(View view) {
        NoticeCardBinder.onRowClick(this.flag, this.label, this.position, this.target, view);
    }
}
