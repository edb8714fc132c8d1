/*
 * Shows the server address list, default entries first and custom ones after, and lets the user
 * choose automatic or manual route fetching. onCreate stores a weak reference to the activity,
 * reads the isSelect extra and builds the views, wiring the back, add, refresh, auto and manual
 * controls to one click listener type told apart by integer codes 0 to 4. switchMode saves the
 * chosen mode with Hawk and restyles the segment buttons and refresh area. startCountdown
 * throttles manual refreshes for 30 seconds using a static end time, so a countdown carries over
 * when the activity is recreated in the same process. onDestroy cancels the timer and every
 * pending delay probe held by the adapter.
 */
package com.calviro.im.login.newui;

import app.push.ResultDispatcher;

import app.dispatch.TaskRunnable;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ServerUrlClickListener2;
import app.callbacks.ServerUrlCallback;
import app.callbacks.CountdownTimer;

import com.chen.apilibrary.bean.ServerUrlBean;
import com.chen.apilibrary.http.NetworkUtils;
import com.linkoo.chat.R;
import com.orhanobut.hawk.Hawk;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseMinimalistLightActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import app.route.RouteManager;
import app.route.TrueSupplier;

import app.server.ServerConfigUtils;

public class ServerUrlListActivityNew extends BaseMinimalistLightActivity {

