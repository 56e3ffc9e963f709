package app.panel;

/**
 * A DataSetObserver must be registered with an Adapter in order to be
 * notified when the data set changes.
 */
public abstract class DataSetObserver {
	/**
	 * Does nothing by default, so subclasses override only what they need.
	 */
	public void onChanged() {
		// Do nothing
	}
}
