/*
 * Keeps the ordered list of selected label controls and the role each one carries. The control at
 * index 0 of selectedControls is the primary and is marked SelectionRole.First; later ones get
 * Others, or First when isAllowedAsPrimary rejects them. selectControl, selectControls and
 * selectOnly fill the list according to selectionMode, which setSelectionMode also writes into a
 * property; clearSelection and deselectControl remove entries and reset roles. The nudge methods
 * resize the selection, either by refitting text fonts or by stepping sizes on the grid from
 * LabelViewSettings.instance. Listener and observer callbacks are forwarded to the PropertyList.
 */
package app.editor2;

import android.graphics.PointF;
import android.graphics.RectF;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TextControl;

import java.util.ArrayList;
import java.util.Iterator;

import app.editor.ChangeSource;
import app.editor.Notifying;
import app.editor.Property;
import app.editor.PropertyHolder;
import app.editor.PropertyList;

public class SelectionManager extends PropertyHolder
        implements Notifying.Listener, Notifying.Observer, Iterable<Object>, SettingsListener {
    public enum SelectionMode {
        None, Single, Multiple
    }
    public enum SelectionRole {
        None, First, Others
    }
    /**
     * Property behind selectionMode; it offers every SelectionMode value and defaults to None.
     */
    public static final Property selectionModeProperty = new Property(SelectionManager.class,
            "SelectionMode", SelectionManager.SelectionMode.values(), SelectionManager.SelectionMode.None, 0);
    /**
     * Order matters: index 0 is the primary, and getPrimary, deselectControl and selectControl all
     * read position 0.
     */
    public final PropertyList selectedControls = new PropertyList(33);
    /**
     * The no-argument constructor leaves the mode as read here, with None as the fallback. In
     * None, selectControl and selectControls refuse every control until setSelectionMode changes
     * the mode.
     */
    public SelectionMode selectionMode = selectionModeProperty.getEnum(SelectionMode.class,
            SelectionMode.None);
    public SelectionManager() {
    }

    /**
     * Null, or a control without a parent, counts as allowed; otherwise the parent's hasContent
     * decides. selectControl keeps a former primary marked First when this is false, and
     * selectControls marks a later control First instead of Others.
     */
    public boolean isAllowedAsPrimary(LabelControl control) {
        if (control != null && control.getParent() != null) {
            return control.getParent().hasContent();
        }
        return true;
    }

    /**
     * True only when the selection is not empty and every item is a TextControl whose
     * isFractionalHeight is true. The first item failing either test ends the loop with false.
     * nudgeBackward requires this.
     */
    public boolean canNudgeBackward() {
        if (selectedControls.isEmpty()) {
            return false;
        }
        Iterator it = selectedControls.iterator();
        while (true) {
            if (!it.hasNext()) {
                return true;
            }
            Object control = it.next();
            if (!(control instanceof TextControl) || !((TextControl) control).isFractionalHeight()) {
                return false;
            }
        }
    }

    /**
     * Same rule as canNudgeBackward, but tests isWholeHeight; nudgeForward requires it.
     */
    public boolean canNudgeForward() {
        if (selectedControls.isEmpty()) {
            return false;
        }
        Iterator it = selectedControls.iterator();
        while (true) {
            if (!it.hasNext()) {
                return true;
            }
            Object control = it.next();
            if (!(control instanceof TextControl) || !((TextControl) control).isWholeHeight()) {
                return false;
            }
        }
    }

    /**
     * Each control's role is reset to null before the list is emptied, so no control stays marked
     * after leaving the selection.
     */
    public void clearSelection() {
        if (!selectedControls.isEmpty()) {
            Iterator it = selectedControls.iterator();
            while (it.hasNext()) {
                ((LabelControl) it.next()).setSelectedType(null);
            }
            selectedControls.clear();
        }
    }

    /**
     * Iterates over a copy, so any change to selectedControls made during removeChild does not
     * affect the loop. Every selected control needs a non-null parent here.
     */
    public void deleteSelected() {
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(selectedControls.getList());
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            LabelControl abstractControl = (LabelControl) it.next();
            abstractControl.getParent().removeChild(abstractControl);
        }
    }

    /**
     * Returns false for null or for a control that is not in the list. The role check runs after
     * the removal but before the role is reset. If the removed control was primary and others
     * remain, the new index 0 is promoted to First. The result is whatever setSelectedType(null)
     * returns.
     */
    public boolean deselectControl(LabelControl control) {
        if (control == null) {
            return false;
        }
        if (!selectedControls.remove(control)) {
            return false;
        }
        if (control.getSelectedType() == SelectionRole.First && selectedControls.size() > 0) {
            ((LabelControl) selectedControls.get(0)).setSelectedType(SelectionRole.First);
        }
        return control.setSelectedType(null);
    }

    /**
     * Goes through setSelectionMode, so the property is updated as well as the field.
     */
    public SelectionManager(SelectionMode selectionMode) {
        setSelectionMode(selectionMode);
    }

    /**
     * With nothing selected this yields (0, 0), the centre of an empty RectF.
     */
    public PointF getCenter() {
        RectF bounds = getBounds();
        return new PointF(bounds.centerX(), bounds.centerY());
    }

    public int getCount() {
        return selectedControls.size();
    }

    public PropertyList getSelectedControls() {
        return selectedControls;
    }

    /**
     * Starts from an empty RectF. Android's RectF.union replaces an empty rectangle with its
     * argument, so the first control's absolute rect becomes the start and later rects extend it.
     * Items that are not LabelControl are skipped.
     */
    public RectF getBounds() {
        RectF rectF = new RectF();
        for (Object control : selectedControls) {
            if (control instanceof LabelControl) {
                rectF.union(((LabelControl) control).getAbsoluteRect());
            }
        }
        return rectF;
    }

    public SelectionMode getSelectionMode() {
        return selectionMode;
    }

    /**
     * Returns the item at index 0, normally the one marked First, or null when nothing is
     * selected.
     */
    public LabelControl getPrimary() {
        if (isSelectionEmpty()) {
            return null;
        }
        return (LabelControl) selectedControls.get(0);
    }

    public boolean hasMultiple() {
        return selectedControls.size() > 1;
    }

    public boolean isSelectionEmpty() {
        return selectedControls.isEmpty();
    }

    @Override
    public boolean isListening() {
        return selectedControls.isListening();
    }

    @Override
    public void onEvent(Notifying.Event event, boolean before) {
        // Forwards the event to the list, with the before flag passed unchanged, so its own
        // listeners receive it.
        selectedControls.onEvent(event, before);
    }

    /**
     * growFontToFit runs only when canNudgeBackward holds, so a selection containing any non-text
     * control, or a text control failing the height test, is left unchanged.
     */
    public void nudgeBackward() {
        if (canNudgeBackward()) {
            Iterator it = selectedControls.iterator();
            while (it.hasNext()) {
                Object control = it.next();
                if (control instanceof TextControl) {
                    ((TextControl) control).growFontToFit();
                }
            }
        }
    }

    /**
     * Mirrors nudgeBackward: shrinkFontToFit runs only when canNudgeForward holds for the whole
     * selection.
     */
    public void nudgeForward() {
        if (canNudgeForward()) {
            Iterator it = selectedControls.iterator();
            while (it.hasNext()) {
                Object control = it.next();
                if (control instanceof TextControl) {
                    ((TextControl) control).shrinkFontToFit();
                }
            }
        }
    }

    /**
     * Unlike nudgeBackward, this works on any mix: text controls refit their font, and all other
     * items are cast to LabelControl and shrunk by one grid step, rounded down to a multiple of
     * the grid. Example with grid 10: width 37 gives floor(27/10) = 2, so 20; width 40 gives
     * floor(30/10) = 3, so 30.
     */
    public void nudgeSelectionBackward() {
        float width;
        float height;
        for (Object control : getSelectedControls().getList()) {
            if (control instanceof TextControl) {
                ((TextControl) control).growFontToFit();
            } else {
                float effectiveGridSize = LabelViewSettings.instance.getEffectiveGridSize();
                LabelControl abstractControl = (LabelControl) control;
                width = (int) Math.floor((double) (abstractControl.getDisplayWidth() - effectiveGridSize) / effectiveGridSize) * effectiveGridSize;
                height = (int) Math.floor((double) (abstractControl.getDisplayHeight() - effectiveGridSize) / effectiveGridSize) * effectiveGridSize;
                abstractControl.setDisplayHeight(height);
                abstractControl.setDisplayWidth(width);
            }
        }
    }

    /**
     * Grows each non-text control by one grid step, rounded down to a grid multiple. Example with
     * grid 10: width 37 gives floor(47/10) = 4, so 40; width 40 gives floor(50/10) = 5, so 50.
     * Here the width is set before the height, the reverse of nudgeSelectionBackward.
     */
    public void nudgeSelectionForward() {
        float width;
        float height;
        for (Object control : getSelectedControls().getList()) {
            if (control instanceof TextControl) {
                ((TextControl) control).shrinkFontToFit();
            } else {
                float effectiveGridSize = LabelViewSettings.instance.getEffectiveGridSize();
                LabelControl abstractControl = (LabelControl) control;
                width = (int) Math.floor((double) (abstractControl.getDisplayWidth() + effectiveGridSize) / effectiveGridSize) * effectiveGridSize;
                height = (int) Math.floor((double) (abstractControl.getDisplayHeight() + effectiveGridSize) / effectiveGridSize) * effectiveGridSize;
                abstractControl.setDisplayWidth(width);
                abstractControl.setDisplayHeight(height);
            }
        }
    }

    @Override
    public void onAction(ChangeSource.ValueListener onBeforeAction) {
        // A FieldListener goes to onPropertyChanged and any other listener to onAction.
        // onBeforeAction applies the same split for the before phase.
        if (onBeforeAction instanceof ChangeSource.FieldListener) {
            this.selectedControls.onPropertyChanged((ChangeSource.FieldListener) onBeforeAction);
        } else {
            this.selectedControls.onAction(onBeforeAction);
        }
    }

    @Override
    public void onBeforeAction(ChangeSource.ValueListener onBeforeAction) {
        if (onBeforeAction instanceof ChangeSource.FieldListener) {
            this.selectedControls.onPropertyBefore((ChangeSource.FieldListener) onBeforeAction);
        } else {
            this.selectedControls.onBeforeAction(onBeforeAction);
        }
    }

    @Override
    public void onClear() {
        selectedControls.onClear();
    }

    /**
     * Returns true with no change when both are the same object. Returns false when either is
     * null, when the old control is not selected, or when the replacement is already selected, so
     * the replacement never appears twice. The replacement takes the old control's index and role,
     * so a replaced primary stays primary.
     */
    public boolean replaceControl(LabelControl old_or_sub, LabelControl replacement) {
        if (old_or_sub == null || replacement == null) {
            return false;
        }
        if (old_or_sub == replacement) {
            return true;
        }
        int index = selectedControls.indexOf(old_or_sub);
        if (index < 0) {
            return false;
        }
        if (selectedControls.indexOf(replacement) >= 0) {
            return false;
        }
        selectedControls.removeAt(index);
        selectedControls.insert(index, replacement);
        replacement.setSelectedType(old_or_sub.getSelectedType());
        return true;
    }

    public boolean selectControl(LabelControl control) {
        if (control == null) {
            return false;
        }
        // A null mode here would throw, because switching on a null enum fails; setSelectionMode
        // never stores null.
        switch (selectionMode) {
            case None:
                return false;
            // First deselects every control whose parent differs from the new control's parent, so
            // after this call all selected controls share one parent. The former primary is
            // demoted to Others only if isAllowedAsPrimary accepts it. Removing before addFirst
            // moves an already selected control to the front instead of adding it twice. Example:
            // with [A, B] under one parent, selecting B leaves [B, A], with B as First and A as
            // Others.
            case Multiple:
                ArrayList arrayList = new ArrayList();
                for (Object obj : selectedControls) {
                    if (((LabelControl) obj).getParent() != control.getParent()) {
                        arrayList.add(obj);
                    }
                }
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    deselectControl((LabelControl) it.next());
                }
                if (!selectedControls.isEmpty() && control == selectedControls.get(0)) {
                    return true;
                }
                if (!selectedControls.isEmpty()) {
                    LabelControl abstractControl = (LabelControl) selectedControls.get(0);
                    if (isAllowedAsPrimary(abstractControl)) {
                        abstractControl.setSelectedType(SelectionRole.Others);
                    }
                }
                selectedControls.remove(control);
                selectedControls.addFirst(control);
                control.setSelectedType(SelectionRole.First);
                return true;
            // If the control is already primary, nothing changes. Otherwise the selection is
            // cleared and the control becomes the only entry.
            case Single:
            default:
                if (!selectedControls.isEmpty() && control == selectedControls.get(0)) {
                    return true;
                }
                clearSelection();
                selectedControls.addFirst(control);
                control.setSelectedType(SelectionRole.First);
                return true;
        }
    }

    /**
     * Replaces the selection with the given controls in their order. In Single mode the first
     * control is added as First and the method returns at once. In Multiple mode each later
     * control gets Others, or First when isAllowedAsPrimary rejects it. Parents are not compared
     * here, unlike in selectControl.
     */
    public void selectControls(Iterable<LabelControl> controls) {
        if (controls == null || selectionMode == SelectionMode.None) {
            return;
        }
        clearSelection();
        boolean isFirst = true;
        for (LabelControl control : controls) {
            selectedControls.add(control);
            if (isFirst) {
                control.setSelectedType(SelectionRole.First);
                if (selectionMode == SelectionMode.Single) {
                    return;
                } else {
                    isFirst = false;
                }
            } else {
                if (isAllowedAsPrimary(control)) {
                    control.setSelectedType(SelectionRole.Others);
                } else {
                    control.setSelectedType(SelectionRole.First);
                }
            }
        }
    }

    /**
     * Clearing first means the control ends up alone even in Multiple mode. In None mode the
     * selection is still cleared and false is returned.
     */
    public boolean selectOnly(LabelControl control) {
        if (control == null) {
            return false;
        }
        clearSelection();
        return selectControl(control);
    }

    @Override
    public Iterator<Object> iterator() {
        return selectedControls.iterator();
    }

    /**
     * Null is rejected with no change. The field is assigned before the property write, so it
     * holds the new mode even when setPropertyValue returns false, and in that case the selection
     * is left untouched.
     */
    public boolean setSelectionMode(SelectionMode selectionMode) {
        if (selectionMode == null) {
            return false;
        }
        this.selectionMode = selectionMode;
        if (!setPropertyValue(selectionModeProperty, selectionMode)) {
            return false;
        }
        switch (selectionMode) {
            // None and Single clear the selection and fall through to return true; Multiple keeps
            // the current selection.
            case None:
            case Single:
                clearSelection();
            default:
                return true;
        }
    }
}
