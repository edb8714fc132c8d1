/*
 * Returning false from onCreateActionMode tells Android not to start the action mode, so a view
 * given this callback shows no contextual action bar; the other callbacks have nothing to do.
 */
package app.wallet.handlers;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/** No-op contextual action mode callback that declines to create an action mode. */
public final class EmptyActionModeCallback implements ActionMode.Callback {
    /**
     * Shared instance: the callback holds no state, so one object can serve every view.
     */
    public static final EmptyActionModeCallback EMPTY_CALLBACK = new EmptyActionModeCallback();

    @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) { return false; }
    @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
    @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
    @Override public void onDestroyActionMode(ActionMode mode) {}
}
