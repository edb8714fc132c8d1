/*
 * Receives the result of prefetching the phone number for one-tap login. Both outcomes hand their
 * follow-up to NewLoginActivity's UI thread, because the follow-up tasks change its views.
 */
package app.callbacks;

import android.util.Log;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.calviro.im.login.newui.NewLoginActivity;

public final class PreMobileNumberListener implements QuickLoginPreMobileListener {
  public final NewLoginActivity activity;

  public PreMobileNumberListener(NewLoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onGetMobileNumberError(String token, String message) {
    int loginMode = NewLoginActivity.loginMode;
    Log.w("NewLoginActivity", "one-tap number prefetch failed");
    // Type 0 clears the activity's currentPhoneNumber and hides loginByPhoneText.
    TaskRunnable2 task = new TaskRunnable2(this, 0);
    this.activity.runOnUiThread(task);
  }

  @Override
  public final void onGetMobileNumberSuccess(String token, final String mobileNumber) {
    TaskRunnable task = new TaskRunnable(this, mobileNumber, 0);
    this.activity.runOnUiThread(task);
  }
}
