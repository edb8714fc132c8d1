/*
 * Sends a click on the server list screen to one activity action, chosen by the type fixed at
 * construction, so a single class can serve several views. Any type other than 0 or 1 falls
 * through to switchMode(true).
 */
package app.serverurl.ui;

import android.view.View;

import com.calviro.im.login.serverurl.ServerUrlListActivity;

public final class ServerUrlListClickListener implements View.OnClickListener {
    public final int type;
    public final ServerUrlListActivity activity;

    public ServerUrlListClickListener(ServerUrlListActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0: //0 startCountdown(false)
                activity.startCountdown(false);
                break;
            case 1: //1 switchMode(false)
                activity.switchMode(false);
                break;
            default: //2 switchMode(true)
                activity.switchMode(true);
                break;
        }
    }
}
