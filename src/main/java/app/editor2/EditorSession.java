package app.editor2;

import com.syrovia.editor.label.control.LabelControl;

import java.util.Map;

import u3.LabelDocument;
import app.excel.LabelDataSource;

public interface EditorSession extends SettingsListener {
    String formatText(int i, String text, int i2);
    String resolvePath(String input_file);
    LabelViewSettings getHistory();
    int indexOfName(int i, String name);
    SelectionManager getSelection();
    boolean isModified();
    String getFileName();
    void close();
    void save();
    boolean isReadOnly();
    void insertControl(LabelControl control, int offset, String title, Map<String, LabelControl.ChildGroup> childGroups);
    Object getProperty(int i, String name);
    LabelDocument getDocument();
    LabelControl getCurrentControl();
    String translate(String control);
    String getLabelText();
    void resetView();
    boolean setLocked(boolean locked);
    LabelDataSource getRenderer();
}
