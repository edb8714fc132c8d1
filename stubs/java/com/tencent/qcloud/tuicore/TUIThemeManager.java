// Replaces the chat UI kit's theme and language manager.
package com.tencent.qcloud.tuicore;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TUIThemeManager {
    public static final int THEME_LIGHT = 0;
    public static final int THEME_LIVELY = 1;
    public static final int THEME_SERIOUS = 2;
    private static final String PREFS = "TUIThemeManager";
    private static final TUIThemeManager instance = new TUIThemeManager();
    private static final Map<Integer, Integer> themes = new HashMap<>();

    private int currentTheme = THEME_LIGHT;
    private String currentLanguage;

    public static TUIThemeManager getInstance() {
        return instance;
    }

    public static void addLightTheme(int resId) {
        themes.put(THEME_LIGHT, resId);
    }

    public static void addLivelyTheme(int resId) {
        themes.put(THEME_LIVELY, resId);
    }

    public static void addSeriousTheme(int resId) {
        themes.put(THEME_SERIOUS, resId);
    }

    /** The resource id that a theme attribute points at, or the given id when it is no attribute. */
    public static int getAttrResId(Context context, int attrId) {
        if (context == null || attrId == 0) return 0;
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attrId, value, true)) {
            return value.resourceId != 0 ? value.resourceId : value.data;
        }
        return attrId;
    }

    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= 28) return Application.getProcessName();
        Context context = ServiceInitializer.getAppContext();
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == android.os.Process.myPid()) return info.processName;
                }
            }
            return context.getPackageName();
        }
        return "";
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public int getCurrentTheme() {
        return currentTheme;
    }

    public void changeTheme(Context context, int themeId) {
        currentTheme = themeId;
        prefs(context).edit().putInt("theme", themeId).apply();
        Integer resId = themes.get(themeId);
        if (resId != null) {
            context.setTheme(resId);
            if (context.getApplicationContext() != null) context.getApplicationContext().setTheme(resId);
        }
    }

    public void applyTheme(Context context) {
        changeTheme(context, prefs(context).getInt("theme", currentTheme));
    }

    public void changeLanguage(Context context, String language) {
        currentLanguage = language;
        prefs(context).edit().putString("language", language).apply();
        applyLanguage(context);
        if (context.getApplicationContext() != null && context.getApplicationContext() != context) {
            applyLanguage(context.getApplicationContext());
        }
    }

    public Locale getLocale(Context context) {
        String language = currentLanguage != null ? currentLanguage : prefs(context).getString("language", null);
        if (TextUtils.isEmpty(language)) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return Locale.forLanguageTag(language.replace('_', '-'));
    }

    @SuppressWarnings("deprecation")
    public void applyLanguage(Context context) {
        Locale locale = getLocale(context);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
