// Replaces the chat UI kit's camera recorder: a plain stand-in, this build records no video.
package com.tencent.qcloud.tuikit.tuichat.component.camera.view;

public class CameraInterface {
    public interface StopRecordCallback {
        void recordResult(String url, android.graphics.Bitmap firstFrame);
    }

    private static final CameraInterface instance = new CameraInterface();

    public static CameraInterface getInstance() {
        return instance;
    }

    /** Stops a recording: nothing was recorded, so the callback gets no file. */
    public static void a(CameraInterface camera, StopRecordCallback callback) {
        if (callback != null) callback.recordResult(null, null);
    }
}
