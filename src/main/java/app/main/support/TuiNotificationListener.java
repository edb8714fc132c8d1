/*
 * Handles TUICore notifications in one of two modes fixed by the constructor used. The
 * MainActivity constructor sets mode 0: if the activity is alive and new-message reminders are on
 * in Hawk, it splits the conversationID into type and target and queries group info or the C2C
 * receive option, passing the results to callback objects; if anything throws, the activity plays
 * the new message sound directly. The application constructor sets mode 1, which sets a WebView
 * data directory suffix on API 28 and later and posts a WalletActionRunnable to the main thread
 * after 2 seconds.
 */
package app.main.support;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.orhanobut.hawk.Hawk;
import com.calviro.im.DemoApplication;
import com.calviro.im.main.MainActivity;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.TUIThemeManager;
import com.tencent.qcloud.tuicore.interfaces.ITUINotification;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Map;

import app.callback.RequestContext;
import app.wallet.handlers.WalletActionRunnable;

public final class TuiNotificationListener implements ITUINotification {
    // 0: new message reminder in MainActivity, otherwise application setup
    public final int mode;
    public final Context context;

    /**
     * The application argument is not stored; only the context is kept.
     */
    public TuiNotificationListener(DemoApplication application, Context context) {
        super();
        this.mode = 1;
        this.context = context;
    }

    @Override
    public final void onNotifyEvent(String eventName, String subKey, Map param) {
        switch(this.mode) {
            case 0: {
                MainActivity activity = (MainActivity)this.context;
                if (activity.isFinishing()) {
                    return;
                }

                if (activity.isDestroyed()) {
                    return;
                }

                if (param == null) {
                    return;
                }

                // The reminder setting counts as on when it was never stored.
                if (!Hawk.get("KEY_NEW_MESSAGE_REMIND", Boolean.TRUE)) {
                    return;
                }

                try {
                    if (param.containsKey("conversationID") && !TextUtils.isEmpty(param.get("conversationID").toString())) {
                        // Splits on underscore, e.g. "group_123" gives type "group" and target
                        // "123"; an ID without an underscore throws and falls into the catch
                        // below.
                        String conversationType = param.get("conversationID").toString().split("_")[0];
                        String targetId = param.get("conversationID").toString().split("_")[1];
                        if (conversationType.equals("group")) {
                            V2TIMManager.getGroupManager().getGroupsInfo(Arrays.asList(targetId), new RequestContext(this, 9));
                            return;
                        }

                        // Any type other than group is treated as one-to-one and queries the
                        // receive option for that target.
                        V2TIMManager.getMessageManager().getC2CReceiveMessageOpt(Arrays.asList(targetId),
                                new android.support.v4.media.c_2(this, 6));
                    }

                    return;
                }
                catch (Exception e) {
                    WeakReference reference = MainActivity.activityRef;
                    activity.playNewMessageSound();
                    return;
                }
            }
            default: {
                DemoApplication application = DemoApplication.instance;
                if (Build.VERSION.SDK_INT >= 28) {
                    try {
                        // A RuntimeException, such as when WebView is already in use in this
                        // process, is ignored.
                        WebView.setDataDirectorySuffix(TUIThemeManager.getProcessName());
                    }
                    catch (RuntimeException e) {
                    }
                }

                new Handler(Looper.getMainLooper()).postDelayed(new WalletActionRunnable(this.context, 18), 2000L);
            }
        }
    }

    public TuiNotificationListener(MainActivity activity) {
        super();
        this.mode = 0;
        this.context = activity;
    }
}
