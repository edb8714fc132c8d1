/*
 * Builds the about screen in code with no layout file: a vertical LinearLayout holds a title bar,
 * whose left button goes to ClickActionListener, and one padded TextView with the version text.
 */
package com.calviro.im.profile;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callbacks.ClickActionListener;

import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

/**
 * About the app: its version.
 */
public class AboutIMActivity extends BaseLightActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TitleBarLayout titleBar = new TitleBarLayout(this);
        titleBar.setTitle("关于", ITitleBarLayout.Position.MIDDLE);
        titleBar.setOnLeftClickListener(new ClickActionListener(this, 1));
        root.addView(titleBar);
        TextView version = new TextView(this);
        // 16 dp turned into pixels by screen density; for example, density 3.0 gives 48 px on each
        // side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        version.setPadding(padding, padding, padding, padding);
        version.setText("版本 V2.21");
        root.addView(version);
        setContentView(root);
    }
}
