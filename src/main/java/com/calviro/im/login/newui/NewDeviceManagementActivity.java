/*
 * Shows the login device history. onCreate styles the system bars, wires the back action, creates
 * a NewDeviceAdapter with an empty list and this activity as host, and attaches it to the history
 * list. Only then does it start HttpClient.getLoginDeviceRecords with a callback built from c_2,
 * this activity and 1, so the list exists, empty, from the first layout onward.
 */
package com.calviro.im.login.newui;

import android.os.Bundle;
import android.support.v4.media.c_2;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.MultiActionClickListener;

import com.chen.apilibrary.http.HttpClient;
import com.gyf.immersionbar.ImmersionBar;
import com.linkoo.chat.R;
import com.tencent.qcloud.tuikit.timcommon.component.ProfileCommonRowView;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;

import java.util.ArrayList;

public class NewDeviceManagementActivity extends BaseLightActivity {
    public static final int INITIAL_FLAG = 0;
    public ProfileCommonRowView currentDeviceRow;
    public TextView historyTitleView;
    public RecyclerView historyRecyclerView;

    public NewDeviceAdapter deviceAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_management_new);

        // Settings are collected on the builder and applied by init, so init must come after them.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(true);
        immersionBar.statusBarView(findViewById(R.id.status_bar_view));
        immersionBar.navigationBarColor(R.color.auth_bg_0);
        immersionBar.navigationBarDarkIcon(true);
        immersionBar.init();
        TitleBarLayout titleBar = findViewById(R.id.title_bar);

        // MultiActionClickListener gets this activity and index 0 for the title-bar back arrow.
        titleBar.setOnLeftClickListener(new MultiActionClickListener(this, 0));
        currentDeviceRow = findViewById(R.id.current_device_row);
        historyTitleView = findViewById(R.id.history_title);
        historyRecyclerView = findViewById(R.id.history_recycler_view);

        // Both adapter fields are set before setAdapter, because the RecyclerView may call
        // getItemCount as soon as it lays out.
        deviceAdapter = new NewDeviceAdapter();
        deviceAdapter.devices = new ArrayList<>();
        deviceAdapter.hostActivity = this;
        // A LinearLayoutManager gives a vertical scrolling list; a RecyclerView without a layout
        // manager shows no rows.
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        historyRecyclerView.setAdapter(deviceAdapter);

        // The request takes 0 as its second argument; its results reach the c_2 callback, as this
        // class has no handler of its own.
        HttpClient.getLoginDeviceRecords(new c_2(this, 1), 0);
    }
}
