// Replaces the chat UI kit's expiry of an uploaded picture: when its upload id runs out, the picker is cleared.
package com.tencent.qcloud.tuikit.tuichat.newui.widget.message;

import app.wallet.handlers.ImagePicker;

import com.calviro.im.wallet.ui.WalletBaseActivity;

public final class b_2 implements Runnable {
    private final ImagePicker picker;
    private final int generation;
    private final WalletBaseActivity host;
    private final Runnable afterChange;

    public b_2(ImagePicker picker, int generation, WalletBaseActivity host, Runnable afterChange) {
        this.picker = picker;
        this.generation = generation;
        this.host = host;
        this.afterChange = afterChange;
    }

    @Override
    public void run() {
        // A newer pick or upload owns the picker now.
        if (picker.generation != generation || picker.message != this) return;
        picker.reset();
        if (afterChange != null && !host.isFinishing()) afterChange.run();
    }
}
