// Replaces the chat UI kit's extension click listener.
package com.tencent.qcloud.tuicore.interfaces;

import java.util.Map;

public abstract class TUIExtensionEventListener {
    public void onClicked(Map<String, Object> param) {}
}
