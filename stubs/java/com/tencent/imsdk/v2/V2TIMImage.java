// Replaces the IM SDK (com.tencent.imsdk): one stored size of an image message.
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMImage implements Serializable {
    public static final int V2TIM_IMAGE_TYPE_ORIGIN = 1;
    public static final int V2TIM_IMAGE_TYPE_THUMB = 2;
    public static final int V2TIM_IMAGE_TYPE_LARGE = 4;

    String uuid;
    int type;
    long size;
    int width;
    int height;

    V2TIMImage(String uuid, int type, long size, int width, int height) {
        this.uuid = uuid;
        this.type = type;
        this.size = size;
        this.width = width;
        this.height = height;
    }

    public String getUUID() {
        return uuid;
    }

    public int getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** A file: URL of the stored image. */
    public String getUrl() {
        return IMServer.get().urlOf(uuid);
    }

    /** Copies the stored image to path. */
    public void downloadImage(String path, V2TIMCallback callback) {
        IMServer.get().download(uuid, path, callback);
    }
}
