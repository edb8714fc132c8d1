/*
 * Lets one listener class serve two different callers of WQConnectionStatus by storing a target
 * and a kind at construction, then picking the call to make each time the status changes.
 */
package com.tencent.qcloud.tuikit.tuichat.newui.widget;

import android.view.KeyEvent;

import com.calviro.im.main.MainActivity;
import com.tencent.qcloud.tuikit.timcommon.util.WQConnectionStatus;

import java.lang.ref.WeakReference;

/**
 * Forwards connection status changes to a {@link ChatView} (kind 0) or to {@link MainActivity}.
 */
public final class ConnectionStatusDispatcher implements WQConnectionStatus.Listener {

    public final int dispatchKind;
    public final KeyEvent.Callback dispatchTarget;

    public ConnectionStatusDispatcher(KeyEvent.Callback aTargetObject, int kind) {
        this.dispatchKind = kind;
        this.dispatchTarget = aTargetObject;
    }

    @Override
    public final void onConnectionStatusChanged() {
        // A target whose type does not match its kind is not caught at construction; the cast
        // throws ClassCastException at the first status change instead.
        switch (this.dispatchKind) {
            case 0:
                ChatView.refreshConnectionStatus((ChatView) this.dispatchTarget);
                break;
            default:
                MainActivity chatActivity = (MainActivity) this.dispatchTarget;
                WeakReference<?> activityWeakReference = MainActivity.activityRef;
                // Every kind other than 0 ends here, so any kind value besides 0 treats the target
                // as MainActivity.
                chatActivity.refreshTitleIfSelected();
                break;
        }
    }
}
