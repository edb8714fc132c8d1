// Replaces the chat UI kit's offline push manager: a plain stand-in, no push service is reached.
package com.tencent.qcloud.tim.tuiofflinepush;

import android.content.Context;
import android.util.Log;

public class TUIOfflinePushManager {
    private static final TUIOfflinePushManager instance = new TUIOfflinePushManager();

    public static TUIOfflinePushManager getInstance() {
        return instance;
    }

    private void registerPush(String config, Context context) {
        Log.i("TUIOfflinePushManager", "registerPush: no push service in this build");
    }
}
