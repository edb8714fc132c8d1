/*
 * Login listener that only holds the login activity passed in at construction.
 */
package app.callbacks;

import com.calviro.im.login.newui.NewLoginActivity;

import app.ui2.LoginListener2;

public final class LoginActivityCallback implements LoginListener2 {
    public final NewLoginActivity activity;

    public LoginActivityCallback(NewLoginActivity activity) {
        this.activity = activity;
    }
}
