/*
 * Handles the account list screen's three clicks: going back, toggling manage mode, and starting a
 * login that adds another account.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.calviro.im.login.newui.NewAccountListActivity;
import com.calviro.im.login.newui.NewLoginActivity;

public final class AccountListClickListener implements View.OnClickListener {
    public final NewAccountListActivity activity;
    public final int kind;

    public AccountListClickListener(NewAccountListActivity screen, int action) {
        this.kind = action;
        this.activity = screen;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                int currentField = NewAccountListActivity.DEFAULT_CODE;
                NewAccountListActivity that = this.activity;
                that.onBackPressed();
                break;
            case 1:
                NewAccountListActivity activity1 = this.activity;
                boolean mode = activity1.manageMode;
                // The field is flipped before refreshViews is called, so the refresh reads the new
                // mode.
                boolean toggled = !mode;
                activity1.manageMode = toggled;
                activity1.refreshViews();
                break;
            default:
                int currentField2 = NewAccountListActivity.DEFAULT_CODE;
                int loginCode = NewLoginActivity.DEFAULT_MODE;
                NewAccountListActivity activity2 = this.activity;
                Intent intent = new Intent(activity2, NewLoginActivity.class);
                // CLEAR_TOP together with SINGLE_TOP reuses a login activity already in the task:
                // it closes the activities above it and delivers this intent to it, instead of
                // stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                String key = "KICK_OUT";
                boolean value = true;
                // The same true value is stored under both KICK_OUT and ADD_ACCOUNT.
                intent.putExtra(key, value);
                key = "ADD_ACCOUNT";
                intent.putExtra(key, value);
                activity2.startActivity(intent);
                break;
        }
    }
}
