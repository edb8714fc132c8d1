/*
 * Hosts the newer account switcher screen. It sets immersive bars, a title bar whose right text
 * toggles manage mode, a list backed by NewAccountAdapter and an add-account button. refreshViews
 * mirrors manageMode into the adapter and the header texts. The onCreate listeners and the adapter
 * callback all carry action codes. Each resume submits a task to the helper's executor.
 * isRequestValid lets async results confirm that the screen and request are still current, and
 * onDestroy invalidates them by bumping generation.
 */
package com.calviro.im.login.newui;

import app.connection.TaskDispatcher;

import app.dispatch.CallbackDispatcher;
import app.dispatch.RestartAppRunnable;

import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.AccountListClickListener;

import com.gyf.immersionbar.ImmersionBar;
import com.linkoo.chat.R;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import app.common2.TaskCallback;
import app.support.TaskRunnable;

public class NewAccountListActivity extends BaseLightActivity {

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public TaskDispatcher helper;
    public RestartAppRunnable pendingTask;
    public int requestCode;
    public String requestTag;
    /**
     * Raised in onDestroy, so callbacks that captured an earlier value fail isRequestValid.
     */
    public long generation;
    public boolean isActive;
    public NewAccountAdapter adapter;
    public boolean manageMode = false;
    public TitleBarLayout titleBar;
    public RecyclerView recyclerView;
    public LinearLayout addAccountButton;
    public TextView hintText, subHintText;
    public static final int DEFAULT_CODE = 0;

    /**
     * Passes only when the activity is active, not finishing or destroyed, and all three captured
     * values still match. For example, a callback captured with generation 5 is refused after
     * onDestroy moves generation to 6.
     */
    public static boolean isRequestValid(NewAccountListActivity activity, long generation, int requestCode, String requestTag) {
        return activity.isActive && generation == activity.generation && requestCode == activity.requestCode
                && TextUtils.equals(requestTag, activity.requestTag) && !activity.isFinishing() && !activity.isDestroyed();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while isActive is set. In manage mode the first press only returns to
        // the switch view.
        if (isActive) {
            return;
        }
        if (manageMode) {
            manageMode = false;
            refreshViews();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_list_new);

        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(true);
        immersionBar.statusBarView(findViewById(R.id.status_bar_view));
        immersionBar.navigationBarColor(R.color.auth_bg_0);
        immersionBar.navigationBarDarkIcon(true);
        immersionBar.init();

        titleBar = findViewById(R.id.account_title_bar);
        recyclerView = findViewById(R.id.recycler_view);
        addAccountButton = findViewById(R.id.btn_add_account);
        hintText = findViewById(R.id.tv_hint);
        subHintText = findViewById(R.id.tv_sub_hint);
        // 设置标题栏
        titleBar.setTitle("切换账号", ITitleBarLayout.Position.MIDDLE);
        titleBar.getRightTitle().setText("管理");
        titleBar.getRightTitle().setVisibility(View.VISIBLE);

        // 隐藏右侧图标，右侧只显示文字
        titleBar.hideRightIcon();

        titleBar.setOnLeftClickListener(new AccountListClickListener(this, DEFAULT_CODE));
        // Codes 0 and 1 separate the back action from the right-title tap. The add button further
        // down uses code 2.
        titleBar.getRightTitle().setOnClickListener(new AccountListClickListener(this, DEFAULT_CODE + 1));

        // 初始化适配器
        adapter = new NewAccountAdapter();
        adapter.users = new ArrayList<>();
        adapter.manageMode = false;
        adapter.activity = this;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // 设置回调监听器
        adapter.listener = new TaskCallback(this, DEFAULT_CODE + 2);

        // 设置添加账号按钮的点击事件
        addAccountButton.setOnClickListener(new AccountListClickListener(this, DEFAULT_CODE + 2));

        // 刷新视图
        refreshViews();

        // 初始化帮助类
        helper = new TaskDispatcher((ContextWrapper) this);
    }

    /**
     * Must run after the views and adapter exist, which is why onCreate calls it only after
     * building them. The right title stays visible here, and its text changes between 管理 and 完成
     * ("done").
     */
    public final void refreshViews() {
        // 更新适配器的管理模式
        adapter.manageMode = manageMode;
        // Rebinds every row so that the switch and delete buttons follow the new mode.
        adapter.notifyDataSetChanged();

        // 更新标题和按钮
        titleBar.getRightTitle().setText(manageMode ? "完成" : "管理");
        titleBar.setTitle(manageMode ? "管理账号" : "切换账号", ITitleBarLayout.Position.MIDDLE);

        // 修改提示文字
        hintText.setText(manageMode ? "清除登录痕迹" : "轻触头像以切换账号");

        // 副标题仅在管理模式下显示
        subHintText.setVisibility(manageMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        // Bumping generation and clearing isActive make pending checks fail. Removing pendingTask
        // stops a runnable already posted to mainHandler from running on a dead screen.
        generation++;
        isActive = false;
        if (pendingTask != null) {
            mainHandler.removeCallbacks(pendingTask);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // helper is created at the end of onCreate, which always runs first, so it is set by now.
        // A new task is submitted on every resume.
        super.onResume();
        ((ExecutorService) helper.second).execute(new TaskRunnable(helper, new CallbackDispatcher(this, DEFAULT_CODE + 2), 1));
    }
}
