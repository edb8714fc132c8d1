/*
 * Routes an activity result to one of two InputView handlers, picked by the kind fixed at
 * construction: kind 0 goes to handleActivityResult and any other value goes to
 * handleAlternateActivityResult.
 */
package com.tencent.qcloud.tuikit.tuichat.minimalistui.widget.input;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class InputActivityResultCallback implements ActivityResultCallback {
    public final int kind;
    public final InputView inputView;

    public InputActivityResultCallback(InputView inputView, int kind) {
        this.kind = kind;
        this.inputView = inputView;
    }

    @Override
    public final void onActivityResult(Object object) {
        // The result is cast to ActivityResult in both branches, so the launcher registered with
        // this callback must deliver ActivityResult values or a ClassCastException is thrown.
        switch (kind) {
            case 0:
                InputView.handleActivityResult(inputView, (ActivityResult) object);
                break;
            default:
                InputView.handleAlternateActivityResult(inputView, (ActivityResult) object);
                break;
        }
    }
}
