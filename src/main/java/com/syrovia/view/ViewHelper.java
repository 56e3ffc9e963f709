package com.syrovia.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.common.AppLogger;
import com.syrovia.common.IntValue;
import com.syrovia.common.ObjectUtils;
import com.syrovia.common.StringUtils;

/**
 * Helper for View
 */
@SuppressWarnings({"UnusedDeclaration"})
public abstract class ViewHelper {
    public static final AppLogger logger = AppLogger.get("DzView");

    /**
     * Set text of TextView and convert object to Drawable as its left compound drawable.<br>
     * 设置TextView的文字，并把指定的对象{@link Object background}转换成Drawable后，设置为TextView左边的Drawable。
     * <p>
     * Support type:
     * <ul>
     * <li>Drawable.</li>
     * <li>Bitmap.</li>
     * <li>Resource Id.</li>
     * </ul>
     *
     * @param tv         要设置的TextView，可为null。
     * @param text       要设置的文字，null清空。
     * @param background 要设置的对象，null清空，否则按{@link #getViewDrawable(View, Object)}转换。
     * @return true 表示当前TextView有文字或Drawable不为空，否则false。
     * @see #applyTextWithDrawables(TextView, Object, Object, Object, Object, Object)
     * @see #getViewDrawable(View, Object)
     */
    public static boolean applyTextAndDrawable(TextView tv, Object text, Object background) {
        // The background goes in the left slot, and the top, right and bottom drawables are
        // cleared.
        return applyTextWithDrawables(tv, text, background, null, null, null);
    }

    /**
     * 设置TextView的文字及四周的Drawable。
     *
     * @param tv              要设置的节点，为null则返回false。
     * @param text            要设置的文字，null清空。
     * @param drawableLeft    左边的Drawable，为null表示清除。
     * @param drawableTop     上边的Drawable，为null表示清除。
     * @param drawableRight   右边的Drawable，为null表示清除。
     * @param drawableBottom  下边的Drawable，为null表示清除。
     * @return 如果文字非空或任何一个Drawable非空，返回true，否则false。
     */
    public static boolean applyTextWithDrawables(TextView tv, Object text, Object drawableLeft, Object drawableTop, Object drawableRight, Object drawableBottom) {
        if (tv == null) return false;

        // The text is set first, so the drawables call's result already reflects the new text.
        setTextObject(tv, text);
        return applyCompoundDrawables(tv, drawableLeft, drawableTop, drawableRight, drawableBottom);
    }

    /**
     * Find sub-view with specified class from view tree.
     * <p>
     * 从View树中查找指定类型的控件。<br>
     * <p>
     * 遍历函数，查找 view 树中与类型{@link Class clazz}一致的 View。
     *
     * @param parent View树的根节点。
     * @param clazz  要查找的View的类型。
     * @return 类型符合条件的View，未找到时为null。
     */
    public static <V extends View> V findViewByType(View parent, Class<V> clazz) {
        return findViewByTypeRecursive(parent, clazz, true);
    }

    /**
     * Find sub-view with specified class from view tree.
     * <p>
     * 从View树中查找指定类型的控件。<br>
     * <p>
     * 遍历函数，查找 view 树中与类型{@link Class clazz}一致的 View。
     *
     * @param parent    View树的根节点。
     * @param clazz     要查找的View的类型。
     * @param recursive 是否递归查找。
     * @return 类型符合条件的View，未找到时为null。
     */
    public static <V extends View> V findViewByTypeRecursive(View parent, Class<V> clazz, boolean recursive) {
        if ((parent == null) || (clazz == null)) return null;

        // Only children are matched. The parent itself is never tested here, so a non-ViewGroup
        // parent always gives null.
        if (!(parent instanceof ViewGroup)) return null;

        ViewGroup vg = (ViewGroup) parent;
        // Depth-first in child order. Each child is tested before its own subtree, and the whole
        // subtree is searched before the next sibling.
        for (int i = 0, n = vg.getChildCount(); i < n; ++i) {
            View child = vg.getChildAt(i);
            if (child != null) {
                if (clazz.isAssignableFrom(child.getClass())) return (V) child;
                if (recursive) {
                    child = findViewByTypeRecursive(child, clazz, recursive);
                    if (child != null) return (V) child;
                }
            }
        }
        return null;
    }

