// Replaces the IM SDK (com.tencent.imsdk): a file message.
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMFileElem implements Serializable {
    String path;
    String fileName;
    String uuid;
    long fileSize;

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUUID() {
        return uuid;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Takes a plain V2TIMCallback, so no download progress is reported, unlike the SDK, whose
     * downloadFile takes a V2TIMDownloadCallback with progress updates.
     */
    public void downloadFile(String path, V2TIMCallback callback) {
        IMServer.get().download(uuid, path, callback);
    }
}
