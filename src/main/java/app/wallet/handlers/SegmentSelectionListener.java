package app.wallet.handlers;

/**
 * RecordsTabClickListener calls this only when the index differs from the current one and the
 * control is enabled.
 */
public interface SegmentSelectionListener {
    /** Invoked when the user selects the segment at {@code index}. */
    void onSegmentSelected(int index);
}