    /**
     * Find self or sub-view with specified class from view tree.
     * <p>
     * 从View树中查找指定类型的自身或控件。<br>
     * <p>
     * 遍历函数，查找 view 树中与类型{@link Class clazz}一致的自身或 View。
     *
     * @param parent View 树的根节点。
     * @param clazz  要查找的View的类型。
     * @return 类型符合条件的View，未找到时为null。
     */
    public static <V extends View> V findViewOrSelfByType(View parent, Class<V> clazz) {
        return findViewOrSelfByTypeRecursive(parent, clazz, true);
    }

    /**
     * Find self or sub-view with specified class from view tree.
     * <p>
     * 从View树中查找指定类型的自身或控件。<br>
     * <p>
     * 遍历函数，查找 view 树中与类型{@link Class clazz}一致的自身或 View。
     *
     * @param parent    View 树的根节点。
     * @param clazz     要查找的View的类型。
     * @param recursive 是否递归查找。
     * @return 类型符合条件的View，未找到时为null。
     */
    public static <V extends View> V findViewOrSelfByTypeRecursive(View parent, Class<V> clazz, boolean recursive) {
        if ((parent == null) || (clazz == null)) return null;

        if (clazz.isAssignableFrom(parent.getClass())) return (V) parent;

        return findViewByTypeRecursive(parent, clazz, recursive);
    }

