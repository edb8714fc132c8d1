/*
 * Reapplies the main activity's tab themes after any change to the observed adapter: a full
 * refresh, a range change with or without payload, an insertion or a removal. Positions, counts
 * and payloads are ignored, since updateTabThemes takes only the activity.
 */
package app.main.support;

import androidx.recyclerview.widget.RecyclerView;

import com.calviro.im.main.MainActivity;

public final class MainAdapterObserver extends RecyclerView.AdapterDataObserver {
    public final MainActivity activity;

    public MainAdapterObserver(final MainActivity activity) {
        this.activity = activity;
        super();
    }

    @Override
    public final void onChanged() {
        MainActivity.updateTabThemes(this.activity);
    }

    @Override
    public final void onItemRangeChanged(final int positionStart, final int itemCount) {
        MainActivity.updateTabThemes(this.activity);
    }

    @Override
    public final void onItemRangeChanged(final int positionStart, final int itemCount, final Object payload) {
        MainActivity.updateTabThemes(this.activity);
    }

    @Override
    public final void onItemRangeInserted(final int positionStart, final int itemCount) {
        MainActivity.updateTabThemes(this.activity);
    }

    /**
     * Moves are not overridden here, so reordering items alone does not trigger a theme update.
     */
    @Override
    public final void onItemRangeRemoved(final int positionStart, final int itemCount) {
        MainActivity.updateTabThemes(this.activity);
    }
}
