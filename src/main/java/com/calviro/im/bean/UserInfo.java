/*
 * Keeps one shared instance whose fields mirror the user_info preferences. init loads them, and
 * each setter writes the whole set back in one commit. Until init has run, setters change only
 * memory, because save returns while preferences is null. setLoginState and cleanUserInfo change
 * several fields but still write once.
 */
package com.calviro.im.bean;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in IM account (user id and UserSig), its name and avatar, and whether the next start
 * logs in by itself. Kept in the "user_info" preferences once init has run.
 */
public class UserInfo {
    private static final String PREFS = "user_info";
    private static final UserInfo INSTANCE = new UserInfo();

    private SharedPreferences preferences;
    private String userId;
    private String userSig;
    private String name;
    private String avatar;
    private boolean autoLogin;
    private boolean debugLogin;

    /**
     * Uses the application context so the stored preferences do not hold on to an activity.
     * Missing keys load as null or false, which means a first start has no account and no
     * automatic login.
     */
    public static synchronized void init(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        INSTANCE.preferences = prefs;
        INSTANCE.userId = prefs.getString("userId", null);
        INSTANCE.userSig = prefs.getString("userSig", null);
        INSTANCE.name = prefs.getString("name", null);
        INSTANCE.avatar = prefs.getString("avatar", null);
        INSTANCE.autoLogin = prefs.getBoolean("autoLogin", false);
        INSTANCE.debugLogin = prefs.getBoolean("debugLogin", false);
    }

    public static UserInfo getInstance() {
        return INSTANCE;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        save();
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
        save();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        save();
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
        save();
    }

    /**
     * Boxes a primitive field, so the returned Boolean is never null.
     */
    public Boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
        save();
    }

    public boolean isDebugLogin() {
        return debugLogin;
    }

    public void setDebugLogin(boolean debugLogin) {
        this.debugLogin = debugLogin;
        save();
    }

    /**
     * Records a completed login in one write.
     */
    public void setLoginState(String userId, String userSig, boolean autoLogin, boolean debugLogin) {
        this.userId = userId;
        this.userSig = userSig;
        this.autoLogin = autoLogin;
        this.debugLogin = debugLogin;
        save();
    }

    /**
     * Forgets the account, so the next start shows the login screen.
     */
    public void cleanUserInfo() {
        userId = null;
        userSig = null;
        name = null;
        avatar = null;
        autoLogin = false;
        debugLogin = false;
        save();
    }

    /**
     * Writes every field each time, and commit blocks until the write is done; a null string
     * removes that key, so cleanUserInfo leaves no account behind.
     */
    private synchronized void save() {
        if (preferences == null) return;
        SharedPreferences.Editor editor = preferences.edit()
                .putString("userId", userId)
                .putString("userSig", userSig)
                .putString("name", name)
                .putString("avatar", avatar)
                .putBoolean("autoLogin", autoLogin)
                .putBoolean("debugLogin", debugLogin);
        editor.commit();
    }
}
