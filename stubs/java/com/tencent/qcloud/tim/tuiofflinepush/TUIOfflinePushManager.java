// Replaces the chat UI kit's offline push plugin with a plain stand-in: no vendor push service is reached. Once
// registered, a message that reaches the logged-in user while no screen of the app is started (the app in the
// background) is shown as a notification, as the push service would show it; tapping it hands its "ext" to the app in
// the callback mode that the app set (offlinepush.ExchangeTask: 0 the launch intent, 1 a TUICore event, 2 a local
// broadcast).
package com.tencent.qcloud.tim.tuiofflinepush;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.qcloud.tuicore.TUICore;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import offlinepush.ExchangeTask;

/**
 * Notifications come only from this running process while its message listener is attached, so an
 * app whose process has been killed shows none; a vendor push service, which this stands in for,
 * delivers through the system even when the app is not running.
 */
public class TUIOfflinePushManager {
    static final String CHANNEL = "tuiofflinepush";
    static final String ACTION_CLICK = "com.tencent.tuiofflinepush.NOTIFICATION_CLICKED";
    static final String BROADCAST_PUSH_RECEIVER = "com.tencent.tuiofflinepush.BROADCAST_PUSH_RECEIVER";

    private static final TUIOfflinePushManager instance = new TUIOfflinePushManager();

    private Context context;
    /** Screens started after registration; when the last one stops, the app is in the background. */
    private final Set<Activity> started = Collections.newSetFromMap(new IdentityHashMap<>());
    private boolean foreground = true;
    private int nextId = 1;

    public static TUIOfflinePushManager getInstance() {
        return instance;
    }

    private final V2TIMAdvancedMsgListener messages = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            if (!foreground && msg != null && !msg.isSelf()) {
                show(msg);
            }
        }
    };

    private void registerPush(String config, Context ctx) {
        if (ctx == null) {
            return;
        }
        // Each login registers again: the message listener is put back once.
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(messages);
        V2TIMManager.getMessageManager().addAdvancedMsgListener(messages);
        if (ctx.getApplicationContext() == context) {
            return;
        }
        context = ctx.getApplicationContext();
        started.clear();
        foreground = true;
        Log.i("TUIOfflinePushManager", "registerPush: notifications of this process stand in for the push service");
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                started.add(activity);
                foreground = true;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                started.add(activity);
                foreground = true;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                started.remove(activity);
                foreground = !started.isEmpty();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                started.remove(activity);
            }
        });
        BroadcastReceiver clicks = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                clicked(intent.getStringExtra("ext"));
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_CLICK);
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(clicks, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(clicks, filter);
        }
    }

    private void show(V2TIMMessage msg) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "离线消息", NotificationManager.IMPORTANCE_HIGH));
        V2TIMOfflinePushInfo push = msg.getOfflinePushInfo();
        String title = push != null && push.getTitle() != null ? push.getTitle()
                : msg.getNickName() != null && !msg.getNickName().isEmpty() ? msg.getNickName() : msg.getSender();
        String text = push != null && push.getDesc() != null ? push.getDesc() : describe(msg);
        int id = nextId++;
        Intent click = new Intent(ACTION_CLICK).setPackage(context.getPackageName()).putExtra("ext", ext(msg));
        PendingIntent pending = PendingIntent.getBroadcast(context, id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.sym_action_chat;
        Notification notification = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build();
        manager.notify(id, notification);
    }

    /** What the tapped notification hands the app: the sender's own ext, a notice pointer, else the chat to open. */
    private static String ext(V2TIMMessage msg) {
        V2TIMOfflinePushInfo push = msg.getOfflinePushInfo();
        if (push != null && push.getExt() != null) {
            return new String(push.getExt(), StandardCharsets.UTF_8);
        }
        V2TIMCustomElem custom = msg.getCustomElem();
        if (custom != null && custom.getData() != null) {
            String data = new String(custom.getData(), StandardCharsets.UTF_8);
            try {
                if (new JSONObject(data).has("schema")) return data;
            } catch (JSONException ignored) {
            }
        }
        JSONObject chat = new JSONObject();
        try {
            boolean group = msg.getGroupID() != null && !msg.getGroupID().isEmpty();
            chat.put("chatType", group ? 2 : 1);
            chat.put("chatId", group ? msg.getGroupID() : msg.getSender());
            chat.put("chatName", group ? msg.getGroupID() : msg.getNickName());
        } catch (JSONException ignored) {
        }
        return chat.toString();
    }

    private static String describe(V2TIMMessage msg) {
        switch (msg.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                return msg.getTextElem() == null ? "" : msg.getTextElem().getText();
            case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                V2TIMCustomElem custom = msg.getCustomElem();
                return custom != null && custom.getDescription() != null ? custom.getDescription() : "[自定义消息]";
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                return "[图片]";
            default:
                return "[消息]";
        }
    }

    private void clicked(String ext) {
        int mode = ExchangeTask.getInstance().callbackMode;
        if (mode == 1) {
            Map<String, Object> param = new HashMap<>();
            param.put("ext", ext);
            TUICore.notifyEvent("offlinePushNotifyEvent", "notifyNotificationEvent", param);
        } else if (mode == 2) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BROADCAST_PUSH_RECEIVER).putExtra("ext", ext));
        } else {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("ext", ext));
            }
        }
    }
}
