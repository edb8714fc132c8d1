/*
 * Bundles one notice-screen action into a Runnable picked by an integer code, so one class can
 * back several callbacks. Codes 0 to 4 call into the activity or open the device-management or
 * identity screens. Any other code asks for the customer-service config, guarded by the activity's
 * in-flight flag.
 */
package app.notice;

import android.content.Intent;

import com.chen.apilibrary.http.HttpClient;
import com.calviro.im.login.newui.NewDeviceManagementActivity;
import com.calviro.im.notice.NoticeActivity;
import com.calviro.im.wallet.ui.WalletIdentityActivity;

import app.network.WalletManager;
import app.connection.TaskDispatcher;

public final class NoticeActionTask implements Runnable {

    public final int action;
    public final NoticeActivity activity;

    public NoticeActionTask(NoticeActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The code is fixed at construction. Any value outside 0 to 4, not just 5, takes the
        // default branch.
        switch (action) {
            case 0:
                activity.loadConfig();
                return;
            case 1:
                activity.showSupportDialog();
                return;
            case 2:
                activity.startActivity(new Intent(activity, NewDeviceManagementActivity.class));
                return;
            case 3:
                WalletIdentityActivity.startWalletIdentity(activity);
                return;
            case 4:
                activity.loadSupportTicket();
                return;
            default:
                // The in-flight flag is set before the call so a second run while the request is in
                // flight sends nothing.
                if (!activity.lpRequestInFlight) {
                    activity.lpRequestInFlight = true;
                    // The API client's current generation is read at send time and passed to the
                    // dispatcher with the activity and code 5.
                    Object session = WalletManager.getInstance().apiClient.currentGeneration();
                    HttpClient.noticeCustomerService(new TaskDispatcher((Object) activity, session, 5));
                }
                return;
        }
    }
}
