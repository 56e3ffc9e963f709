/*
 * Lists the app's current windows by reading the platform window manager through reflection:
 * getWindowManager obtains the global instance, getViewInfos reads its mRoots and wraps each root
 * as a ViewInfo, and all other queries filter that list. Nothing is cached, so every query takes a
 * fresh snapshot. The list keeps the order of mRoots, and the helpers treat later entries as above
 * earlier ones: finishActivitiesAbove finishes from the end down, and lookups by class, name or
 * title return the last match.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.common.AppLogger;
import com.syrovia.common.ClassUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Helper for Window
 */
@SuppressLint("DefaultLocale")
public abstract class WindowHelper {
    public static final AppLogger logger = AppLogger.get("DzWindow");

    /**
     * 取第一个可见的 Activity（没有可见的则取第一个有效的 Activity），关闭其上面所有的 Activity。
     *
     * @return 关闭的 Activity 个数。
     */
    public static int finishActivitiesAbove() {
        // A null list means reflection failed and an empty list means no roots; both close
        // nothing.
        ArrayList<ViewInfo> infos = getViewInfos();
        if ((infos == null) || (infos.size() <= 0)) return 0;

        // Picks the first entry whose activity is visible; failing that, the first entry that has
        // an activity at all. Entries without an activity are never chosen.
        int i0 = -1;
        for (int i = 0; i < infos.size(); ++i) {
            ViewInfo info = infos.get(i);
            if (info.activity != null) {
                if (info.appVisible) {
                    i0 = i;
                    break;
                }
                if (i0 < 0) i0 = i;
            }
        }
        // No entry has an activity, so there is nothing to keep and nothing is finished.
        if (i0 < 0) return 0;

        int nClosed = 0;
        // Walks down from the top entry to just above i0. Example: entries [A hidden, B visible,
        // C, D] give i0 = 1, finish D then C, and return 2.
        for (int i = infos.size() - 1; i > i0; --i) {
            Activity activity = infos.get(i).activity;
            if (activity != null) {
                try {
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Counted even when finish() threw, because the attempt was made on a live
                // activity.
                ++nClosed;
            }
        }

        return nClosed;
    }

    /**
     * 获取可见（正在运行）的 Activity。
     *
     * @return 返回可见的 Activity。
     */
    public static Activity getVisibleActivity() {
        ViewInfo info = getTopVisibleViewInfo();
        return (info != null) ? info.activity : null;
    }

    /**
     * 获取可见（正在运行）的 ViewInfo。
     *
     * @return 返回可见的 ViewInfo。
     */
    public static ViewInfo getTopVisibleViewInfo() {
        ArrayList<ViewInfo> list = getViewInfos();
        if ((list != null) && (list.size() > 0)) {
            ViewInfo info0 = null;
            // Scans from the end, so the last visible activity wins; when none is visible, info0
            // holds the last entry that has an activity.
            for (int i = list.size() - 1; i >= 0; --i) {
                ViewInfo info = list.get(i);
                if (info.activity == null) {
                    continue;
                }
                if (info.appVisible) {
                    return info;
                }
                if (info0 == null) {
                    info0 = info;
                }
            }
            return info0;
        }
        return null;
    }

    public static Activity getActivityByClass(Class<?> activityClass) {
        ArrayList<ViewInfo> infos = getViewInfosByClass(activityClass);
        if ((infos != null) && (infos.size() > 0)) {
            // The last match is taken as the topmost one.
            return infos.get(infos.size() - 1).activity;
        }
        return null;
    }

    public static Activity getActivityByName(String tagActivity) {
        ArrayList<ViewInfo> infos = getViewInfosByName(tagActivity);
        if ((infos != null) && (infos.size() > 0)) {
            return infos.get(infos.size() - 1).activity;
        }
        return null;
    }

    public static Activity getActivityByTitle(String tagActivity) {
        ArrayList<ViewInfo> infos = getViewInfosByTitle(tagActivity);
        if ((infos != null) && (infos.size() > 0)) {
            return infos.get(infos.size() - 1).activity;
        }
        return null;
    }

    /**
     * 获取当前前台 Activity。
     *
     * @return 当前前台 Activity。
     */
    public static Activity getForegroundActivity() {
        ViewInfo info = getForegroundViewInfo();
        return (info != null) ? info.activity : null;
    }

    /**
     * 获取当前前台 ViewInfo。
     *
     * @return 当前前台 ViewInfo。
     */
    public static ViewInfo getForegroundViewInfo() {
        ArrayList<ViewInfo> list = getViewInfos();
        if ((list != null) && (list.size() > 0)) {
            ViewInfo info0 = null;
            // Unlike getTopVisibleViewInfo, scans from the start: the first visible activity wins,
            // else the first entry with an activity.
            for (int i = 0; i < list.size(); ++i) {
                ViewInfo info = list.get(i);
                if (info.activity == null) {
                    continue;
                }
                if (info.appVisible) {
                    return info;
                }
                if (info0 == null) {
                    info0 = info;
                }
            }
            return info0;
        }
        return null;
    }

    public static int getVisibleCount() {
        return countViewInfos(WindowFilter.Visible);
    }

    /**
     * 统计符合过滤条件的窗口个数。
     */
    public static int countViewInfos(WindowFilter filter) {
        int n = 0;
        ArrayList<ViewInfo> infos = getViewInfos();
        if (infos != null) {
            for (ViewInfo info : infos) {
                // All has no case, so it falls out of the switch and every entry counts; Valid and
                // Visible skip non-matching entries with continue. Example: entries [visible
                // activity, hidden activity, no activity] give All 3, Valid 2, Visible 1.
                switch (filter) {
                    case Valid:
                        if (info.activity != null) break;
                        continue;
                    case Visible:
                        if ((info.activity != null) && info.appVisible) break;
                        continue;
                }
                ++n;
            }
        }
        return n;
    }

    public enum WindowFilter {
        /**
         * 所有。
         */
        All,

        /**
         * 有效（非空的Activity）。
         */
        Valid,

        /**
         * 有效的可见 Activity（非空的Activity且appVisible）。
         */
        Visible,
    }

    /**
     * 获取当前所有 View 信息对象。<br>
     * 该方法通过反射 WindowManager 获得全局的 ViewRoot 对象。
     *
     * @return 返回 View 信息对象。
     */
    public static ArrayList<ViewInfo> getViewInfos() {
        // Returns null when no window manager is found or reflection fails, and an empty list when
        // mRoots is null.
        try {
            Object windowManager = getWindowManager();
            if (windowManager == null) return null;

            ArrayList<ViewInfo> infos = new ArrayList<ViewInfo>();
            {
                Object roots = ClassUtils.getObjectField(windowManager, "mRoots");
                if (roots != null) {
                    // mRoots may be a list or an array depending on the platform release, so both
                    // shapes are read.
                    if (roots instanceof Iterable) {
                        // ArrayList<ViewRootImpl>
                        for (Object root : (Iterable<?>) roots) {
                            // A root that cannot be wrapped is logged and left out, so one bad
                            // window does not empty the whole result.
                            try {
                                ViewInfo info = new ViewInfo(root);
                                infos.add(info);
                            } catch (Throwable e) {
                                logger.warnFormat("", "DzWindow.getViewInfos() new ViewInfo(%s) failed.", root);
                            }
                        }
                    } else {
                        // ViewRootImpl[]
                        for (Object root : (Object[]) roots) {
                            try {
                                ViewInfo info = new ViewInfo(root);
                                infos.add(info);
                            } catch (Throwable e) {
                                logger.warnFormat("", "DzWindow.getViewInfos() new ViewInfo(%s) failed.", root);
                            }
                        }
                    }
                }
            }

            return infos;
        } catch (ClassCastException e) {
            logger.errorFormat("", "DzWindow.getViewInfos() failed for %s", e.toString());
        } catch (Throwable e) {
            logger.errorFormat("", "DzWindow.getViewInfos() failed for %s", e.toString());
        }
        return null;
    }

    /**
     * 通过 Activity 类查询当前的 Activity。
     *
     * @return 返回与 Activity 匹配的 View 信息对象。
     */
    public static ArrayList<ViewInfo> getViewInfosByClass(Class<?> activityClass) {
        if (activityClass == null) return null;

        ArrayList<ViewInfo> infos0 = getViewInfos();
        if (infos0 == null) return null;

        ArrayList<ViewInfo> infos = new ArrayList<ViewInfo>();
        for (ViewInfo info : infos0) {
            if (info.activity != null) {
                // Exact class match, so subclasses of activityClass are not returned.
                if (info.activity.getClass() == activityClass) infos.add(info);
            }
        }
        return infos;
    }

    /**
     * 通过 Activity 类名查询当前的 Activity。<br>
     * 名称中含有 '.' 时按完整类名查找，否则按简单类名比较。
     *
     * @return 返回与 Activity 匹配的 View 信息对象。
     */
    public static ArrayList<ViewInfo> getViewInfosByName(String activityName) {
        if (TextUtils.isEmpty(activityName)) return null;

        // A dotted name is taken as a fully qualified class name and resolved with Class.forName;
        // an unknown class yields null, not an empty list.
        if (activityName.indexOf('.') >= 0) {
            // 参数有可能是一个 Class，改用 Class 查询并返回
            try {
                Class<?> activityClass = Class.forName(activityName);
                return getViewInfosByClass(activityClass);
            } catch (ClassNotFoundException e) {
                logger.errorFormat("", "DzWindow.getViewInfos(%s) failed for %s", activityName, e.toString());
                return null;
            }
        }

        ArrayList<ViewInfo> infos0 = getViewInfos();
        if (infos0 == null) return null;

        ArrayList<ViewInfo> infos = new ArrayList<ViewInfo>();
        for (ViewInfo info : infos0) {
            if (info.activity != null) {
                // Otherwise compares the simple class name, case-sensitively.
                if (info.activity.getClass().getSimpleName().equals(activityName)) infos.add(info);
            }
        }
        return infos;
    }

    /**
     * 通过 Activity 标题查询当前的 Activity（不区分大小写）。<br>
     * 标题为空时返回所有 View 信息对象。
     *
     * @return 返回与 Activity 匹配的 View 信息对象。
     */
    public static ArrayList<ViewInfo> getViewInfosByTitle(String title) {
        // An empty title returns the whole list, entries without an activity included, while a
        // non-empty title only matches entries with an activity.
        if (TextUtils.isEmpty(title)) return getViewInfos();

        ArrayList<ViewInfo> infos0 = getViewInfos();
        if (infos0 == null) return null;

        ArrayList<ViewInfo> infos = new ArrayList<ViewInfo>();
        for (ViewInfo info : infos0) {
            if (info.activity == null) continue;
            // Compared without regard to case, and entries with a null title never match.
            if ((info.title != null) && (title.equalsIgnoreCase(info.title.toString()))) {
                infos.add(info);
            }
        }
        return infos;
    }

    /**
     * 获取 WindowManager 的实现对象。<br>
     *
     * @return 返回 WindowManager 的实现对象。
     */
    public static Object getWindowManager() {
        // WindowManagerGlobal is tried first; when that class is absent the older
        // WindowManagerImpl.getDefault route is used.
        Class<?> windowManagerClass = null;
        try {
            windowManagerClass = Class.forName("android.view.WindowManagerGlobal");
            logger.debug("DzWindow.getWindowManager() with android.view.WindowManagerGlobal");
        } catch (ClassNotFoundException e) {
            logger.debug("DzWindow.getWindowManager() without android.view.WindowManagerGlobal");
        }

        Object windowManager;
        if (windowManagerClass != null) {
            // 通过 WindowManagerGlobal.getInstance() 获取
            Method getInstance = ClassUtils.findMethod(windowManagerClass, "getInstance", null);
            if (getInstance == null) {
                logger.error("DzWindow.getWindowManager() failed for getInstance failed.");
                return null;
            }
            try {
                // Static methods, so they are invoked with a null receiver.
                windowManager = getInstance.invoke(null);
            } catch (IllegalArgumentException e) {
                logger.error("DzWindow.getWindowManager() failed for getInstance failed for IllegalArgumentException.");
                return null;
            } catch (IllegalAccessException e) {
                logger.error("DzWindow.getWindowManager() failed for getInstance failed for IllegalAccessException.");
                return null;
            } catch (InvocationTargetException e) {
                logger.error("DzWindow.getWindowManager() failed for getInstance failed for InvocationTargetException.");
                return null;
            }
        } else {
            // 通过 WindowManagerImpl.getDefault() 获取
            Class<?> managerClass;
            try {
                managerClass = Class.forName("android.view.WindowManagerImpl");
            } catch (ClassNotFoundException e) {
                logger.error("DzWindow.getWindowManager() failed for android.view.WindowManagerImpl class not found.");
                return null;
            }

            Method getDefault = ClassUtils.findMethod(managerClass, "getDefault", null);
            if (getDefault == null) {
                logger.error("DzWindow.getWindowManager() failed for getDefault failed.");
                return null;
            }

            try {
                windowManager = getDefault.invoke(null);
            } catch (IllegalArgumentException e) {
                logger.error("DzWindow.getWindowManager() failed for getDefault failed for IllegalArgumentException.");
                return null;
            } catch (IllegalAccessException e) {
                logger.error("DzWindow.getWindowManager() failed for getDefault failed for IllegalAccessException.");
                return null;
            } catch (InvocationTargetException e) {
                logger.error("DzWindow.getWindowManager() failed for getDefault failed for InvocationTargetException.");
                return null;
            }
        }
        // A null result is only logged and still returned, so callers must check it.
        if (null == windowManager) {
            logger.error("DzWindow.getWindowManager() failed for return value is null.");
        }

        return windowManager;
    }

    /**
     * View 信息对象。<br>
     * 该类的部份成员是根据 android 系统当前的实现而确定的。如果系统发生变化，可能导致该类获取数据
     * 失败。
     */
    public static class ViewInfo {
        /**
         * ViewInfo 实际的节点。
         */
        public final Object rootObject; // android.view.ViewRootImpl

        /**
         * 该窗口是否可见。<br>
         */
        public final boolean appVisible;

        /**
         * 该窗口的根 View。
         */
        public final View view; // android.view.DecorView for Activity (extends FrameLayout extends ViewGroup extends View)

        /**
         * 该窗口对应的 Context。
         */
        public final Context context;

        /**
         * 该窗口对应的 Activity。<br>
         * 仅当 Context 对应 Activity 时存在。
         */
        public final Activity activity; // android.app.Activity

        /**
         * 当窗口为 Activity 时，该值与 Activity.getTitle() 相同。<br>
         */
        public final CharSequence title;

        /**
         * 构造函数。
         *
         * @param rootObject ViewRootImpl 内部对象。
         * @throws ClassCastException Not ViewRootImpl object.
         */
        public ViewInfo(Object rootObject) throws ClassCastException {
            this.rootObject = rootObject;

            // Reads private fields by name through ClassUtils; on a platform where these fields
            // differ, the constructor fails and getViewInfos skips that root.
            this.appVisible = ClassUtils.getBooleanField(rootObject, "mAppVisible");
            this.view = (View) ClassUtils.getObjectFieldOr(null, rootObject, "mView", null);

            // The context is taken from the root's first child when the root is a ViewGroup that
            // has children, otherwise from the root itself; a root with no view throws here and is
            // skipped by getViewInfos.
            View contextView = (this.view instanceof ViewGroup) ? ((ViewGroup) this.view).getChildAt(0) : null;
            if (contextView == null) contextView = this.view;
            this.context = contextView.getContext();
            // Stays null for windows whose context does not resolve to an Activity, and the title
            // then stays null too.
            this.activity = ContextHelper.asActivity(this.context);
            this.title = (this.activity != null) ? this.activity.getTitle() : null;
        }

        public int getTaskId() {
            // 0 when the window has no activity.
            return (activity == null) ? 0 : activity.getTaskId();
        }

        @Override
        public String toString() {
            return String.format("ViewInfo.%s [TaskId=%d, mTitle=%s, mAppVisible=%s]", context == null ? null : context.getClass().getSimpleName(), getTaskId(), title, appVisible);
        }
    }
}
