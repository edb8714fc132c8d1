/*
 * Handles the choice made in the identity-document dialog. Item 0 clears the picked-image state
 * and starts an upload through the ImagePicker helper, with results going to a
 * WalletResponseHandler and a WalletActionRunnable. Any other item opens the image picker for the
 * same image slot index.
 */
package app.wallet.handlers;

import android.content.DialogInterface;

import app.notice.WalletResponseHandler;
import com.calviro.im.wallet.ui.WalletIdentityActivity;

public final class IdentityDialogClickListener implements DialogInterface.OnClickListener{
    public final WalletIdentityActivity activity;
    public final ImagePicker helper;
    public final int index;
    public IdentityDialogClickListener(WalletIdentityActivity activity, ImagePicker helper1, int i) { this.activity = activity; this.helper = helper1; this.index = i; }
    @Override
    public final void onClick(DialogInterface di, int i) { int flag = WalletIdentityActivity.defaultFlag; WalletIdentityActivity activity = this.activity;
        int index = this.index;
        if (i == 0) {
            // Both fields are reset before the upload begins, so they hold no values from an
            // earlier pick while it runs.
            activity.imagesPicked = false;
            activity.pendingPath = null;
            helper.upload(activity, new WalletResponseHandler(activity, index, 6), new WalletActionRunnable(activity, 2));
        } else {
            ImagePicker.openImagePicker(activity, index);
        }
    }
}
