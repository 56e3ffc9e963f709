package controller;

import app.editor.ChangeSource;
import app.editor.PropertyHolder;

/**
 * Edits made in a LabelView go through its controller: it hears the page's property and child
 * list events, groups those of one touch gesture into one undo step, and replays steps for undo
 * and redo. Changes made while the view draws (layout of pending changes) are not recorded.
 */
public abstract class LabelController extends PropertyHolder implements ChangeSource.ChangeSourceAll {
    public enum State {
        None,
    }

    public State state = State.None;

    public boolean setState(State state) {
        if (this.state == state) return false;
        this.state = state;
        return true;
    }

    /** While the preview is on the view only shows the label, and nothing is recorded. */
    public abstract boolean setPreviewEnabled(boolean enabled);

    public abstract void beginGesture(Object owner);

    public abstract void endGesture(Object owner);

    public abstract void beforeDraw();

    public abstract void afterDraw();

    public abstract void update(Object target, Object value);

    public abstract void paste(Object value);

    public abstract boolean canUndo();

    public abstract void undo();

    public abstract boolean canRedo();

    public abstract void redo();

    public abstract boolean canCopy();

    public abstract boolean canPaste();

    public abstract boolean canDelete();
}
