/*
 * Reaches the login activity through the target of the stored SwitchClickListener. Its view N is
 * both ticked and passed on as the clicked view.
 */
package app.privacy;

import android.content.DialogInterface;

import app.dispatch.SwitchClickListener;

import com.netease.nis.quicklogin.ui.CmccLoginActivity;

/**
 * "Confirm" in the one-tap login's privacy dialog: the terms count as accepted (the checkbox is
 * ticked) and the login button's action runs again, which now goes on to log in.
 */
public final class PrivacyConfirmClickListener implements DialogInterface.OnClickListener {
    private final SwitchClickListener loginClick;
    private final int kind;

    public PrivacyConfirmClickListener(SwitchClickListener loginClick, int kind) {
        this.loginClick = loginClick;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The target must be a CmccLoginActivity; any other object makes this cast throw
        // ClassCastException.
        CmccLoginActivity activity = (CmccLoginActivity) loginClick.target;
        // Ticking comes before the replayed click so that the replayed click sees the terms
        // accepted.
        activity.N.setChecked(true);
        loginClick.onClick(activity.N);
    }
}
