/*
 * Lists the three kit themes as a two-column grid of StyleItems, each holding its theme value and
 * title. The current theme is passed to ThemeSelectAdapter so it can tick it. start keeps the
 * caller's c_2 in a static field before launching, and the screen registers itself weakly. Both
 * statics are cleared only when that same instance is destroyed.
 */
package com.calviro.im.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.c_2;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.RequestContext;
import app.callbacks.ClickActionListener;
import app.ui2.GridSpacingDecoration;
import app.ui2.StyleItem;

import com.tencent.qcloud.tuicore.TUIThemeManager;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Picks the kit theme (light, lively, serious); the choice is applied at once and the profile
 * layout that opened the screen is told.
 */
public class ThemeSelectActivity extends BaseLightActivity {
    /** Holds the profile layout that opened this screen. */
    public static c_2 callback;
    /**
     * The reference is weak, so it does not keep a closed screen alive.
     */
    public static Reference activityRef;

    public TitleBarLayout titleBar;
    public ThemeSelectAdapter adapter;
    public int selectedStyle;

    public static void start(Context context, c_2 themeCallback) {
        callback = themeCallback;
        context.startActivity(new Intent(context, ThemeSelectActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference(this);
        // Read once at creation; the adapter keeps its own copy for ticking.
        selectedStyle = TUIThemeManager.getInstance().getCurrentTheme();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TitleBarLayout(this);
        titleBar.setTitle("主题", ITitleBarLayout.Position.MIDDLE);
        titleBar.setOnLeftClickListener(new ClickActionListener(this, 8));
        root.addView(titleBar);
        ArrayList<StyleItem> items = new ArrayList<>();
        String[] titles = {"轻量", "活泼", "严肃"};
        // Titles and themes are parallel arrays, so index i pairs the i-th title with the i-th
        // theme constant, and the two lengths must match.
        int[] themes = {TUIThemeManager.THEME_LIGHT, TUIThemeManager.THEME_LIVELY, TUIThemeManager.THEME_SERIOUS};
        for (int i = 0; i < themes.length; i++) {
            StyleItem item = new StyleItem();
            item.kind = themes[i];
            item.title = titles[i];
            items.add(item);
        }
        RecyclerView list = new RecyclerView(this);
        // Converts 12dp to pixels, for example 36 px at density 3, and uses it both as list
        // padding and as the gap between cards.
        int spacing = (int) (12 * getResources().getDisplayMetrics().density);
        list.setPadding(spacing, spacing, spacing, spacing);
        // With two columns, the three themes fill two rows, and the last card sits alone.
        list.setLayoutManager(new GridLayoutManager(this, 2));
        list.addItemDecoration(new GridSpacingDecoration(spacing, spacing));
        adapter = new ThemeSelectAdapter(new RequestContext(this, 0), items);
        adapter.selectedStyle = selectedStyle;
        list.setAdapter(adapter);
        root.addView(list);
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only this instance's registration is cleared, so a newer screen keeps its callback.
        if (activityRef != null && activityRef.get() == this) {
            activityRef = null;
            callback = null;
        }
    }
}
