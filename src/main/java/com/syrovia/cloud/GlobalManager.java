package com.syrovia.cloud;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.FileUtils;

/**
 * Settings the cloud modules share.
 */
public final class GlobalManager {

    /** The app's private folder (ending with a separator) where the modules keep their *.bin files. */
    public static final String sPrivatePath = FileUtils.ensureTrailingSeparator(BaseApplication.getContext().getFilesDir().getAbsolutePath());

    /** Whether the catalogue APIs (fonts, logos, borders) are asked in the app's language. */
    public static boolean sWebApiLanguage = false;

    private GlobalManager() {
    }
}
