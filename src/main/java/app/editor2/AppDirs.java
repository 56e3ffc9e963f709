/*
 * Builds the absolute paths of the app's storage folders once, when the class loads. The base,
 * appDir, is the external files directory for a resource-named subfolder plus a resource-named
 * base directory, with a trailing separator. makeDir appends each suffix to that base, adds a
 * separator and passes the result to FileUtils.ensureDirectoryExists. So every subfolder field is
 * set, and its directory requested, before any member of the class can be used. The history folder
 * comes last, after a possible move of the older folder name.
 */
package app.editor2;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.DirectoryUtil;
import com.syrovia.common.FileUtils;
import com.syrovia.view.ResourceUtils;

import text.TextBuilder;
import versioning.R;

/**
 * Centralized app directory paths.
 */
public abstract class AppDirs implements SettingsListener {
    /** Base data directory inside the external files directory */
    public static final String appDir;
    public static final String tempDir;
    public static final String localDir;
    public static final String remoteDir;
    /** remoteDir, as the login manager reads it. */
    public static final String sRemotePath;
    public static final String onlineDir;
    public static final String logoDir;
    public static final String borderDir;
    public static final String customDataDir;
    public static final String fontDir;
    public static final String shopDir;
    public static final String imageDir;
    public static final String dataDir;
    public static final String shareDir;
    public static final String signDir;
    public static final String scanDir;
    public static final String downloadDir;
    public static final String configDir;
    public static final String scanTemplateDir;
    public static final String historyDir;

    static {
        String ps = ResourceUtils.getString(R.string.DzCommon_app_path);
        // appDir must be assigned before the first makeDir call, because makeDir reads it. The
        // assignments in this block therefore have to stay in this order.
        appDir = FileUtils.ensureTrailingSeparator(TextBuilder.of(
                BaseApplication.getContext().getExternalFilesDir(ps).getAbsolutePath())
                .append(ResourceUtils.getString(R.string.DzLabelEditor_base_directory)).toString());
        tempDir = makeDir("Temp");
        localDir = makeDir("Local");
        remoteDir = makeDir("Remote");
        // Holds the same string as remoteDir; it is not a separate folder.
        sRemotePath = remoteDir;
        onlineDir = makeDir("Online");
        logoDir = makeDir("Logo");
        borderDir = makeDir("Border");
        customDataDir = makeDir("CustomData");
        fontDir = makeDir("Font");
        shopDir = makeDir("Shop");
        imageDir = makeDir("Image");
        dataDir = makeDir("Data");
        shareDir = makeDir("Share");
        signDir = makeDir("Sign");
        scanDir = makeDir("Scan");
        downloadDir = makeDir("Download");
        configDir = makeDir("Config");
        scanTemplateDir = makeDir("ScanTemplate");
        // Move the misspelled legacy history folder to the correct name if only the old one exists
        String oldHistory = com.syrovia.common.FileUtils.ensureTrailingSeparator(appDir + "Histroy");
        String newHistory = com.syrovia.common.FileUtils.ensureTrailingSeparator(appDir + "History");
        // This check has to run before makeDir("History"). That call would create the new folder,
        // after which the new path exists and the move is never attempted.
        if (com.syrovia.common.DirectoryUtil.isDirectoryPath(oldHistory) && !com.syrovia.common.DirectoryUtil.isDirectoryPath(newHistory)) {
            com.syrovia.common.DirectoryUtil.moveFolder(oldHistory, newHistory);
        }
        historyDir = makeDir("History");
    }

    /**
     * Public, so callers can request other subfolders of appDir the same way. Example: suffix
     * "Font" gives appDir + "Font" with a trailing separator, and that directory is requested
     * before the path is returned.
     */
    public static String makeDir(String suffix) {
        String result = FileUtils.ensureTrailingSeparator(appDir + suffix);
        FileUtils.ensureDirectoryExists(result);
        return result;
    }
}
