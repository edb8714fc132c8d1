// Replaces the chat UI kit's permission requester: checks the permissions and reports the outcome.
package com.tencent.qcloud.tuicore.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.qcloud.tuicore.ServiceInitializer;

public class PermissionRequester {
    private final String[] permissions;
    private String title;
    private String description;
    private String settingsTip;
    private PermissionCallback callback;

    private PermissionRequester(String... permissions) {
        this.permissions = permissions;
    }

    public static PermissionRequester newInstance(String... permissions) {
        return new PermissionRequester(permissions);
    }

    public PermissionRequester title(String title) { this.title = title; return this; }
    public PermissionRequester description(String description) { this.description = description; return this; }
    public PermissionRequester settingsTip(String tip) { this.settingsTip = tip; return this; }
    public PermissionRequester callback(PermissionCallback callback) { this.callback = callback; return this; }

    /**
     * Unlike the kit's requester, this never asks the user or shows the title, description or
     * settings tip; it only reports, synchronously, whether every permission is already granted.
     */
    public void request() {
        Context context = ServiceInitializer.getAppContext();
        boolean granted = true;
        for (String permission : permissions) {
            if (context == null || context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (callback == null) return;
        if (granted) callback.onGranted();
        else callback.onDenied();
    }
}
