// Replaces the chat UI kit's video message bean, shown by its text "[Video]" where no video row exists.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMVideoElem;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.VideoReplyQuoteBean;

public class VideoMessageBean extends TextMessageBean {
    public interface VideoDownloadCallback {
        void onProgress(long currentSize, long totalSize);

        void onSuccess();

        void onError(int code, String desc);
    }

    private String snapshotPath;
    private String snapshotUUID;
    private int imgWidth;
    private int imgHeight;

    @Override
    public void onProcessMessage(V2TIMMessage message) {
        V2TIMVideoElem elem = message.getVideoElem();
        if (elem != null) {
            snapshotUUID = elem.getSnapshotUUID();
            imgWidth = elem.getSnapshotWidth();
            imgHeight = elem.getSnapshotHeight();
            if (message.isSelf()) snapshotPath = elem.getSnapshotPath();
        }
        setText(onGetDisplayString());
        setExtra(onGetDisplayString());
    }

    @Override
    public String onGetDisplayString() {
        return "[Video]";
    }

    @Override
    public Class<? extends TUIReplyQuoteBean> getReplyQuoteBeanClass() {
        return VideoReplyQuoteBean.class;
    }

    public void downloadSnapshot(String path, VideoDownloadCallback callback) {
        V2TIMVideoElem elem = getV2TIMMessage() == null ? null : getV2TIMMessage().getVideoElem();
        if (elem == null) {
            callback.onError(-1, "video is gone");
            return;
        }
        // In this stub the snapshot download reports only success or failure, and
        // callback.onProgress is never called, unlike the chat UI kit, which forwards the SDK's
        // download progress to onProgress.
        elem.downloadSnapshot(path, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    public String getSnapshotPath() { return snapshotPath; }
    public void setSnapshotPath(String path) { this.snapshotPath = path; }
    public String getSnapshotUUID() { return snapshotUUID; }
    public int getImgWidth() { return imgWidth; }
    public int getImgHeight() { return imgHeight; }
}
