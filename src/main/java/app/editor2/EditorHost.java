package app.editor2;

import w3.ArrayUtils;
import w3.ControlHost;
import w3.DocumentHost;
import w3.FileHost;
import w3.GridHost;
import w3.HistoryHost;
import w3.ViewHost;

public interface EditorHost extends HistoryHost, ControlHost, DocumentHost, ViewHost, FileHost, GridHost, ArrayUtils {
}
