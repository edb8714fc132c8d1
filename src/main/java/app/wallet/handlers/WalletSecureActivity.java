package app.wallet.handlers;

import com.chen.apilibrary.http.MultiTaskCallback;
import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletPayActivity;
import com.calviro.im.wallet.ui.WalletTradeOrdersActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import app.trade.JsonHelper;
import app.network.WalletManager;
import app.ui.layout.ViewUtils;

/** Base for wallet trade screens: payment password check and a back button locked while a request runs. */
public abstract class WalletSecureActivity extends WalletPayActivity {
    public boolean busy;

    /**
     * JsonHelper returns null for a missing key; this maps that to "" so callers can compare or
     * show it without a null check.
     */
    public static String stringOrEmpty(JsonObject object, String key) {
        String value = JsonHelper.getString(object, key);
        return value == null ? "" : value;
    }

    /**
     * A missing "version" reads as 0.
     */
    public static long versionOf(JsonObject object) {
        Long version = JsonHelper.getLong(object, "version");
        if (version == null) {
            return 0L;
        }
        return version;
    }

    /**
     * Blocks only when the cached status is present and explicitly says no password is set. A null
     * cache or a null flag lets the action go ahead. When blocked, the setup prompt is shown here,
     * so callers just return.
     */
    public final boolean ensurePayPasswordSet() {
        // The latest known status: what was learned since the session opened (a password just set) wins.
        if (Boolean.FALSE.equals(WalletManager.getInstance().apiClient.isPaymentPasswordSet())) {
            ViewUtils.showConfirmDialog(this, "设置支付密码",
                            "出售冻结和放币时需要验证支付密码。", "去设置",
                            new WalletActionRunnable(this, 9));
            return false;
        }
        return true;
    }

    public final void startReadOnlyTradeOrders(JsonRequest source, ValueConsumer onLoaded) {
        if (busy) return;
        // Only server type 3 allows trading; other types can only view the wallet
        if (WalletManager.getServerType() != 3) {
            ToastUtil.toastShortMessage("当前版本仅支持查看钱包");
            return;
        }
        // Set before dispatch so repeat calls and the back button are ignored while the request
        // runs.
        busy = true;
        showLoading();
        // The callback casts this screen to WalletTradeOrdersActivity, so this method only works
        // from that subclass.
        WalletManager.getInstance().request(
                new TaskDispatcher(source, 1),
                new ActivityRefreshListener(this),
                new MultiTaskCallback((WalletTradeOrdersActivity) this, onLoaded, 18));
    }

    @Override
    public void onPayDataLoaded(JsonObject wallet, JsonObject digests) {
        refreshData();
    }

    @Override
    public void onBackPressed() {
        // Prevent accidental back-navigation during loading
        if (busy) return;
        super.onBackPressed();
    }

    @Override
    public final boolean isRefreshEnabled() {
        return true;
    }
}
