/*
 * Reacts only to one key and sub-key pair, and forwards the event's "ext" value to the router.
 */
package offlinepush;

import com.tencent.qcloud.tuicore.interfaces.ITUINotification;

import java.util.Map;

import route.OfflinePushRouter;

/**
 * Callback mode 1 of offline push: a tapped notification arrives as a TUICore event whose "ext"
 * names the route to open.
 */
public class OfflineNotifyListener implements ITUINotification {
    @Override
    public void onNotifyEvent(String key, String subKey, Map param) {
        if (!"offlinePushNotifyEvent".equals(key) || !"notifyNotificationEvent".equals(subKey) || param == null) {
            return;
        }
        Object ext = param.get("ext");
        // A missing ext becomes null, which the router still dispatches but never stores as a
        // pending route; no finish callback is passed.
        OfflinePushRouter.navigate(ext == null ? null : ext.toString(), null);
    }
}
