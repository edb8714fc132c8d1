/*
 * Shows the two styles in a list, with the stored style ticked by the adapter. start saves the
 * caller's callback in a static field before launching the screen, and onCreate registers the
 * instance in a weak static reference. Both are cleared when that same instance is destroyed.
 */
package com.calviro.im.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ClickActionListener;
import app.common2.TaskCallback;
import app.ui2.ChatPageContext;
import app.verify.VerificationCodeSender;

import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

import java.lang.ref.WeakReference;

/**
 * Picks the interface style: 0 the classic screens, 1 the minimalist ones. The choice is kept in
 * the TUIKIT_DEMO_SETTINGS preferences and read at the next start.
 */
public class StyleSelectActivity extends BaseLightActivity {
    public static WeakReference instanceRef;
    /** Its target (the profile layout) hears of the new style. */
    public static TaskCallback styleChangedCallback;

    public TitleBarLayout titleBar;
    public StyleSelectAdapter adapter;
    public SharedPreferences preferences;

    /**
     * The callback is stored before launch because it travels in a static field, not in the
     * intent.
     */
    public static void start(Context context, TaskCallback callback) {
        styleChangedCallback = callback;
        context.startActivity(new Intent(context, StyleSelectActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reference is weak so the static field does not keep a destroyed activity in memory.
        instanceRef = new WeakReference(this);
        preferences = getSharedPreferences("TUIKIT_DEMO_SETTINGS", MODE_PRIVATE);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TitleBarLayout(this);
        titleBar.setTitle("界面风格", ITitleBarLayout.Position.MIDDLE);
        titleBar.setOnLeftClickListener(new ClickActionListener(this, 7));
        root.addView(titleBar);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new StyleSelectAdapter(new ChatPageContext(this), new String[]{"经典版", "简约版"});
        // With no stored choice, the running uiStyle is ticked. The value also serves as the row
        // position: 0 for classic, 1 for minimalist.
        adapter.selectedPosition = preferences.getInt("tuikit_demo_style", VerificationCodeSender.uiStyle);
        list.setAdapter(adapter);
        root.addView(list);
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the statics only while they still belong to this instance, so a newer screen
        // opened before this one is destroyed keeps its callback.
        if (instanceRef != null && instanceRef.get() == this) {
            instanceRef = null;
            styleChangedCallback = null;
        }
    }
}
