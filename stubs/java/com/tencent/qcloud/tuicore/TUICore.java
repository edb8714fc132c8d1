// Replaces the chat UI kit's core hub: events, services, extensions, object factories and starting screens by name.
package com.tencent.qcloud.tuicore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.tencent.qcloud.tuicore.interfaces.ITUIExtension;
import com.tencent.qcloud.tuicore.interfaces.ITUINotification;
import com.tencent.qcloud.tuicore.interfaces.ITUIService;
import com.tencent.qcloud.tuicore.interfaces.TUIExtensionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TUICore {
    private static final String TAG = "TUICore";

    /** Object factories, as the kit's optional modules would register them. */
    public interface ObjectFactory {
        Object onCreateObject(String objectName, Map<String, Object> param);
    }

    private static final Map<String, ITUIService> services = new HashMap<>();
    private static final Map<String, List<ITUIExtension>> extensions = new HashMap<>();
    private static final Map<String, ObjectFactory> factories = new HashMap<>();
    private static final Map<String, List<ITUINotification>> events = new HashMap<>();
    private static final Map<String, Class<?>> activities = new HashMap<>();
    /** Packages whose screens are started by simple name when the manifest does not list them. */
    private static final String[] SCREEN_PACKAGES = {
            "com.calviro.im.", "com.calviro.im.main.", "com.calviro.im.login.newui.", "com.calviro.im.profile.newui.",
            "com.tencent.qcloud.tuikit.tuichat.newui.page.", "com.tencent.qcloud.tuikit.tuichat.classicui.page.",
            "com.tencent.qcloud.tuikit.tuicontact.newui.pages.", "com.tencent.qcloud.tuikit.tuiconversation.newui.pages.",
            "com.tencent.qcloud.tuikit.tuigroup.newui.page.", "com.tencent.qcloud.tuikit.tuisearch.newui.page.",
            "com.tencent.qcloud.tuikit.tuiofficialaccountplugin.minimalistui."};

    // ---- services ----
    public static void registerService(String serviceName, ITUIService service) {
        synchronized (services) {
            services.put(serviceName, service);
        }
    }

    public static void unregisterService(String serviceName) {
        synchronized (services) {
            services.remove(serviceName);
        }
    }

    public static ITUIService getService(String serviceName) {
        ITUIService service;
        synchronized (services) {
            service = services.get(serviceName);
        }
        if (service != null) return service;
        // The kit's own services register themselves when first used.
        String className = KIT_SERVICES.get(serviceName);
        if (className != null) {
            startKitService(className);
            synchronized (services) {
                service = services.get(serviceName);
            }
        }
        return service;
    }

    /** The kit's modules, started by name so that this core depends on none of them. */
    private static final Map<String, String> KIT_SERVICES = new HashMap<>();

    static {
        KIT_SERVICES.put("TUIConversationService", "com.tencent.qcloud.tuikit.tuiconversation.TUIConversationService");
        KIT_SERVICES.put("TUIChatService", "com.tencent.qcloud.tuikit.tuichat.TUIChatService");
        KIT_SERVICES.put("TUIGroupService", "com.tencent.qcloud.tuikit.tuigroup.TUIGroupService");
    }

    private static void startKitService(String className) {
        try {
            Class.forName(className).getMethod("getInstance").invoke(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            Log.w(TAG, "kit service " + className + " unavailable: " + e);
        }
    }

    /** Starts every kit service, so that each follows the login events from the start. */
    public static void startKitServices() {
        for (String className : KIT_SERVICES.values()) startKitService(className);
    }

    public static Object callService(String serviceName, String method, Map<String, Object> param) {
        ITUIService service = getService(serviceName);
        if (service == null) {
            Log.w(TAG, "callService: no service " + serviceName);
            return null;
        }
        return service.onCall(method, param);
    }

    // ---- extensions ----
    public static void registerExtension(String extensionID, ITUIExtension extension) {
        synchronized (extensions) {
            List<ITUIExtension> list = extensions.get(extensionID);
            if (list == null) {
                list = new ArrayList<>();
                extensions.put(extensionID, list);
            }
            if (!list.contains(extension)) list.add(extension);
        }
    }

    public static void unRegisterExtension(String extensionID, ITUIExtension extension) {
        synchronized (extensions) {
            List<ITUIExtension> list = extensions.get(extensionID);
            if (list != null) list.remove(extension);
        }
    }

    public static List<TUIExtensionInfo> getExtensionList(String extensionID, Map<String, Object> param) {
        List<ITUIExtension> list;
        synchronized (extensions) {
            List<ITUIExtension> found = extensions.get(extensionID);
            list = found == null ? Collections.<ITUIExtension>emptyList() : new ArrayList<>(found);
        }
        List<TUIExtensionInfo> result = new ArrayList<>();
        for (ITUIExtension extension : list) {
            List<TUIExtensionInfo> infos = extension.onGetExtension(extensionID, param);
            if (infos != null) result.addAll(infos);
        }
        return result;
    }

    // ---- object factories ----
    public static void registerObjectFactory(String factoryName, ObjectFactory factory) {
        synchronized (factories) {
            factories.put(factoryName, factory);
        }
    }

    public static Object createObject(String factoryName, String objectName, Map<String, Object> param) {
        ObjectFactory factory;
        synchronized (factories) {
            factory = factories.get(factoryName);
        }
        return factory == null ? null : factory.onCreateObject(objectName, param);
    }

    // ---- events ----
    private static String eventKey(String key, String subKey) {
        return key + "\u0000" + subKey;
    }

    public static void registerEvent(String key, String subKey, ITUINotification notification) {
        if (notification == null) return;
        synchronized (events) {
            List<ITUINotification> list = events.get(eventKey(key, subKey));
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                events.put(eventKey(key, subKey), list);
            }
            if (!list.contains(notification)) list.add(notification);
        }
    }

    public static void unRegisterEvent(String key, String subKey, ITUINotification notification) {
        synchronized (events) {
            List<ITUINotification> list = events.get(eventKey(key, subKey));
            if (list != null) list.remove(notification);
        }
    }

    public static void unRegisterEvent(ITUINotification notification) {
        synchronized (events) {
            for (List<ITUINotification> list : events.values()) list.remove(notification);
        }
    }

    public static void notifyEvent(String key, String subKey, Map<String, Object> param) {
        List<ITUINotification> list;
        synchronized (events) {
            List<ITUINotification> found = events.get(eventKey(key, subKey));
            if (found == null) return;
            list = new ArrayList<>(found);
        }
        for (ITUINotification notification : list) {
            notification.onNotifyEvent(key, subKey, param);
        }
    }

    // ---- screens ----
    public static void registerActivity(String name, Class<?> activityClass) {
        synchronized (activities) {
            activities.put(name, activityClass);
        }
    }

    static Class<?> findActivity(Context context, String name) {
        // The kit's start-a-group-chat screen is also started under this name.
        if ("CreateGroupNewUIActivity".equals(name)) name = "StartGroupChatNewUIActivity";
        synchronized (activities) {
            Class<?> known = activities.get(name);
            if (known != null) return known;
        }
        Class<?> found = null;
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (info.activities != null) {
                    for (ActivityInfo activity : info.activities) {
                        String className = activity.name;
                        if (className.equals(name) || className.endsWith("." + name)) {
                            found = Class.forName(className);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "findActivity: " + e);
            }
        }
        if (found == null) {
            for (String pkg : SCREEN_PACKAGES) {
                try {
                    found = Class.forName(name.contains(".") ? name : pkg + name);
                    break;
                } catch (ClassNotFoundException ignored) {
                }
            }
        }
        if (found != null) {
            synchronized (activities) {
                activities.put(name, found);
            }
        }
        return found;
    }

    public static void startActivity(String activityName, Bundle param) {
        startActivity(null, activityName, param, -1);
    }

    public static void startActivity(Object starter, String activityName, Bundle param) {
        startActivity(starter, activityName, param, -1);
    }

    public static void startActivity(Object starter, String activityName, Bundle param, int requestCode) {
        Context context = null;
        if (starter instanceof Context) {
            context = (Context) starter;
        } else if (starter instanceof Fragment) {
            context = ((Fragment) starter).getContext();
        }
        Context appContext = context != null ? context : ServiceInitializer.getAppContext();
        Class<?> target = findActivity(appContext, activityName);
        if (target == null || appContext == null) {
            Log.e(TAG, "startActivity: no screen named " + activityName);
            return;
        }
        Intent intent = new Intent(appContext, target);
        if (param != null) intent.putExtras(param);
        if (starter instanceof Fragment && ((Fragment) starter).isAdded()) {
            if (requestCode >= 0) ((Fragment) starter).startActivityForResult(intent, requestCode);
            else ((Fragment) starter).startActivity(intent);
        } else if (context instanceof Activity) {
            if (requestCode >= 0) ((Activity) context).startActivityForResult(intent, requestCode);
            else context.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    }

    public static void startActivityForResult(ActivityResultCaller caller, String activityName, Bundle param,
                                              ActivityResultCallback<ActivityResult> callback) {
        Context context = caller instanceof Context ? (Context) caller
                : caller instanceof Fragment ? ((Fragment) caller).getContext() : ServiceInitializer.getAppContext();
        Class<?> target = findActivity(context, activityName);
        if (target != null) launchForResult(caller, target, param, callback);
    }

    public static void startActivityForResult(ActivityResultCaller caller, Class<? extends Activity> activityClass,
                                              Bundle param, ActivityResultCallback<ActivityResult> callback) {
        launchForResult(caller, activityClass, param, callback);
    }

    private static void launchForResult(ActivityResultCaller caller, Class<?> activityClass, Bundle param,
                                               ActivityResultCallback<ActivityResult> callback) {
        Context context = caller instanceof Context ? (Context) caller
                : caller instanceof Fragment ? ((Fragment) caller).getContext() : ServiceInitializer.getAppContext();
        if (context == null) return;
        Intent intent = new Intent(context, activityClass);
        if (param != null) intent.putExtras(param);
        androidx.activity.ComponentActivity host = context instanceof androidx.activity.ComponentActivity
                ? (androidx.activity.ComponentActivity) context : null;
        if (host == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        final ActivityResultLauncher<Intent>[] holder = new ActivityResultLauncher[1];
        // A keyed registration works at any point of the caller's lifecycle; it is dropped after one result.
        holder[0] = host.getActivityResultRegistry().register("TUICore#" + System.nanoTime(),
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (callback != null) callback.onActivityResult(result);
                    if (holder[0] != null) holder[0].unregister();
                });
        holder[0].launch(intent);
    }
}
