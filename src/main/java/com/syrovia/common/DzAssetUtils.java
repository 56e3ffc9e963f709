package com.syrovia.common;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

/** Files shipped in the app's assets, made usable as paths. */
public class DzAssetUtils {

    /**
     * An existing file path is returned as is; otherwise the asset of that name is copied into the
     * app's files folder (once) and that copy's path returned. Null when neither exists.
     */
    public static String getDefaultAssetFile(String path) {
        if (FileUtils.isExistingFilePath(path)) return path;
        Context context = BaseApplication.getContext();
        if (context == null || StringUtils.isEmpty(path)) return null;
        File target = new File(context.getFilesDir(), "assets" + File.separator + path);
        if (target.isFile()) return target.getAbsolutePath();
        try {
            return FileUtils.saveStream(context.getAssets().open(path), target.getAbsolutePath()) ? target.getAbsolutePath() : null;
        } catch (Throwable e) {
            return null;
        }
    }

    /** Names of the top-level assets matching the wildcard. */
    public static ArrayList<String> listAssets(String wildcard) {
        ArrayList<String> names = new ArrayList<>();
        Context context = BaseApplication.getContext();
        if (context == null) return names;
        Pattern pattern = FileUtils.wildcardToPattern(wildcard);
        try {
            String[] assets = context.getAssets().list("");
            if (assets != null) {
                for (String name : assets) {
                    if (pattern.matcher(name).matches()) names.add(name);
                }
            }
        } catch (Throwable ignored) {
        }
        return names;
    }
}
