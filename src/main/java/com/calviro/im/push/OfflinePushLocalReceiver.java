/*
 * Handles a local broadcast carrying a push payload: it reads the intent's "ext" string extra and
 * passes it to RouteDispatcher.dispatch with a null second argument, and only logs an error when
 * the intent itself is null.
 */
package com.calviro.im.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.route.DemoLog;
import app.route.RouteDispatcher;

public class OfflinePushLocalReceiver extends BroadcastReceiver {
    private static final String TAG = "OfflinePushLocalReceiver";

    @Override
    public final void onReceive(Context context, Intent intent) {
        DemoLog.logDebug(TAG, "BROADCAST_PUSH_RECEIVER intent = " + intent);
        if (intent != null) {
            // An intent without this extra yields null, and that null is still passed to the
            // dispatcher.
            String ext = intent.getStringExtra("ext");
            RouteDispatcher.dispatch(ext, null);
        } else {
            DemoLog.logError(TAG, "onReceive ext is null");
        }

    }
}
