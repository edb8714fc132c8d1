/*
 * Handles a tap on an address-book entry. Mode 0 opens the editor for that address. Any other mode
 * returns the entry's address to the caller and closes the book when it was opened with the
 * boolean extra "pick", and otherwise also opens the editor.
 */
package app.wallet.handlers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.trade.JsonHelper;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletAddressBookActivity;
import com.calviro.im.wallet.ui.WalletAddressEditActivity;

public final class AddressClickListener2 implements View.OnClickListener {

    public final int mode;
    public final WalletAddressBookActivity activity;
    public final JsonObject addressObject;

    public AddressClickListener2(WalletAddressBookActivity activity, JsonObject addressObject, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.addressObject = addressObject;
    }

    @Override
    public final void onClick(View view) {
        int value = this.mode;
        JsonObject addressArg = addressObject;
        WalletAddressBookActivity activity = this.activity;
        switch (value) {
            case 0:
                WalletAddressEditActivity.start(activity, addressArg);
                return;
            default:
                // getBooleanExtra defaults to false, so a book started without the "pick" extra
                // falls through to editing the address.
                if (activity.getIntent().getBooleanExtra("pick", false)) {
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("address", JsonHelper.getString(addressArg, "address")));
                    activity.finish();
                    return;
                }
                WalletAddressEditActivity.start(activity, addressArg);
        }
    }

}
