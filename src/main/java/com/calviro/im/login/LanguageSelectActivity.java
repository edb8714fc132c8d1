/*
 * Builds the language screen in code: a title bar whose left button goes to ClickActionListener,
 * and a RecyclerView whose LanguageSelectAdapter ticks the current language.
 */
package com.calviro.im.login;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.RequestContext;
import app.callbacks.ClickActionListener;
import app.ui2.LanguageSelectAdapter;

import com.linkoo.chat.R;
import com.tencent.qcloud.tuicore.TUIThemeManager;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

import java.util.LinkedHashMap;

/**
 * Picks the app language (simplified Chinese or English); a tap switches at once.
 */
public class LanguageSelectActivity extends BaseLightActivity {
    public TitleBarLayout titleBar;
    public LanguageSelectAdapter adapter;
    public RequestContext requestContext;
    /** Display name to language code, Chinese first. */
    public final LinkedHashMap<String, String> languages = new LinkedHashMap<>();
    public String currentLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Insertion order fixes the rows, so index 0 is zh and index 1 is en, which matches the
        // selectedIndex set below.
        languages.put("简体中文", "zh");
        languages.put("English", "en");
        // The current language is read from the kit theme manager's locale; for example, a Chinese
        // locale gives "zh".
        currentLanguage = TUIThemeManager.getInstance().getLocale(this).getLanguage();
        requestContext = new RequestContext(this, 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TitleBarLayout(this);
        titleBar.setTitle(getResources().getString(R.string.demo_language_title), ITitleBarLayout.Position.MIDDLE);
        titleBar.setOnLeftClickListener(new ClickActionListener(this, 5));
        root.addView(titleBar);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LanguageSelectAdapter(this);
        // Any language other than zh ticks row 1, so a device in a third language shows English as
        // chosen.
        adapter.selectedIndex = "zh".equals(currentLanguage) ? 0 : 1;
        list.setAdapter(adapter);
        root.addView(list);
        setContentView(root);
    }
}
