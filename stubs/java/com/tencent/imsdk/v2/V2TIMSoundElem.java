// Replaces the IM SDK (com.tencent.imsdk): a voice message.
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMSoundElem implements Serializable {
    String path;
    String uuid;
    long dataSize;
    int duration;

    public String getPath() {
        return path;
    }

    public String getUUID() {
        return uuid;
    }

    public long getDataSize() {
        return dataSize;
    }

    /** Seconds. */
    public int getDuration() {
        return duration;
    }

    public void downloadSound(String path, V2TIMCallback callback) {
        // This stub takes a plain V2TIMCallback, so it reports no download progress, unlike the
        // SDK's V2TIMDownloadCallback.
        IMServer.get().download(uuid, path, callback);
    }
}
