/*
 * Two unrelated static tasks share this class. processEncryptedConfig fetches a body through
 * DnsResolver and keeps the last non-empty one in lastConfig. checkWalletStatus starts a wallet
 * request whose result reaches the callback through a CallbackDispatcher. getWalletErrorMessage
 * turns a gate code into a message for the user.
 */
package app.common;

import app.network.WalletManager;
import app.push.ResultDispatcher;
import app.wallet.handlers.ActivityRefreshListener;
import app.wallet.handlers.ResultCallback2;

import app.dispatch.CallbackDispatcher;

import com.calviro.im.wallet.ui.WalletBaseActivity;

/**
 * Fetches the HTTP DNS client's remote config; loads the wallet's gate for the wallet screens.
 */
public final class AppHelper {
    /** The last config body received, or null. */
    public static volatile String lastConfig;

    private AppHelper() {
    }

    /** Fetches the config at the address and keeps it when the node answered. */
    public static void processEncryptedConfig(String url) {
        String body = DnsResolver.fetch(url);
        // A null or empty body leaves the previous config in place rather than clearing it.
        if (body != null && !body.isEmpty()) {
            // Because lastConfig is volatile, the new body is visible to other threads as soon as
            // it is set.
            lastConfig = body;
        }
    }

    /**
     * Loads the wallet's config and security state and hands the gate built from them to the
     * callback (never null: a failed load gives a closed gate).
     */
    public static void checkWalletStatus(WalletBaseActivity activity, ResultCallback2 callback) {
        // Each call sends its own request through the shared WalletManager instance; the callback
        // is handed over inside a CallbackDispatcher instead of being called here.
        WalletManager.getInstance().request(new ResultDispatcher(23), new ActivityRefreshListener(activity),
                new CallbackDispatcher(callback, 22));
    }

    /** The message for a nonzero code of {@code WalletGate.checkAccess}. */
    public static String getWalletErrorMessage(int code) {
        // Codes 1 to 8 have their own messages; any other code, 0 included, gets the generic one.
        switch (code) {
            case 1:
                return "钱包暂未开放";
            case 2:
                return "钱包暂不可用";
            case 3:
                return "钱包配置加载失败，请稍后重试";
            case 4:
                return "该功能暂未开放";
            case 5:
                return "账户信息加载失败，请稍后重试";
            case 6:
                return "账户暂未开通资金功能";
            case 7:
                return "付款前请先设置六位数字支付密码";
            case 8:
                return "支付密码状态未知，请稍后重试";
            default:
                return "暂不可用，请稍后重试";
        }
    }
}
