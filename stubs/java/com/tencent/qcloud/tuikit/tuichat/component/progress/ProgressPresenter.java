// Replaces the chat UI kit's upload and download progress hub: listeners by message id, told the percentage.
package com.tencent.qcloud.tuikit.tuichat.component.progress;

import java.util.HashMap;
import java.util.Map;

public class ProgressPresenter {
    public interface ProgressListener {
        void onProgress(int progress);
    }

    private static final ProgressPresenter instance = new ProgressPresenter();
    private final Map<String, ProgressListener> listeners = new HashMap<>();

    public static ProgressPresenter getInstance() {
        return instance;
    }

    public synchronized void registerProgressListener(String id, ProgressListener listener) {
        listeners.put(id, listener);
    }

    public synchronized void unregisterProgressListener(String id) {
        listeners.remove(id);
    }

    public void updateProgress(String id, int progress) {
        ProgressListener listener;
        synchronized (this) {
            listener = listeners.get(id);
        }
        if (listener != null) a(listener, progress);
    }

    /** Hands one progress value to a listener. */
    public static void a(ProgressListener listener, int progress) {
        listener.onProgress(progress);
    }
}
