/*
 * Click handler for the withdrawal-address edit screen, with the action fixed at construction: 0
 * only toasts that USDT on TRC20 is the sole supported asset, 1 builds a create or edit request
 * and sends it through WalletManager, and any other value asks for confirmation before deleting
 * the current entry.
 */
package app.wallet.handlers;

import android.content.Context;
import android.support.v4.media.g_2;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calviro.im.wallet.ui.WalletAddressEditActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import app.dispatch.DispatchRunnable;
import app.trade.ApiRequest;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;
import app.network.WalletManager;
import app.ui.layout.ViewUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class AddressEditClickListener implements View.OnClickListener {
    public final int action;
    public final WalletAddressEditActivity activity;

    public AddressEditClickListener(WalletAddressEditActivity a, int action) {
        this.action = action;
        this.activity = a;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
        case 0:
            ToastUtil.toastShortMessage("目前只支持 USDT（TRC20）");
            break;
        case 1: {
            WalletAddressEditActivity a = activity;
            // Ignored while a request is running, so repeated taps don't start a second save.
            if (a.busy) return;
            // Hides the soft keyboard from whichever view has focus before submitting.
            View focus = a.getCurrentFocus();
            if (focus != null) {
                InputMethodManager imm = (InputMethodManager) a.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
            String alias = WalletAddressEditActivity.textOf(a.aliasInput);
            // A non-null entry means an existing address is being edited; otherwise a new one is
            // created.
            boolean editing = a.entry != null;
            Map<String, Object> body = new LinkedHashMap<>();
            ApiRequest request;
            if (editing) {
                Integer version = JsonHelper.getInteger(a.entry, "version");
                // Without a stored version no expectedVersion can be sent, so the names are
                // reloaded and nothing is submitted.
                if (version == null) {
                    a.loadAddressNames();
                    return;
                }
                body.put("alias", alias);
                body.put("expectedVersion", version);
                // Edits send only alias and expectedVersion in a PATCH to the entry's id; the
                // address itself is never changed here.
                request = new ApiRequest("PATCH",
                        "/me/withdrawal-addresses/" + (a.entry == null ? null : OrderFormatter.getAddressId(a.entry)),
                        JsonHelper.GSON.toJson(body));
            } else {
                // New addresses are always USDT on TRON_MAINNET, matching the only option action 0
                // mentions.
                body.put("asset", "USDT");
                body.put("network", "TRON_MAINNET");
                body.put("address",
                        WalletAddressEditActivity.textOf(a.addressInput));
                body.put("alias", alias);
                request = ApiRequest.post("/me/withdrawal-addresses", body);
            }
            // Each tap that gets this far gets a new random idempotency key.
            request.idempotencyKey = UUID.randomUUID().toString();
            a.setBusy(true);
            WalletManager.getInstance().request(new AddressEditCallback2(request, 0),
                    new ActivityRefreshListener(a),
                    new WalletCallbackHandler(a, editing, 0));
            break;
        }
        default: {
            WalletAddressEditActivity a = activity;
            // Delete is offered only for an existing entry and not while busy; a null alias shows
            // as empty brackets in the message.
            if (a.entry == null || a.busy) return;
            String alias = JsonHelper.getString(a.entry, "alias");
            ViewUtils.showConfirmDialog(a, "删除这个地址？",
                            g_2.q(new StringBuilder("「"), alias == null ? "" : alias,
                            "」会从地址簿删除，不影响已经提交的提现。"), "删除",
                            new DispatchRunnable(a, 26));
            break;
        }
        }
    }
}
