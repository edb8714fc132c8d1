/*
 * Handles navigation taps on a wallet screen by action. 0 opens the address book in pick mode for
 * a result, 1 starts a QR scan, and any other value finishes the activity.
 */
package app.wallet.handlers;

import android.content.Intent;
import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;
import com.calviro.im.wallet.ui.WalletAddressBookActivity;
import com.calviro.im.wallet.ui.WalletBaseActivity;
import com.tencent.qcloud.tuikit.timcommon.component.activities.ScanActivity;

/** Opens the address book picker, starts the QR scanner, or closes the screen. */
public final class WalletNavClickListener implements View.OnClickListener {
    public final WalletBaseActivity activity;
    public final int action;
    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0: {
                // The picked address returns to the activity's onActivityResult under request code
                // 5731, which its handler must check.
                this.activity.startActivityForResult(new Intent(this.activity, WalletAddressBookActivity.class).putExtra("pick", true), 5731);
                return;
            }
            case 1: {
                // IntentIntegrator launches ScanActivity in QR-only mode with camera index 0 and
                // the beep off; the scan result also arrives through the activity's
                // onActivityResult.
                IntentIntegrator integrator = new IntentIntegrator(this.activity);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
                integrator.setPrompt("把地址二维码放进框里，会自动识别");
                integrator.setBeepEnabled(false);
                integrator.setCameraId(0);
                integrator.setCaptureActivity(ScanActivity.class);
                integrator.initiateScan();
                return;
            }
            default:
                this.activity.finish();
        }
    }

    public WalletNavClickListener(WalletBaseActivity walletBaseActivity, int action) {
        this.action = action;
        activity = walletBaseActivity;
    }


}
