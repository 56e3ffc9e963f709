/*
 * Marker for change sources; listener sub-interfaces receive value events, field events, or both
 * through ChangeSourceAll.
 */
package app.editor;

public interface ChangeSource {
    public interface ValueListener extends ChangeSource {
        public void onValueEvent(Notifying.Event e);
    }

    public interface FieldListener extends ChangeSource {
        public void onFieldEvent(Notifying.PropertyEvent e);
    }

    public interface ChangeSourceAll extends FieldListener, ValueListener {
    }
}
