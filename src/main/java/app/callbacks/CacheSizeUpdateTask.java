/*
 * Carries one finished size measurement back to the settings activity. run copies the
 * clearable-cache size and message-store size into the activity's fields and calls refreshSizes,
 * but only while the activity is still alive.
 */
package app.callbacks;

import com.calviro.im.login.newui.NewOtherSettingActivity;

import java.util.concurrent.ExecutorService;

public final class CacheSizeUpdateTask implements Runnable {
    public final NewOtherSettingActivity component;
    public final int token;
    public final long clearCacheSize;
    public final long messageStoreSize;

    public CacheSizeUpdateTask(NewOtherSettingActivity component, int token, long clearCacheSize, long messageStoreSize) {
        this.component = component;
        this.token = token;
        this.clearCacheSize = clearCacheSize;
        this.messageStoreSize = messageStoreSize;
    }

    @Override
    public void run() {
        ExecutorService pool = NewOtherSettingActivity.backgroundExecutor;
        NewOtherSettingActivity activity = component;
        // A token that differs from requestSeq marks a result from an earlier request, so it is
        // dropped rather than overwriting the activity's fields.
        if (activity.isFinishing() || activity.isDestroyed() || token != activity.requestSeq) {
            return;
        }
        activity.clearCacheSize = clearCacheSize;
        activity.messageStoreSize = messageStoreSize;
        activity.refreshSizes();
    }
}
