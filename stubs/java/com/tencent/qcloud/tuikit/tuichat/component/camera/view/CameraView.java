// Replaces the chat UI kit's camera view: a plain stand-in, this build shows no camera preview.
package com.tencent.qcloud.tuikit.tuichat.component.camera.view;

import android.content.Context;
import android.widget.FrameLayout;

public class CameraView extends FrameLayout {
    public CameraView(Context context) {
        super(context);
    }

    /** Resets the view after a capture; nothing is shown. */
    public static void a(CameraView view) {
        view.removeAllViews();
    }
}
