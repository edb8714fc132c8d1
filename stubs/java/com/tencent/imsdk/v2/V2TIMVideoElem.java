// Replaces the IM SDK (com.tencent.imsdk): a video message with its snapshot.
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMVideoElem implements Serializable {
    String videoPath;
    String videoType;
    String videoUUID;
    long videoSize;
    int duration;
    String snapshotPath;
    String snapshotUUID;
    long snapshotSize;
    int snapshotWidth;
    int snapshotHeight;

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getVideoUUID() {
        return videoUUID;
    }

    public long getVideoSize() {
        return videoSize;
    }

    /** Seconds. */
    public int getDuration() {
        return duration;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public String getSnapshotUUID() {
        return snapshotUUID;
    }

    public long getSnapshotSize() {
        return snapshotSize;
    }

    public int getSnapshotWidth() {
        return snapshotWidth;
    }

    public int getSnapshotHeight() {
        return snapshotHeight;
    }

    public void downloadVideo(String path, V2TIMCallback callback) {
        // Both downloads take a plain V2TIMCallback, so they report no progress, unlike the SDK's
        // V2TIMDownloadCallback.
        IMServer.get().download(videoUUID, path, callback);
    }

    public void downloadSnapshot(String path, V2TIMCallback callback) {
        IMServer.get().download(snapshotUUID, path, callback);
    }
}
