/*
 * Adds dex files to the running app's class loader by reflection. A DexClassLoader is built for
 * the file, and its dexElements array is merged into the pathList of the app's PathClassLoader, so
 * classes in the dex resolve through the app loader. injectedState records per path whether that
 * merge succeeded and stops repeat merges, while loadedClasses caches class lookups by name. Both
 * static maps are read and written only under the DexLoader.class monitor.
 */
package com.syrovia.common;

import android.content.Context;
import android.text.TextUtils;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 动态加载 dex 的实用类<br>
 */
public abstract class DexLoader {
    public static final AppLogger LOG = AppLogger.get("DzCommon");

    /**
     * Maps a dex path to the outcome of its last injection attempt. A false entry marks a failed
     * attempt, not an unknown path.
     */
    public static final HashMap<String, Boolean> injectedState = new HashMap<String, Boolean>();
    /**
     * Keyed by class name alone, across all loaders; a failed lookup is stored as null.
     */
    public static final HashMap<String, Class<?>> loadedClasses = new HashMap<String, Class<?>>();

    /**
     * 动态加载 Dex 文件。<br>
     *
     * @param path Dex 文件路径<br>
     *
     * @return  已加载的类加载器，失败就返回null<br>
     */
    public static DexClassLoader loadDex(String path) {
        if(TextUtils.isEmpty(path)) return null;
        boolean success = false;
        // The path goes through the asset helper before use, so the resolved value is the key for
        // injectedState as well as the file given to the loader.
        path = DzAssetUtils.getDefaultAssetFile(path);
        if(TextUtils.isEmpty(path)) return null;

        // This local flag shadows the static map. It is true only when an earlier attempt for this
        // path recorded success, so a recorded failure is tried again here.
        boolean injectedState = false;
        synchronized (DexLoader.class) {
            // 如果已注入过，就不再尝试第二次注入
            HashMap<String, Boolean> map = DexLoader.injectedState;
            if (!ArrayUtil.isEmpty(map)) {
                Boolean bb = map.containsKey(path) ? map.get(path) : null;
                if (bb != null && bb.booleanValue()) injectedState = true;
            }
        }

        Context context = BaseApplication.getContext();
        if (context == null) return null;

        // 反射获取 class: dalvik.system.BaseDexClassLoader
        Class<?> BaseDexClassLoader = null;
        try {
            // The pathList field is looked up on BaseDexClassLoader for both loaders; if that
            // class is absent, the method returns null before building anything.
            BaseDexClassLoader = Class.forName("dalvik.system.BaseDexClassLoader");
        } catch (ClassNotFoundException e) {
            return  null;
        }

        DexClassLoader dexLoader = null;
        try {
            // A new DexClassLoader is built on every call, even for an already injected path. It
            // uses the app's private "dex" directory for optimized output and the app loader as
            // parent. The merge below runs only while no success is recorded.
            synchronized (DexLoader.class) {
                // 获取应用本身的 classloader
                PathClassLoader pathLoader = (PathClassLoader) context.getClassLoader();

                // 获取自定义 dex 的 classloader
                dexLoader = new DexClassLoader(path, context.getDir("dex", 0).getAbsolutePath(), null, pathLoader);

                if (!injectedState) {
                    Field fPathList = ClassUtils.findField(BaseDexClassLoader, "pathList");
                    Object pathList = null;
                    Object dexPathList = null;
                    if (fPathList != null) {
                        // 获取应用本身的 pathList 对象
                        pathList = fPathList.get(pathLoader);
                        // 获取自定义 dex 的 pathList 对象
                        dexPathList = fPathList.get(dexLoader);
                    }

                    if (pathList != null) {
                        // 获取应用本身的 dexElements 对象
                        Field fElement = ClassUtils.findField(pathList.getClass(), "dexElements");
                        // fElement is found on the app's pathList class and reused on the dex
                        // loader's pathList, which relies on both objects sharing that class.
                        Object element = fElement.get(pathList);

                        // 获取自定义 dex 的 dexElements 对象，并添加到应用的 element 对象数组中
                        Object dexElement = fElement.get(dexPathList);
                        // The concatenated array replaces the app loader's dexElements, so the new
                        // dex joins the app's own class lookup. A null result leaves the loader
                        // untouched and counts as failure.
                        Object target = ArrayUtil.concat(element, dexElement);
                        if (target != null) {
                            // 将合并后的 elements 设置到原始的 classloader
                            fElement.set(pathList, target);
                            success = true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any reflective failure, including the cast of the app loader to PathClassLoader,
            // lands here and leaves success false.
            LOG.errorFormat("", "DzDex.inject(%s) failed for %s", path, e.toString());
        }

        // Only a fresh attempt is recorded; a path already marked successful keeps its entry.
        if(!injectedState) {
            synchronized (DexLoader.class) {
                DexLoader.injectedState.put(path, success);
            }
        }
        // Returns the new loader when this call merged it or an earlier call already did;
        // otherwise it returns null.
        return (success || injectedState) ? dexLoader : null;
    }

    /**
     * 动态加载 dex 文件。<br>
     *
     * @param path Dex 文件绝对路径<br>
     *
     * @return  成功就返回true<br>
     */
    public static boolean injectDex(String path) {
        return injectDexInternal(path, false);
    }

    /**
     * 动态加载 dex 文件。<br>
     *
     * @param path Dex 文件绝对路径<br>
     * @param retry 之前注入失败时，是否再次尝试注入<br>
     *
     * @return  成功就返回true<br>
     */
    public static boolean injectDexInternal(String path, boolean retry) {
        if(TextUtils.isEmpty(path)) return false;

        synchronized (DexLoader.class) {
            // 如果已注入成功，就不再尝试第二次注入
            HashMap<String, Boolean> map = DexLoader.injectedState;
            // A recorded success returns true at once. A recorded failure returns false unless
            // retry is set, in which case injection is attempted again.
            if (map.containsKey(path)) {
                Boolean bb = map.get(path);
                if (bb.booleanValue()) return true;
                if (!retry) return false;
            }
        }

        Context context = BaseApplication.getContext();
        if (context == null) return false;

        // 反射获取 class: dalvik.system.BaseDexClassLoader
        Class<?> BaseDexClassLoader = null;
        try {
            BaseDexClassLoader = Class.forName("dalvik.system.BaseDexClassLoader");
        } catch (ClassNotFoundException e) {
            return false;
        }

        boolean success = false;
        try {
            synchronized (DexLoader.class) {
                // 获取应用本身的 classloader
                PathClassLoader pathLoader = (PathClassLoader) context.getClassLoader();

                // 获取自定义 dex 的 classloader
                DexClassLoader dexLoader = new DexClassLoader(path, context.getDir("dex", 0).getAbsolutePath(), null, pathLoader);

                // 获取应用本身的 pathList 对象
                Field fPathList = ClassUtils.findField(BaseDexClassLoader, "pathList");
                // Unlike loadDex, pathList and dexElements are used without null checks, so a
                // missing field ends in the catch below with success false.
                Object pathList = fPathList.get(pathLoader);
                // 获取自定义 dex 的 pathList 对象
                Object dexPathList = fPathList.get(dexLoader);

                // 获取应用本身的 dexElements 对象
                Field fElement = ClassUtils.findField(pathList.getClass(), "dexElements");
                Object element = fElement.get(pathList);

                // 获取自定义 dex 的 dexElements 对象，并添加到应用的 element 对象数组中
                Object dexElement = fElement.get(dexPathList);
                Object target = ArrayUtil.concat(element, dexElement);
                if(target != null) {
                    // 将合并后的 elements 设置到原始的 classloader
                    fElement.set(pathList, target);
                    success = true;
                }
            }
        } catch (Throwable e) {
            LOG.errorFormat("", "DzDex.inject(%s) failed for %s", path, e.toString());
        }

        synchronized (DexLoader.class) {
            // The outcome is recorded on every attempt, so a successful retry overwrites an
            // earlier false.
            DexLoader.injectedState.put(path, success);
        }
        return success;
    }

    /**
     * 从指定位置加载dex文件。<br>
     *
     * @param path Dex 文件路径<br>
     *
     * @return  成功就返回true<br>
     */
    public static boolean injectDexFromPath(String path) {
        if(TextUtils.isEmpty(path)) return false;
        // The name goes through the asset helper first. No retry is requested, so a dex that
        // failed once keeps returning false.
        path = DzAssetUtils.getDefaultAssetFile(path);
        if(TextUtils.isEmpty(path)) return false;
        return injectDexInternal(path, false);
    }

    /**
     * 加载所有 assets 下的 Dex 文件。<br>
     *
     * @return 返回加载的文件数目<br>
     */
    public static int injectAssetDexFiles() {
        ArrayList<String> dexfiles = DzAssetUtils.listAssets("*.dex");
        if(dexfiles == null || dexfiles.size() <= 0) return 0;

        int result = 0;
        for(String dexfile : dexfiles) {
            // Files that were already injected still return true and are counted. For example,
            // three matching assets of which one fails to merge give 2.
            if (injectDexFromPath(dexfile)) {
                result++;
            }
        }

        LOG.infoFormat("", "DzDex.injectAssets() for %d assets dex file(s)", result);
        return result;
    }

    /**
     * 从指定的 Dex 类加载器中加载类。<br>
     *
     * @param loader Dex 类加载器<br>
     * @param name 类名<br>
     *
     * @return  成功就返回该类，否则返回null<br>
     */
    public static Class<?> loadClass(DexClassLoader loader, String name) {
        if(loader == null) return null;
        if (StringUtils.isEmpty(name)) return null;

        synchronized (DexLoader.class) {
            // 如果已加载过了，就不再尝试第二次加载
            HashMap<String, Class<?>> map = loadedClasses;
            // Any cached name, including one cached as null after a failure, is returned without
            // asking the loader, even when a different loader is passed.
            if (!ArrayUtil.isEmpty(map) && map.containsKey(name)) return map.get(name);
        }

        Class<?> clazz = null;
        try {
            synchronized (DexLoader.class) {
                // Loading runs under the class monitor, so concurrent callers load one class at a
                // time.
                clazz = loader.loadClass(name);
            }
        } catch (Throwable e) {
            LOG.errorFormat("", "DzDex.loadClass(%s) failed for %s", name, e.toString());
        }

        synchronized (DexLoader.class) {
            DexLoader.loadedClasses.put(name, clazz);
        }
        return clazz;
    }
}
