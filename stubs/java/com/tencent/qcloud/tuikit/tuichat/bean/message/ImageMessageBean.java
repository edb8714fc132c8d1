// Replaces the chat UI kit's image message bean, shown by its text "[Image]" where no image row exists.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMImage;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.ImageReplyQuoteBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageMessageBean extends TextMessageBean {
    public static class ImageBean implements Serializable {
        public interface ImageDownloadCallback {
            void onProgress(long currentSize, long totalSize);

            void onSuccess();

            void onError(int code, String desc);
        }

        private final V2TIMImage image;
        private final String uuid;
        private final int type;

        ImageBean(V2TIMImage image) {
            this.image = image;
            this.uuid = image.getUUID();
            this.type = image.getType();
        }

        public String getUUID() { return uuid; }

        /** 1 original, 2 thumbnail, 4 large. */
        public int getType() { return type; }

        public void downloadImage(String path, ImageDownloadCallback callback) {
            if (image == null) {
                callback.onError(-1, "image is gone");
                return;
            }
            // In this stub the download reports only success or failure, and callback.onProgress
            // is never called, unlike the chat UI kit, which forwards the SDK's current and total
            // sizes to onProgress while the image downloads.
            image.downloadImage(path, new V2TIMCallback() {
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
    }

    private final List<ImageBean> imageBeanList = new ArrayList<>();
    private String dataPath;
    private int imgWidth;
    private int imgHeight;

    @Override
    public void onProcessMessage(V2TIMMessage message) {
        imageBeanList.clear();
        if (message.getImageElem() != null && message.getImageElem().getImageList() != null) {
            for (V2TIMImage image : message.getImageElem().getImageList()) {
                imageBeanList.add(new ImageBean(image));
                if (image.getType() == V2TIMImage.V2TIM_IMAGE_TYPE_ORIGIN || imgWidth == 0) {
                    imgWidth = image.getWidth();
                    imgHeight = image.getHeight();
                }
            }
        }
        setText(onGetDisplayString());
        setExtra(onGetDisplayString());
    }

    @Override
    public String onGetDisplayString() {
        return "[Image]";
    }

    @Override
    public Class<? extends TUIReplyQuoteBean> getReplyQuoteBeanClass() {
        return ImageReplyQuoteBean.class;
    }

    public List<ImageBean> getImageBeanList() { return imageBeanList; }
    public String getDataPath() { return dataPath; }
    public void setDataPath(String dataPath) { this.dataPath = dataPath; }
    public int getImgWidth() { return imgWidth; }
    public int getImgHeight() { return imgHeight; }
}
