/*
 * Sets up the chat layer when TUICore runs its service initializer. init stores the context and a
 * static instance, adds the themes and prepares the offline-push helper. It then reads the push
 * modes from shared preferences into the ExchangeTask singleton and subscribes to login-state and
 * RTCube events. initBeforeLogin reports device build info and settles the sdkAppId.
 * registerOfflinePush later sends a serialized push config to TUIOfflinePushManager unless the
 * register mode is 0. Both create the helper if it is missing, but they use the context that only
 * init stores, so init must run first.
 */
package com.calviro.im;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.profile.ProfileCache;

import com.google.firebase.messaging.LanguageChangeReceiver;
import com.google.gson.Gson;
import com.linkoo.chat.R;
import com.calviro.im.push.OfflinePushLocalReceiver;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.tuiofflinepush.TUIOfflinePushManager;
import com.tencent.qcloud.tim.tuiofflinepush.utils.BrandUtil;
import com.tencent.qcloud.tuicore.ServiceInitializer;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.TUIThemeManager;
import com.tencent.qcloud.tuicore.interfaces.ITUINotification;
import com.tencent.qcloud.tuicore.interfaces.ITUIService;
import com.tencent.qcloud.tuikit.tuichat.config.TUIChatConfigs;

import callback.BuildInfoCallback;

import userinfo.UserInfoCallback;

import offlinepush.ExchangeTask;
import offlinepush.OfflineNotifyListener;
import offlinepush.OfflinePushRegistry;

import app.AppHelper;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.route.DemoLog;
import route.OfflinePushRouter;

import app.verify.VerificationCodeSender;

import org.json.JSONException;
import org.json.JSONObject;

import pushconfig.PushRegisterConfig;

import pushhelper.OfflinePushHelper;

public class TIMAppService extends ServiceInitializer implements ITUIService, ITUINotification{
    /**
     * Set at the start of init and replaced by any later init; null until init has run.
     */
    public static TIMAppService instance;

    /**
     * Shared by the helper, the preference reads and the LocalBroadcastManager registrations;
     * initBeforeLogin and registerOfflinePush build a helper from it, so it must be set by init
     * first.
     */
    public Context context;
    public LanguageChangeReceiver languageReceiver;
    public OfflinePushHelper offlinePushHelper;

    @Override
    public final void init(Context context) {
        TIMAppService.instance = this;
        this.context = context;
        //初始化离线推送需要的内容
        offlinePushHelper = new OfflinePushHelper(this.context);

        //预定义主题Id
        TUIThemeManager.addLightTheme(R.style.DemoLightTheme);
        TUIThemeManager.addLivelyTheme(R.style.DemoLivelyTheme);
        TUIThemeManager.addSeriousTheme(R.style.DemoSeriousTheme);
        // Runs before initOfflinePushConfigs, which reads and fills the helper's registry and
        // localReceiver fields.
        offlinePushHelper.init();
        TUIChatConfigs.getConfigs().getGeneralConfig().setEnableMultiDeviceForCall(true);
        // Must follow the helper's creation, because initOfflinePushConfigs dereferences
        // offlinePushHelper without a null check.
        initOfflinePushConfigs();

        // A missing key gives style 0.
        VerificationCodeSender.uiStyle = context.getSharedPreferences("TUIKIT_DEMO_SETTINGS", Context.MODE_PRIVATE).getInt("tuikit_demo_style", 0);
        languageReceiver = new LanguageChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("demoLanguageChangedAction");
        // A local broadcast reaches only receivers inside this process, so the language change has
        // to be sent through LocalBroadcastManager as well.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(languageReceiver, filter);

        // Lets other TUICore components look this object up by the name "TIMAppService".
        TUICore.registerService("TIMAppService", this);
        // These five key and subKey pairs are exactly the ones onNotifyEvent branches on.
        TUICore.registerEvent("eventLoginStateChanged", "eventSubKeyUserKickedOffline", this);
        TUICore.registerEvent("eventLoginStateChanged", "eventSubKeyUserSigExpired", this);
        TUICore.registerEvent("eventLoginStateChanged", "eventSubKeyUserLoginSuccess", this);
        TUICore.registerEvent("eventLoginStateChanged", "eventSubKeyUserLogoutSuccess", this);
        TUICore.registerEvent("notifyRTCubeEventKey", "nofityIMLoginSuccessSubKey", this);
    }

