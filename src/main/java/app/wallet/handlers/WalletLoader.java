/*
 * Multi-purpose callback keyed by `mode` that implements cursor mapping, network calls, component
 * provision and a crash callback text source. apply turns transport-context rows into LogEvent
 * objects. execute2 fetches wallet data through the request context's WalletClient or its fetch
 * helpers. provideComponent supplies a subscriber provider, scheduled executors or a default
 * executor. apply and onCallback never consult mode.
 */
package app.wallet.handlers;

import android.database.Cursor;
import android.util.Base64;

import app.callback.RequestContext;
import app.common2.Provider;
import app.common2.Subscriber;
import app.common2.TaskCallback;
import components.Dependency;
import components.ServiceFactory;
import app.priority.PriorityMapper;
import app.executor.DefaultExecutor;
import app.network.NetworkCall;
import app.encoding.EventPriority;
import app.server.ServerConfigUtils;
import app.store.CursorMapper;
import app.trade.ApiException;
import app.trade.ApiRequest;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;
import app.trade.WalletClient;
import app.event.LogEvent;

import com.google.firebase.concurrent.ExecutorsRegistrar;
import java.util.concurrent.Executors;
import com.google.gson.JsonObject;
import com.tencent.qcloud.tuicore.TUILogin;
import com.umeng.umcrash.UMCrashCallback;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

public final class WalletLoader implements NetworkCall, CursorMapper, ServiceFactory, UMCrashCallback {
    public final int mode;

    public WalletLoader(int i) {
        this.mode = i;
    }

    @Override
    public Object apply(Object obj) {
        // Reads column 1 as the backend name, column 2 as the priority value and column 3 as
        // Base64 extras; column 0 is not read.
        Cursor cursor = (Cursor) obj;
        ArrayList arrayList = new ArrayList();
        while (cursor.moveToNext()) {
            String backendName = cursor.getString(1);
            if (backendName == null) {
                // A row with a null backend name aborts the whole mapping with
                // NullPointerException, and rows already read are discarded.
                throw new NullPointerException("Null backendName");
            }
            EventPriority priority = PriorityMapper.fromValue(cursor.getInt(2));
            String extras = cursor.getString(3);
            // Null extras stay null.
            byte[] extrasBytes = extras == null ? null : Base64.decode(extras, Base64.DEFAULT);
            arrayList.add(new LogEvent(backendName, extrasBytes, priority));
        }
        return arrayList;
    }

    @Override // com.umeng.umcrash.UMCrashCallback
    public String onCallback() {
        // Builds the text from the logged-in user and the selected server's name; any
        // RuntimeException thrown while building it yields the empty string.
        try {
            return "账号 " + TUILogin.getLoginUser() + "，线路 " + ServerConfigUtils.getSelectedServerUrl().name;
        } catch (RuntimeException e) {
            return "";
        }
    }

    @Override
    public Object execute2(RequestContext requestContext) throws ApiException {
        switch (this.mode) {
            case 0:
                {
                    WalletClient client = (WalletClient) requestContext.target;
                    // Fetches the security object and records its paymentPasswordSet flag on the
                    // client before returning the whole object.
                    JsonObject security = client.send(ApiRequest.get("/me/security")).body;
                    client.setPaymentPasswordSet(JsonHelper.getBoolean(security, "paymentPasswordSet"));
                    return security;
                }
            case 1:
                // Modes 1, 2 and 5 send the same summary GET and return its body.
                return ((WalletClient) requestContext.target).send(ApiRequest.get("/me/c57/summary")).body;
            case 2:
                return ((WalletClient) requestContext.target).send(ApiRequest.get("/me/c57/summary")).body;
            case 3:
                // Modes 3 and 4 both return the latest order id found through a wrapper around the
                // request context.
                return OrderFormatter.findLatestOrderId(new android.support.v4.media.c_2(requestContext, 17));
            case 4:
                return OrderFormatter.findLatestOrderId(new android.support.v4.media.c_2(requestContext, 17));
            case 5:
                return ((WalletClient) requestContext.target).send(ApiRequest.get("/me/c57/summary")).body;
            case 6:
                // Returns a two-element array, wallet first and the config's settings object
                // second, which is the order TaskDispatcher.onResult2 reads.
                return new JsonObject[]{requestContext.fetchWallet(), JsonHelper.getJsonObject(requestContext.fetchConfig(), "settings")};
            case 7:
                return ((WalletClient) requestContext.target).send(ApiRequest.get("/me/withdrawal-addresses")).body;
            case 8:
                // Returns the available balance string from the wallet's balances object.
                return JsonHelper.getString(JsonHelper.getJsonObject(requestContext.fetchWallet(), "balances"), "available");
            default:
                {
                    // Mode 9 and above, and negative modes, land here: index 0 holds
                    // withdrawalMinimum and index 1 holds withdrawalFee from the settings.
                    String[] limits = new String[2];
                    JsonObject settings = JsonHelper.getJsonObject(requestContext.fetchConfig(), "settings");
                    limits[0] = JsonHelper.getString(settings, "withdrawalMinimum");
                    limits[1] = JsonHelper.getString(settings, "withdrawalFee");
                    return limits;
                }
        }
    }

    @Override
    public Object provideComponent(com.google.firebase.messaging.r_2 container) {
        switch (this.mode) {
            case 11:
                {
                    // The set holds the registered Subscriber dependencies, and the registry is
                    // shared by every provider created here.
                    Set set = container.setOf(Dependency.required(Subscriber.class));
                    // lazily creates the shared instance (double-checked locking)
                    TaskCallback registry = TaskCallback.instance;
                    if (registry == null) {
                        synchronized (TaskCallback.class) {
                            registry = TaskCallback.instance;
                            // The second null check inside the lock stops two threads that both
                            // passed the first check from each creating an instance.
                            if (registry == null) {
                                registry = new TaskCallback(0);
                                TaskCallback.instance = registry;
                            }
                        }
                    }
                    return new Provider(set, registry);
                }
            // Firebase keeps its own pools private: each of these gets a pool of one thread per
            // processor.
            case 18:
                // Each call creates a new pool sized to the processor count at that moment, for
                // example 8 threads on an eight-core device.
                return (ScheduledExecutorService) Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors());
            case 19:
                return (ScheduledExecutorService) Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors());
            case 20:
                return (ScheduledExecutorService) Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors());
            default:
                // Any other mode, including 0 to 10 and 12 to 17, returns the shared
                // DefaultExecutor.INSTANCE.
                return DefaultExecutor.INSTANCE;
        }
    }
}
