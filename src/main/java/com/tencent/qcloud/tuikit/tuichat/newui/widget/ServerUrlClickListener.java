/*
 * Forwards a click to its ServerUrlDialog: kind 0 goes to onCancelClick, which dismisses, and any
 * other kind goes to onOkClick, which acts only once the route is marked usable.
 */
package com.tencent.qcloud.tuikit.tuichat.newui.widget;

import android.view.View;

public final class ServerUrlClickListener implements View.OnClickListener {

    public final int dispatchKind;
    public final ServerUrlDialog dialog;

    public ServerUrlClickListener(ServerUrlDialog aTargetObject, int kind) {
        this.dispatchKind = kind;
        this.dialog = aTargetObject;
    }

    @Override
    public final void onClick(View view) {
        switch (this.dispatchKind) {
            case 0:
                this.dialog.onCancelClick(view);
                break;
            default:
                this.dialog.onOkClick(view);
                break;
        }
    }
}
