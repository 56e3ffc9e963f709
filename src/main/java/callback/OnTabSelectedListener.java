package callback;

/**
 * Told by SegmentView which tab the user selected.
 */
public interface OnTabSelectedListener {
    void onTabSelected(int index);
}
