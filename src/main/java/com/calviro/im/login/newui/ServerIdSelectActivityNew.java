/*
 * Lists the saved server IDs and marks the one currently in use. onCreate builds the adapter from
 * ServerConfigUtils with the current ID, and onResume reloads the list so that entries added or
 * edited on other screens appear. The title bar carries a right-hand "编辑" text whose tap goes to
 * ServerIdEditClickListener, and row taps go through TaskCallback code 5. The static
 * selectCallback is cleared only when the activity is really finishing.
 */
package com.calviro.im.login.newui;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.MultiActionClickListener;
import app.callbacks.ReturnCallback;
import app.callbacks.ServerIdAddClickListener;
import app.callbacks.ServerIdEditClickListener;
import app.common2.TaskCallback;
import app.server.ServerConfigUtils;

import com.linkoo.chat.R;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseMinimalistLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

import java.lang.ref.WeakReference;

public class ServerIdSelectActivityNew extends BaseMinimalistLightActivity {

    public TitleBarLayout titleBar;
    public View addButton;
    public RecyclerView recyclerView;

    public ServerIdSelectAdapterNew adapter;
    public String selectedServerId;
    /**
     * Static, so it lives beyond any one instance until onDestroy clears it.
     */
    public static ReturnCallback selectCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new WeakReference<>(this);
        setContentView(R.layout.activity_server_id_select_new);

        titleBar = findViewById(R.id.title_bar);
        addButton = findViewById(R.id.btn_add);
        recyclerView = findViewById(R.id.recycler_view);

        titleBar.setTitle("服务列表", ITitleBarLayout.Position.MIDDLE);

        // Passing RIGHT sets the right-hand text, leaving the middle title in place; the icon is
        // then hidden so only the text shows.
        titleBar.setTitle("编辑", ITitleBarLayout.Position.RIGHT);
        titleBar.hideRightIcon();

        titleBar.setOnLeftClickListener(new MultiActionClickListener(this, 2));
        titleBar.getRightGroup().setOnClickListener(new ServerIdEditClickListener(this));

        // The selection is read once here; onResume refreshes the list but not this ID.
        selectedServerId = ServerConfigUtils.normalizeServiceId();
        adapter = new ServerIdSelectAdapterNew();
        // The adapter's fields are assigned directly, so notifyDataSetChanged is needed for the
        // rows to pick them up.
        adapter.selectedServerId = selectedServerId;
        adapter.serverIds = ServerConfigUtils.getServerIdList();
        adapter.notifyDataSetChanged();

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.itemClickListener = new TaskCallback(this, 5);
        addButton.setOnClickListener(new ServerIdAddClickListener(0));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards against a resume when the adapter was never created.
        if (adapter != null) {
            adapter.serverIds = ServerConfigUtils.getServerIdList();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is destroyed for recreation, such as on rotation,
        // so the callback survives that case and is dropped only on a real exit.
        if (isFinishing()) {
            selectCallback = null;
        }
    }
}
