/*
 * Forwards a notification to one of two WQConnectionStatus handlers, chosen by an integer fixed at
 * construction, passing the key, sub-key and parameter map through unchanged.
 */
package com.tencent.qcloud.tuikit.timcommon.util;

import com.tencent.qcloud.tuicore.interfaces.ITUINotification;

import java.util.Map;

public final class ConnectionStatusListener implements ITUINotification {
    public final WQConnectionStatus connectionStatus;
    public final int eventType;

    public ConnectionStatusListener(WQConnectionStatus wQConnectionStatus, int i) {
        this.eventType = i;
        this.connectionStatus = wQConnectionStatus;
    }

    @Override
    public final void onNotifyEvent(String key, String subKey, Map param) {
        // Type 0 is the only value routed to onLoginRefreshed.
        switch (this.eventType) {
            case 0:
                this.connectionStatus.onLoginRefreshed(key, subKey, param);
                return;
            // Every other type, negative ones included, ends up in onLogoutMarked.
            default:
                this.connectionStatus.onLogoutMarked(key, subKey, param);
                return;
        }
    }
}
