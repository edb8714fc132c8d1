/*
 * Routes a view click to one of three handlers, chosen by an integer kind fixed at construction,
 * and passes along the stored group ID and the clicked view.
 */
package com.tencent.qcloud.tuikit.tuichat.newui.widget;

import android.view.KeyEvent;
import android.view.View;

public final class ClickActionDispatcher implements View.OnClickListener {

    public final int dispatchKind;
    public final KeyEvent.Callback dispatchTarget;
    public final String groupId;

    public ClickActionDispatcher(KeyEvent.Callback aTargetObject, String str, int kind) {
        this.dispatchKind = kind;
        this.dispatchTarget = aTargetObject;
        this.groupId = str;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 and 1 need a ChatView target and every other kind a GroupExpiryDialog, or the
        // cast throws ClassCastException on click; GroupExpiryDialog.groupId uses kind 2.
        switch (this.dispatchKind) {
            case 0:
                ChatView.onGroupIdClick((ChatView) this.dispatchTarget, this.groupId, view);
                break;
            case 1:
                ChatView.onGroupIdSecondaryClick((ChatView) this.dispatchTarget, this.groupId, view);
                break;
            default:
                ((GroupExpiryDialog) this.dispatchTarget).copyGroupIdToClipboard(this.groupId, view);
                break;
        }
    }
}
