/*
 * Abstract label control holding an ordered child list in an ItemList, a PropertyList.
 * LabelControl children are given this group as parent when added, inserted or parsed, and are
 * detached again on removal; removeChild and removeChildAt also deselect them. Most lifecycle
 * hooks fan out over the children: loading state, pending changes, environment changes, and text
 * and property collection. Date/time refresh and notification recurse into nested groups. Hit
 * testing and drawing visit only visible children. Replayed list edits arrive through
 * ItemList.onEvent, which reapplies Set and Clear events against the group.
 */
package com.syrovia.editor.label.control;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.syrovia.common.ObjectUtils;
import com.syrovia.data.XmlNode;

import app.editor2.LabelViewSettings;
import app.editor2.SelectionManager;
import app.editor.ChangeSource;
import app.editor.Notifying;
import app.editor.Property;
import app.editor.PropertyList;
import app.editor.XmlDocuments;
import app.label.DateTimeTicker;
import document.PageInfo;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class GroupItem extends LabelControl implements Iterable<Object> {
    public static final String ITEMS_TAG = "Items";
    /**
     * Entries may be any object; only LabelControl entries get parent links, are drawn or are
     * hit-tested.
     */
    public final ItemList items;

    public class ItemList extends PropertyList {
        public ItemList(String tagName, int initCount) {
            super(tagName, initCount);
        }

        @Override
        public Object parseItem(XmlNode node, XmlDocuments.XmlFormat format) throws XmlPullParserException {
            // Creation goes through the overridable createChild, and the parent link is set before
            // the item enters the list.
            Object item = GroupItem.this.createChild(node, format);
            if (item instanceof LabelControl) {
                ((LabelControl) item).parent = (ControlParent) GroupItem.this;
            }
            return item;
        }

        @Override
        public void onEvent(Notifying.Event event, boolean isUndo) {
            // Only events raised by this list are handled. Undoing a Set removes the recorded
            // item, and undoing a Clear reinserts it. The non-undo branch mirrors this,
            // reinserting for Set and removing for Clear.
            if (event != null && equals(event.source)) {
                if (isUndo) {
                    switch (event.action) {
                        case Set:
                            // The index range and equality checks ensure only the recorded payload
                            // is removed, never a different child that now sits at that index.
                            if (event.sequence >= 0 && event.sequence < size() && ObjectUtils.equals(GroupItem.this.getChild(event.sequence), event.payload)) {
                                GroupItem.this.removeChildAt(event.sequence);
                            }
                            break;
                        case Clear:
                            if (event.sequence >= 0 && event.sequence < size() && ObjectUtils.equals(GroupItem.this.getChild(event.sequence), event.payload)) {
                                // The payload is already back at its recorded index, so it is not
                                // inserted a second time.
                                break;
                            }
                            GroupItem.this.insertChild(event.sequence, event.payload);
                            if (event.payload instanceof GroupItem) {
                                GroupItem group = (GroupItem) event.payload;
                                SelectionManager selection = group.getSelection();
                                // When a group is reinserted, its children are deselected in that
                                // group's selection.
                                if (selection != null) {
                                    for (int i = 0; i < group.getChildCount(); i++) {
                                        Object child = group.getChild(i);
                                        if (child instanceof LabelControl) {
                                            selection.deselectControl((LabelControl) child);
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (event.action) {
                        case Set:
                            if (event.sequence >= 0 && event.sequence < size() && ObjectUtils.equals(GroupItem.this.getChild(event.sequence), event.payload)) {
                                break;
                            }
                            GroupItem.this.insertChild(event.sequence, event.payload);
                            if (event.payload instanceof GroupItem) {
                                GroupItem group = (GroupItem) event.payload;
                                SelectionManager selection = group.getSelection();
                                if (selection != null) {
                                    for (int i = 0; i < group.getChildCount(); i++) {
                                        Object child = group.getChild(i);
                                        if (child instanceof LabelControl) {
                                            selection.deselectControl((LabelControl) child);
                                        }
                                    }
                                }
                            }
                            break;
                        case Clear:
                            if (event.sequence >= 0 && event.sequence < size() && ObjectUtils.equals(GroupItem.this.getChild(event.sequence), event.payload)) {
                                GroupItem.this.removeChildAt(event.sequence);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public GroupItem(LabelViewSettings designer) {
        // Uses the tag name "Items" with an initial capacity of 2.
        this(designer, "Items", 2);
    }

    public GroupItem(LabelViewSettings designer, String propName) {
        this(designer, propName, 2);
    }

    public GroupItem(LabelViewSettings designer, String propName, int initCount) {
        super(designer);
        this.items = new ItemList(propName, initCount);
    }

    public int getMaxChildCount() {
        // Returns a fixed 16; the add and insert methods here do not consult it.
        return 16;
    }

    public int getChildCount() {
        return this.items.size();
    }

    public Object getChild(int ix) {
        return this.items.get(ix);
    }

    public ItemList getItemList() {
        return this.items;
    }

    public boolean hasChildren() {
        // Only LabelControl entries count, so a list of other objects reports no children.
        return getFirstChild() != null;
    }

    public LabelControl getFirstChild() {
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            Object child = iterator.next();
            if (child instanceof LabelControl) {
                return (LabelControl) child;
            }
        }
        return null;
    }

    public LabelControl getLastChild() {
        for (int ix = this.items.size() - 1; ix >= 0; ix--) {
            Object child = this.items.get(ix);
            if (child instanceof LabelControl) {
                return (LabelControl) child;
            }
        }
        return null;
    }

    public int indexOfChild(Object child) {
        return this.items.indexOf(child);
    }

    /**
     * A null child is rejected with false. Otherwise the parent link is set before the insert.
     */
    public final boolean insertChild(int ix, Object child) {
        if (child == null) {
            return false;
        }
        if (child instanceof LabelControl) {
            ((LabelControl) child).parent = (ControlParent) this;
        }
        this.items.insert(ix, child);
        return true;
    }

    public boolean addChild(Object child) {
        if (child == null) {
            return false;
        }
        if (child instanceof LabelControl) {
            ((LabelControl) child).parent = (ControlParent) this;
        }
        this.items.add(child);
        return true;
    }

    public boolean removeChild(Object child) {
        if (child == null) {
            return false;
        }
        // When the child is not in the list, false is returned and its parent and selection state
        // are left untouched.
        if (!this.items.remove(child)) {
            return false;
        }
        if (child instanceof LabelControl) {
            getSelection().deselectControl((LabelControl) child);
            ((LabelControl) child).parent = null;
        }
        return true;
    }

    public boolean removeChildAt(int ix) {
        if (ix < 0 || ix >= this.items.size()) {
            return false;
        }
        // The child is read before removal, because afterwards the index no longer refers to it.
        Object child = this.items.get(ix);
        if (!this.items.removeAt(ix)) {
            return false;
        }
        if (child instanceof LabelControl) {
            getSelection().deselectControl((LabelControl) child);
            ((LabelControl) child).parent = null;
        }
        return true;
    }

    public void removeAllChildren() {
        // Unlike removeChild, this clears parent links without deselecting the children.
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            Object child = iterator.next();
            if (child instanceof LabelControl) {
                ((LabelControl) child).parent = null;
            }
        }
        this.items.clear();
    }

    public boolean acceptsChildren() {
        return true;
    }

    /**
     * A child whose movement this group locks is dragged by dragging the group; others move
     * themselves (null).
     */
    public LabelControl applyDrag(LabelControl child, HitArea area, float x, float y, Map<LabelControl, Boolean> visited) {
        if (!child.isMovementLocked()) {
            return null;
        }
        return applyDrag(area, x, y, visited);
    }

    public Object createChild(XmlNode node, XmlDocuments.XmlFormat format) throws XmlPullParserException {
        return XmlDocuments.fromElement(node, format);
    }

    public boolean readChildItems(XmlNode node, ItemList items) throws XmlPullParserException {
        // A list that is already filled is not parsed again; the false result sends readItem on to
        // the base handler.
        if (!items.isEmpty()) {
            return false;
        }
        items.parseChildren(node, getHistory());
        return true;
    }

    public void writeChildItems(XmlSerializer serializer, String newLine, ItemList items) throws IOException {
        items.serialize(serializer, newLine);
    }

    @Override
    public void writeItems(XmlSerializer serializer, String newLine) throws IOException {
        writeChildItems(serializer, newLine, this.items);
        // Children are written before the base class items, which fixes their order in the XML
        // output.
        super.writeItems(serializer, newLine);
    }

    @Override
    public void readItem(XmlNode node) throws XmlPullParserException {
        // The tag match ignores case. A non-matching tag, or a refused read, falls back to the
        // base handler.
        if (!node.name.equalsIgnoreCase(this.items.getTagName()) || !readChildItems(node, this.items)) {
            super.readItem(node);
        }
    }

    @Override
    public void onPropertyBefore(ChangeSource.FieldListener listener) {
        if (listener instanceof ChangeSource.ValueListener) {
            // Value listeners are attached to the list before the base class. onPropertyChanged
            // reverses this order, running the base class first.
            this.items.onPropertyBefore(listener);
        }
        super.onPropertyBefore(listener);
    }

    @Override
    public void onPropertyChanged(ChangeSource.FieldListener listener) {
        super.onPropertyChanged(listener);
        if (listener instanceof ChangeSource.ValueListener) {
            this.items.onPropertyChanged(listener);
        }
    }

    @Override
    public void onReset() {
        this.items.onReset();
        super.onReset();
    }

    @Override
    public void markEnvironmentChanged(Property property) {
        super.markEnvironmentChanged(property);
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof LabelControl) {
                ((LabelControl) item).markEnvironmentChanged(property);
            }
        }
    }

    @Override
    public void markInternalState() {
        // The group marks itself with INTERNAL_PROPERTY, then recurses into every control child.
        this.pendingProperty = INTERNAL_PROPERTY;
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof LabelControl) {
                ((LabelControl) item).markInternalState();
            }
        }
    }

    @Override
    public boolean applyIfPending() {
        boolean changed = false;
        // Every child is applied, with no early exit. The group's own applyPendingChange runs even
        // when a child changed, and true means anything changed.
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if ((item instanceof LabelControl) && ((LabelControl) item).applyIfPending()) {
                changed = true;
            }
        }
        return applyPendingChange() ? true : changed;
    }

    @Override
    public LabelControl copyControl() {
        LabelControl controlEx = super.copyControl();
        if (controlEx instanceof GroupItem) {
            GroupItem ret = (GroupItem) controlEx;
            // Walking backwards and inserting at 0 keeps the clones in the original order.
            // Non-control items and null clones are dropped, and null is returned when the base
            // copy is not a GroupItem.
            for (int ix = this.items.size() - 1; ix >= 0; ix--) {
                Object item = this.items.get(ix);
                if (item instanceof LabelControl) {
                    LabelControl childClone = ((LabelControl) item).copyControl();
                    if (childClone != null) {
                        ret.insertChild(0, childClone);
                    }
                }
            }
            return ret;
        }
        return null;
    }

    public int countLockMovement(boolean lock) {
        // A locked group returns 0 without touching its children. A nested group contributes its
        // recursive count, plus 1 if its own lock flag changed; for example, two changed children
        // inside a nested group whose own flag also changes give 3.
        if (isMovementLocked()) {
            return 0;
        }
        int cnt = 0;
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (obj instanceof GroupItem) {
                cnt += ((GroupItem) obj).countLockMovement(lock);
            }
            if (obj instanceof LabelControl) {
                if (((LabelControl) obj).setLockMovement(lock)) {
                    cnt++;
                }
            }
        }
        return cnt;
    }

    public boolean propagateRefresh(boolean force) {
        // Stops at the first child, or nested group, that reports a refresh, and returns true.
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            Object child = iterator.next();
            if ((child instanceof GroupItem) && ((GroupItem) child).propagateRefresh(force)) {
                return true;
            }
            if ((child instanceof DateTimeTicker.DateTimeListener) && ((DateTimeTicker.DateTimeListener) child).onRefreshRequested(force)) {
                return true;
            }
        }
        return false;
    }

    public boolean propagateDateTimeChanged(Date value, boolean justDate, boolean forDisplay) {
        boolean changed = false;
        // The group is notified first if it is itself a listener. Every child is then notified
        // without stopping; nested groups notify themselves through their own recursion.
        if ((this instanceof DateTimeTicker.DateTimeListener) && ((DateTimeTicker.DateTimeListener) this).onDateTimeChanged(value, justDate, forDisplay)) {
            changed = true;
        }
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof GroupItem) {
                if (((GroupItem) item).propagateDateTimeChanged(value, justDate, forDisplay)) {
                    changed = true;
                }
            } else if ((item instanceof DateTimeTicker.DateTimeListener) && ((DateTimeTicker.DateTimeListener) item).onDateTimeChanged(value, justDate, forDisplay)) {
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public void collectTexts(Map<String, String> texts) {
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (obj instanceof LabelControl) {
                ((LabelControl) obj).collectTexts(texts);
            }
        }
    }

    @Override
    public void collectChildProperties(Map<String, ChildGroup> children) {
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (obj instanceof LabelControl) {
                ((LabelControl) obj).collectChildProperties(children);
            }
        }
    }

    @Override
    public Iterator<Object> iterator() {
        return this.items.iterator();
    }

    @Override
    public String toString() {
        return super.toString() + ", Children " + this.items.size();
    }

    @Override
    public PageInfo getImageOptions() {
        return findMaxImageOptions(true);
    }

    public PageInfo findMaxImageOptions(boolean forTemplate) {
        PageInfo ret = null;
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (obj instanceof LabelControl) {
                // When building for a template, children that are not visible are skipped. The
                // highest priority wins, and because the comparison is strict, ties keep the
                // earlier child; null means no child offered options.
                if (!(forTemplate && ((LabelControl) obj).getVisibility() != Visibility.Visible)) {
                    PageInfo imageOptions = ((LabelControl) obj).getImageOptions();
                    if (imageOptions != null && (ret == null || imageOptions.priority > ret.priority)) {
                        ret = imageOptions;
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public void setLoaded(boolean value) {
        // Children receive the loaded state before the group itself.
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (obj instanceof LabelControl) {
                ((LabelControl) obj).setLoaded(value);
            }
        }
        super.setLoaded(value);
    }

    @Override
    public boolean hasBorder() {
        // True if the group has a border of its own, or any visible control child has one.
        if (super.hasBorder()) {
            return true;
        }
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if ((obj instanceof LabelControl) && ((LabelControl) obj).getVisibility() == Visibility.Visible && ((LabelControl) obj).hasBorder()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSelectableFlag(int flag) {
        // Every child is checked, with no early exit; an empty group returns false.
        boolean ok = false;
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (obj instanceof LabelControl) {
                if (((LabelControl) obj).isSelectableFlag(flag)) {
                    ok = true;
                }
            }
        }
        return ok;
    }

    // Of all visible children hit, the one with the smallest area wins
    @Override
    public HitResult hitTest(PointF relativeTo) {
        // Pending changes are applied before testing. Children are scanned from last to first, and
        // the strict comparison means that on equal areas the later-listed child keeps the hit.
        // Null and Outside results are ignored, and with no child hit, the group's own hit test
        // decides.
        applyPendingChange();
        HitResult selected = null;
        float minArea = Float.MAX_VALUE;
        for (int ix = this.items.size() - 1; ix >= 0; ix--) {
            Object child = this.items.get(ix);
            if ((child instanceof LabelControl) && ((LabelControl) child).getVisibility() == Visibility.Visible) {
                HitResult ret = hitChild((LabelControl) child, relativeTo);
                if (!(ret == null || ret.area == HitArea.Outside)) {
                    float area = ret.control.getArea();
                    if (minArea > area) {
                        minArea = area;
                        selected = ret;
                    }
                }
            }
        }
        return selected != null ? selected : super.hitTest(relativeTo);
    }

    public HitResult hitChild(LabelControl child, PointF relativeTo) {
        return child.hitTest(relativeTo);
    }

    @Override
    public void drawContent(DrawContext context) {
        applyPendingChange();
        drawChildren(context);
    }

    public void drawChildren(DrawContext context) {
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            Object child = iterator.next();
            if (child instanceof LabelControl) {
                LabelControl control = (LabelControl) child;
                if (control.getVisibility() == Visibility.Visible) {
                    // In Print mode, only children whose isPrinting is true are drawn.
                    if (context.drawMode != DrawMode.Print || control.isPrinting()) {
                        drawChild(control, context.canvas, context.drawMode);
                    }
                }
            }
        }
    }

    public void drawChild(LabelControl child, Canvas canvas, DrawMode drawMode) {
        child.drawWithTransform(canvas, drawMode);
    }

    @Override
    public void drawEditorDecorations(DrawContext context) {
        super.drawEditorDecorations(context);
        drawDecorations(context);
    }

    public void drawDecorations(DrawContext context) {
        applyPendingChange();
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            Object child = iterator.next();
            if (child instanceof LabelControl) {
                LabelControl control = (LabelControl) child;
                // Unselected children are drawn first. Selected controls belonging to this group
                // are then drawn from the selection list, after the others.
                if (control.getVisibility() == Visibility.Visible && !control.hasSelectedType()) {
                    control.drawIfVisible(context.canvas, context.drawMode);
                }
            }
        }
        PropertyList pageStyle = getSelectedControls();
        for (int ix = pageStyle.size() - 1; ix >= 0; ix--) {
            Object child2 = pageStyle.get(ix);
            if ((child2 instanceof LabelControl) && ((LabelControl) child2).parent == this) {
                ((LabelControl) child2).drawIfVisible(context.canvas, context.drawMode);
            }
        }
    }

    @Override
    public void notifyChange(Property property, Object oldValue, Object newValue, Notifying.Action action) {
        // A pending CHILD_INFO_PROPERTY is recorded; if a different property is already pending,
        // MULTIPLE_PROPERTY is recorded instead. Read-only properties push an environment change
        // down to the children, and the base class is then notified in every case.
        if (property == CHILD_INFO_PROPERTY) {
            if (this.pendingProperty == null) {
                this.pendingProperty = property;
            } else if (this.pendingProperty != property) {
                this.pendingProperty = MULTIPLE_PROPERTY;
            }
        } else if (property.isReadOnly()) {
            markEnvironmentChanged(property);
        }
        super.notifyChange(property, oldValue, newValue, action);
    }
}