    /**
     * Static so other code can reach the live instance without keeping it from being garbage
     * collected; onDestroy clears it only while it still points at this instance.
     */
    public static WeakReference<ServerUrlListActivityNew> instanceRef;
    public TitleBarLayout titleBar;
    public LinearLayout refreshLayout;
    public TextView countdownText;
    public TextView refreshText;
    public ImageView refreshIcon;
    public TextView addButton;
    public RecyclerView recyclerView;
    public ServerUrlAdapterNew adapter;
    public boolean selectMode = false;
    public CountdownTimer countDownTimer;
    /**
     * Absolute end of the refresh countdown on the SystemClock.elapsedRealtime clock, in
     * milliseconds; static so it outlives a single activity instance, and 0 means no countdown has
     * been started.
     */
    public static long countdownEndTime = 0L;
    /**
     * Blocks a second fresh countdown while one is running; nothing in this class sets it back to
     * false.
     */
    public boolean countingDown = false;
    public TextView autoButton;
    public TextView manualButton;
    public TextView autoHintText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceRef = new WeakReference<>(this);
        setContentView(R.layout.activity_server_url_list_new);
        selectMode = getIntent().getBooleanExtra("isSelect", false);
        initView();
    }

    private void initView() {
        titleBar = findViewById(R.id.title_bar);
        refreshLayout = findViewById(R.id.llRefresh);
        countdownText = findViewById(R.id.tvCountdown);
        refreshText = findViewById(R.id.tvRefresh);
        refreshIcon = findViewById(R.id.icRefresh);
        addButton = findViewById(R.id.btn_add);
        autoButton = findViewById(R.id.tvAuto);
        manualButton = findViewById(R.id.tvManual);
        autoHintText = findViewById(R.id.lineAutoHint);
        recyclerView = findViewById(R.id.recycler_view);

        // 标题栏左侧返回按钮
        titleBar.setOnLeftClickListener(new ServerUrlClickListener2(this, 0));

        // 初始化 RecyclerView
        adapter = new ServerUrlAdapterNew(this);
        // Runs after the adapter is created, because loadUrlList does nothing while adapter is
        // null.
        loadUrlList();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.selectionListener = new ServerUrlCallback(this);

        // 添加按钮
        addButton.setOnClickListener(new ServerUrlClickListener2(this, 1));

        // 刷新按钮
        refreshLayout.setOnClickListener(new ServerUrlClickListener2(this, 2));

        // 自动/手动切换按钮
        autoButton.setOnClickListener(new ServerUrlClickListener2(this, 3));
        manualButton.setOnClickListener(new ServerUrlClickListener2(this, 4));

        // 按已保存的设置切换自动/手动模式
        switchMode(ServerConfigUtils.isGetUrlListByManual());

        // 如果之前有倒计时在进行，恢复它
        if (countdownEndTime > SystemClock.elapsedRealtime()) {
            startCountdown(true);
        }
    }

    public final void switchMode(boolean isManual) {
        // Evaluated before the new mode is stored, so it is true only when switching to automatic
        // while ServerConfigUtils still reports manual; choosing automatic again while already
        // automatic sends no extra route request.
        boolean isChangeUrlModel = !isManual && ServerConfigUtils.isGetUrlListByManual();
        if (isManual) {
            // Entering manual mode cancels the current route operation before the flag is saved.
            RouteManager.cancelCurrent();
        }
        Hawk.put("KEY_GET_URL_LIST_BY_MANUAL", isManual);
        if (isChangeUrlModel) {
            RouteManager.requestRoutes(true, null);
        }

        // 更新选中/未选中状态
        autoButton.setSelected(!isManual);
        manualButton.setSelected(isManual);

        // 更新按钮样式
        if (isManual) {
            // 手动选中状态
            manualButton.setBackgroundResource(R.drawable.bg_line_segment_button_selected);
            manualButton.setTextColor(Color.WHITE);
            // 自动未选中状态
            autoButton.setBackground(null);
            autoButton.setTextColor(ContextCompat.getColor(this, R.color.newui_txt_2));
            // 手动模式：显示刷新区域，隐藏自动提示
            refreshLayout.setVisibility(View.VISIBLE);
            autoHintText.setVisibility(View.GONE);
        } else {
            // 自动选中状态
            autoButton.setBackgroundResource(R.drawable.bg_line_segment_button_selected);
            autoButton.setTextColor(Color.WHITE);
            // 手动未选中状态
            manualButton.setBackground(null);
            manualButton.setTextColor(ContextCompat.getColor(this, R.color.newui_txt_2));
            // 自动模式：隐藏刷新区域，显示自动提示
            refreshLayout.setVisibility(View.GONE);
            autoHintText.setVisibility(View.VISIBLE);
        }

        // 控制刷新按钮是否可点击（自动模式时禁用）
        refreshLayout.setEnabled(isManual);

        // 更新刷新按钮的启用/禁用状态样式
        updateRefreshStyle(isManual);
    }

    public final void startCountdown(boolean isResume) {
        // A running countdown ignores repeated taps, but a resume call from initView always gets
        // through so the new instance starts its own timer.
        if (countingDown && !isResume) {
            return;
        }

        countingDown = true;

        if (!isResume) {
            // Only a fresh start fetches routes and sets a new end time; a resume keeps the stored
            // end time.
            RouteManager.fetchRouteSources(new TrueSupplier(), new ResultDispatcher(14));
            // 设置新的结束时间
            countdownEndTime = SystemClock.elapsedRealtime() + (30 * 1000L);
        }

        // 禁用刷新按钮并更新样式
        updateRefreshStyle(false);

        // 取消之前的计时器
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // 计算剩余时间
        long remainingTime = countdownEndTime - SystemClock.elapsedRealtime();
        // Clamped so a countdown that ran out between the check in initView and this line starts
        // the timer at zero instead of a negative length.
        if (remainingTime < 0) {
            remainingTime = 0;
        }

        // 启动新的计时器，使用 remainingTime 作为参数
        countDownTimer = new CountdownTimer(this, remainingTime, 0);
        countDownTimer.start();
    }

    /**
     * 更新刷新按钮的启用/禁用状态样式
     */
    public final void updateRefreshStyle(boolean enabled) {
        if (enabled) {
            refreshText.setTextColor(ContextCompat.getColor(this, R.color.newui_accent));
            refreshIcon.setAlpha(1.0f);
        } else {
            refreshText.setTextColor(ContextCompat.getColor(this, R.color.newui_txt_3));
            refreshIcon.setAlpha(0.5f);
        }
    }

    public final void loadUrlList() {
        if (adapter != null) {
            List<ServerUrlBean> defaultUrls = ServerConfigUtils.getDefaultServerUrlList();
            // Marks each bean in place, entries from the default list as default and saved entries
            // as custom, so rows can be tagged.
            defaultUrls.forEach(u -> u.isDefault = true);

            List<ServerUrlBean> customUrls = ServerConfigUtils.getServerUrlList();
            customUrls.forEach(u -> u.isDefault = false);

            // Defaults come first, then custom entries; for example 2 defaults and 1 custom give
            // default rows at positions 0 and 1 and the custom row at 2.
            ArrayList<ServerUrlBean> items = new ArrayList<>();
            items.addAll(defaultUrls);
            items.addAll(customUrls);

            // Posted through runOnUiThread, which runs the task immediately when already on the UI
            // thread.
            runOnUiThread(new TaskRunnable(this, items, 7));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads on every resume so the list matches the stored addresses whenever the activity
        // returns to the foreground.
        loadUrlList();
    }

    @Override
    public final void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (adapter != null) {
            adapter.hasSelection = true;
            HashMap delayRequests = adapter.pingTaskByUrl;
            // Cancels every outstanding delay request, then empties both maps and removes all
            // queued messages from the adapter's handler so no queued work runs after destruction.
            for (NetworkUtils.DelayRequest request : (Collection<NetworkUtils.DelayRequest>) delayRequests.values()) {
                request.cancel();
            }
            delayRequests.clear();
            adapter.delayByUrl.clear();
            adapter.mainHandler.removeCallbacksAndMessages(null);
        }
        // Compared by identity, so a newer instance that has already replaced instanceRef keeps
        // its reference.
        if (instanceRef != null && instanceRef.get() == this) {
            instanceRef.clear();
        }
        super.onDestroy();
        isFinishing();
    }
}
