/*
 * Shows the server address list with defaults first and custom entries after, a switch between
 * automatic and manual route fetching saved with Hawk, and a manual refresh throttled by a
 * countdown. initView builds the views and the adapter, applies the stored mode, and resumes a
 * countdown when the static countdownSeconds is positive. A fresh countdown lasts 30 seconds and
 * fetches routes first, while a resumed countdown takes its length in whole seconds from
 * countdownSeconds. The back and add controls share one listener type and the refresh, auto and
 * manual controls share another, each told apart by an integer code.
 */
package com.calviro.im.login.serverurl;

import app.push.ResultDispatcher;

import android.os.Bundle;
import android.support.v4.media.c_2;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.TaskRunnable;
import app.callbacks.CountdownTimer;

import app.serverurl.ui.ServerUrlToolbarClickListener;
import app.serverurl.ui.ServerUrlListClickListener;

import com.chen.apilibrary.bean.ServerUrlBean;
import com.linkoo.chat.R;
import com.orhanobut.hawk.Hawk;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.route.TrueSupplier;
import app.route.RouteManager;

import app.server.ServerConfigUtils;

public class ServerUrlListActivity extends BaseLightActivity {

    public TitleBarLayout titleBar;
    public RelativeLayout refreshLayout;
    public TextView countdownText;
    public TextView refreshText;
    public ImageView refreshIcon;
    public TextView addButton;
    public RecyclerView recyclerView;
    public ServerUrlAdapter adapter;
    public boolean selectMode = false; // 是否为选择模式
    /**
     * Seconds used for a resumed countdown; static so a recreated activity can read it, and any
     * positive value makes initView resume the countdown.
     */
    public static int countdownSeconds;
    public boolean countingDown =false;
    public TextView autoButton;
    public TextView manualButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new WeakReference<>(this);

        setContentView(R.layout.activity_server_url_list);
        selectMode = getIntent().getBooleanExtra("isSelect", false);
        initView();
    }

    private void initView() {
        titleBar = findViewById(R.id.demo_select_title_bar);
        refreshLayout = findViewById(R.id.llRefresh);
        countdownText = findViewById(R.id.tvCountdown);
        refreshText = findViewById(R.id.tvRefresh);
        refreshIcon = findViewById(R.id.icRefresh);
        addButton = findViewById(R.id.btn_add);
        autoButton = findViewById(R.id.tvAuto);
        manualButton = findViewById(R.id.tvManual);
        recyclerView = findViewById(R.id.recycler_view);

        // 标题栏
        titleBar.setTitle("线路列表", ITitleBarLayout.Position.MIDDLE);
        titleBar.hideRightIcon();

        // 标题栏左侧返回按钮
        titleBar.getLeftGroup().setOnClickListener(new ServerUrlToolbarClickListener(this, 0));

        // 初始化 RecyclerView
        adapter = new ServerUrlAdapter();
        adapter.items = new ArrayList<>();
        // -1 matches no position, so no row starts selected by index.
        adapter.selectedIndex = -1;
        adapter.activity = this;
        // Called after the adapter exists because loadUrlList skips its work while adapter is
        // null.
        loadUrlList();

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.listener = new c_2(this, 2);

        // 添加按钮
        addButton.setOnClickListener(new ServerUrlToolbarClickListener(this, 1));

        // 刷新按钮
        refreshLayout.setOnClickListener(new ServerUrlListClickListener(this, 0));

        // 自动/手动切换按钮
        autoButton.setOnClickListener(new ServerUrlListClickListener(this, 1));
        manualButton.setOnClickListener(new ServerUrlListClickListener(this, 2));

        // 按已保存的设置切换自动/手动模式
        switchMode(ServerConfigUtils.isGetUrlListByManual());
        if (countdownSeconds>0){
            startCountdown(true);
        }
    }

    public final void switchMode(boolean isManual) {
        // Read before the new mode is stored, so a route request is sent only when switching from
        // manual to automatic.
        boolean changedToAuto = !isManual && ServerConfigUtils.isGetUrlListByManual();
        if (isManual) {
            RouteManager.cancelCurrent();
        }
        Hawk.put("KEY_GET_URL_LIST_BY_MANUAL", isManual);
        if (changedToAuto) {
            RouteManager.requestRoutes(true, null);
        }
        // 更新按钮样式
        autoButton.setSelected(!isManual);
        manualButton.setSelected(isManual);
        // 刷新区域仅在手动模式下可点击
        refreshLayout.setEnabled(isManual);
        // The countdown text uses the theme color only in manual mode.
        countdownText.setTextColor(isManual? getColor(R.color.theme_main):0x000000);

        // 更新刷新按钮的启用/禁用状态样式
        updateRefreshStyle(isManual);
    }

    public final void startCountdown(boolean countinue) {
        // 如果已经开始倒计时且不是续传，则直接返回
        if (countingDown&&!countinue) {
            return;
        }
        // 开始倒计时前，先设置一个标志防止重复触发
        countingDown = true;
        if (!countinue){
            // Routes are fetched only on a fresh start, not on a resume.
            RouteManager.fetchRouteSources(new TrueSupplier(), new ResultDispatcher(14));
        }
        // 禁用刷新按钮并更新样式
        updateRefreshStyle(false);

        // 启动倒计时
        long totalSeconds = countinue ? countdownSeconds : 30;
        new CountdownTimer(this, totalSeconds * 1000L, 1).start();
    }

    /**
     * 更新刷新按钮的启用/禁用状态样式
     */
    public final void updateRefreshStyle(boolean enabled) {
        // 更新文字颜色
        refreshText.setTextColor(getColor(enabled ? R.color.theme_main : R.color.tab_unchecked_color));

        // 更新背景色

        refreshLayout.setBackgroundColor(getColor(enabled ? R.color.theme_light : R.color.color_eff1f4));

        // 更新图标
        refreshIcon.setImageResource(enabled?R.drawable.refresh:R.drawable.refresh2);
    }

    /**
     * Same merge as the newer list screen: default entries are flagged default and saved ones
     * custom, defaults go first, and the result is passed to the UI thread.
     */
    public final void loadUrlList() {
        if (adapter != null) {
            List<ServerUrlBean> defaultUrls = ServerConfigUtils.getDefaultServerUrlList();
            defaultUrls.forEach(u -> u.isDefault = true);

            List<ServerUrlBean> customUrls = ServerConfigUtils.getServerUrlList();
            customUrls.forEach(u -> u.isDefault = false);

            ArrayList<ServerUrlBean> items = new ArrayList<>();
            items.addAll(defaultUrls);
            items.addAll(customUrls);

            runOnUiThread(new TaskRunnable(this, items, 1));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloaded on each resume so the list matches the stored addresses.
        loadUrlList();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        isFinishing();
    }
}
