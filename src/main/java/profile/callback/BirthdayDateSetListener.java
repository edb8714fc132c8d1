/*
 * Receives a date picked in a DatePickerDialog, packs it into one integer and hands it to
 * whichever profile screen opened the picker, which then saves the profile.
 */
package profile.callback;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.calviro.im.profile.SelfDetailActivity;
import com.calviro.im.profile.SelfDetailMinamalistActivity;

public final class BirthdayDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final int mode;
    public final AppCompatActivity activity;

    public BirthdayDateSetListener(AppCompatActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Birthday is stored as yyyyMMdd
        switch (mode){
            // Mode 0 expects a SelfDetailActivity; DatePicker months are 0-based, hence month + 1,
            // so month 4 and day 7 add 500 + 7 to year * 10000.
            case 0:
                ((SelfDetailActivity)activity).birthday = year * 10000 + (month + 1) * 100 + dayOfMonth;
                ((SelfDetailActivity)activity).updateProfile();
                break;
            // Any mode other than 0 casts to SelfDetailMinamalistActivity, so a mismatched
            // activity throws ClassCastException.
            default:
                ((SelfDetailMinamalistActivity)activity).birthday = year * 10000 + (month + 1) * 100 + dayOfMonth;
                ((SelfDetailMinamalistActivity)activity).updateProfile();
                break;
        }
    }
}
