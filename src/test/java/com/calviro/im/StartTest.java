/*
 * Boots the app under Robolectric and checks the first-run path. The application is
 * DemoApplication, and the launcher intent resolves to SplashActivity. Phone.boot leaves the IM
 * service instance created, and the splash hands a new user to the login screen, where the
 * account, password and both tab views must be found.
 */
package com.calviro.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.calviro.im.login.newui.NewLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void theLauncherShowsANewUserTheLoginForm() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DemoApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        Phone phone = new Phone().boot();
        // This is checked right after boot and before the login screen is awaited, so the instance
        // must already exist once Phone.boot returns.
        assertNotNull(TIMAppService.instance);
        phone.await(NewLoginActivity.class);
        for (String id : new String[] {"et_login_account", "et_login_pwd", "tab_login", "tab_register"}) {
            phone.find(id);
        }
    }
}
