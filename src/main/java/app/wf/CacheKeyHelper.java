/*
 * Hashes the text "XM_", the current user id, "#" and the given string (a null or empty one
 * replaced by "") into a per-user cache key.
 */
package app.wf;

import com.syrovia.common.HashUtils;
import com.syrovia.common.StringUtils;

import app.cache.LoginManager2;

public class CacheKeyHelper {
    public static final String TAG = "l";

    public static String buildCacheKey(String str) {
        return HashUtils.hash(String.format("%s%s%s%s", "XM_", LoginManager2.getInstance().getUserId(), "#", StringUtils.defaultIfEmpty(str, "")));
    }
}
