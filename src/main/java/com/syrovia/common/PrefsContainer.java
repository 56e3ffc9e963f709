/*
 * Wraps one SharedPreferences file named "Config" for key-value storage, including JSON text for
 * maps, lists and objects built with fastjson. PrefsStore keeps the preferences and a single
 * editor in static fields shared by every instance, and each write method stages its change on
 * that editor, then flushes it at once through EditorCompat.applyOrCommit. The JSON readers call
 * getValue on the static instance, so getInstance must have run first.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public interface PrefsContainer {
	
	public static class EditorCompat {
	    /**
	     * Resolved once when the class loads; null means apply() could not be found, and every
	     * flush then uses commit().
	     */
	    public static final Method APPLY_METHOD = lookupApplyMethod();

	    public static Method lookupApplyMethod() {
	        try {
	            return SharedPreferences.Editor.class.getMethod("apply");
	        } catch (NoSuchMethodException e) {
	            // fall through
	        }
	        return null;
	    }

	    /**
	     * Tries the asynchronous apply() through reflection and returns on success; if the method
	     * is absent or the call throws, it falls back to the synchronous commit().
	     */
	    public static void applyOrCommit(SharedPreferences.Editor editor) {
	        if (APPLY_METHOD != null) {
	            try {
	                APPLY_METHOD.invoke(editor);
	                return;
	            } catch (InvocationTargetException e) {
	                // fall through
	            } catch (IllegalAccessException e) {
	                // fall through
	            } catch (IllegalArgumentException e) {
                }
	        }
	        editor.commit();
	    }
	}

    public static class PrefsStore {
        public static final String PREFS_NAME = "Config";
        /**
         * Static, so each constructor call replaces prefs and editor for every PrefsStore,
         * including the cached instance.
         */
        public static SharedPreferences prefs;
        public static SharedPreferences.Editor editor;
        public static PrefsStore instance;

        @SuppressLint("CommitPrefEdits")
        public PrefsStore(Context context) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            editor = prefs.edit();
        }

        /**
         * Creates the store on the first call only; later calls ignore their context and return
         * that first instance.
         */
        public static PrefsStore getInstance(Context context) {
            if (instance == null) {
                instance = new PrefsStore(context);
            }
            return instance;
        }

        public void clearAll() {
            editor.clear();
            PrefsContainer.EditorCompat.applyOrCommit(editor);
        }

        public boolean contains(String keyString) {
            return prefs.contains(keyString);
        }

        public Map<String, ?> getAll() {
            return prefs.getAll();
        }

        /**
         * The type is chosen by the default value's simple class name, so defaultValue must not be
         * null; a default of any other type, such as Double, returns null without reading the key.
         */
        public Object getValue(String keyString, Object defaultValue) {
            String cls = defaultValue.getClass().getSimpleName();
            if (cls.equals("String")) {
                return prefs.getString(keyString, (String) defaultValue);
            } else if (cls.equals("Integer")) {
                return prefs.getInt(keyString, (Integer) defaultValue);
            } else if (cls.equals("Long")) {
                return prefs.getLong(keyString, (Long) defaultValue);
            } else if (cls.equals("Float")) {
                return prefs.getFloat(keyString, (Float) defaultValue);
            } else if (cls.equals("Boolean")) {
                return prefs.getBoolean(keyString, (Boolean) defaultValue);
            } else
                return null;
        }

        /**
         * Returns null when the key is missing or holds an empty string; otherwise parses a JSON
         * object and keeps each value's toString(), so nested objects come back as JSON text and
         * every value must be non-null.
         */
        public HashMap<String, String> getStringMap(String key) {
            String value = (String) instance.getValue(key, "");
            HashMap<String, String> stringHashMap = new HashMap<>();
            if (!TextUtils.isEmpty(value)) {
                Map<String, Object> map = JSON.parseObject(value);
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    stringHashMap.put(entry.getKey(), entry.getValue().toString());
                }
            } else {
                stringHashMap = null;
            }
            return stringHashMap;
        }

        /**
         * The result holds one element, the whole stored string parsed as a single clazz object;
         * it is null when the key is missing or empty.
         */
        public <T> List<T> getObject(String key, Class<T> clazz) {
            List<T> ts = new ArrayList<>();
            String value = (String) instance.getValue(key, "");
            if (!TextUtils.isEmpty(value)) {
                if (!"".equals(value) && value.length() > 0) {
                    ts.add(JSON.parseObject(value, clazz));
                }
            } else {
                ts = null;
            }
            return ts;
        }



        public <K, V> boolean putMap(String key, Map<K, V> map) {
            boolean result = false;
            try {
                String value = JSON.toJSONString(map);
                editor.putString(key, value);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Flushes even when serialization failed, so other edits staged on the shared editor
            // are still saved; the return value only reports whether this map was written.
            PrefsContainer.EditorCompat.applyOrCommit(editor);
            return result;
        }


        public <T> boolean putList(String key, List<T> list) {
            boolean result = false;
            JSONArray array = new JSONArray();
            try {
                for (int i = 0; i < list.size(); i++) {
                    Object item = JSON.toJSON(list.get(i));
                    // Items that fastjson turns into a JSONObject are re-parsed into org.json
                    // objects so the array writes them as nested JSON; other items are stored as
                    // they are.
                    if (item instanceof com.alibaba.fastjson.JSONObject) {
                        array.put(new org.json.JSONObject(JSON.toJSONString(item)));
                    } else {
                        array.put(list.get(i));
                    }
                }
                editor.putString(key, array.toString());
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            PrefsContainer.EditorCompat.applyOrCommit(editor);
            return result;
        }

        public void removeKey(String key) {
            editor.remove(key);
            PrefsContainer.EditorCompat.applyOrCommit(editor);
        }


        /**
         * value must be non-null; values of unsupported types are skipped silently, but the shared
         * editor is still flushed.
         */
        public void putValue(String keyString, Object value) {
            String cls = value.getClass().getSimpleName();
            if (cls.equals("String")) {
                editor.putString(keyString, (String) value);
            } else if (cls.equals("Integer")) {
                editor.putInt(keyString, (Integer) value);
            } else if (cls.equals("Long")) {
                editor.putLong(keyString, (Long) value);
            } else if (cls.equals("Float")) {
                editor.putFloat(keyString, (Float) value);
            } else if (cls.equals("Boolean")) {
                editor.putBoolean(keyString, (Boolean) value);
            }
            PrefsContainer.EditorCompat.applyOrCommit(editor);
        }
    }
}
