// Stand-in for a cancel listener that the build placed in the captcha SDK's package (com.netease.nis.captcha,
// obfuscated name l): kind 1 tells the wallet's password callback that the sheet was cancelled.
package com.netease.nis.captcha;

import android.content.DialogInterface;

import app.common2.TaskCallback;

public final class l implements DialogInterface.OnCancelListener {
    public final Object target;
    public final int kind;

    public l(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (kind == 1 && target != null) {
            ((TaskCallback) target).onCanceled();
        }
    }
}
