/*
 * A single class that implements many single-method callback interfaces, where kind selects the
 * behavior in every method that switches on it and the other methods ignore it. onRoutesLoaded
 * posts a refresh event or shows a toast. create builds Firebase and transport components.
 * execute2 runs wallet REST calls through the WalletClient in ctx.target. then turns a messaging
 * registration Bundle into a string or an IOException. load reads notice accounts from
 * preferences, and lookup resolves host names. The remaining methods hand their arguments to other
 * components.
 */
package app.push;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.callback.RequestContext;
import app.callbacks.MiscTask;
import org.greenrobot.eventbus.EventBus;
import components.ServiceFactory;
import app.network.NetworkCall;
import app.network.WalletManager;
import app.notice.NoticeHelper;
import app.route.RouteListCallback;
import app.route.RouteManager;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import app.trade.ApiException;
import app.trade.ApiRequest;
import app.trade.JsonHelper;
import app.trade.ResponseBody2;
import app.trade.WalletClient;
import app.trade.WalletGate;
import app.wallet.handlers.LoadResult;

import com.chen.apilibrary.bean.MessageEvent;
import com.chen.apilibrary.http.OkHttpDns;
import com.chen.apilibrary.http.RouteFailures;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.messaging.FirebaseMessagingRegistrar;
import com.google.firebase.messaging.r_2;
import com.google.gson.JsonObject;
import com.calviro.im.main.MainActivity;
import com.calviro.im.wallet.ui.WalletAddressBookActivity;
import com.calviro.im.wallet.ui.WalletAddressEditActivity;
import com.calviro.im.wallet.ui.WalletExchangeActivity;
import com.calviro.im.wallet.ui.WalletHomeActivity;
import com.calviro.im.wallet.ui.WalletPublishActivity;
import com.calviro.im.wallet.ui.WalletRedPacketSendActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.util.NoticeAccounts;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.newui.pages.GroupListNewUIActivity;
import com.tencent.qcloud.tuikit.tuicontact.newui.pages.TUIContactNewUIFragment;
import com.tencent.qcloud.tuikit.tuicontact.newui.widget.ContactNewUIListView;
import com.tencent.qcloud.tuikit.tuiofficialaccountplugin.component.ImagePreviewActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import okhttp3.Dns;

public final class ResultDispatcher implements ServiceFactory, Continuation, ContactNewUIListView.OnItemClickListener, OnApplyWindowInsetsListener, NetworkCall, NoticeAccounts.Store, RouteListCallback, Dns, RouteFailures.Listener {
    /**
     * Kind values that a switch does not list fall into that switch's default branch, so one
     * instance can be handed to several interfaces at once.
     */
    public final int kind;

    public ResultDispatcher(int kind) {
        this.kind = kind;
    }

    /**
     * The argument is not read; kind 4 appears in no case label, so every switch sends this
     * instance to its default branch.
     */
    public ResultDispatcher(com.google.firebase.messaging.EventDataBuilder messaging) {
        this.kind = 4;
    }

    @Override
    public void onRoutesLoaded(boolean success, ArrayList routes) {
        switch (kind) {
            case 0:
            default:
                if (success) {
                    EventBus.getDefault().post(new MessageEvent("refresh_server_url"));
                }
                break;
            case 14:
                if (!success) {
                    ToastUtil.toastShortMessage("无法获取线路");
                }
                break;
        }
    }

    @Override
    public Object create(r_2 container) {
        switch (kind) {
            case 0:
                // initialize must run before getInstance, and it takes the Context from the
                // component container; the factory returned targets the legacy CCT destination.
                com.google.android.datatransport.runtime.TransportRuntime.initialize((android.content.Context) container.get(android.content.Context.class));
                return com.google.android.datatransport.runtime.TransportRuntime.getInstance().newFactory(com.google.android.datatransport.cct.CCTDestination.LEGACY_INSTANCE);
            case 3:
                // Kind 3 returns the FirebaseMessaging singleton; every other kind apart from 0
                // returns FirebaseInstallations.
                return com.google.firebase.messaging.FirebaseMessaging.getInstance();
            default:
                return com.google.firebase.installations.FirebaseInstallations.getInstance();
        }
    }

