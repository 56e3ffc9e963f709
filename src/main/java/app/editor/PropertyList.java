/*
 * Holds an ordered list of arbitrary items and reports each insertion and removal as an Event to
 * two listener sets: directWatchers for value listeners and watchers for field listeners. While
 * watchers is non-empty, every Observer or Listener item is attached to this list. Items are
 * detached when the last watcher leaves, on reset and on removal. Each event records the index,
 * the item and an action: Set for an insert, Clear for a removal. onEvent can reverse or re-apply
 * such an event. Items can also be filled from XML children and written back as XML.
 */
package app.editor;

import app.editor.ChangeSource.FieldListener;
import app.editor.ChangeSource.ValueListener;
import app.editor.Notifying.Action;
import app.editor.Notifying.ChangeListeners;
import app.editor.Notifying.Event;
import app.editor.Notifying.Listener;
import app.editor.Notifying.Observer;
import app.editor.Notifying.PropertyEvent;
import app.editor.Notifying.ReceiverList;
import app.editor.XmlDocuments.XmlFormat;
import app.editor.XmlDocuments.XmlSerializable;

import com.syrovia.common.ArrayUtil;
import com.syrovia.common.ObjectUtils;
import com.syrovia.data.XmlNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class PropertyList implements Notifying.Listener, Notifying.Observer, ChangeSource.ValueListener, ChangeSource.FieldListener, Iterable<Object>, RandomAccess {
    /**
     * Element name used when serializing; null with the constructors that take no tag.
     */
    public final String tagName;
    /**
     * Passed as-is in every Event this list sends.
     */
    public final int type;

    public final ArrayList<Object> items = new ArrayList<Object>(15);

    /**
     * Field listeners; whether this set is empty decides whether items are attached to this list.
     */
    public final ReceiverList watchers = new ReceiverList();

    /**
     * Value listeners; together with watchers, decides whether events are built at all.
     */
    public final ChangeListeners directWatchers = new ChangeListeners();

    public PropertyList() {
        this(0);
    }

    public PropertyList(String tagName) {
        this(tagName, 0);
    }

    public PropertyList(int type) {
        this(null, type);
    }

    public PropertyList(String tagName, int type) {
        this.tagName = tagName;
        this.type = type;
    }

    /**
     * 判断属性列表中的元素是否相同
     *
     * @return 当属性列表中的元素相同，或者两个属性列表任意一个元素个数为零时返回true，否则返回false
     */
    public static boolean sameItems(PropertyList oldValue, PropertyList newValue) {
        if (oldValue == null || oldValue.size() <= 0 || newValue == null || newValue.size() <= 0)
            return true; // 如果任意一个属性列表为null或者元素个数为零，则认为元素相同
        return ArrayUtil.itemsEqual(oldValue.getList(), newValue.getList());
    }

    @Override
    public boolean isListening() {
        return directWatchers.hasListeners();
    }

    @Override
    public boolean isObserving() {
        return watchers.hasListeners();
    }

    /**
     * Removes only from directWatchers; item attachment is unaffected even if the listener is also
     * a watcher.
     */
    @Override
    public void onBeforeAction(ValueListener listener) {
        directWatchers.removeListener(listener);
    }

    /**
     * Inverse of onPropertyChanged: removes the listener from both sets. If that leaves no
     * watchers where there were some, it detaches every item.
     */
    @Override
    public void onPropertyBefore(FieldListener listener) {
        if (listener != null) {
            boolean isOriginWatching = isObserving();
            if (listener instanceof ValueListener) {
                directWatchers.removeListener((ValueListener) listener);
            }
            watchers.removeListener(listener);
            if (isOriginWatching && !isObserving()) {
                notifyAllItems(false);
            }
        }
    }

    /**
     * Clears only value listeners; field watchers and item attachment stay as they are.
     */
    @Override
    public void onClear() {
        directWatchers.clearListeners();
    }

    /**
     * Runs only when there are watchers, so a list that has value listeners alone keeps them.
     * Otherwise it drops both sets and detaches all items.
     */
    @Override
    public void onReset() {
        if (isObserving()) {
            directWatchers.clearListeners();
            watchers.clearListeners();
            notifyAllItems(false);
        }
    }

    public void addAll(Iterable<Object> items) {
        for (Object item : items) {
            add(item);
        }
    }

    public void addFirst(Object item) {
        insert(0, item);
    }

    public void add(Object item) {
        insert(size(), item);
    }

    public boolean contains(Object item) {
        return items.contains(item);
    }

    /**
     * Works on the backing list directly, so no event is fired. Returns false for null, for an
     * absent item, or when removal fails; only the first occurrence moves.
     */
    public boolean moveToFront(Object o) {
        if (o == null) return false;
        List<Object> list = getList();
        if (list == null) return false;
        if (list.indexOf(o) < 0) return false;
        if (list.remove(o)) {
            list.add(0, o);
            return true;
        }
        return false;
    }

    /**
     * Same as moveToFront but re-appends at the end, also without events.
     */
    public boolean moveToBack(Object o) {
        if (o == null) return false;
        List<Object> list = getList();
        if (list == null) return false;
        if (list.indexOf(o) < 0) return false;
        if (list.remove(o)) return list.add(o); // add(): 会在列表末尾追加元素
        return false;
    }

    @Override
    public void onAction(ValueListener listener) {
        directWatchers.addListener(listener);
    }

    /**
     * Returns false on an empty list. Clear events are sent from the last index down to 0 while
     * all items are still present, so a receiver applying them in that order removes from the back
     * and every index stays valid. Items are then detached, and the list is emptied in one step.
     */
    public boolean clear() {
        if (size() <= 0) {
            return false;
        }

        for (int i = size() - 1; i >= 0; --i) {
            notifyChange(i, get(i), Action.Clear);
        }

        if (isObserving()) {
            notifyAllItems(false);
        }

        items.clear();
        return true;
    }

    public Object get(int index) {
        return items.get(index);
    }

    /**
     * Returns the backing list itself; changes made through it send no events and attach or detach
     * no items.
     */
    public List<Object> getList() {
        return items;
    }

    /**
     * Same backing list as getList.
     */
    public List<Object> toList() {
        return items;
    }

    public int indexOf(Object item) {
        return items.indexOf(item);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public Iterator<Object> iterator() {
        return items.iterator();
    }

    public String getTagName() {
        return tagName;
    }

    /**
     * Relays a field event from an item to the watchers.
     */
    @Override
    public void onFieldEvent(PropertyEvent event) {
        watchers.dispatchProperty(event);
    }

    /**
     * An index outside 0..size() is ignored without error; for example, insert(-1, x) does
     * nothing. The Set event is sent before the new item is attached, and a null item is never
     * attached.
     */
    public void insert(int index, Object item) {
        if (index >= 0 && index <= size()) {
            items.add(index, item);

            notifyChange(index, item, Action.Set);

            if (isObserving()) {
                setItemWatching(item, true);
            }
        }
    }

    /**
     * Builds the event only when some listener exists, and delivers it to value listeners first,
     * then to field watchers.
     */
    public void notifyChange(int index, Object item, Action action) {
        if (isObserving() || isListening()) {
            Event event = new Event(this, type, index, item, action);
            directWatchers.dispatch(event);
            watchers.dispatch(event);
        }
    }

    /**
     * Attaches (true) or detaches (false) every item without checking whether watchers exist.
     */
    public void notifyAllItems(boolean target) {
        for (Object item : items) {
            setItemWatching(item, target);
        }
    }

    /**
     * Passes the event only to Observer items equal to event.target; other items never see it.
     */
    @Override
    public void onPropertyEvent(PropertyEvent event, boolean forward) {
        for (Object item : items) {
            if (item instanceof Observer) {
                Observer w = (Observer) item;
                if (w != null && event != null && w.equals(event.target)) {
                    w.onPropertyEvent(event, forward);
                }
            }
        }
    }

    /**
     * An item that is both an Observer and a Listener is handled only as an Observer. Items of
     * neither kind, including null, are left alone.
     */
    public void setItemWatching(Object item, boolean target) {
        if (item instanceof Observer) {
            if (target) {
                ((Observer) item).onPropertyChanged(this);
            } else {
                ((Observer) item).onPropertyBefore(this);
            }
        } else if (item instanceof Listener) {
            if (target) {
                ((Listener) item).onAction(this);
            } else {
                ((Listener) item).onBeforeAction(this);
            }
        }
    }

    /**
     * An out-of-range index returns false, which also covers remove() of an absent item (index -1)
     * and removeLast() on an empty list. The item is detached before removal, and the Clear event
     * carries the index it had.
     */
    public boolean removeAt(int index) {
        if (index >= 0 && index < size()) {
            Object item = get(index);
            if (isObserving()) {
                setItemWatching(item, false);
            }

            items.remove(index);

            notifyChange(index, item, Action.Clear);

            return true;
        }
        return false;
    }

    public boolean removeFirst() {
        return removeAt(0);
    }

    public boolean remove(Object item) {
        return removeAt(indexOf(item));
    }

    public boolean removeLast() {
        return removeAt(size() - 1);
    }

    public int size() {
        return items.size();
    }

    /**
     * Turns one XML child into an item and returns whatever fromElement yields, null included.
     */
    public Object parseItem(XmlNode e, XmlFormat format) throws XmlPullParserException {
        return XmlDocuments.fromElement(e, format);
    }

    /**
     * A child that parses to null is kept as the raw XmlNode, so no child is dropped. Always
     * returns true, and a node without children adds nothing. Each add fires its own event.
     */
    public boolean parseChildren(XmlNode e, XmlFormat format) throws XmlPullParserException {
        if (e.children != null) {
            for (XmlNode child : e.children) {
                Object item = child;
                Object value = parseItem(child, format);
                if (value != null) {
                    item = value;
                }
                add(item);
            }
        }
        return true;
    }

    /**
     * When padding is given, children are indented four spaces deeper than the list's own tag;
     * with null padding, the children also get null. Returns false at the first item that fails to
     * write, leaving the end tag unwritten. This loop skips XmlNode attributes and items of other
     * types.
     */
    public boolean serialize(XmlSerializer xr, String secondPadding) throws IOException {
        XmlDocuments.writeStartTag(xr, tagName, items, secondPadding);
        String itemPadding = secondPadding == null ? null : secondPadding.concat("    ");
        for (Object item : items) {
            if (item instanceof XmlSerializable) {
                if (!XmlDocuments.writeObject((XmlSerializable) item, xr, itemPadding)) {
                    return false;
                }
            } else if (item instanceof XmlNode) {
                XmlNode e = (XmlNode) item;
                if (!e.isAttribute()) {
                    e.writeElement(xr, itemPadding);
                }
            }
        }
        XmlDocuments.writeEndTag(xr, tagName, secondPadding);
        return true;
    }

    /**
     * Adds the listener as a watcher, and also as a value listener when it is one. When this is
     * the first watcher, every current item is attached to this list.
     */
    @Override
    public void onPropertyChanged(FieldListener listener) {
        if (listener != null) {
            boolean isOriginWatching = isObserving();

            watchers.addListener(listener);

            if (listener instanceof ValueListener) {
                directWatchers.addListener((ValueListener) listener);
            }

            if (!isOriginWatching && isObserving()) {
                notifyAllItems(true);
            }
        }
    }

    /**
     * Unlike onFieldEvent, relays only to value listeners.
     */
    @Override
    public void onValueEvent(Event listener) {
        directWatchers.dispatch(listener);
    }

    /**
     * A count of zero or less clears the list. Growing appends null items, and shrinking removes
     * from the end. Each step sends its own event, so going from 2 to 5 sends three Set events, at
     * indexes 2, 3 and 4.
     */
    public void setSize(int count) {
        int current = items.size();
        if (count <= 0) {
            clear();
        } else if (current < count) {
            while (current < count) {
                add(null);
                ++current;
            }
        } else if (current > count) {
            while (current > count) {
                removeLast();
                --current;
            }
        }
    }

    /**
     * With forward true it reverses the recorded change: a Set event removes the item again, and a
     * Clear event reinserts it. With forward false it re-applies the change. Each branch first
     * compares the current item at e.sequence with e.payload, so replaying an event already in
     * effect changes nothing.
     */
    @Override
    public void onEvent(Event e, boolean forward) {
        if (e != null) {
            if (forward) {
                switch (e.action) {
                    case Set: {
                        if (e.sequence >= 0 && e.sequence < size() && ObjectUtils.equals(get(e.sequence), e.payload)) {
                            removeAt(e.sequence);
                        }
                    }
                    break;
                    case Clear: {
                        if (e.sequence < 0 || e.sequence >= size() || !ObjectUtils.equals(get(e.sequence), e.payload)) {
                            // Reinsertion goes through insert, which ignores an index past the
                            // end; for example, sequence 5 on a list of size 3 inserts nothing.
                            insert(e.sequence, e.payload);
                        }
                    }
                    break;
                    default:
                        break;
                }
            } else {
                switch (e.action) {
                    case Set: {
                        if (e.sequence < 0 || e.sequence >= size() || !ObjectUtils.equals(get(e.sequence), e.payload)) {
                            insert(e.sequence, e.payload);
                        }
                    }
                    break;
                    case Clear: {
                        if (e.sequence >= 0 && e.sequence < size() && ObjectUtils.equals(get(e.sequence), e.payload)) {
                            removeAt(e.sequence);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }
}
