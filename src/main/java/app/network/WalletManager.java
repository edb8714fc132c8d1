/*
 * Process-wide holder for the wallet API client, its request context, a main-thread Handler and a
 * four-thread executor. getInstance creates the single instance lazily under a lock. Construction
 * first deletes the stored debug flags from Hawk, then wires up the client. request reads the
 * client's current generation on the caller's thread and hands it, together with the call, guard
 * and callback, to a RefreshListener run on the executor.
 */
package app.network;

import android.os.Handler;
import android.os.Looper;

import android.support.v4.media.c_2;

import app.account.AccountTypes;
import app.callback.RequestContext;
import app.callbacks.NamedThreadFactory;
import app.common2.TaskCallback;
import app.dialog.PendingOperationStore;
import app.trade.WalletClient;

import com.orhanobut.hawk.Hawk;
import com.calviro.im.DemoApplication;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WalletManager {

    /**
     * Hawk keys deleted each time a WalletManager is constructed.
     */
    public static final String[] debugKeys = {
            "wallet_debug_mode",
            "wallet_debug_deposit",
            "wallet_debug_mock",
    };

    public static WalletManager instance;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final ExecutorService executor =
            Executors.newFixedThreadPool(4, new NamedThreadFactory(3));

    public final WalletClient apiClient;

    public final PendingOperationStore store = new PendingOperationStore();

    public final RequestContext session;

    public WalletManager() {
        // The bound of 3 matches the length of debugKeys, so adding a key also means changing this
        // loop.
        for (int i = 0; i < 3; i++) {
            String k = debugKeys[i];
            if (Hawk.contains(k)) {
                Hawk.delete(k);
            }
        }

        DemoApplication app = DemoApplication.instance;
        apiClient = new WalletClient(
                new c_2(
                        new WalletHttpClient(), 16),
                new TaskCallback(this, 18));

        session = new RequestContext(apiClient, 19);
    }

    public static synchronized WalletManager getInstance() {
        if (instance == null) {
            instance = new WalletManager();
        }
        return instance;
    }

    /**
     * Parses the constant "SERVER" into an account type and falls back to 2 if AccountTypes throws
     * IllegalArgumentException. RedPacketLookupImpl and WalletExtensionProvider skip their work
     * when the result is 1.
     */
    public static int getServerType() {
        try {
            return AccountTypes.parseType("SERVER".toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return 2;
        }
    }

    public final void request(NetworkCall action, ScrollChecker guard, ResultCallback cb) {
        // The generation is read before queuing, so it reflects the client at submit time rather
        // than at run time.
        Object gen = apiClient.currentGeneration();
        executor.execute(new RefreshListener(this, action,
                gen, guard, cb, 0));
    }

}
