// Replaces the chat UI kit's login event receiver of the main screens: the main screen re-checks its session (kind 2),
// the profile page reloads the profile (kind 4).
package com.tencent.qcloud.tuicore.permission;

import android.os.Handler;
import android.os.Looper;

import com.calviro.im.main.MainActivity;
import com.calviro.im.profile.newui.ProfileFragment;
import com.tencent.qcloud.tuicore.interfaces.ITUINotification;

import java.util.Map;

public final class c_2 implements ITUINotification {
    private static final Handler main = new Handler(Looper.getMainLooper());
    public final Object target;
    public final int kind;

    public c_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onNotifyEvent(String key, String subKey, Map param) {
        main.post(() -> {
            if (kind == 2) {
                ((MainActivity) target).checkSessionReady();
            } else if (kind == 4) {
                ProfileFragment fragment = (ProfileFragment) target;
                if (fragment.isAdded()) fragment.loadUserInfo();
            }
        });
    }
}
