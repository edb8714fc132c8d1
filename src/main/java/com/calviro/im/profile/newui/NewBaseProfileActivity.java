/*
 * Subclasses supply the layout, the title and the view binding, and onCreate uses them in that
 * order. The layout is set before any lookup. The title bar is optional, and getTitleText is only
 * asked for when the layout has one. initView runs last, so the subclass sees a fully set-up
 * screen.
 */
package com.calviro.im.profile.newui;

import android.os.Bundle;
import android.view.View;

import app.callbacks.MultiActionClickListener;

import com.gyf.immersionbar.ImmersionBar;
import com.linkoo.chat.R;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

/**
 * Base of the new-style profile screens: shows the subclass's layout under a title bar whose back
 * arrow closes the screen, then lets the subclass bind its views.
 */
public abstract class NewBaseProfileActivity extends BaseLightActivity {
    public static final int INITIAL_INDEX = 0;

    public TitleBarLayout titleBar;

    public abstract int getLayoutResId();

    public abstract String getTitleText();

    public abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        View statusBar = findViewById(R.id.status_bar_view);
        ImmersionBar immersionBar = ImmersionBar.with(this).statusBarDarkFont(true);
        if (statusBar != null) immersionBar.statusBarView(statusBar);
        immersionBar.init();
        titleBar = findViewById(R.id.title_bar);
        // A layout without R.id.title_bar still works, but the screen then gets no back arrow from
        // this class.
        if (titleBar != null) {
            titleBar.setTitle(getTitleText(), ITitleBarLayout.Position.MIDDLE);
            titleBar.getRightIcon().setVisibility(View.GONE);
            titleBar.setOnLeftClickListener(new MultiActionClickListener(this, 23));
        }
        initView();
    }
}
