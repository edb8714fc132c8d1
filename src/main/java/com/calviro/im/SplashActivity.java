/*
 * Decides where an app launch goes after the splash layout is shown edge to edge with transparent
 * bars. The main screen, classic or minimalist by uiStyle, opens only when auto-login is on,
 * SessionRestorer allows a restore and a cached profile exists for the current key and user; in
 * every other case NewLoginActivity opens. Each path forwards the launch intent's extras and
 * finishes the splash screen.
 */
package com.calviro.im;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import app.profile.ProfileCache;

import com.linkoo.chat.R;
import com.calviro.im.bean.UserInfo;
import com.calviro.im.login.newui.NewLoginActivity;
import com.calviro.im.main.MainActivity;
import com.calviro.im.main.MainMinimalistActivity;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;

import app.route.DemoLog;

import app.ui2.SessionRestorer;

import app.verify.VerificationCodeSender;

public class SplashActivity extends BaseLightActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Translucent navigation plus LAYOUT_STABLE and LAYOUT_FULLSCREEN let the layout draw
        // behind the status and navigation bars, whose colors are then made transparent.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        UserInfo instance = UserInfo.getInstance();
        // A null from isAutoLogin counts as false through Boolean.TRUE.equals, sending the launch
        // to the login screen.
        if (instance != null && Boolean.TRUE.equals(instance.isAutoLogin()) && SessionRestorer.canRestoreLogin()) {
            // Set before the profile lookup so later readers of VerificationCodeSender.profileKey
            // see the key used for this launch.
            VerificationCodeSender.profileKey = ProfileCache.getCurrentKey();
            // When the profile cache has no entry for this key and user, SessionRestorer still
            // starts, with false, and the login screen opens.
            if (SessionRestorer.canRestoreLogin()
                    && ProfileCache.getProfile(ProfileCache.getCurrentKey(), UserInfo.getInstance().getUserId(), this) != null) {
                SessionRestorer.start(this, true);
                DemoLog.logInfo("SplashActivity", "MainActivity");
                Intent mainIntent;
                if (VerificationCodeSender.uiStyle == 0) { // 0 为经典界面
                    mainIntent = new Intent(this, MainActivity.class);
                } else {
                    mainIntent = new Intent(this, MainMinimalistActivity.class);
                }
                Intent i = getIntent();
                mainIntent.putExtras(i);
                if (i != null) {
                    mainIntent.putExtra("ext", i.getStringExtra("ext"));
                }
                startActivity(mainIntent);
                // Each branch finishes the splash screen after starting the next one, so Back does
                // not return to it.
                finish();
                return;
            } else {
                SessionRestorer.start(this, false);
                Intent intent = new Intent(this, NewLoginActivity.class);
                intent.putExtras(getIntent());
                startActivity(intent);
                finish();
                return;
            }
        }
        Intent loginIntent = new Intent(this, NewLoginActivity.class);
        loginIntent.putExtras(getIntent());
        startActivity(loginIntent);
        finish();
    }
}
