// Replaces the chat UI kit's connection status listener under its short name: the tree's ConnectionStatusDispatcher.
package com.tencent.qcloud.tuikit.tuichat.newui.widget;

import android.view.KeyEvent;

import com.tencent.qcloud.tuikit.timcommon.util.WQConnectionStatus;

public final class a_2 implements WQConnectionStatus.Listener {
    private final ConnectionStatusDispatcher dispatcher;

    public a_2(KeyEvent.Callback target, int kind) {
        this.dispatcher = new ConnectionStatusDispatcher(target, kind);
    }

    @Override
    public void onConnectionStatusChanged() {
        dispatcher.onConnectionStatusChanged();
    }
}
