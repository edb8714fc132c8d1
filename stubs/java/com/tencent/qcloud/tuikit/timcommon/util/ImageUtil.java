// Replaces the chat UI kit's image path helper: where a downloaded image of a message is kept.
package com.tencent.qcloud.tuikit.timcommon.util;

import com.tencent.qcloud.tuicore.TUIConfig;

public class ImageUtil {
    /** type: 0 thumbnail, 1 large, 2 original. */
    public static String generateImagePath(String uuid, int type) {
        return TUIConfig.getImageDownloadDir() + uuid + "_" + type;
    }
}