    /**
     * Find parent view with specified class from view tree.
     * <p>
     * 从View的parent树中查找指定类型的控件。<br>
     * <p>
     * 遍历函数，查找 view 树中与类型{@link Class clazz}一致的 View。
     *
     * @param view  View树的根节点。
     * @param clazz 要查找的View的类型。
     * @return 类型符合条件的View，未找到时为null。
     */
    public static <V extends View> V findParentViewByType(View view, Class<V> clazz) {
        if ((view == null) || (clazz == null)) return null;

        // The chain ends at a non-View parent such as the window root. That root is tested too,
        // but it cannot match a View subclass. Any throwable is swallowed and gives null.
        try {
            ViewParent parent = view.getParent();
            while (true) {
                if (parent == null) return null;

                if (clazz.isAssignableFrom(parent.getClass())) return (V) parent;

                parent = parent.getParent();
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Find self or parent view with specified class from view tree.
     * <p>
     * 从View的parent树中查找指定类型的自身或控件。<br>
     * <p>
     * 遍历函数，查找 view 树中与类型{@link Class clazz}一致的自身或 View。
     *
     * @param view  View树的根节点。
     * @param clazz 要查找的View的类型。
     * @return 类型符合条件的View，未找到时为null。
     */
    public static <V extends View> V findSelfOrParentViewByType(View view, Class<V> clazz) {
        if ((view == null) || (clazz == null)) return null;

        if (clazz.isAssignableFrom(view.getClass())) return (V) view;

        return findParentViewByType(view, clazz);
    }

    /**
     * Find view with specified ID from activity.
     *
     * @param activity View所属的Activity。
     * @param id       View组件的 id。
     * @return 找到的View，失败时为null。
     */
    public static View findViewById(Activity activity, int id) {
        if (activity == null) return null;
        try {
            return activity.findViewById(id);
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Find sub-view with specified ID from view tree.
     *
     * @param parent View树的根节点。
     * @param id     View组件的id。
     * @return 找到的View，失败时为null。
     */
    public static View findViewByIdSafe(View parent, int id) {
        if (parent == null) return null;
        try {
            return parent.findViewById(id);
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * 获取View中 android.R.id.content 的第一个子节点。<br>
     * 或直接用 ((ViewGroup)view.findViewById(android.R.id.content)).getChildAt(0) 取得。
     *
     * @param view View对象。
     * @return content 的第一个子节点，失败时为null。
     */
    public static View getContentChildViewOf(View view) {
        if (view == null) return null;
        try {
            // A missing content node makes the cast or call throw, which gives null. A content
            // node with no children also gives null.
            return (((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0));
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 获取当前Activity中的根节点。<br>
     * 或直接用 ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0) 取得。
     *
     * @param activity Activity对象。
     * @return Activity的根节点。
     */
    public static View getContentChildView(Activity activity) {
        if (activity == null) return null;
        try {
            // As in getContentChildViewOf: no content node or no first child gives null.
            return (((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 获取View中的 android.R.id.content 节点。<br>
     * 或直接用 (ViewGroup)view.findViewById(android.R.id.content) 取得。
     *
     * @param view View对象。
     * @return content 节点，失败时为null。
     */
    public static View getContentViewOf(View view) {
        if (view == null) return null;
        try {
            // A content node that is not a ViewGroup fails the cast, which gives null.
            return (ViewGroup) view.findViewById(android.R.id.content);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 获取当前Activity中的 android.R.id.content 节点。<br>
     * 或直接用 (ViewGroup)activity.findViewById(android.R.id.content) 取得。
     *
     * @param activity Activity对象。
     * @return content 节点，失败时为null。
     */
    public static View getContentView(Activity activity) {
        if (activity == null) return null;
        try {
            return (ViewGroup) activity.findViewById(android.R.id.content);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 把对象值转换成{@link Drawable}。该对象值可以是IntValue/Resource Id/Drawable/Bitmap。
     *
     * @param view View上下文
     * @param obj  被转换的对象值
     * @return 如果对象值为空或类型不支持，则返回null。转换出错时记录日志并返回null。
     */
    public static Drawable getViewDrawable(View view, Object obj) {
        if (view == null) return null;

        Drawable d = null;
        if (obj == null) {
        } else
            try {
                // IntValue is unwrapped first, so it takes the resource-id path below.
                if (obj instanceof IntValue) obj = ((IntValue) obj).value;
                if (obj instanceof Integer) {
                    int resId = (Integer) obj;
                    // Only positive ids are resolved. 0 or a negative value gives null, which
                    // clears the slot.
                    if (resId > 0) {
                        d = view.getResources().getDrawable(resId, null);
                    }
                } else if (obj instanceof Drawable) {
                    d = (Drawable) obj;
                } else if (obj instanceof Bitmap) {
                    // Wrapping with the view's Resources lets the bitmap scale to the screen
                    // density.
                    d = new BitmapDrawable(view.getResources(), (Bitmap) obj);
                }
            } catch (Throwable e) {
                logger.errorFormat("", "DzView.getViewDrawable(.., ..) failed for %s", e.toString());
            }
        if (d != null) {
            // Compound drawables are drawn only within their bounds, so bounds are set to the
            // minimum size, e.g. a 24x24 drawable gets (0,0,24,24). A Drawable passed in directly
            // is changed in place.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        }
        return d;
    }

    /**
     * 获取View的作用区域。<br>
     *
     * @param view View控件对象，可以是页面的任意一个控件对象。
     * @return 控件在当前页面上占有的位置。如果view为null，或不可见，返回null。
     * @see View#getGlobalVisibleRect(Rect)
     */
    public static Rect getGlobalVisibleRect(View view) {
        if (view == null) return null;
        Rect rect = new Rect();
        // null when no part of the view is visible on screen.
        return !view.getGlobalVisibleRect(rect) ? null : rect;
    }

    /**
     * 获取窗口上的区域。
     */
    public static Rect getWindowRect(View view) {
        if (view == null) return null;
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Window coordinates. For example, location (10,50) with size 100x40 gives
        // Rect(10,50,110,90).
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * Null 标识，当调用{@link View#setTag(Object)}时，如果对象值为null，实际标签值就使用该对象的值。
     */
    public static final Object nullTagValue = new Object();

    /**
     * 当要设置的TAG对象为null时，使用替代对象避免没设置。
     *
     * @param obj 要设置的TAG对象
     * @return 当obj为null时，返回{@link #nullTagValue}，否则就直接返回obj。
     */
    public static Object nonNullTag(Object obj) {
        // getTag returns null both for a stored null and for a tag never set. The sentinel makes a
        // stored null comparable with what the caller passes.
        return (obj == null) ? nullTagValue : obj;
    }

    /**
     * 判断触摸事件的坐标是否位于View在屏幕上的区域内。
     *
     * @param view 查询的 View。
     * @param ev   事件。
     */
    public static boolean isTouchInsideView(View view, MotionEvent ev) {
        // view and ev must be non-null. The event's raw x/y are compared with screen coordinates, and
        // edges count as inside. For example, a 50x30 view at (100,200) accepts x 100..150 and y
        // 200..230.
        int inBottom[] = new int[2];
        view.getLocationOnScreen(inBottom);
        int left = inBottom[0];
        if (ev.getRawX() < left) return false;
        if (ev.getRawX() > left + view.getWidth()) return false;
        int top = inBottom[1];
        if (ev.getRawY() < top) return false;
        if (ev.getRawY() > top + view.getHeight()) return false;
        return true;
    }

    /**
     * 判断View是否渲染到当前Activity中。<br>
     * 判断的依据是View的visibility是否为View.Visible<br>
     * 父节点存在并且不为VISIBLE的情况下，节点被隐藏。
     *
     * @param view 被判断的节点。
     * @return true 表示当前View可见，否则返回false。
     */
    public static boolean isVisibleInHierarchy(View view) {
        if (view == null) return false;
        // Walks up while the parent is a View. INVISIBLE or GONE anywhere on the chain gives
        // false. A detached view is judged by itself alone.
        for (ViewParent parent; view != null; view = (View) parent) {
            if (view.getVisibility() != View.VISIBLE) return false;

            parent = view.getParent();
            if (!(parent instanceof View)) break;
        }
        return true;
    }

    /**
     * 将View从其父ViewGroup中移除。
     *
     * @param view 当前View。
     * @return 父节点为ViewGroup且已移除返回true，否则false。
     */
    public static boolean removeFromParent(View view) {
        if (view == null) return false;

        ViewParent parent = view.getParent();
        // A view with no parent, or whose parent is not a ViewGroup (e.g. a window root), is left
        // in place.
        if (!(parent instanceof ViewGroup)) return false;

        ((ViewGroup) parent).removeView(view);
        return true;
    }

    /**
     * Convert object to Drawable and set as left compound drawable of TextView.<br>
     * 把指定的对象{@link Object background}转换成Drawable后，设置为TextView左边的Drawable，其余三边清除。
     * <br>
     * Support type:
     * <ul>
     * <li>Drawable.</li>
     * <li>Bitmap.</li>
     * <li>Resource Id.</li>
     * </ul>
     *
     * @param tv         要设置Drawable的TextView，可为null。
     * @param background 要设置的对象，可为null，否则按{@link #getViewDrawable(View, Object)}转换。
     * @return true 表示当前TextView有文字或Drawable不为空，否则false。
     */
    public static boolean applyTextOrDrawable(TextView tv, Object background) {
        return applyCompoundDrawables(tv, background, null, null, null);
    }

    /**
     * 为 TextView 设置四周的 Drawables。
     *
     * @param tv       要设置Drawable的TextView，可为null。
     * @param left     要设置的 Drawable，可为null，否则按{@link #getViewDrawable(View, Object)}转换。
     * @param top      要设置的 Drawable，可为null，否则按{@link #getViewDrawable(View, Object)}转换。
     * @param right    要设置的 Drawable，可为null，否则按{@link #getViewDrawable(View, Object)}转换。
     * @param bottom   要设置的 Drawable，可为null，否则按{@link #getViewDrawable(View, Object)}转换。
     * @return true 表示任何一个Drawable非空或TextView文字非空，否则false。
     */
    public static boolean applyCompoundDrawables(TextView tv, Object left, Object top, Object right, Object bottom) {
        if (tv == null) return false;

        Drawable leftDrawable = getViewDrawable(tv, left);
        Drawable topDrawable = getViewDrawable(tv, top);
        Drawable rightDrawable = getViewDrawable(tv, right);
        Drawable bottomDrawable = getViewDrawable(tv, bottom);
        tv.setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
        // The result counts the TextView's existing text even though only drawables are set here.
        return (leftDrawable != null) || (topDrawable != null) || (rightDrawable != null) || (bottomDrawable != null) || !TextUtils.isEmpty(tv.getText());
    }

    public static void enableMarquee(TextView tv) {
        // -1 repeats the marquee indefinitely.
        setMarquee(tv, -1);
    }

    public static void setMarquee(TextView tv, int repeatLimit) {
        if (tv == null) return;

        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tv.setMarqueeRepeatLimit(repeatLimit);
        // A marquee scrolls only while the TextView is selected or focused.
        tv.setSelected(true);
    }

    /**
     * 设置View的背景为指定的类型{@link Object background}
     * <p>
     * Support type:
     * <ul>
     * <li>Drawable</li>.
     * <li>Bitmap</li>.
     * <li>Resource Id</li>.
     * </ul>
     *
     * @param view       要设置背景的View。
     * @param background 要设置的背景类型。
     * @return 为true表示设置的背景有效。null时，返回false。
     */
    public static boolean setBackgroundObject(View view, Object background) {
        if (view == null) return false;

        // The last value is cached under a tag key. Passing an equal value again skips reloading,
        // so a drawable changed since then is not reapplied. A background set by other code
        // bypasses the cache.
        Object tag = nonNullTag(background);
        if (ObjectUtils.equals(view.getTag(R.id.DzCommon_setTagKey_content), tag)) {
            // The result comes from the view's current background, so a skipped call still reports
            // correctly.
            return view.getBackground() != null;
        }
        view.setTag(R.id.DzCommon_setTagKey_content, tag);
        Drawable d = getViewDrawable(view, background);
        view.setBackground(d);
        return (d != null);
    }

    public static boolean setImageObject(ImageView view, Object background) {
        if (view == null) return false;

        Object tag = nonNullTag(background);
        // Same caching as setBackgroundObject, but for the image drawable.
        if (ObjectUtils.equals(view.getTag(R.id.DzCommon_setTagKey_content), tag)) {
            return view.getDrawable() != null;
        }
        view.setTag(R.id.DzCommon_setTagKey_content, tag);
        Drawable d = getViewDrawable(view, background);
        view.setImageDrawable(d);
        return (d != null);
    }

    /**
     * 设置TextView的文字，并根据当前的文字值{@link TextView#getText()} 判断是否要显示 TextView。<br>
     * 仅根据TextView当前的文字来判断。即使文字颜色为0，也认为存在文字。<br>
     *
     * @return 当TextView的文字不为空时返回true；为空或不存在时返回false。
     * @see TextView#setVisibility(int)
     */
    public static boolean setTextObject(TextView textView, Object text) {
        if (textView == null) return false;

        Object tag = nonNullTag(text);
        // If the text object is unchanged, conversion is skipped. After conversion, setText runs
        // only when the string differs from the current text.
        if (!ObjectUtils.equals(textView.getTag(R.id.DzCommon_setTagKey_content), tag)) {
            textView.setTag(R.id.DzCommon_setTagKey_content, tag);

            String s = StringUtils.nullToEmpty(ResourceUtils.toTextOrNull(text));
            if (!StringUtils.equalsNullSafe(textView.getText(), s)) {
                textView.setText(s);
            }
        }
        // The result is read from the current text, so a skipped update still reports correctly.
        return !TextUtils.isEmpty(textView.getText());
    }

    /**
     * 空的 OnClickListener。
     */
    public static View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
}
