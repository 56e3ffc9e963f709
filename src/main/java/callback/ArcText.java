package callback;

/**
 * Told by SegmentView which tab the user selected.
 */
public interface ArcText {
    void onTabSelected(int index);
}
