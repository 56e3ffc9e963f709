/*
 * Defines the contract for a list adapter: subclasses supply items, ids, a count and row views.
 * The shared DataObservable passes change notices to every registered DataSetObserver whenever
 * notifyDataSetChanged runs.
 */
package app.panel;

import android.view.View;
import android.view.ViewGroup;

public abstract class BaseListAdapter {
	public abstract Object getItem(int position);

	public abstract long getItemId(int position);

	public abstract int getCount();

	public abstract View getView(int position, View contentView, ViewGroup viewGroup);


	public final DataObservable observable = new DataObservable();

	public void notifyDataSetChanged() {
		observable.notifyChanged();
	}

	public void registerDataObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	public void unregisterDataObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}

}
