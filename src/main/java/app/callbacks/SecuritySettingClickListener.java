/*
 * Handles the security settings screen's clicks. One closes the screen, and each of the others
 * opens a screen for binding a phone, binding an email, changing the password, or managing
 * devices. The target is started from the settings activity, which is not finished and so stays
 * underneath.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.calviro.im.login.newui.NewBindEmailActivity;
import com.calviro.im.login.newui.NewBindPhoneActivity;
import com.calviro.im.login.newui.NewChangePasswordActivity;
import com.calviro.im.login.newui.NewDeviceManagementActivity;
import com.calviro.im.login.newui.NewSecuritySettingActivity;

public final class SecuritySettingClickListener implements View.OnClickListener {
    public final NewSecuritySettingActivity activity;
    public final int kind;

    public SecuritySettingClickListener(NewSecuritySettingActivity screen, int action) {
        this.kind = action;
        this.activity = screen;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 3 map, in that order, to close, phone, email and password. Every other value,
        // not only 4, opens device management.
        switch (this.kind) {
            case 0:
                int currentField = NewSecuritySettingActivity.defaultValue;
                NewSecuritySettingActivity that = this.activity;
                that.finish();
                break;
            case 1:
                int currentField3 = NewSecuritySettingActivity.defaultValue;
                NewSecuritySettingActivity activity2 = this.activity;
                Intent intent2 = new Intent(activity2, NewBindPhoneActivity.class);
                activity2.startActivity(intent2);
                break;
            case 2:
                int currentField2 = NewSecuritySettingActivity.defaultValue;
                NewSecuritySettingActivity activity1 = this.activity;
                Intent intent1 = new Intent(activity1, NewBindEmailActivity.class);
                activity1.startActivity(intent1);
                break;
            case 3:
                int currentField1 = NewSecuritySettingActivity.defaultValue;
                NewSecuritySettingActivity activity = this.activity;
                Intent intent = new Intent(activity, NewChangePasswordActivity.class);
                activity.startActivity(intent);
                break;
            default:
                int currentField4 = NewSecuritySettingActivity.defaultValue;
                NewSecuritySettingActivity activity3 = this.activity;
                Intent intent3 = new Intent(activity3, NewDeviceManagementActivity.class);
                activity3.startActivity(intent3);
                break;
        }
    }
}
