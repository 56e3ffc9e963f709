package v3;

import app.editor2.AppDirs;

/**
 * The app's cache folder (ending with a separator) beside the other folders of AppDirs: the
 * form history, input history and catalogue (WorkflowCache) and the messages (MessageManager).
 */
public final class PathConfig {

    public static final String cacheDir = AppDirs.makeDir("Cache");

    private PathConfig() {
    }
}
