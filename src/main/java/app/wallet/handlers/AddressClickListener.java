/*
 * Routes clicks on the address-book screen by a fixed mode. Mode 1 reloads the list through the
 * activity's refreshData. Any other mode opens the address editor with no address to create a new
 * entry, unless the activity's address list already holds 20 or more items, in which case a short
 * toast is shown instead. The list is read at click time, so the cap always follows what the
 * activity currently holds.
 */
package app.wallet.handlers;

import android.view.View;

import com.calviro.im.wallet.ui.WalletAddressBookActivity;
import com.calviro.im.wallet.ui.WalletAddressEditActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import java.util.ArrayList;

public final class AddressClickListener implements View.OnClickListener {
    public final int mode;
    public final WalletAddressBookActivity activity;

    public AddressClickListener(WalletAddressBookActivity walletAddressBookActivity, int i) {
        this.mode = i;
        this.activity = walletAddressBookActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        WalletAddressBookActivity walletAddressBookActivity = this.activity;
        switch (this.mode) {
            case 0:
                {
                    ArrayList addresses = walletAddressBookActivity.addresses;
                    // A null list counts as empty, so the editor opens; with 19 addresses the
                    // editor opens, and with 20 the toast shows.
                    if (addresses != null && addresses.size() >= 20) {
                        ToastUtil.toastShortMessage("地址簿最多保存 20 个地址");
                    } else {
                        WalletAddressEditActivity.start(walletAddressBookActivity, null);
                    }
                    return;
                }
            case 1:
                walletAddressBookActivity.refreshData();
                return;
            default:
                {
                    ArrayList addresses = walletAddressBookActivity.addresses;
                    if (addresses != null && addresses.size() >= 20) {
                        ToastUtil.toastShortMessage("地址簿最多保存 20 个地址");
                    } else {
                        WalletAddressEditActivity.start(walletAddressBookActivity, null);
                    }
                    return;
                }
        }
    }
}
