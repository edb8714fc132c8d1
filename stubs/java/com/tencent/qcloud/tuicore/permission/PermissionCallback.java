// Replaces the chat UI kit's permission result callback.
package com.tencent.qcloud.tuicore.permission;

public abstract class PermissionCallback {
    public abstract void onGranted();

    public void onDenied() {}
}
