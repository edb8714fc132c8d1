package com.calviro.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.calviro.im.login.newui.NewLoginActivity;
import com.linkoo.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void theLauncherShowsANewUserTheLoginForm() throws Exception {
        Phone.startProviders();
        assertNotNull(TIMAppService.instance);
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DemoApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        for (int id : new int[] {R.id.et_login_account, R.id.et_login_pwd, R.id.tab_login, R.id.tab_register}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
    }
}
