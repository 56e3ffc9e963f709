/*
 * Common base for JSON-mapped cloud data classes built on fastjson. It turns annotated fields into
 * string form parameters and parses JSON into subclasses, with a validation hook after parsing. It
 * also defines a change-comparison enum and a combinator for merging comparison results. ApiResult
 * uses fieldsToMap for request bodies and parse(String) for responses.
 */
package com.syrovia.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class Base implements Cloneable {
    /**
     * 将当前对象的属性值保存到Map<String, String>中。
     *
     * @param map 保存属性值的Map<String, String>。
     */
    public void fieldsToMap(Map<String, String> map) {
        fieldsToMap(this, map);
    }

    /**
     * 在解析JSON数据后，进行额外的检查。
     *
     * @return 是否解析成功。
     */
    public boolean parse() {
        // Hook run by parse(text, clazz) after fastjson fills the object; returning false makes
        // that call return null.
        return true;
    }

    public String toString(boolean format) {
        return JSON.toJSONString(this, format);
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this, true);
    }

    public static Map<String, String> fieldsToMap(Object obj, Map<String, String> map) {
        if (obj == null) {
            // 无数据无法输出
            return map;
        }
        if (map == null) {
            map = new HashMap<String, String>();
        }

        Class<?> cls = obj.getClass();
        while (cls != null && cls != Object.class && cls != Base.class) {
            Field fields[] = cls.getDeclaredFields();
            for (Field field : fields) {
                if (field != null) {
                    JSONField jsonField = field.getAnnotation(JSONField.class);
                    if (jsonField != null && jsonField.serialize()) {
                        try {
                            // Non-public fields are made accessible before reading; fields that
                            // still cannot be read throw here and are logged and skipped.
                            field.setAccessible(true);
                            Object value = field.get(obj);
                            if (value != null) {
                                map.put(field.getName(), value.toString());
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            cls = cls.getSuperclass();
        }

        return map;
    }

    /**
     * Returns null on any parse exception or when the parse() hook rejects the object; a null
     * result from fastjson itself is returned as is.
     */
    public static <T extends Base> T parse(String text, Class<T> clazz) {
        try {
            T rc = JSON.parseObject(text, clazz);
            if (rc != null && !rc.parse()) {
                // 根据解析返回结果，额外解析失败
                return null;
            }
            return rc;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Malformed text returns null instead of throwing.
     */
    public static JSONObject parse(String text) {
        try {
            return JSON.parseObject(text);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static enum CResult {
        Equal,          // 内容和版本号都相同。
        VersionChanged, // 内容相同，但版本号不同。
        ContentChanged, // 内容不同。
        BothChanged,    // 内容和版本号都不同。
    }

    public static abstract class CBase extends Base {
        /**
         * 对比两个对象，获取比较结果。
         *
         * @param other 用于比较的另一个CBase对象。
         * @return 比较结果。
         */
        public abstract CResult compareTo(CBase other);

        /**
         * Content and version both changed give BothChanged, only content gives ContentChanged,
         * only version gives VersionChanged, and neither gives Equal.
         */
        public static CResult union(boolean isContentChanged, boolean isVersionChanged) {
            if (isContentChanged) {
                return isVersionChanged ? CResult.BothChanged : CResult.ContentChanged;
            } else {
                return isVersionChanged ? CResult.VersionChanged : CResult.Equal;
            }
        }

        /**
         * Combines two results like an OR of their content and version flags: Equal leaves the
         * other side unchanged, BothChanged absorbs everything, and VersionChanged with
         * ContentChanged gives BothChanged. Swapping the arguments gives the same result.
         */
        public static CResult union(CResult v1, CResult v2) {
            switch (v1) {
                case Equal:
                    return v2;

                case BothChanged:
                    return CResult.BothChanged;

                case VersionChanged:
                    switch (v2) {
                        case BothChanged:
                        case ContentChanged:
                            return CResult.BothChanged;

                        default:
                            return CResult.VersionChanged;
                    }

                case ContentChanged:
                    switch (v2) {
                        case BothChanged:
                        case VersionChanged:
                            return CResult.BothChanged;

                        default:
                            return CResult.ContentChanged;
                    }

                default:
                    return v2;
            }
        }
    }

    @Override
    public Base clone() {
        try {
            return (Base) super.clone();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
