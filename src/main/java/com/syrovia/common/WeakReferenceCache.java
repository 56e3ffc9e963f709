/*
 * A process-wide cache keyed by string that holds each value through a weak reference. An entry
 * can vanish once nothing else holds its value, and get then returns null, the same as for an
 * unknown key.
 */
package com.syrovia.common;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class WeakReferenceCache {

    public static final WeakReferenceCache INSTANCE = new WeakReferenceCache();

    public Map<String, WeakReference<Object>> cache;

    public WeakReferenceCache() {
        cache = new HashMap<String, WeakReference<Object>>();
    }

    public static WeakReferenceCache getInstance() {
        return INSTANCE;
    }

    public Object get(String hashKey) {
        WeakReference<Object> cacheObj = cache.get(hashKey);
        return cacheObj != null ? cacheObj.get() : null;
    }

    public void remove(String hashKey) {
        // Null or empty keys are ignored here, while put accepts them.
        if (!TextUtils.isEmpty(hashKey)) {
            cache.remove(hashKey);
        }
    }

    public void put(String hashKey, Object cacheObj) {
        cache.put(hashKey, new WeakReference<Object>(cacheObj));
    }
}
