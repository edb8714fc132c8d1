/*
 * Builds one row per entry of SoundPlayer.KNOWN_SOUND_NAMES. Each row is tagged with its sound
 * name and given a click listener that receives that name. Once the rows exist, the stored choice
 * is read from Hawk and passed to updateSelection, which sets every row's colour, check mark and
 * text. Rows have no text until that call. updateSelection is public, so it can run again whenever
 * the choice changes.
 */
package com.calviro.im.profile.newui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callbacks.MultiActionClickListener;
import app.main.support.SoundPlayer;

import com.gyf.immersionbar.ImmersionBar;
import com.linkoo.chat.R;
import com.orhanobut.hawk.Hawk;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

/**
 * Picks the new-message sound: each row names a sound; a tap saves it, plays it once and marks it.
 */
public class MessageSoundActivity extends BaseLightActivity {
    public static final int INITIAL_INDEX = 0;

    public TitleBarLayout titleBar;
    public LinearLayout soundList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_sound);
        View statusBar = findViewById(R.id.status_bar_view);
        ImmersionBar immersionBar = ImmersionBar.with(this).statusBarDarkFont(true);
        if (statusBar != null) immersionBar.statusBarView(statusBar);
        immersionBar.init();
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("新消息提示音", ITitleBarLayout.Position.MIDDLE);
        titleBar.getRightIcon().setVisibility(View.GONE);
        titleBar.setOnLeftClickListener(new MultiActionClickListener(this, 22));
        soundList = findViewById(R.id.ll_sounds);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        for (String name : SoundPlayer.KNOWN_SOUND_NAMES) {
            TextView row = new TextView(this);
            row.setPadding(padding, padding, padding, padding);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // The tag is the only link from a row back to its sound name; updateSelection reads it
            // back.
            row.setTag(name);
            row.setOnClickListener(new app.dispatch.MultiActionClickListener(this, name, 11));
            soundList.addView(row);
        }
        // When nothing has been stored yet, "ding" is marked as the current sound.
        updateSelection(Hawk.get("wuquan_new_message_sound", "ding"));
    }

    /**
     * Marks the row of this sound and unmarks the others.
     */
    public void updateSelection(String soundName) {
        // Assumes every child of soundList is a TextView tagged with a sound name, as onCreate
        // builds them.
        for (int i = 0; i < soundList.getChildCount(); i++) {
            TextView row = (TextView) soundList.getChildAt(i);
            String name = (String) row.getTag();
            // Exact, case-sensitive match; a null soundName marks no row.
            boolean selected = name.equals(soundName);
            row.setSelected(selected);
            row.setTextColor(selected ? 0xFF3390EC : Color.BLACK);
            row.setText((selected ? "✓ " : "") + SoundPlayer.getSoundDisplayName(this, name));
        }
    }
}
