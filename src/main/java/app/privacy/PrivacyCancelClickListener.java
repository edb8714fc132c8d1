/*
 * Closes the privacy dialog when its cancel button is pressed, and leaves the consent checkbox and
 * the login state as they were.
 */
package app.privacy;

import android.content.DialogInterface;

/**
 * "Cancel" in the one-tap login's privacy dialog: the dialog closes and nothing else happens.
 */
public final class PrivacyCancelClickListener implements DialogInterface.OnClickListener {
    private final int kind;

    public PrivacyCancelClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
