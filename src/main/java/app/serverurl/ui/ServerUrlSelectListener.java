package app.serverurl.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import com.chen.apilibrary.bean.MessageEvent;
import com.chen.apilibrary.bean.ServerUrlBean;
import com.calviro.im.login.serverurl.ServerUrlAdapter;
import com.calviro.im.login.serverurl.ServerUrlListActivity;

import app.server.ServerConfigUtils;

// With a list listener set, a click picks the server and closes the list screen:
// either the choice is handed back as the activity result, or it is saved and a refresh is posted.
// Without one, the clicked row just becomes the selected row.
@SuppressLint("NotifyDataSetChanged")
public final class ServerUrlSelectListener implements View.OnClickListener {
    public final ServerUrlAdapter adapter;
    public final ServerUrlBean serverUrl;
    public final int position;

    public ServerUrlSelectListener(ServerUrlAdapter adapter, ServerUrlBean serverUrl, int position) {
        this.adapter = adapter;
        this.serverUrl = serverUrl;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        android.support.v4.media.c_2 listener = adapter.listener;
        if (listener != null) {
            // The listener's target is cast to ServerUrlListActivity; any other owner throws
            // ClassCastException here.
            ServerUrlListActivity activity = (ServerUrlListActivity) listener.target;
            if (activity.selectMode) {
                Intent intent = new Intent();
                intent.putExtra("name", serverUrl.name);
                intent.putExtra("url", serverUrl.url);
                // The caller gets the choice as the name and url extras under result code 3.
                activity.setResult(3, intent);
            } else {
                ServerConfigUtils.saveSelectedServerUrl(serverUrl);
                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent("refresh_server_url"));
            }
            // Both branches close the list screen.
            activity.finish();
        } else {
            // Rebinding every row also clears the mark on the previously selected one.
            adapter.selectedIndex = position;
            adapter.notifyDataSetChanged();
        }
    }
}
