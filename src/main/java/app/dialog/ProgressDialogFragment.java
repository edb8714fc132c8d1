/*
 * Dialog fragment that forwards cancel events to an optional listener. Its dialog is either the
 * one assigned to the dialog field or a cached AlertDialog built from the host activity.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;

/**
 * A DialogFragment that shows the given dialog, or an empty AlertDialog when none is set.
 */
public class ProgressDialogFragment extends DialogFragment {
    @Nullable public Dialog dialog;
    @Nullable public DialogInterface.OnCancelListener cancelListener;
    @Nullable public AlertDialog alertDialog;

    public ProgressDialogFragment() {}

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no listener set, cancels are ignored here.
        if (cancelListener != null) {
            cancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            // The fallback path clears showsDialog and reuses alertDialog once it exists, so later
            // calls return the same instance. checkNotNull throws when the fragment has no
            // activity.
            setShowsDialog(false);
            if (alertDialog == null) {
                Activity activity = getActivity();
                Preconditions.checkNotNull(activity);
                alertDialog = new AlertDialog.Builder(activity).create();
            }
            return alertDialog;
        }
        return dialog;
    }

    public ProgressDialogFragment(int i) {}
}
