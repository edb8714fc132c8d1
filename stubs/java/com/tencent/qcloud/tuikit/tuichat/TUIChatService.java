// Replaces the chat UI kit's chat service: keeps each chat's background picture for the chat pages.
package com.tencent.qcloud.tuikit.tuichat;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qcloud.tuicore.ServiceInitializer;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.interfaces.ITUIService;

import java.util.Map;

public class TUIChatService implements ITUIService {
    private static TUIChatService instance;

    public static synchronized TUIChatService getInstance() {
        if (instance == null) {
            instance = new TUIChatService();
            TUICore.registerService("TUIChatService", instance);
            // Memory pressure drops the recent chats kept in memory.
            Context context = ServiceInitializer.getAppContext();
            if (context != null) context.registerComponentCallbacks(new android.content.ComponentCallbacks2() {
                @Override
                public void onTrimMemory(int level) {
                    if (com.tencent.qcloud.tuikit.tuichat.util.RecentChats.shouldClearOnTrim(level)) {
                        com.tencent.qcloud.tuikit.tuichat.util.RecentChats.clear();
                    }
                }

                @Override
                public void onConfigurationChanged(android.content.res.Configuration configuration) {
                }

                @Override
                public void onLowMemory() {
                }
            });
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        Context context = ServiceInitializer.getAppContext();
        return context == null ? null : context.getSharedPreferences("TUIChatService", Context.MODE_PRIVATE);
    }

    /** "thumbnail,localPath" of a chat's background, or null when none was chosen. */
    public static String getChatBackgroundUri(String chatId) {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString("chatBackground_" + chatId, null);
    }

    @Override
    public Object onCall(String method, Map<String, Object> param) {
        // This stub handles only this one method and returns null for every call, while the kit's
        // chat service answers many more methods.
        if ("updateDatastoreChatUri".equals(method) && param != null && param.get("chatId") != null) {
            SharedPreferences prefs = prefs();
            if (prefs != null) {
                prefs.edit().putString("chatBackground_" + param.get("chatId"),
                        String.valueOf(param.get("chatBackgroundUri"))).apply();
            }
        }
        return null;
    }
}
