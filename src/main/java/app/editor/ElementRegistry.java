/*
 * Keeps process-wide static tables that map element classes and tag names to creators, classes to
 * cached descriptor objects, and classes to named property groups. Creating a CreatorEntry
 * registers it in both creator tables. After that, createInstance and createByTag build objects
 * either by class, walking up the superclass chain, or by case-insensitive tag. registerProperty
 * fills a class's group, seeding it from the nearest ancestor's group, and the property lookups
 * find groups by the same superclass walk. Creator and descriptor code synchronizes on
 * creatorsByClass, while registerProperty and findGroup lock groupsByClass.
 */
package app.editor;

import android.text.TextUtils;

import app.editor.XmlDocuments.XmlFormat;
import app.editor.XmlDocuments.XmlTagged;

import com.syrovia.common.IntValue;
import com.syrovia.common.AppLogger;
import com.syrovia.common.SortedArrayList;
import com.syrovia.common.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class ElementRegistry {

    public static final AppLogger log = AppLogger.get("DzEditor");

    /**
     * Keyed by the exact class a CreatorEntry was built for; lookups fall back to superclasses.
     */
    public static final HashMap<Class<?>, CreatorEntry> creatorsByClass = new HashMap<>(29);
    /**
     * Keys are upper-cased tag names, and several tags can point to the same entry. A later entry
     * registered under the same tag replaces the earlier one.
     */
    public static final HashMap<String, CreatorEntry> creatorsByTag = new HashMap<>(53);
    /**
     * Filled lazily by getOrCreateDescriptor with one holder per exact class, including blank
     * holders when creation fails.
     */
    public static final HashMap<Class<?>, PropertyHolder> descriptorsByClass = new HashMap<>(29);
    public static final HashMap<Class<?>, PropertyGroup> groupsByClass = new HashMap<>(29);
    /**
     * Shared empty result returned by lookups that find no group, so callers get the same list
     * instance each time.
     */
    public static final List<Property> noProperties = new ArrayList<>();

    /**
     * Returns the live table; its monitor is the lock that all creator and descriptor code
     * synchronizes on.
     */
    public static HashMap getCreatorsByClass() {
        return creatorsByClass;
    }

    public static HashMap getCreatorsByTag() {
        return creatorsByTag;
    }

    /**
     * Adds one property under a name to the group of property.ownerClass. On the first property
     * for a class, the group starts as a copy of the nearest ancestor's group, so inherited
     * properties appear in the subclass. Properties registered on an ancestor after that copy are
     * not seen by the subclass group. Registering the same name again replaces the property but
     * keeps its original position.
     */
    public static void registerProperty(String key, Property property) {
        synchronized (groupsByClass) {
            if (!groupsByClass.containsKey(property.ownerClass)) {
                PropertyGroup group = findGroup(property.ownerClass);
                PropertyGroup newGroup = group == null ? new PropertyGroup() : group.clone();
                groupsByClass.put(property.ownerClass, newGroup);
            }
            groupsByClass.get(property.ownerClass).putProperty(key, property);
        }
    }

    /**
     * Returns null when no creator exists for the type or any of its superclasses.
     */
    public static Object createInstance(XmlFormat format, Class<?> type) {
        CreatorEntry creator = findCreator(type);
        if (creator == null) {
            return null;
        }
        return creator.create(format);
    }

    public static Object createByTag(XmlFormat format, String tag) {
        CreatorEntry creator = findCreatorByTag(tag);
        if (creator == null) {
            return null;
        }
        return creator.create(format);
    }

    /**
     * Walks from type up through getSuperclass until it finds a registered class, so a subclass
     * without its own entry uses its closest registered ancestor's creator. When the chain runs
     * out, it logs an error and returns null.
     */
    public static CreatorEntry findCreator(Class<?> type) {
        synchronized (getCreatorsByClass()) {
            Class<?> t = type;
            while (t != null) {
                if (creatorsByClass.containsKey(t)) {
                    return creatorsByClass.get(t);
                }
                t = t.getSuperclass();
            }
            log.error("getClassCreator() failed! " + type.toString());
        }
        return null;
    }

    /**
     * Tags are upper-cased before lookup, matching how CreatorEntry stores them, so "Button" and
     * "BUTTON" find the same entry. Unlike findCreator, it does no superclass search.
     */
    public static CreatorEntry findCreatorByTag(String tag) {
        tag = StringUtils.toUpperOrEmpty(tag);
        synchronized (getCreatorsByClass()) {
            if (creatorsByTag.containsKey(tag)) {
                return creatorsByTag.get(tag);
            }
        }
        return null;
    }

    public static PropertyHolder getDescriptor(Class<?> type) {
        return getOrCreateDescriptor(type, null);
    }

    /**
     * Returns the cached descriptor for the exact type. When none is cached and format is null, it
     * returns null without caching anything, which is what getDescriptor relies on; with a format,
     * it creates one.
     */
    public static PropertyHolder getOrCreateDescriptor(Class<?> type, XmlFormat format) {
        synchronized (getCreatorsByClass()) {
            if (!descriptorsByClass.containsKey(type)) {
                if (format == null) {
                    return null;
                }
                PropertyHolder descriptor = null;
                try {
                    // Any exception from creation is printed and swallowed, and a result that is
                    // not a PropertyHolder is discarded. In both cases a blank PropertyHolder is
                    // cached, so later calls return it without retrying creation.
                    CreatorEntry creator = findCreator(type);
                    if (creator != null) {
                        Object object = creator.create(format);
                        if (object instanceof PropertyHolder) descriptor = (PropertyHolder) object;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (descriptor == null) {
                    descriptor = new PropertyHolder();
                }
                descriptorsByClass.put(type, descriptor);
            }
            return descriptorsByClass.get(type);
        }
    }

    /**
     * Same superclass walk as findCreator but over property groups; returns null without logging
     * when no class in the chain has a group.
     */
    public static PropertyGroup findGroup(Class<?> type) {
        Class<?> c = type;
        while (c != null) {
            synchronized (groupsByClass) {
                if (groupsByClass.containsKey(c)) {
                    return groupsByClass.get(c);
                }
            }
            c = c.getSuperclass();
        }
        return null;
    }

    /**
     * The collection is the group's live map view, so a property registered under several names
     * appears once per name.
     */
    public static Collection<Property> getProperties(Class<?> c) {
        PropertyGroup group = findGroup(c);
        if (group == null) {
            return noProperties;
        }

        return group.byName.values();
    }

    /**
     * Keeps group order and returns a property only when all of these hold: it is writable or
     * computed-only; its listed name equals property.name ignoring case; and it is computed or its
     * key is in keys, where null keys allows every key. Alias names therefore never add rows: a
     * property named Width that is also registered as W is listed once, under Width.
     */
    public static List<Property> getDisplayProperties(Class<?> c, Collection<String> keys) {
        PropertyGroup group = findGroup(c);
        if (group == null) {
            return noProperties;
        }
        List<Property> results = new ArrayList<>(15);
        for (String name : group.orderedNames) {
            // This lookup cannot miss, because putProperty adds a name to orderedNames only
            // together with its upper-cased key in byName.
            Property property = group.byName.get(StringUtils.toUpperOrEmpty(name));
            if (property.isWritableOrComputedOnly() && StringUtils.equalsIgnoreCase(name, property.name) && (property.isComputed() || (keys == null || keys.contains(property.key)))) {
                results.add(property);
            }
        }
        return results;
    }

    /**
     * Case-insensitive lookup in the nearest class of the chain that has a group; returns null
     * when there is none.
     */
    public static Property getProperty(Class<?> c, String name) {
        PropertyGroup group = findGroup(c);
        if (group == null) {
            return null;
        }
        return group.getByName(name);
    }

    /**
     * Applies none of the display filters. Duplicates from alias names are removed with an equals
     * check, so each property appears once, at the position of its first name.
     */
    public static List<Property> getAllProperties(Class<?> c, Collection<String> keys) {
        PropertyGroup group = findGroup(c);
        if (group == null) {
            return noProperties;
        }
        List<Property> results = new ArrayList<>(15);
        for (String propertyName : group.orderedNames) {
            Property property = group.byName.get(StringUtils.toUpperOrEmpty(propertyName));
            if (!results.contains(property)) {
                results.add(property);
            }
        }
        return results;
    }

    /**
     * Does nothing unless verbose logging is on. It first lists each creator sorted by tag
     * ignoring case, with its display properties. It then lists each class that has a property
     * group, sorted by class name, with its count of names.
     */
    public static void dumpRegistry() {
        if (log.isVerboseEnabled()) {
            synchronized (getCreatorsByClass()) {
                int index;
                SortedArrayList<String> names = new SortedArrayList<>();
                for (CreatorEntry creator : creatorsByClass.values()) {
                    // Only the first tag of each entry is collected, so an entry with several tags
                    // is listed once.
                    names.sortAdd(creator.tagName, StringUtils.IGNORE_CASE_ORDER);
                }
                index = 0;
                for (String tag : names) {
                    CreatorEntry entry = findCreatorByTag(tag);
                    List<Property> properties = entry == null ? null : getDisplayProperties(entry.targetClass, null);
                    ++index;
                    if (properties == null || properties.isEmpty()) {
                        log.verbose("Class " + IntValue.formatIntWidth(index, 2) + " " + tag + " (0)");
                        log.verbose("    (none)");
                    } else {
                        log.verbose("Class " + IntValue.formatIntWidth(index, 2) + " " + tag + " (" + properties.size() + ")");
                        for (Property property : properties) {
                            log.verbose("    " + property.name + ", " + IntValue.toHexInt(property.flags) + ", " + property.value);
                        }
                    }
                }

                log.verbose("************************");

                names.clear();
                // Classes are sorted by their names, and this map leads back from each name to its
                // class.
                HashMap<String, Class<?>> classNames = new HashMap<>();
                for (Class<?> type : groupsByClass.keySet()) {
                    names.sortAdd(type.getName(), StringUtils.NULL_SAFE_ORDER);
                    classNames.put(type.getName(), type);
                }
                index = 0;
                for (String className : names) {
                    PropertyGroup group = groupsByClass.get(classNames.get(className));
                    log.verbose("Class " + IntValue.formatIntWidth(++index, 2) + " " + className + ", " + group.orderedNames.size());
                }
            }
        }
    }

    /**
     * Constructing an entry has a side effect: it registers itself in both creator tables,
     * replacing any earlier entry for the same class or tags.
     */
    public static class CreatorEntry {
        public final XmlTagged element;
        public final Class<?> targetClass;
        public final String tagName;

        public CreatorEntry(Class<?> targetClass, XmlTagged element) {
            this.targetClass = targetClass;
            this.element = element;

            // The first tag becomes tagName, the name dumpRegistry lists. An element with no tags
            // registers no tag and is reachable only by class.
            ArrayList<String> tags = StringUtils.splitUniqueItems(element.getTagName());
            tagName = tags.size() > 0 ? tags.get(0) : "";

            synchronized (ElementRegistry.getCreatorsByClass()) {
                ElementRegistry.creatorsByClass.put(targetClass, this);
                for (String tag : tags) {
                    ElementRegistry.creatorsByTag.put(StringUtils.toUpperOrEmpty(tag), this);
                }
            }
        }

        /**
         * Creation is delegated entirely to the element's getValue with the given format.
         */
        public Object create(XmlFormat format) {
            return element.getValue(format);
        }
    }

    /**
     * Holds one class's properties. orderedNames records first-registration order in the original
     * case, and byName maps upper-cased names to properties.
     */
    public static class PropertyGroup {
        public final List<String> orderedNames = new ArrayList<>(15);
        public final HashMap<String, Property> byName = new HashMap<>(15);

        public void putProperty(String name, Property property) {
            // Empty or null names are dropped without error.
            if (TextUtils.isEmpty(name)) return;
            String upperKey = StringUtils.toUpperOrEmpty(name);
            // Both strings are equal here, so this only reuses the property's own key instance as
            // the map key.
            if (property.key.equals(upperKey)) {
                upperKey = property.key;
            }
            if (!byName.containsKey(upperKey)) {
                orderedNames.add(name);
            }
            byName.put(upperKey, property);
        }

        /**
         * Copies both collections into a new group; the Property objects themselves are shared
         * with the original.
         */
        @Override
        public PropertyGroup clone() {
            PropertyGroup group = new PropertyGroup();
            group.orderedNames.addAll(orderedNames);
            group.byName.putAll(byName);
            return group;
        }

        public Property getByName(String name) {
            String key = StringUtils.toUpperOrEmpty(name);
            if (byName.containsKey(key)) {
                return byName.get(key);
            }
            return null;
        }
    }
}
