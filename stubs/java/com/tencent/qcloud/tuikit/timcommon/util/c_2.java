// Replaces the chat UI kit's end of the automatic server line check (kind 3): the dialog says how it went, then closes.
package com.tencent.qcloud.tuikit.timcommon.util;

import android.app.Activity;

import app.ui.dialog.LoadingDialog;

public final class c_2 implements Runnable {
    public final LoadingDialog dialog;
    public final boolean found;
    public final int kind;

    public c_2(LoadingDialog dialog, boolean found, int kind) {
        this.dialog = dialog;
        this.found = found;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (dialog.dismissed || !dialog.isShowing()) return;
        if (dialog.messageText != null) dialog.messageText.setText(found ? "Server line ready" : "No server line available");
        if (dialog.loadingIcon != null) dialog.loadingIcon.clearAnimation();
        dialog.handler.postDelayed(() -> {
            Activity owner = dialog.activity;
            if (dialog.isShowing() && (owner == null || (!owner.isFinishing() && !owner.isDestroyed()))) dialog.dismiss();
        }, found ? 600 : 1500);
    }
}