    public final void initBeforeLogin(int sdkAppId) {
        if (offlinePushHelper == null) {
            offlinePushHelper = new OfflinePushHelper(context);
        }
        //初始化离线推送内容
        Log.d("b", "initBeforeLogin sdkAppid = " + sdkAppId);
        // A JSONException skips the setBuildInfo call, but the sdkAppId assignment after the block
        // still runs.
        try {
            JSONObject buildInfo = new JSONObject();
            buildInfo.put("buildBrand", BrandUtil.getBuildBrand());
            buildInfo.put("buildManufacturer", BrandUtil.getBuildManufacturer());
            buildInfo.put("buildModel", BrandUtil.getBuildModel());
            buildInfo.put("buildVersionRelease", BrandUtil.getBuildVersionRelease());
            buildInfo.put("buildVersionSDKInt", BrandUtil.getBuildVersionSDKInt());
            V2TIMManager.getInstance().callExperimentalAPI("setBuildInfo", buildInfo.toString(), new BuildInfoCallback());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An sdkAppId of 0 falls back to ProfileCache's default; any other value, negative ones
        // included, is kept as given.
        VerificationCodeSender.sdkAppId = sdkAppId == 0 ? ProfileCache.getDefaultSdkAppId() : sdkAppId;
    }

    public final void registerOfflinePush() {
        if (offlinePushHelper == null) {
            offlinePushHelper = new OfflinePushHelper(context);
        }
        OfflinePushHelper helper = offlinePushHelper;
        // initOfflinePushConfigs copies this value from preferences (default 1); 0 turns
        // registration off entirely.
        int registerMode = ExchangeTask.getInstance().registerMode;
        DemoLog.logDebug("b", "OfflinePush register mode:" + registerMode);
        if (registerMode == 0) {
            return;
        }
        // Created lazily here and in initOfflinePushConfigs, so whichever of the two runs first
        // creates the registry.
        if (helper.registry == null) {
            helper.registry = new OfflinePushRegistry();
        }
        // The helper's own context is used, which is the one it was built with, not necessarily
        // the current field.
        Context helperContext = helper.context;
        String json = new Gson().toJson(new PushRegisterConfig());
        if (TextUtils.isEmpty(json)) {
            DemoLog.logError("e", "registerPush json is null");
            return;
        }
        DemoLog.logDebug("e", "registerPush json = " + json);
        // registerPush is not public, so it is reached through reflection
        try {
            Object manager = TUIOfflinePushManager.class.getDeclaredMethod("getInstance", null).invoke(null, null);
            Class[] parameterTypes = {String.class, Context.class};
            Method registerPush = TUIOfflinePushManager.class.getDeclaredMethod("registerPush", parameterTypes);
            registerPush.setAccessible(true);
            // Any reflection failure, including an exception thrown inside registerPush, is caught
            // and logged, so a failed registration never reaches the caller.
            registerPush.invoke(manager, json, helperContext);
        } catch (Exception e) {
            DemoLog.logError("e", "registerPush exception = " + e);
        }
    }

    private void initOfflinePushConfigs() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("TUIKIT_DEMO_SETTINGS", Context.MODE_PRIVATE);
        // Both modes default to 1 when unset, which means registration is enabled and
        // notifications arrive as a TUICore event.
        int registerMode = sharedPreferences.getInt("test_OfflinePushRegisterMode_v2", 1);
        int callbackMode = sharedPreferences.getInt("test_OfflinePushCallbackMode_v2", 1);
        Log.i("b", "initOfflinePushConfigs registerMode = " + registerMode);
        Log.i("b", "initOfflinePushConfigs callbackMode = " + callbackMode);

        ExchangeTask.getInstance().registerMode = registerMode;
        ExchangeTask.getInstance().callbackMode = callbackMode;

        boolean enablePrivateRing = sharedPreferences.getBoolean("test_enable_private_ring", false);
        HashMap<String, Object> param = new HashMap<>();
        param.put("offlineMessagePrivateRing", enablePrivateRing);
        // The private-ring setting is broadcast once at startup under the
        // "offlineMessagePrivateRing" key; it defaults to false.
        TUICore.notifyEvent("eventKeyOfflineMessagePrivteRing", "eventSubKeyOfflineMessagePrivteRing", param);

        if (offlinePushHelper.registry == null) {
            offlinePushHelper.registry = new OfflinePushRegistry();
        }
        int pushCallbackMode = ExchangeTask.getInstance().callbackMode;
        Log.d("b", "OfflinePush callback mode:" + pushCallbackMode);
        // Callback modes other than 1 and 2, such as 0 or 3, register no notification path at all.
        if (pushCallbackMode != 1) {
            if (pushCallbackMode == 2) {
                // mode 2: notifications arrive through a local broadcast
                if (offlinePushHelper.localReceiver == null) {
                    offlinePushHelper.localReceiver = new OfflinePushLocalReceiver();
                }
                OfflinePushLocalReceiver localReceiver = offlinePushHelper.localReceiver;
                DemoLog.logDebug("e", "registerNotificationReceiver ");
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.tencent.tuiofflinepush.BROADCAST_PUSH_RECEIVER");
                LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, filter);
            }
        } else {
            // mode 1: notifications arrive as a TUICore event
            TUICore.registerEvent("offlinePushNotifyEvent", "notifyNotificationEvent", new OfflineNotifyListener());
        }
    }


    /**
     * Kick-offline, expired-signature and logout events are only logged. A login success fetches
     * the user's profile and initialises the policy. The RTCube login notice routes any
     * offline-push intent and then replays a pending route.
     */
    @Override
    public final void onNotifyEvent(String key, String subKey, Map param) {
        Log.d("TIMAppService", "onNotifyEvent key = " + key + "subKey = " + subKey);
        if ("eventLoginStateChanged".equals(key)) {
            if ("eventSubKeyUserKickedOffline".equals(subKey) || "eventSubKeyUserSigExpired".equals(subKey) ||
                    "eventSubKeyUserLogoutSuccess".equals(subKey)) {
                Log.d("TIMAppService", "logout im");
            } else if ("eventSubKeyUserLoginSuccess".equals(subKey)) {
                Log.d("TIMAppService", "login im ");
                String loginUser = TUILogin.getLoginUser();
                int sdkAppId = TUILogin.getSdkAppId();
                if (!TextUtils.isEmpty(loginUser)) {
                    UserInfoCallback callback = new UserInfoCallback();
                    callback.service = this;
                    callback.loginUser = loginUser;
                    callback.sdkAppId = sdkAppId;
                    // The callback carries this service, the user and the sdkAppId so that it can
                    // handle the profile result on its own.
                    V2TIMManager.getInstance().getUsersInfo(Collections.singletonList(loginUser), callback);
                }

                // Runs on every login success, even when the login user is empty and no profile is
                // requested.
                AppHelper.initPolicy(ServiceInitializer.getAppContext());

            }
        } else if ("notifyRTCubeEventKey".equals(key) && "nofityIMLoginSuccessSubKey".equals(subKey)) {
            if (param != null) {
                // If the map lacks the "offlinePushIntentData" key, a null intent is passed on.
                Intent intent = (Intent) param.get("offlinePushIntentData");
                OfflinePushRouter.handleIntent(intent, null);
            }
            if (!TextUtils.isEmpty(OfflinePushRouter.pendingRoute)) {
                OfflinePushRouter.navigate(OfflinePushRouter.pendingRoute, null);
                // Cleared after navigating, so the same route is not replayed on a later login
                // notice.
                OfflinePushRouter.pendingRoute = null;
            }
        }
}
}
