/*
 * Shows a form for adding a server entry, or editing one when a ServerIdBean arrives in the intent
 * extra "KEY_SERVER_ID_BEAN". In edit mode the ID and name fields are prefilled, the headings
 * change and the delete button is made visible. The scan, save and delete buttons share one
 * listener class, using codes 0, 1 and 2. A QR scan result comes back through onActivityResult and
 * replaces the ID field's text.
 */
package com.calviro.im.login.newui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.callbacks.MultiActionClickListener;
import app.callbacks.ServerIdClickListener;

import com.chen.apilibrary.bean.ServerIdBean;
import com.google.zxing.integration.android.IntentIntegrator;
import com.gyf.immersionbar.ImmersionBar;
import com.linkoo.chat.R;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

public class ServerIdAddActivityNew extends BaseLightActivity {
    public static final int defaultValue = 0;

    public View saveButton;
    public View deleteButton;
    public EditText serviceIdEdit;
    public EditText serviceNameEdit;
    public TextView titleMainText;
    /**
     * Null in add mode; otherwise the entry passed in by the caller.
     */
    public ServerIdBean editingServer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_id_add_new);

        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(true);
        immersionBar.statusBarView(findViewById(R.id.status_bar_view));
        immersionBar.navigationBarColor(R.color.auth_bg_0);
        immersionBar.navigationBarDarkIcon(true);
        immersionBar.init();
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        saveButton = findViewById(R.id.btn_save);
        deleteButton = findViewById(R.id.btn_delete);
        TextView scanQrcodeButton = findViewById(R.id.tv_scan);
        serviceIdEdit = findViewById(R.id.edit_service_id);
        serviceNameEdit = findViewById(R.id.edit_service_name);
        titleMainText = findViewById(R.id.tv_title_main);
        // Null when the extra is absent, which selects add mode: the "新增服务" title is used, and the
        // delete button keeps its layout visibility.
        editingServer = (ServerIdBean) getIntent().getSerializableExtra("KEY_SERVER_ID_BEAN");
        titleBar.setTitle(editingServer != null ? "编辑服务" : "新增服务", ITitleBarLayout.Position.MIDDLE);
        titleBar.setOnLeftClickListener(new MultiActionClickListener(this, 1));

        if (editingServer != null) {
            titleMainText.setText("编辑服务 ✏️");
            serviceIdEdit.setText(editingServer.serverId);
            serviceNameEdit.setText(editingServer.serverName);
            deleteButton.setVisibility(View.VISIBLE);
        }

        // Codes: 0 starts the scan, 1 saves and 2 deletes, as handled inside
        // ServerIdClickListener.
        scanQrcodeButton.setOnClickListener(new ServerIdClickListener(this, 0));
        saveButton.setOnClickListener(new ServerIdClickListener(this, 1));
        deleteButton.setOnClickListener(new ServerIdClickListener(this, 2));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the scanner's request code is used; a cancelled scan or any
        // other request leaves the ID field unchanged.
        if (requestCode == IntentIntegrator.REQUEST_CODE && resultCode == RESULT_OK) {
            // The scanned text is read as a serializable extra and cast to String before it
            // replaces whatever was typed.
            String scanResult = (String) data.getSerializableExtra("SCAN_RESULT");
            serviceIdEdit.setText(scanResult);
        }
    }
}
