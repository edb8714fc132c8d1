/*
 * Handles clicks on the account list screen, with the type given at construction choosing the
 * action: 0 goes back, 1 turns on manage mode and redraws the list, and any other value returns to
 * the login screen.
 */
package app.dispatch;

import android.content.Intent;
import android.view.View;

import com.calviro.im.login.account.AccountListActivity;
import com.calviro.im.login.newui.NewLoginActivity;

public final class AccountListClickListener implements View.OnClickListener {

    public final int type;
    public final AccountListActivity activity;

    public AccountListClickListener(AccountListActivity accountListActivity, int i) {
        this.type = i;
        this.activity = accountListActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.type;
        AccountListActivity accountListActivity = this.activity;
        switch (i) {
            case 0:
                accountListActivity.onBackPressed();
                return;
            case 1:
                // A tap while manage mode is already on does nothing, so the list is not redrawn
                // again.
                if (!accountListActivity.manageMode) {
                    accountListActivity.manageMode = true;
                    accountListActivity.refreshViews();
                    return;
                }
                return;
            default:
                int i2 = NewLoginActivity.DEFAULT_MODE;
                Intent intent = new Intent(accountListActivity, NewLoginActivity.class);
                // SINGLE_TOP with CLEAR_TOP reuses a login screen already in the back stack and
                // closes the screens above it; the extras mark this start as a kick-out, not
                // adding an account.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("KICK_OUT", true);
                intent.putExtra("ADD_ACCOUNT", false);
                accountListActivity.startActivity(intent);
                return;
        }
    }
}
