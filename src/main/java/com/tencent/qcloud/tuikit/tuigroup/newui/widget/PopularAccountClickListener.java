/*
 * Routes a click on a PopularAccountDialogNew button to its static onSubmitClick or onCancelClick
 * handler, passing the dialog and the clicked view. The action code set at construction picks the
 * handler.
 */
package com.tencent.qcloud.tuikit.tuigroup.newui.widget;

import android.view.View;

/**
 * Click dispatcher for the popular-account dialog's two action buttons, selected by {@code action}.
 */
public final class PopularAccountClickListener implements View.OnClickListener {
    public final int action;
    public final PopularAccountDialogNew dialog;

    public PopularAccountClickListener(PopularAccountDialogNew dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                PopularAccountDialogNew.onSubmitClick(dialog, v);
                return;
            // Any action other than 0, including negative values, takes the cancel path.
            default:
                PopularAccountDialogNew.onCancelClick(dialog, v);
                return;
        }
    }
}
