/*
 * Defines the editor's change-notification types: two listener interfaces, event records for value
 * changes and property changes, and two registries that hold listeners and pass events on to them.
 * Both registries store listeners in a RefCountedList, so a listener added twice stays registered
 * until it is removed twice. Dispatch walks a snapshot copy of the list, so a callback can add or
 * remove listeners without disturbing the loop in progress. An exception from one listener is
 * swallowed, so the remaining listeners still receive the event. A registry's list is null until
 * the first add, and it returns to null once the list is cleared or emptied.
 */
package app.editor;

import app.editor.ChangeSource.FieldListener;
import app.editor.ChangeSource.ValueListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public interface Notifying {
	public static enum Action {
		Set,
		Clear,
		Undo,
		Redo,
	}

	public static interface Listener extends Notifying {
		boolean isListening();
		void onEvent(Event event, boolean valid);
		void onClear();
		void onAction(ValueListener listener);
		void onBeforeAction(ValueListener listener);
	}

	public static interface Observer extends Notifying {
		boolean isObserving();
		void onPropertyEvent(PropertyEvent event, boolean valid);
		void onReset();
		void onPropertyChanged(FieldListener listener);
		void onPropertyBefore(FieldListener listener);
	}

	/**
	 * Keeps counts and order consistent: an item appears in order exactly once while counts maps
	 * it to a value of at least 1.
	 */
	static public class RefCountedList<T> implements Iterable<T> {
		public final HashMap<T, Integer> counts = new HashMap<T, Integer>();
		public final ArrayList<T> order = new ArrayList<T>();

		/**
		 * An absent item has count 0, which put and decrement rely on to tell first insertion and
		 * last removal apart.
		 */
		public int count(T thiz) {
			if (!counts.containsKey(thiz)) return 0;
			return counts.get(thiz);
		}

		/**
		 * At count 1 the item leaves both the map and the list, and an absent item is ignored. For
		 * example, put(a) twice gives count 2; the first decrement leaves a iterable with count 1,
		 * and the second removes it.
		 */
		public void decrement(T thiz) {
			int count = count(thiz);
			if (count > 1) {
				counts.put(thiz, count - 1);
			} else if (count == 1) {
				counts.remove(thiz);
				order.remove(thiz);
			}
		}

		public boolean contains(T thiz) {
			return counts.containsKey(thiz);
		}

		/**
		 * Indexes into order, so index 0 is the item whose first registration was most recent.
		 */
		public T get(int index) {
			return order.get(index);
		}

		public boolean isEmpty() {
			return counts.isEmpty();
		}

		@Override public Iterator<T> iterator() {
			return order.iterator();
		}

		/**
		 * A new item is inserted at index 0, so iteration runs newest-first; re-adding an existing
		 * item only raises its count and keeps its position. For example, put(a), put(b), put(a)
		 * gives order [b, a] with a counted twice.
		 */
		public void put(T thiz) {
			int count = count(thiz);
			if (count > 0) {
				counts.put(thiz, count + 1);
			} else {
				counts.put(thiz, 1);
				order.add(0, thiz);
			}
		}

		/**
		 * Counts distinct items, not registrations: after put(a) twice this is 1.
		 */
		public int size() {
			return counts.size();
		}
	}

	public static class Event {
		public final Action action;
		public final Listener source;
		/**
		 * Bitmask tested against the Property flag constants.
		 */
		public final int flags;
		public final int sequence;
		public final Object payload;

		public Event(Listener source, int flags, int sequence, Object payload, Action action) {
			this.action = action;
			this.source = source;
			this.flags = flags;
			this.sequence = sequence;
			this.payload = payload;
		}

		/**
		 * True when any bit of flag is set, so isReadWrite is true for READ alone or WRITE alone.
		 */
		public boolean hasFlag(int flag) {
			return (flags & flag) != 0;
		}

		public boolean isWritableOrComputed() { return hasFlag(Property.WRITE | Property.COMPUTED); }
		public boolean isReadOnly()           { return hasFlag(Property.READ_ONLY); }
		public boolean isReadWrite()          { return hasFlag(Property.READ | Property.WRITE); }
	}

	public static class PropertyEvent {
		public final Action action;
		public final Observer target;
		public final Property property;
		public final Object oldValue;
		public final Object newValue;

		public PropertyEvent(Observer target, Property property, Object oldValue, Object newValue, Action action) {
			this.action = action;
			this.target = target;
			this.property = property;
			this.oldValue = oldValue;
			this.newValue = newValue;
		}

		public boolean hasFlag(int flag) {
			// An event without a property reports no flags at all.
			if (property == null) return false;
			return property.hasFlag(flag);
		}

		public boolean isWritableOrComputed() { return hasFlag(Property.WRITE | Property.COMPUTED); }
		public boolean isReadOnly()           { return hasFlag(Property.READ_ONLY); }
		public boolean isReadWrite()          { return hasFlag(Property.READ | Property.WRITE); }
	}

	public static class ChangeListeners {
		/**
		 * Stays null until the first addListener call, and is set back to null when emptied, which
		 * hasListeners checks for.
		 */
		public RefCountedList<ValueListener> listeners = null;

		public boolean hasListeners() {
			return listeners != null && listeners.size() > 0;
		}

		public boolean hasListener(ValueListener listener) {
			return listeners != null && listeners.contains(listener);
		}

		public void dispatch(Event event) {
			if (listeners != null) {
				// Iterates a copy so that listeners which unregister during the callback do not
				// break the loop.
				for (ValueListener listener : new ArrayList<ValueListener>(listeners.order)) {
					try {
						listener.onValueEvent(event);
					} catch (Exception e) {
						// Do nothing.
					}
				}
			}
		}

		public void addListener(ValueListener listener) {
			if (listener != null) {
				if (listeners == null) listeners = new RefCountedList<ValueListener>();
				listeners.put(listener);
			}
		}

		public void clearListeners() {
			listeners = null;
		}

		/**
		 * Drops a single registration; the list is discarded only after its last entry goes.
		 */
		public void removeListener(ValueListener listener) {
			if (listener != null && listeners != null) {
				listeners.decrement(listener);
				if (listeners.isEmpty()) {
					listeners = null;
				}
			}
		}
	}

	/**
	 * Holds FieldListeners and mirrors ChangeListeners; plain value events reach only those
	 * listeners that are also ValueListeners.
	 */
	public static class ReceiverList {
		public RefCountedList<FieldListener> listeners = null;

		public boolean hasListeners() {
			return listeners != null && listeners.size() > 0;
		}

		public boolean hasListener(FieldListener listener) {
			return listeners != null && listeners.contains(listener);
		}

		public void dispatch(Event event) {
			if (listeners != null) {
				for (FieldListener listener : new ArrayList<FieldListener>(listeners.order)) {
					try {
						// Field listeners that are not ValueListeners silently skip value events.
						if (listener instanceof ValueListener) {
							((ValueListener) listener).onValueEvent(event);
						}
					} catch (Exception e) {
						// Do nothing.
					}
				}
			}
		}

		/**
		 * Delivers property events to every registered field listener, newest-first.
		 */
		public void dispatchProperty(PropertyEvent event) {
			if (listeners != null) {
				for (FieldListener listener : new ArrayList<FieldListener>(listeners.order)) {
					try {
						listener.onFieldEvent(event);
					} catch (Exception e) {
						// Do nothing.
					}
				}
			}
		}

		public void addListener(FieldListener listener) {
			if (listener != null) {
				if (listeners == null) listeners = new RefCountedList<FieldListener>();
				listeners.put(listener);
			}
		}

		public void clearListeners() {
			listeners = null;
		}

		public void removeListener(FieldListener listener) {
			if (listener != null && listeners != null) {
				listeners.decrement(listener);
				if (listeners.isEmpty()) {
					listeners = null;
				}
			}
		}
	}
}
