/*
 * Declares what an editor session exposes: text formatting and reference resolution, the
 * PrintParams document and root LabelControl, the SelectionManager, a LabelViewSettings from
 * getHistory, file and modification state, variable lookup and a LabelDataSource. It also receives
 * settings changes as a SettingsListener. No behaviour is defined here.
 */
package app.editor2;

import com.syrovia.editor.label.control.LabelControl;

import java.util.Map;

import document.PrintParams;
import app.excel.LabelDataSource;

public interface EditorSession extends SettingsListener {
    String formatText(int i, String text, int i2);
    String resolveReferences(String value);
    LabelViewSettings getHistory();
    int indexOfName(int i, String name);
    SelectionManager getSelection();
    boolean isModified();
    String getFileName();
    void resetPageInfo();
    boolean isReadOnly();
    void insertControl(LabelControl control, int offset, String title, Map<String, LabelControl.ChildGroup> childGroups);
    Object getVariableObject(int row, String key);
    PrintParams getDocument();
    LabelControl getRoot();
    String translate(String control);
    String getLabelText();
    boolean hasSource(boolean opened);
    boolean hasVariables();
    LabelDataSource getRenderer();
}
