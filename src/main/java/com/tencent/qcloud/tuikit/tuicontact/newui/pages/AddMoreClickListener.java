/*
 * Routes one click to a screen action chosen by the type fixed at construction: type 0 closes the
 * add-more activity, and any other value forwards the click and its view to that activity's
 * searchClick listener.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

import android.view.View;

public final class AddMoreClickListener implements View.OnClickListener {
    public final int type;
    public final AddMoreNewUIActivity activity;

    public AddMoreClickListener(AddMoreNewUIActivity activity, int type) {
        this.type = type;

        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0:
                activity.finish();
                break;
            default:
                activity.searchClick.onClick(v);
        }
    }
}
