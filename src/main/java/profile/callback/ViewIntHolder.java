/*
 * Mutable pair of a view and an integer index, starting as null and 0.
 */
package profile.callback;

import android.view.View;

public final class ViewIntHolder {
    public View view;

    public int index;

    public ViewIntHolder() {
    }
}
