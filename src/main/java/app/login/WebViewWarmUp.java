/*
 * Idle-time step that compares the app locale with the first system locale and builds and destroys
 * a throwaway WebView when they differ. It then applies the app language.
 */
package app.login;

import android.content.Context;
import android.content.res.Resources;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.calviro.im.DemoApplication;
import com.tencent.qcloud.tuicore.TUIThemeManager;

import java.util.Locale;

/**
 * <p>主线程空闲时执行一次：App 语言与系统语言不一致时，先创建并销毁一个 {@link WebView}，再应用 App 语言。
 * <p>{@link #queueIdle()} 返回 false，执行后即被移除。
 */
public final class WebViewWarmUp implements MessageQueue.IdleHandler {

    @NonNull
    public final Context context;

    public WebViewWarmUp(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public boolean queueIdle() {
        DemoApplication application = DemoApplication.instance;

        // 针对系统原生语言与 App 目标语言，判断是否切换
        Locale appLocale = TUIThemeManager.getInstance().getLocale(context);
        Locale sysLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
        // True when either locale is null, the languages differ, or the app sets a country unlike
        // the system's. App zh with system en gives true, app en without a country with system
        // en-US gives false, and app en-GB with system en-US gives true.
        boolean needsNewWebViewBeforeSyncLocale = appLocale == null || sysLocale == null ||
                !TextUtils.equals(appLocale.getLanguage(), sysLocale.getLanguage()) ||
                (!TextUtils.isEmpty(appLocale.getCountry())
                        && !TextUtils.equals(appLocale.getCountry(), sysLocale.getCountry()));

        if (needsNewWebViewBeforeSyncLocale) {
            try {
                new WebView(context).destroy();
            } catch (Throwable WhYouCrash321) {
                Log.e("DemoApplication", "WebView warm-up failed: " + WhYouCrash321.getMessage());
            }
        }

        TUIThemeManager.getInstance().applyLanguage(context);
        return false;
    }
}
