// Replaces the IM SDK (com.tencent.imsdk): an image message; all sizes are the stored original.
package com.tencent.imsdk.v2;

import java.io.Serializable;
import java.util.List;

public class V2TIMImageElem implements Serializable {
    String path;
    List<V2TIMImage> imageList;

    /** The sender's local path of the image. */
    public String getPath() {
        return path;
    }

    public List<V2TIMImage> getImageList() {
        return imageList;
    }
}