    @Override
    public Object execute2(RequestContext ctx) throws ApiException {

        // Each case returns the parsed JSON body of its request; an ApiException propagates to the
        // caller except where case 23 catches it.
        switch (kind) {
            case 10: {
                WeakReference<MainActivity> activityRef = MainActivity.activityRef;
                JsonObject responseJson = ((WalletClient) ctx.target).execute(ApiRequest.get("/me/c57/summary")).body;
                return responseJson;
            }
            case 18: {
                final int DEFAULT_INDEX = WalletAddressBookActivity.DEFAULT_INDEX;
                JsonObject responseJson = ((WalletClient) ctx.target).execute(ApiRequest.get("/me/withdrawal-addresses")).body;
                return responseJson;
            }
            case 19: {
                final int DEFAULT_ID = WalletAddressEditActivity.DEFAULT_ID;
                JsonObject responseJson = ((WalletClient) ctx.target).execute(ApiRequest.get("/me/withdrawal-addresses")).body;
                return responseJson;
            }
            case 20: {
                JsonObject responseJson = ((WalletClient) ctx.target).execute(ApiRequest.get("/me/deposit-address?includePending=1")).body;
                return responseJson;
            }
            case 21: {
                ctx.getClass();
                // LinkedHashMap keeps asset before network in iteration order.
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("asset", "USDT");
                body.put("network", "TRON_MAINNET");
                JsonObject o = ((WalletClient) ctx.target).execute(ApiRequest.post("/me/deposit-address", body)).body;
                return o;
            }
            case 22: {
                final int ZERO = WalletExchangeActivity.STABILITY;
                return ctx.fetchWallet();
            }
            // Both lookups tolerate ApiException. A failed config leaves httpConfig null, and a
            // failed security call leaves securityResponse null and skips updating the
            // payment-password flag, so the gate is still built from whatever did load.
            case 23: {
                JsonObject httpConfig = null;
                try {
                    httpConfig = ctx.fetchConfig();
                } catch (ApiException ignored) {
                }

                WalletClient walletClient = (WalletClient) ctx.target;
                JsonObject securityResponse = null;
                try {
                    JsonObject securityData = walletClient.execute(ApiRequest.get("/me/security")).body;
                    securityResponse = securityData;
                    boolean tokenFlag = JsonHelper.getBoolean(securityData, "paymentPasswordSet");
                    // The flag is stored on the client before the gate is built, so other readers
                    // of the client see the same value.
                    walletClient.setPaymentPasswordSet(tokenFlag);
                } catch (ApiException ignored) {
                    securityResponse = null;
                }

                int mode = WalletManager.getServerType();
                JsonObject existingConfig = httpConfig;
                JsonObject existingSecurity = securityResponse;
                WalletGate gate = new WalletGate(mode, true, existingConfig, existingSecurity,
                        ((WalletClient) ctx.target).getToken());
                // LoadResult pairs the config with the gate so the caller gets both from one task.
                LoadResult result = new LoadResult(httpConfig, gate);
                return result;
            }
            case 24: {
                final int DEFAULT_PAGE = WalletHomeActivity.DEFAULT_PAGE;
                return ctx.fetchWallet();
            }
            case 25: {
                final int DEFAULT_PAGE = WalletHomeActivity.DEFAULT_PAGE;
                JsonObject o = ctx.fetchWallet();
                return o;
            }
            case 26: {
                final int DEFAULT_PAGE = WalletHomeActivity.DEFAULT_PAGE;
                JsonObject responseJson = ((WalletClient) ctx.target).execute(ApiRequest.get("/me/c57/summary")).body;
                return responseJson;
            }
            case 27: {
                final int FLAG_NONE = WalletPublishActivity.FLAG_NONE;

                // The three requests run in order, receiving methods then wallet then config, and
                // any ApiException aborts the case without returning a partial payload.
                ResponseBody2 payload = new ResponseBody2();
                payload.items = Collections.emptyList();

                JsonObject receivingMethods = ((WalletClient) ctx.target).execute(ApiRequest.get("/me/receiving-methods")).body;
                // The items list starts empty so that a missing receiving-methods result still
                // leaves a non-null list.
                payload.items = JsonHelper.getJsonObjectList(receivingMethods, "items");

                JsonObject metaJson = ctx.fetchWallet();
                payload.meta = metaJson;

                JsonObject configJson = ctx.fetchConfig();
                payload.data = configJson;

                return payload;
            }
            case 28: {
                return ctx.fetchWallet();
            }
            default: {
                final int KIND_NONE = WalletRedPacketSendActivity.KIND_NONE;
                // Returns a two-element array: the wallet JSON, then the "settings" object taken
                // from the config.
                return new JsonObject[]{ctx.fetchWallet(), JsonHelper.getJsonObject(ctx.fetchConfig(), "settings")};
            }
            // A case label after default is still matched by value, so kind 9 reaches here rather
            // than default.
            case 9: {
                WeakReference<MainActivity> activityRef = MainActivity.activityRef;
                JsonObject ex = ctx.fetchConfig();
                return ex;
            }
        }
    }

