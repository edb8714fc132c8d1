/*
 * Shows two tappable lists, chat styles and appearance modes, each built from the option lists and
 * current values of WQChatStyle. onCreate sets up the status bar and title bar, looks up both
 * containers and then calls refresh, which needs those containers to exist. A tap stores the new
 * value through WQChatStyle and calls refresh again. refresh throws away every row and rebuilds
 * both lists, so the check mark and accent colour move to the new choice.
 */
package com.calviro.im.profile.newui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callbacks.MultiActionClickListener;

import com.gyf.immersionbar.ImmersionBar;
import com.linkoo.chat.R;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.telegram.WQChatStyle;

/**
 * Picks the chat style (colour theme of the chat screens) and the appearance (light, dark or
 * following the system). A tap applies and saves the choice at once.
 */
public class ChatStyleActivity extends BaseLightActivity {
    public static final int INITIAL_INDEX = 0;

    public TitleBarLayout titleBar;
    public LinearLayout styleList;
    public LinearLayout appearanceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_style);
        View statusBar = findViewById(R.id.status_bar_view);
        ImmersionBar immersionBar = ImmersionBar.with(this).statusBarDarkFont(true);
        // The status bar view is optional in the layout; ImmersionBar is only pointed at it when
        // the layout has one.
        if (statusBar != null) immersionBar.statusBarView(statusBar);
        immersionBar.init();
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("聊天风格", ITitleBarLayout.Position.MIDDLE);
        titleBar.getRightIcon().setVisibility(View.GONE);
        titleBar.setOnLeftClickListener(new MultiActionClickListener(this, 21));
        styleList = findViewById(R.id.ll_chat_styles);
        appearanceList = findViewById(R.id.ll_appearance_modes);
        refresh();
    }

    public void refresh() {
        // Clearing each container first makes refresh repeatable; without removeAllViews every tap
        // would append a second copy of the list.
        styleList.removeAllViews();
        int current = WQChatStyle.getCurrentStyle();
        for (int style : WQChatStyle.ALL_STYLES) {
            // Each listener captures its own loop value, so a row always saves the style it shows.
            styleList.addView(createRow(WQChatStyle.titleFor(style), WQChatStyle.summaryFor(style), style == current,
                    v -> {
                        WQChatStyle.setCurrentStyle(style);
                        refresh();
                    }));
        }
        appearanceList.removeAllViews();
        int mode = WQChatStyle.getAppearanceMode();
        for (int appearance : WQChatStyle.ALL_APPEARANCES) {
            appearanceList.addView(createRow(WQChatStyle.appearanceTitle(appearance), null, appearance == mode,
                    v -> {
                        WQChatStyle.setAppearanceMode(appearance);
                        refresh();
                    }));
        }
    }

    private TextView createRow(String title, String summary, boolean selected, View.OnClickListener listener) {
        TextView row = new TextView(this);
        // 16 dp converted to pixels and truncated to int, e.g. 40 px at density 2.5 or 24 px at
        // density 1.5.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(selected ? WQChatStyle.ACCENT : Color.BLACK);
        // A selected row with title T and summary S reads "✓ T" with S on a second line;
        // appearance rows pass a null summary and stay on one line.
        row.setText((selected ? "✓ " : "") + title + (summary == null ? "" : "\n" + summary));
        row.setSelected(selected);
        row.setOnClickListener(listener);
        return row;
    }
}
