// Replaces the chat UI kit's extension provider interface.
package com.tencent.qcloud.tuicore.interfaces;

import java.util.List;
import java.util.Map;

public interface ITUIExtension {
    List<TUIExtensionInfo> onGetExtension(String extensionID, Map<String, Object> param);
}