    @Override
    public Object then(Task task) throws IOException {
        switch (kind) {
            case 0:
            default:
                Object obj;
                // Under the task's lock the checks run in this order: not complete, canceled,
                // IOException rethrown unchanged, then any other exception wrapped in
                // RuntimeExecutionException.
                synchronized (task) {
                    if (!task.isComplete()) {
                        throw new IllegalStateException("Task is not yet complete");
                    } else if (task.isCanceled()) {
                        throw new CancellationException("Task is already canceled.");
                    } else if (IOException.class.isInstance(task.getException())) {
                        throw IOException.class.cast(task.getException());
                    } else if (task.getException() != null) {
                        throw new RuntimeExecutionException(task.getException());
                    } else {
                        obj = task.getResult();
                    }
                }
                // A null result becomes SERVICE_NOT_AVAILABLE.
                Bundle bundle = (Bundle) obj;
                if (bundle != null) {
                    // A registration_id wins and is returned; otherwise an "unregistered" value is
                    // returned as is.
                    String string = bundle.getString("registration_id");
                    if (string == null) {
                        String string2 = bundle.getString("unregistered");
                        if (string2 != null) {
                            return string2;
                        }
                        String string3 = bundle.getString("error");
                        // An error of "RST" maps to INSTANCE_ID_RESET, no error at all is logged
                        // and mapped to SERVICE_NOT_AVAILABLE, and any other text is thrown as
                        // given, so a bundle with error "TIMEOUT" throws IOException("TIMEOUT").
                        if ("RST".equals(string3)) {
                            throw new IOException("INSTANCE_ID_RESET");
                        } else if (string3 == null) {
                            Log.w("FirebaseMessaging", "Unexpected response: " + bundle, new Throwable());
                            throw new IOException("SERVICE_NOT_AVAILABLE");
                        } else {
                            throw new IOException(string3);
                        }
                    }
                    return string;
                }
                throw new IOException("SERVICE_NOT_AVAILABLE");
            case 1:
                // Kind 1 ignores the task and always yields 403.
                return 403;

        }
    }

    @Override
    public String[] load(String str, String str2) {
        SharedPreferences sharedPreferences;
        JsonObject jsonObjectValue;
        String string;
        // Returns null when there are no preferences, no key, no stored string, or when parsing
        // yields null; otherwise it returns a three-element array in which missing fields become
        // "", so a stored {"sdkAppId":"x"} gives ["", "", "x"].
        String str3 = NoticeHelper.configKey(str, str2);
        sharedPreferences = NoticeHelper.prefs;
        if (sharedPreferences != null && str3 != null && (string = sharedPreferences.getString(str3, null)) != null) {
            jsonObjectValue = JsonHelper.parseJsonObject(string);
        } else {
            jsonObjectValue = null;
        }
        if (jsonObjectValue == null) {
            return null;
        }

        String notificationAccount = JsonHelper.getString(jsonObjectValue, "notificationAccount");
        if (notificationAccount == null)
            notificationAccount = "";

        String walletNotificationAccount = JsonHelper.getString(jsonObjectValue, "walletNotificationAccount");
        if (walletNotificationAccount == null)
            walletNotificationAccount = "";

        String sdkAppId = JsonHelper.getString(jsonObjectValue, "sdkAppId");
        if (sdkAppId == null) {
            sdkAppId = "";
        }
        return new String[]{notificationAccount, walletNotificationAccount, sdkAppId};
    }

    @Override
    public List lookup(String str) throws UnknownHostException {
        // find() matches IP_PATTERN anywhere in the name; on a match, getAllByName parses the
        // literal address, and every other name goes to the OkHttpDns singleton.
        if (RouteManager.IP_PATTERN.matcher(str).find()) {
            return Arrays.asList(InetAddress.getAllByName(str));
        }
        return OkHttpDns.getInstance().lookup(str);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        return ImagePreviewActivity.c(view, windowInsetsCompat);
    }

    @Override
    public void onCurrentRouteFailed() {
        // The work is posted to RouteManager's main handler, so it runs on that handler's thread
        // instead of the caller's.
        RouteManager.mainHandler.post(new MiscTask(2));
    }

    @Override
    public void onItemClick(int i, ContactItemBean contactItemBean) {
        // Kind 6 passes the click to GroupListNewUIActivity; every other kind opens the contact
        // profile through TUIContactNewUIFragment.
        switch (kind) {
            case 0:
            default:
                TUIContactNewUIFragment.openContactProfile(i, contactItemBean);
                break;
            case 6:
                GroupListNewUIActivity.c(i, contactItemBean);
                break;

        }
    }
}
