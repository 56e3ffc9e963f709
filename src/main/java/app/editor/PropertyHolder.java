/*
 * Stores named values for an object type, plus a list of loose XmlNode items, and converts both to
 * and from XML. Names that ElementRegistry registers for the runtime class go through the
 * property's converter and fall back to its default when unset, and setting or clearing them
 * notifies dispatcher listeners. Other names are stored raw, without events. readAttributes routes
 * each node into a property or into the item list. The writers emit virtual properties and
 * attribute items inside the open tag, then other properties and element items as children, and
 * onPropertyEvent replays or undoes change events against the current values.
 */
package app.editor;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.syrovia.common.BoolValue;
import com.syrovia.common.ColorArray;
import com.syrovia.common.IntValue;
import com.syrovia.common.ObjectUtils;
import com.syrovia.common.PrecisionFloat;
import com.syrovia.common.StringUtils;
import com.syrovia.data.XmlNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 属性持有者基类：支持属性读写、事件通知和与 XML 节点的互相转换。
 * 用法：继承后通过 {@link #setValue(String, Object)} / {@link #getValue(String)} 访问属性。
 */
@SuppressLint("DefaultLocale")
public class PropertyHolder implements Notifying.Observer, XmlDocuments.XmlSerializable {

    /**
     * Registry entry that builds a plain PropertyHolder for the "DzObject" tag; getConverter
     * returns it, so a subclass that does not override getConverter reports this same entry.
     */
    public static final ElementRegistry.CreatorEntry TYPE_INFO = new ElementRegistry.CreatorEntry(
            PropertyHolder.class, new XmlDocuments.XmlTagged() {
        @Override
        public Object getValue(XmlDocuments.XmlFormat format) {
            return new PropertyHolder();
        }

        @Override
        public String getTagName() {
            return "DzObject";
        }
    });

    /**
     * Every holder with no items returns this one shared instance from getItems, so callers can
     * iterate without a null check but must never add to it.
     */
    public static final Iterable<XmlNode> EMPTY = new ArrayList<>();

    /**
     * Unregistered names are kept under their upper-cased form and registered ones under prop.key.
     * A key can map to null when null is written over an existing value, and getValue then returns
     * that null instead of the default.
     */
    public final HashMap<String, Object> values = new HashMap<>(15);

    /**
     * Stays null while there are no items. findItem and removeItem set it back to null once the
     * list is emptied, and hasNoValuesOrItems relies on that.
     */
    public ArrayList<XmlNode> children = null;

    /**
     * notifyChange dispatches PropertyEvents here; onPropertyChanged adds a listener,
     * onPropertyBefore removes one and onReset clears them all.
     */
    public final Notifying.ReceiverList dispatcher = new Notifying.ReceiverList();

    public PropertyHolder() {
        super();
    }

    @Override
    public boolean isSerializable() {
        return true;
    }

    /**
     * This only works because children is reset to null, never left as an empty list.
     */
    public boolean hasNoValuesOrItems() {
        return values.isEmpty() && children == null;
    }

    /**
     * Values pass through setValue, so registered ones are converted again; the new dispatcher has
     * no listeners, so no events fire, and the source's XmlNode objects are shared rather than
     * copied.
     */
    public PropertyHolder(PropertyHolder o) {
        copyFrom(o);
    }

    @Override
    public boolean isObserving() {
        return dispatcher.hasListeners();
    }

    /**
     * An event is applied only if the current value still matches the state the event expects, so
     * a value changed elsewhere since is left alone. Undo restores oldValue when the current value
     * equals newValue, or the default if newValue is null. A replay applies Set or Clear when the
     * current value equals oldValue, or the default. Example: undoing Set "A"→"B" while the value
     * is "C" leaves "C".
     */
    @Override
    public void onPropertyEvent(Notifying.PropertyEvent e, boolean undo) {
        // Events whose target is another holder are ignored; the match uses equals.
        if (e == null || !this.equals(e.target)) return;

        if (undo) {
            Object newValue = e.newValue;
            if (newValue == null && e.property != null) newValue = e.property.value;
            if (ObjectUtils.equals(getValueOf(e.property), newValue)) {
                setPropertyValue(e.property, e.oldValue);
            }
        } else {
            Object oldValue = e.oldValue;
            if (oldValue == null && e.property != null) oldValue = e.property.value;
            switch (e.action) {
                case Set:
                    if (ObjectUtils.equals(getValueOf(e.property), oldValue)) {
                        setPropertyValue(e.property, e.newValue);
                    }
                    break;
                case Clear:
                    if (ObjectUtils.equals(getValueOf(e.property), oldValue)) {
                        removeValueOf(e.property);
                    }
                    break;
            }
        }
    }

    /**
     * The result depends only on the property, not on whether a value is stored; the XML writers
     * use it to pick which properties to emit.
     */
    public boolean isSet(Property prop) {
        return prop != null && prop.isWritableOrComputedOnly();
    }

    /**
     * False when nothing is stored under the upper-cased name. A stored value for an unregistered
     * name gives true. Otherwise it is true when the value differs from the property's default.
     */
    public boolean isModified(String name) {
        String upperName = StringUtils.toUpperOrEmpty(name);
        if (!values.containsKey(upperName)) {
            return false;
        }
        Property prop = findProperty(name);
        if (prop == null) return true;
        return !prop.valueEquals(values.get(upperName));
    }

    public Property findProperty(String name) {
        return ElementRegistry.getProperty(getClass(), name);
    }

    /**
     * Presence is checked under prop.key, but the default compared against comes from the class's
     * registered property, so a detached Property with the same key is judged by the class
     * default.
     */
    public boolean isModifiedOf(Property prop) {
        if (prop == null) return false;
        if (!values.containsKey(prop.key)) {
            return false;
        }
        prop = resolveRef(prop);
        return !prop.valueEquals(values.get(prop.key));
    }

    public Property findPropertyOf(Property prop) {
        if (prop == null) return null;
        return findProperty(prop.key);
    }

    public boolean hasValue(String name) {
        return values.containsKey(StringUtils.toUpperOrEmpty(name));
    }

    public boolean hasValueOf(Property prop) {
        if (prop == null) return false;
        return hasValue(prop.key);
    }

    public boolean hasProperty(Property prop) {
        return hasValueOf(prop) || findPropertyOf(prop) != null;
    }

    public boolean containsKey(String name) {
        return hasValue(name) || findProperty(name) != null;
    }

    /**
     * Most accessors call this, so a Property taken from another class still resolves to this
     * class's registered definition, with its converter and default, whenever the key matches.
     */
    public Property resolveRef(Property ref) {
        if (ref == null) return null;
        Property prop = findProperty(ref.key);
        return (prop != null ? prop : ref);
    }

    /**
     * Registered names are delegated to setPropertyValue. Other names are stored without
     * conversion or events, and the method returns false when the value is unchanged.
     */
    public boolean setValue(String name, Object value) {
        Property prop = findProperty(name);
        if (prop != null) {
            return setPropertyValue(prop, value);
        }

        if (TextUtils.isEmpty(name)) return false;

        // 先判断没有定义的属性。
        String upperName = StringUtils.toUpperOrEmpty(name);
        // Example: with "foo" unset, setValue("foo", null) returns false and stores nothing, while
        // setValue("foo", "x") stores "x" under "FOO".
        Object oldValue = values.containsKey(upperName) ? values.get(upperName) : null;
        if (oldValue == null) {
            if (value == null) {
                return false;
            }
        } else if (oldValue.equals(value)) {
            return false;
        }

        values.put(upperName, value);
        return true;
    }

    /**
     * If the converter yields null for a non-null input, the raw value is stored unconverted. The
     * value is then compared with the stored one, or with the default if none is stored, so
     * writing the default onto an unset key returns false and leaves the key absent.
     */
    public boolean setPropertyValue(Property prop, Object value) {
        if (prop == null) return false;
        prop = resolveRef(prop);
        if (value != null) {
            Object value2 = prop.converter.convert(value);
            if (value2 != null) {
                value = value2;
            }
        }

        // Because the default stands in for a missing key, the first Set event on a property
        // reports the default as its oldValue.
        Object oldValue = values.containsKey(prop.key) ? values.get(prop.key) : prop.value;
        if (oldValue == null) {
            if (value == null) {
                return false;
            }
        } else if (oldValue.equals(value)) {
            return false;
        }
        values.put(prop.key, value);
        // The put happens before notifying, so listeners that read the holder already see the new
        // value.
        notifyChange(prop, oldValue, value, Notifying.Action.Set);
        return true;
    }

    /**
     * A stored entry wins, even a stored null; otherwise the registered default is used, or null
     * for an unknown name.
     */
    public Object getValue(String name) {
        String key = StringUtils.toUpperOrEmpty(name);
        if (values.containsKey(key)) {
            return values.get(key);
        }
        Property prop = findProperty(key);
        return prop == null ? null : prop.value;
    }

    public Object getValueOf(Property prop) {
        if (prop == null) return null;
        if (values.containsKey(prop.key)) {
            return values.get(prop.key);
        }
        prop = resolveRef(prop);
        return prop.value;
    }

    @Override
    public void setInitializing(boolean isInitializing) {
        // Ending initialization copies the class descriptor's values and items onto this holder.
        // Nothing is cleared first, so existing values are overwritten only where the descriptor
        // has the same key, and the descriptor's items are appended.
        if (!isInitializing) {
            PropertyHolder o = ElementRegistry.getDescriptor(getClass());
            if (o != null) {
                copyFrom(o);
            }
        }
    }

    @Override
    public void setLoaded(boolean isLoaded) {
    }

    /**
     * Reapplies the descriptor through setInitializing(false); setLoaded does nothing in this
     * class.
     */
    public void resetAll() {
        setInitializing(false);
        setLoaded(false);
    }

    public void notifyChange(Property prop, Object oldValue, Object newValue, Notifying.Action action) {
        // An event is built only when someone listens, so an unobserved holder allocates nothing
        // on change.
        if (dispatcher.hasListeners()) {
            Notifying.PropertyEvent e = new Notifying.PropertyEvent(PropertyHolder.this, prop, oldValue, newValue, action);
            dispatcher.dispatchProperty(e);
        }
    }

    /**
     * Hook that receives the registered properties readAttributes saw no text for; it does nothing
     * here.
     */
    public void onPropertiesLoaded(List<Property> props) {
    }

    @Override
    public void readAttributes(Iterable<XmlNode> children) throws XmlPullParserException {
        // The parameter shadows the children field; unmatched nodes still reach the field through
        // readItem and addItem.
        if (children == null) return;

        Class<? extends PropertyHolder> clazz = getClass();
        Property prop;
        ArrayList<String> keys = new ArrayList<>();
        // Names of nodes with non-empty text are recorded as seen. Containers and names with no
        // registered property become items, and the rest are set through readProperty, so their
        // text passes through the converter. A registered node with empty text is still applied
        // but counts as not seen.
        for (XmlNode node : children) {
            if (!StringUtils.isEmpty(node.text)) {
                keys.add(node.name);
            }
            if (node.type == XmlNode.NodeType.Container) {
                readItem(node);
                continue;
            }
            prop = ElementRegistry.getProperty(clazz, node.name);
            if (prop == null) {
                readItem(node);
                continue;
            }

            readProperty(prop, node.text);
        }
        // Names are compared with exact case through List.contains. Example: with "Width" and
        // "Height" registered and only a Width node carrying text, onPropertiesLoaded receives
        // [Height].
        Collection<Property> props = ElementRegistry.getProperties(clazz);
        ArrayList<Property> notLoadProps = new ArrayList<>();
        for (Property p : props) {
            if (!keys.contains(p.name)) {
                notLoadProps.add(p);
            }
        }
        onPropertiesLoaded(notLoadProps);
    }

    public void readProperty(Property prop, String str) throws org.xmlpull.v1.XmlPullParserException {
        setPropertyValue(prop, str);
    }

    public void readItem(XmlNode item) throws org.xmlpull.v1.XmlPullParserException {
        addItem(item);
    }

    @Override
    public void writeOpenTag(XmlSerializer serial, String tag, final Iterable<Property> props) throws IOException {
        serial.startTag(null, tag);
        // Attributes must be written right after startTag, before any child element, so only
        // virtual properties are written here.
        for (Property prop : props) {
            if (!prop.isVirtual()) continue;
            if (isSet(prop)) {
                writeAttribute(serial, prop);
            }
        }
        // Only attribute-type items whose name is neither stored nor registered are written, so an
        // item never repeats a property.
        for (XmlNode item : getItems()) {
            if (!item.isAttribute()) continue;
            if (containsKey(item.name)) continue;
            writeItem(serial, item);
        }
    }

    @Override
    public void writeCloseTag(XmlSerializer serial, String tag, final Iterable<Property> props) throws IOException {
        serial.endTag(null, tag);
    }

    public void writeAttribute(XmlSerializer serial, Property prop) throws IOException {
        // The text comes from getRefText; a null result is written as an empty string.
        serial.attribute(null, prop.name, StringUtils.nullToEmpty(getRefText(prop)));
    }

    public void writeItem(XmlSerializer serial, XmlNode item) throws IOException {
        serial.attribute(null, item.name, StringUtils.nullToEmpty(item.text));
    }

    @Override
    public void writeChildren(XmlSerializer serial, String tag, final Iterable<Property> props) throws IOException {
        // Non-virtual properties become text elements, the counterpart of writeOpenTag, and
        // writeItems then adds the element-type items.
        for (Property prop : props) {
            if (prop.isVirtual()) continue;
            if (isSet(prop)) {
                writeProperty(serial, prop, tag);
            }
        }
        writeItems(serial, tag);
    }

    public void writeProperty(XmlSerializer serial, Property prop, String tag) throws IOException {
        XmlDocuments.writeTextElement(serial, prop.name, getRefText(prop), tag);
    }

    /**
     * Unregistered names give false; otherwise the property's boolean reading of the stored or
     * default value is returned.
     */
    public boolean validate(String name) {
        Property prop = findProperty(name);
        if (prop == null) return false;
        return prop.getBool(getValueOf(prop));
    }

    public boolean validateOf(Property prop) {
        prop = resolveRef(prop);
        if (prop == null) return false;
        return prop.getBool(getValueOf(prop));
    }

    @Override
    public Iterable<Property> getProperties() {
        return ElementRegistry.getDisplayProperties(getClass(), values.keySet());
    }

    public <T extends Enum<T>> T getEnum(Class<T> e, String name) {
        Property prop = findProperty(name);
        if (prop == null) return null;

        return prop.getEnum(e, getValueOf(prop));
    }

    public <T extends Enum<T>> T getEnumOf(Class<T> e, Property prop) {
        prop = resolveRef(prop);
        if (prop == null) return null;

        return prop.getEnum(e, getValueOf(prop));
    }

    public <T extends Enum<T>> T getEnumValue(T[] values, String name) {
        Property prop = findProperty(name);
        if (prop == null) return null;

        return prop.getEnumFrom(values, getValueOf(prop));
    }

    public <T extends Enum<T>> T getEnumValueOf(T[] values, Property prop) {
        prop = resolveRef(prop);
        if (prop == null) return null;

        return prop.getEnumFrom(values, getValueOf(prop));
    }

    public int[] getIntArray(Property prop) {
        prop = resolveRef(prop);
        if (prop == null) return null;

        return prop.getIntArray(getValueOf(prop));
    }

    /**
     * Unregistered names give 0 here and in the other numeric getters rather than failing.
     */
    public int getInt(String name) {
        Property prop = findProperty(name);
        if (prop == null) return 0;

        return prop.getInt(getValueOf(prop));
    }

    public int getIntOf(Property prop) {
        prop = resolveRef(prop);
        if (prop == null) return 0;

        return prop.getInt(getValueOf(prop));
    }

    public boolean setInt(String name, int value) {
        return setValue(name, new IntValue(value));
    }

    public boolean setIntValueOf(Property prop, int value) {
        return setPropertyValue(prop, new IntValue(value));
    }

    /**
     * The int is wrapped in ColorArray, as setIntArrayOf does, while setInt and setIntValueOf wrap
     * in IntValue; the property's converter may convert it again.
     */
    public boolean setIntOf(Property prop, int value) {
        return setPropertyValue(prop, new ColorArray(value));
    }

    public boolean setIntArrayOf(Property prop, int[] value) {
        return setPropertyValue(prop, new ColorArray(value));
    }

    public float getFloat(String name) {
        Property prop = findProperty(name);
        if (prop == null) return 0;

        return prop.getFloat(getValueOf(prop));
    }

    public float getFloatOf(Property prop) {
        prop = resolveRef(prop);
        if (prop == null) return 0;

        return prop.getFloat(getValueOf(prop));
    }

    public boolean setFloat(String name, float value) {
        return setValue(name, new PrecisionFloat(value));
    }

    public boolean setFloatOf(Property prop, float value) {
        return setPropertyValue(prop, new PrecisionFloat(value));
    }

    public boolean setDouble(String name, double value) {
        return setValue(name, new PrecisionFloat(value));
    }

    public boolean setDoubleOf(Property prop, double value) {
        return setPropertyValue(prop, new PrecisionFloat(value));
    }

    public boolean setBoolean(String name, boolean value) {
        return setValue(name, new BoolValue(value));
    }

    public boolean setBooleanOf(Property prop, boolean value) {
        return setPropertyValue(prop, new BoolValue(value));
    }

    /**
     * Unregistered names give "" here, whereas getStringAt gives null.
     */
    public String getString(String name) {
        Property prop = findProperty(name);
        if (prop == null) return "";

        return prop.getString(getValueOf(prop));
    }

    public String getStringOf(Property prop) {
        prop = resolveRef(prop);
        if (prop == null) return "";

        return prop.getString(getValueOf(prop));
    }

    public String getStringAt(String name) {
        Property prop = findProperty(name);
        if (prop == null) return null;

        return prop.getAltString(getValueOf(prop));
    }

    public boolean setString(String name, String value) {
        return setValue(name, value);
    }

    public boolean setStringOf(Property prop, String value) {
        return setPropertyValue(prop, value);
    }

    /**
     * Same reading as getStringAt, but starting from a Property resolved against this class; the
     * XML writers use it for text.
     */
    public String getRefText(Property prop) {
        prop = resolveRef(prop);
        if (prop == null) return null;

        return prop.getAltString(getValueOf(prop));
    }

    /**
     * A Clear event fires only for registered names, so removing an unregistered value is silent;
     * afterwards getValue falls back to the default.
     */
    public boolean removeValue(String name) {
        if (TextUtils.isEmpty(name)) return false;

        String upperName = StringUtils.toUpperOrEmpty(name);
        if (!values.containsKey(upperName)) {
            return false;
        }

        Property prop = findProperty(upperName);
        Object value = values.get(upperName);
        values.remove(upperName);
        if (prop != null) {
            notifyChange(prop, value, null, Notifying.Action.Clear);
        }
        return true;
    }

    public boolean removeValueOf(Property prop) {
        if (prop == null) return false;
        return removeValue(prop.key);
    }

    /**
     * A key stored with null counts as present. setValue can still decline, for a null value or
     * for the registered default on an unset key.
     */
    public boolean putIfAbsent(String name, Object value) {
        if (TextUtils.isEmpty(name)) return false;

        String upperName = StringUtils.toUpperOrEmpty(name);
        if (values.containsKey(upperName)) {
            return false;
        }
        return setValue(upperName, value);
    }

    /**
     * Presence is checked under prop.key before resolveRef, using the given property's key.
     */
    public boolean putIfAbsentOf(Property prop, Object value) {
        if (prop == null) return false;
        if (values.containsKey(prop.key)) {
            return false;
        }
        return setPropertyValue(prop, value);
    }

    public ElementRegistry.CreatorEntry getConverter() {
        return TYPE_INFO;
    }

    public Iterable<XmlNode> getItems() {
        return children == null ? EMPTY : children;
    }

    /**
     * Items need a non-empty name and duplicates are allowed; the first item creates the list.
     */
    public boolean addItem(XmlNode item) {
        if (item == null || TextUtils.isEmpty(item.name)) return false;
        if (children == null) children = new ArrayList<>();
        children.add(item);
        return true;
    }

    public boolean addTextItem(String name, String value) {
        return addItem(new XmlNode(name, value, XmlNode.NodeType.Property));
    }

    public boolean addTypedItem(String name, String value, boolean isAttr) {
        return addItem(new XmlNode(name, value, isAttr ? XmlNode.NodeType.Attribute : XmlNode.NodeType.Property));
    }

    /**
     * findItem removes the item, so reading the text this way consumes it; getItemTextOf reads
     * without removing.
     */
    public String getItemText(String name) {
        XmlNode item = findItem(name);
        return item == null ? null : item.text;
    }

    public String getItemTextOf(String name) {
        XmlNode item = findItemNoRemove(name);
        return item == null ? null : item.text;
    }

    /**
     * Scans from the end, so with duplicate names the most recently added item is returned and
     * removed.
     */
    public XmlNode findItem(String name) {
        if (children == null) return null;
        for (int i = children.size() - 1; i >= 0; i--) {
            XmlNode item = children.get(i);
            if (StringUtils.equalsIgnoreCase(item.name, name)) {
                children.remove(i);
                if (children.isEmpty()) {
                    children = null;
                }
                return item;
            }
        }
        return null;
    }

    /**
     * Scans from the start, so with duplicate names it returns the earliest item, unlike findItem.
     */
    public XmlNode findItemNoRemove(String name) {
        if (children == null) return null;
        for (XmlNode item : children) {
            if (StringUtils.equalsIgnoreCase(item.name, name)) {
                return item;
            }
        }
        return null;
    }

    public boolean removeItem(String name) {
        if (children == null) return false;
        for (int i = children.size() - 1; i >= 0; i--) {
            XmlNode item = children.get(i);
            if (StringUtils.equalsIgnoreCase(item.name, name)) {
                children.remove(i);
                if (children.isEmpty()) {
                    children = null;
                }
                return true;
            }
        }
        return false;
    }

    public void writeItems(XmlSerializer serial, String tag) throws IOException {
        // Only element-type items are written, skipping names that are stored or registered so
        // they are not written twice.
        for (XmlNode item : getItems()) {
            if (item.isAttribute()) continue;
            if (containsKey(item.name)) continue;
            item.writeElement(serial, tag);
        }
    }

    public boolean clearAll() {
        // Returns false when there is nothing to clear.
        if (hasNoValuesOrItems()) return false;

        // Clear events fire before the map is emptied, so listeners can still read the values;
        // items are dropped without any event.
        if (dispatcher.hasListeners()) {
            Property prop;
            for (String key : values.keySet()) {
                prop = findProperty(key);
                if (prop != null) {
                    notifyChange(prop, values.get(key), null, Notifying.Action.Clear);
                }
            }
        }
        values.clear();
        children = null;
        return true;
    }

    public void copyFrom(PropertyHolder source) {
        // getValue returns the stored entry because the key is present. setValue converts
        // registered keys, fires Set events and skips unchanged values.
        for (String key : source.values.keySet()) {
            setValue(key, source.getValue(key));
        }

        // Items are appended as the same node objects, and addItem drops any whose name is empty.
        if (source.children != null) {
            for (XmlNode n : source.children) {
                addItem(n);
            }
        }
    }

    @Override
    public void onPropertyBefore(ChangeSource.FieldListener listener) {
        // Detaches the listener; onPropertyChanged attaches it, and isObserving reports whether
        // any remain.
        this.dispatcher.removeListener(listener);
    }

    @Override
    public void onPropertyChanged(ChangeSource.FieldListener listener) {
        this.dispatcher.addListener(listener);
    }

    @Override
    public void onReset() {
        this.dispatcher.clearListeners();
    }
}
