/*
 * Keeps the application context of whatever context it is given, so no activity is held; init
 * creates the registry on the first call, and later calls keep that registry.
 */
package pushhelper;

import android.content.Context;

import com.calviro.im.push.OfflinePushLocalReceiver;

import offlinepush.OfflinePushRegistry;

/**
 * What the app's offline push keeps for the process: the application context that registration
 * runs with, its registry, and the local receiver of the broadcast callback mode.
 */
public class OfflinePushHelper {
    public final Context context;
    public OfflinePushRegistry registry;
    public OfflinePushLocalReceiver localReceiver;

    public OfflinePushHelper(Context context) {
        // A null context stays null instead of throwing.
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void init() {
        if (registry == null) {
            registry = new OfflinePushRegistry();
        }
    }
}
