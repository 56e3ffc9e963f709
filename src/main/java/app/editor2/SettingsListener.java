package app.editor2;

/** Marks the objects that live beside the editor settings (settings, selection, session, folders). */
public interface SettingsListener {
}
