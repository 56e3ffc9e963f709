/*
 * Keeps a list of data observers without duplicates and tells each one when the data changes.
 */
package app.panel;

import java.util.ArrayList;

/** The observers of an adapter's data; notifyChanged calls each one's onChanged. */
public class DataObservable {
    public final ArrayList<DataSetObserver> observers = new ArrayList<>();

    public void registerObserver(DataSetObserver observer) {
        // Null and already registered observers are ignored, so no observer is called twice per
        // change.
        if (observer != null && !observers.contains(observer)) observers.add(observer);
    }

    public void unregisterObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    public void notifyChanged() {
        // Looping over a copy lets an observer register or unregister inside onChanged without
        // breaking the loop.
        for (DataSetObserver observer : new ArrayList<>(observers)) {
            observer.onChanged();
        }
    }
}
