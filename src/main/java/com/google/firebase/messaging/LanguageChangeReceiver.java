/*
 * Holds the app service it was built with. On each broadcast it asks TUIThemeManager to apply the
 * language to that service's context.
 */
package com.google.firebase.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calviro.im.TIMAppService;
import com.tencent.qcloud.tuicore.TUIThemeManager;

/**
 * The app's receiver of "demoLanguageChangedAction": applies the newly chosen language to the
 * context of the app service, so text built there follows the choice.
 */
public final class LanguageChangeReceiver extends BroadcastReceiver {
    public final TIMAppService service;

    public LanguageChangeReceiver(TIMAppService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Falls back to the broadcast's own context while the service's context is null.
        Context target = service.context != null ? service.context : context;
        TUIThemeManager.getInstance().applyLanguage(target);
    }
}
