/*
 * Base class for wallet screens. onCreate sets the secure flag where required, inflates a shared
 * page with a title bar, a swipe refresh layout and a scrolling content column, registers the
 * activity as an API listener, and then calls buildContent. Subclasses supply the title and
 * content, and getTitleText is called before buildContent, so a subclass can prepare state there.
 * onChanged posts its work to the manager's main handler. addSection stacks views in the content
 * column with top margins. onDestroy unregisters the listener, runs onHide and dismisses any
 * progress dialog.
 */
package com.calviro.im.wallet.ui;

import app.dispatch.DispatchRunnable;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.linkoo.chat.R;
import com.calviro.im.notice.NoticeActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

import app.ui.layout.ViewUtils;

import app.network.WalletManager;

import app.trade.ApiCallback;
import app.trade.ApiException;
import app.trade.OrderFormatter;

import app.wallet.handlers.ActivityRefreshListener;
import app.wallet.handlers.WalletNavClickListener;

public abstract class WalletBaseActivity extends
        BaseLightActivity implements ApiCallback {

    /**
     * Child count of an empty content column; addSection uses it to give the first section a
     * smaller margin.
     */
    public static final int INITIAL = 0;

    public TitleBarLayout titleBar;
    public SwipeRefreshLayout refreshLayout;
    public NestedScrollView scrollView;
    public LinearLayout contentLayout;

    /**
     * True between onResume and onPause.
     */
    public boolean resumed;
    /**
     * When set, finish replaces the exit animation with none.
     */
    public boolean animateFinish;

    /**
     * Does no work itself: it posts a DispatchRunnable bound to this activity to the manager's
     * main handler, so the handling runs on that handler's thread.
     */
    @Override
    public void onChanged() {
        WalletManager manager = WalletManager.getInstance();
        DispatchRunnable task =
                new DispatchRunnable(this, 27);

        manager.mainHandler.post(task);
    }

    public abstract String getTitleText();

    public abstract void buildContent();

    /**
     * Only identity screens count as secure: they get FLAG_SECURE in onCreate and run onHide on
     * every stop.
     */
    public boolean isSecureScreen() {
        return this instanceof WalletIdentityActivity;
    }

    /**
     * By default only notice screens allow pull-to-refresh; onCreate reads this once to enable the
     * refresh layout.
     */
    public boolean isRefreshEnabled() {
        return this instanceof NoticeActivity;
    }

    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    /**
     * The default only stops the spinner, so a pull on a screen with no loading logic does not
     * keep spinning.
     */
    public void refreshData() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Hook run on stop for secure screens and on destroy for every screen; empty by default.
     */
    public void onHide() {
    }

    /** Loads the screen again from the start. */
    public void reloadData() {
        refreshData();
    }

    /** Drops what the screen holds for the current account; screens with cached data override it. */
    public void resetState() {
    }

    public final void setTitleText(
            String title
    ) {
        titleBar.setTitle(
                title,
                ITitleBarLayout.Position.MIDDLE
        );
    }

    /**
     * Hides the icon and shows a text action; a null text hides the text and returns before
     * setting a listener, leaving any earlier listener attached.
     */
    public final void setRightAction(
            String text,
            View.OnClickListener listener
    ) {
        ImageView icon =
                titleBar.getRightIcon();

        icon.setVisibility(View.GONE);

        TextView right =
                titleBar.getRightTitle();

        right.setVisibility(
                text != null
                        ? View.VISIBLE
                        : View.GONE
        );

        if (text == null) {
            return;
        }

        right.setText(text);

        right.setTextColor(
                ContextCompat.getColor(
                        this,
                        R.color.wallet_accent
                )
        );

        titleBar.getRightGroup().setVisibility(
                View.VISIBLE
        );

        titleBar.setOnRightClickListener(listener);
    }

    /**
     * Icon counterpart of setRightAction: it hides the text, tints the icon with the accent colour
     * and sets its accessibility description.
     */
    public final void setRightIconAction(
            int icon,
            String contentDescription,
            View.OnClickListener listener
    ) {
        TextView right =
                titleBar.getRightTitle();

        right.setVisibility(View.GONE);

        ImageView imageView =
                titleBar.getRightIcon();

        imageView.setImageResource(icon);

        imageView.setColorFilter(
                ContextCompat.getColor(
                        this,
                        R.color.wallet_accent
                )
        );

        imageView.setContentDescription(
                contentDescription
        );

        imageView.setVisibility(
                View.VISIBLE
        );

        titleBar.getRightGroup().setVisibility(
                View.VISIBLE
        );

        titleBar.setOnRightClickListener(listener);
    }

    @Override
    public final void onCreate(
            Bundle savedInstanceState
    ) {
        super.onCreate(savedInstanceState);

        // The secure flag is applied before any content is set on the window.
        if (isSecureScreen()) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE
            );
        }

        setContentView(
                R.layout.activity_wallet_page
        );

        com.gyf.immersionbar.ImmersionBar immersionBar =
                com.gyf.immersionbar.ImmersionBar.with(this);

        // 0x30 masks the night-mode bits of uiMode
        immersionBar.statusBarDarkFont(
                !((getResources().getConfiguration().uiMode & 0x30) == 32)
        );

        immersionBar.statusBarView(
                findViewById(
                        R.id.status_bar_view
                )
        );

        immersionBar.navigationBarColor(
                R.color.wallet_page
        );

        // Same test as for the status bar: dark icons unless the night bits of uiMode equal 32,
        // the night-mode value.
        immersionBar.navigationBarDarkIcon(
                !((getResources().getConfiguration().uiMode & 0x30) == 32)
        );

        immersionBar.init();

        titleBar = findViewById(
                R.id.title_bar
        );

        // getTitleText runs here, before buildContent, so subclasses can initialise state in it.
        titleBar.setTitle(
                getTitleText(),
                ITitleBarLayout.Position.MIDDLE
        );

        titleBar.getRightIcon().setVisibility(
                View.GONE
        );

        titleBar.setOnLeftClickListener(
                new WalletNavClickListener(this, 2)
        );

        refreshLayout = findViewById(
                R.id.wallet_refresh
        );

        scrollView = findViewById(
                R.id.wallet_scroll
        );

        contentLayout = findViewById(
                R.id.wallet_content
        );

        refreshLayout.setColorSchemeResources(
                R.color.wallet_accent
        );

        // Read once here; a later change to isRefreshEnabled's result has no effect.
        refreshLayout.setEnabled(
                isRefreshEnabled()
        );

        refreshLayout.setOnRefreshListener(
                new ActivityRefreshListener(this)
        );

        // Pairs with the removal in onDestroy; without that removal the manager would keep holding
        // the destroyed activity.
        WalletManager
                .getInstance()
                .apiClient
                .listeners
                .add(this);

        // Runs last so subclasses can use titleBar, refreshLayout and contentLayout.
        buildContent();
    }

    /**
     * The first section gets a 16dp top margin, later ones 20dp.
     */
    public final void addSection(
            View view
    ) {
        addSectionWithMargin(
                view,
                getContentLayout()
                        .getChildCount() == INITIAL
                        ? 16
                        : 20
        );
    }

    /**
     * Keeps the view's own height only when it is a positive fixed size, otherwise wraps content;
     * width always matches the parent. E.g. a height of 120 px stays 120, while MATCH_PARENT (-1)
     * becomes WRAP_CONTENT.
     */
    public final void addSectionWithMargin(
            View view,
            int margin
    ) {
        ViewGroup.LayoutParams layoutParams =
                view.getLayoutParams();

        int height =
                (layoutParams != null && layoutParams.height > 0)
                        ? layoutParams.height
                        : ViewGroup.LayoutParams.WRAP_CONTENT;

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        height
                );

        params.topMargin =
                ViewUtils.dpToPx(this, margin);

        getContentLayout().addView(
                view,
                params
        );
    }

    public final void clearContent() {
        getContentLayout().removeAllViews();
    }

    /**
     * False once finishing has started or the activity has been destroyed.
     */
    public final boolean isAlive() {
        return !isFinishing()
                && !isDestroyed();
    }

    public final void showLoading() {
        ViewUtils.showProgressDialog(
                this,
                "",
                false
        );
    }

    /**
     * A null exception or one with code 4 shows nothing; otherwise a confirm dialog shows the text
     * from OrderFormatter.describeError.
     */
    public final void showError(
            ApiException exception
    ) {
        if (exception == null) {
            return;
        }

        if (exception.code == 4) {
            return;
        }

        ViewUtils.showConfirmDialog(
                this,
                null,
                OrderFormatter.describeError(
                        exception
                ),
                null,
                null
        );
    }

    /**
     * Toast counterpart of showError; it dereferences the exception without a null check, so
     * callers must pass one.
     */
    public static void showToastError(
            ApiException exception
    ) {
        if (exception.code == 4) {
            return;
        }

        ToastUtil.toastLongMessage(
                OrderFormatter.describeError(
                        exception
                )
        );
    }

    @Override
    public final void finish() {
        // overridePendingTransition must follow super.finish to replace the exit animation; zero
        // for both sides means none.
        super.finish();

        if (animateFinish) {
            overridePendingTransition(
                    0,
                    0
            );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Secure screens run onHide every time they leave view, not only when they are destroyed.
        if (isSecureScreen()) {
            onHide();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops API callbacks from reaching this activity while it tears down;
        // onHide then runs for every screen, secure or not.
        WalletManager.getInstance()
                .apiClient
                .listeners
                .remove(this);

        onHide();

        ViewUtils.dismissProgressDialog();

        super.onDestroy();
    }
}
