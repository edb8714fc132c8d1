/*
 * Handles clicks on the server list toolbar, using the type fixed at construction. Type 0 goes
 * back. Any other type opens a new ServerUrlDialog2 whose checker callback restarts the activity
 * countdown with true.
 */
package app.serverurl.ui;

import android.view.View;

import com.calviro.im.login.serverurl.ServerUrlListActivity;

import app.ui.dialog.ServerUrlDialog2;
import app.common2.TaskCallback;

public final class ServerUrlToolbarClickListener implements View.OnClickListener {
    public final int type;
    public final ServerUrlListActivity activity;

    public ServerUrlToolbarClickListener(ServerUrlListActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0: //0 onBackPressed()
                activity.onBackPressed();
                break;
            default: //1 ServerUrlDialog2.show + checker pass→startCountdown(true)
                // A fresh dialog is built on each click; none is kept between clicks.
                ServerUrlDialog2 dialog = new ServerUrlDialog2(activity);
                dialog.buildLayout();
                // The anonymous callback keeps a reference to the activity, so the dialog can
                // reach startCountdown after the click handler has returned.
                dialog.checker = new TaskCallback(activity) {
                    @Override
                    public void refreshServerList() {
                        activity.startCountdown(true);
                    }
                };
                dialog.show();
                break;
        }
    }
}
