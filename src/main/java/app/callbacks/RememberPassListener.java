/*
 * Saves the remember-password checkbox state with Hawk under KEY_REMEMBER_PASS on every change, so
 * the stored Boolean mirrors the checkbox.
 */
package app.callbacks;

import android.widget.CompoundButton;

import com.orhanobut.hawk.Hawk;
import com.calviro.im.login.newui.NewLoginActivity;

public final class RememberPassListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        int defaultMode = NewLoginActivity.DEFAULT_MODE;
        Hawk.put("KEY_REMEMBER_PASS", Boolean.valueOf(checked));
    }
}
