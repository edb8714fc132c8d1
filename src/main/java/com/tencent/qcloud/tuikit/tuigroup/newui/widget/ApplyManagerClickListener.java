/*
 * Routes a view click to one of two static handlers on GroupApplyManagerLayoutNew, passing along
 * the stored layout and the clicked view. The action code set at construction picks the handler
 * and never changes.
 */
package com.tencent.qcloud.tuikit.tuigroup.newui.widget;

import android.view.View;

/**
 * Click dispatcher for the apply-manager layout's two actions, selected by {@code action}.
 */
public final class ApplyManagerClickListener implements View.OnClickListener {
    public final int action;
    public final GroupApplyManagerLayoutNew layout;

    public ApplyManagerClickListener(GroupApplyManagerLayoutNew layout, int action) {
        this.action = action;
        this.layout = layout;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                GroupApplyManagerLayoutNew.onRefuseAllClick(layout, v);
                return;
            // Any action other than 0, not just 1, goes to onConfirmRefuseAll.
            default:
                GroupApplyManagerLayoutNew.onConfirmRefuseAll(layout, v);
                return;
        }
    }
}
