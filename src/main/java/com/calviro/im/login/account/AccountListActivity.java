/*
 * Hosts the account switcher screen. It builds the title bar, list and add button, gives the
 * adapter a list and a back-reference, and switches between switch and manage views through
 * refreshViews. Clicks go to shared listener classes that carry small action codes, and every
 * resume submits a task to the helper's executor. Async work is meant to be checked with
 * isRequestValid, which onDestroy invalidates by bumping generation.
 */
package com.calviro.im.login.account;

import app.connection.TaskDispatcher;

import app.dispatch.AccountListClickListener;
import app.dispatch.CallbackDispatcher;
import app.dispatch.RestartAppRunnable;

import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common2.TaskCallback;
import app.support.TaskRunnable;

import com.chen.database.entity.User;
import com.linkoo.chat.R;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class AccountListActivity extends BaseLightActivity {

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public TaskDispatcher helper;
    public RestartAppRunnable pendingTask;
    public int requestCode;
    public String requestTag;
    /**
     * Raised in onDestroy, so any callback holding an earlier value fails isRequestValid.
     */
    public long generation;
    public boolean isActive;
    public AccountAdapter adapter;
    private List<User> users = new ArrayList<>();
    public boolean manageMode = false;
    public TitleBarLayout titleBar;
    public RecyclerView recyclerView;
    public TextView addButton;
    public TextView titleText, subTitleText;
    public static final int DEFAULT_CODE = 0;

    /**
     * True only while the activity is active, not finishing or destroyed, and still on the
     * generation, code and tag the caller captured. For example, a request captured at generation
     * 3 is rejected once onDestroy has raised generation to 4.
     */
    public static boolean isRequestValid(AccountListActivity activity, long sessionId, int sessionCode, String sessionTag) {
        return activity.isActive && sessionId == activity.generation && sessionCode == activity.requestCode
                && TextUtils.equals(sessionTag, activity.requestTag) && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Pushes manageMode into the adapter and the header widgets, so it must run after onCreate has
     * found the views. In manage mode the right title and add button are hidden, which leaves back
     * as the way out.
     */
    public final void refreshViews() {
        adapter.manageMode = manageMode;
        adapter.notifyDataSetChanged();
        titleBar.getRightTitle().setVisibility(manageMode ? View.GONE : View.VISIBLE);
        titleBar.setTitle(manageMode ? "管理账号" : "切换账号", ITitleBarLayout.Position.MIDDLE);

        addButton.setVisibility(manageMode ? View.GONE : View.VISIBLE);
        titleText.setText(manageMode ? "清除登录痕迹" : "轻触头像以切换账号");
        subTitleText.setVisibility(manageMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while isActive is set. Otherwise the first press leaves manage
        // mode and only a later one closes the screen.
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
        setContentView(R.layout.activity_account_list);
        titleBar = findViewById(R.id.demo_select_title_bar);
        addButton = findViewById(R.id.btn_add);
        titleText = findViewById(R.id.tvTitle);
        subTitleText = findViewById(R.id.tvSubTitle);
        recyclerView = findViewById(R.id.recycler_view);

        titleBar.setTitle("切换账号", ITitleBarLayout.Position.MIDDLE);
        titleBar.setTitle("管理", ITitleBarLayout.Position.RIGHT);
        titleBar.hideRightIcon();
        // Codes 0, 1 and 2 tell the shared listener class apart for the left group, the right
        // title and the add button.
        titleBar.getLeftGroup().setOnClickListener(new AccountListClickListener(this, DEFAULT_CODE));
        titleBar.getRightTitle().setOnClickListener(new AccountListClickListener(this, DEFAULT_CODE + 1));

        adapter = new AccountAdapter();
        adapter.users = new ArrayList<>();
        adapter.manageMode = false;
        adapter.activity = this;
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        addButton.setOnClickListener(new AccountListClickListener(this, DEFAULT_CODE + 2));
        adapter.listener = new TaskCallback(this, DEFAULT_CODE + 1);
        // Created in onCreate, which always precedes onResume, so the executor lookup in onResume
        // finds it set.
        helper = new TaskDispatcher((ContextWrapper) this);
        manageMode = false;
        refreshViews();
    }

    @Override
    public void onDestroy() {
        // Bumping generation and clearing isActive makes every outstanding isRequestValid check
        // fail. Removing pendingTask keeps a runnable already posted to mainHandler from running
        // after destroy.
        generation++;
        isActive = false;
        if (pendingTask != null) {
            mainHandler.removeCallbacks(pendingTask);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the task is submitted again each time the screen returns to the
        // foreground. Here helper.second is used as an ExecutorService.
        super.onResume();
        ((ExecutorService) helper.second).execute(new TaskRunnable(helper, new CallbackDispatcher(this, DEFAULT_CODE), 1));
    }
}
