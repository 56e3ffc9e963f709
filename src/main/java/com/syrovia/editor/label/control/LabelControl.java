/*
 * Abstract base for a label element whose geometry, orientation, colors and flags live as Property
 * values in the PropertyHolder store, in millimetres, with helpers that map them to pixels through
 * labelView. Property changes reach notifyChange, which records the kind of pending change and
 * drops the cached Snapshot. applyPendingChange runs first in hit testing, drawing and XML
 * writing; it clears that mark and takes a fresh Snapshot, which the position, size, visibility
 * and selection getters return until the next change. Absolute rectangles are built by folding in
 * each ancestor's orientation and offset, and they feed hit testing, border drawing and handle
 * drawing. Image helpers copy or re-encode picture files into names given by the session's
 * translate, and convert "name*****Base64" property text to files and back.
 */
package com.syrovia.editor.label.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import app.editor.Notifying;
import app.editor.Property;
import app.editor.PropertyHolder;
import app.editor.PropertyList;
import app.editor.ValueConverter;
import app.editor2.EditorHost;
import app.editor2.EditorListener;
import app.editor2.EditorSession;
import app.editor2.LabelViewSettings;
import app.editor2.SelectionManager;
import app.editor2.SelectionManager.SelectionMode;
import app.editor2.SelectionManager.SelectionRole;
import app.label.LengthValue;
import document.FileRef;
import document.PageInfo;

import com.syrovia.common.BitmapUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.HashUtils;
import com.syrovia.common.PrecisionFloat;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;

import versioning.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public abstract class LabelControl extends PropertyHolder {

    /**
     * Separator between the file name and the Base64 payload in image property text. encodeDataUrl
     * writes it, and saveImageProperty and loadImageProperty search for it.
     */
    public static final String SEPARATOR = "*****";

    /**
     * Border flag bits returned by getFlagsFor. BORDER enables the dashed outline, and each RESIZE
     * bit enables one drag handle together with its hit area.
     */
    public static final int FLAG_BORDER = 0x01;
    public static final int FLAG_RESIZE_HORIZONTAL = 0x02;
    public static final int FLAG_RESIZE_VERTICAL = 0x04;
    public static final int FLAG_16 = 0x10;
    public static final int FLAG_32 = 0x20;
    public static final int FLAG_4096 = 0x1000;
    public static final int FLAG_8192 = 0x2000;

    /**
     * Only the first 300 characters of an image property are searched for SEPARATOR, so the file
     * name part must end before that point.
     */
    public static final int MAX_TEXT_LENGTH = 300;

    /**
     * HANDLE_SIZE goes through docToViewFloat both for the handle hit areas in hitTest and for the
     * drawn handle squares in drawHandle, so changing it moves both together.
     */
    public static final float HANDLE_SIZE = 28;
    public static final float HANDLE_HALF_GAP = 28;
    public static final float HANDLE_OFFSET = 28;
    public static final float HANDLE_MARGIN = 28;

    /**
     * Minimum hit extent. After docToViewFloat, hitTest widens any rectangle that is narrower or
     * shorter than this size.
     */
    public static final float HIT_MARGIN = 16;
    public static final float MIN_STROKE = 1;

    public enum HitArea {
        Outside,
        Inside,
        ResizeHorizontal,
        ResizeVertical,
        ;
    }

    /**
     * Result of hitTest, naming which part was hit and which control answered. dirty is false
     * unless the three-argument constructor sets it.
     */
    public static class HitResult {
        public final HitArea area;
        public final LabelControl control;
        public final boolean dirty;

        public HitResult(HitArea area, LabelControl control) {
            this(area, control, false);
        }

        public HitResult(HitArea area, LabelControl control, boolean dirty) {
            this.area = area;
            this.control = control;
            this.dirty = dirty;
        }
    }

    public enum ResizeHandle {
        Horizontal,
        Vertical,
    }

    public enum DrawMode {
        Editor,
        Trigger,
        Preview,
        Print,
        Simple,
        Share,
    }

    public static class PropertyOwner extends PropertyHolder {
    }

    /**
     * Named group of controls. It is created with its first member, so getCount is at least one.
     */
    public static class ChildGroup {
        public final List<LabelControl> controls = new ArrayList<>();
        public final String name;

        public ChildGroup(String name, LabelControl control) {
            this.name = name;
            controls.add(control);
        }

        public void add(LabelControl control) {
            controls.add(control);
        }

        public int getCount() {
            return controls.size();
        }
    }

    /**
     * Stored visibility. setVisibility removes the value for Visible, so the default applies.
     */
    public static final Property VISIBILITY_PROPERTY = new Property(
            LabelControl.class, "Visibility", Visibility.values(), Visibility.Visible, 1);

    public enum Visibility {
        Visible, Invisible, Gone
    }

    public static final Property X_PROPERTY = new Property(
            LabelControl.class, "x", 0.000, 4102);

    public static final Property Y_PROPERTY = new Property(
            LabelControl.class, "y", 0.000, 4102);

    public static final Property WIDTH_PROPERTY = new Property(
            LabelControl.class, "width", 20.000, 4106);

    public static final Property HEIGHT_PROPERTY = new Property(
            LabelControl.class, "height", 10.000, 4106);

    public static final Property DRAW_COLOR_PROPERTY = new Property(
            LabelControl.class, "drawColorHex", null, 3, ValueConverter.INT);

    public static final Property ORIENTATION_PROPERTY = new Property(
            LabelControl.class, "orientation;direction", BitmapUtils.Orientation.values(), BitmapUtils.Orientation.Normal,
            4354);

    public static final Property HOR_ALIGN_PROPERTY = new Property(
            LabelControl.class, "horAlignment", HorAlign.values(), HorAlign.Left,
            4098);

    public enum HorAlign {
        Left,           // 左对齐
        Center,         // 水平居中
        Right,          // 右对齐
        Stretch,        // 拉伸，进行水平两端对齐
        LaShen,         // 按宽拉伸，
        ;
    }

    public static final Property VER_ALIGN_PROPERTY = new Property(
            LabelControl.class, "verAlignment", VerAlign.values(), VerAlign.Top,
            4098);

    public enum VerAlign {
        Top,            // 上对齐
        Center,         // 垂直居中
        Bottom,         // 下对齐
        Stretch,        // 拉伸
        LaShen,         // 按高拉伸
        ;
    }

    public static final Property LOCK_MOVEMENT_PROPERTY = new Property(
            LabelControl.class, "lockMovement", false,
            4366);

    public static final Property PRINTING_PROPERTY = new Property(
            LabelControl.class, "printing", true,
            4098);

    public static final Property ANTI_COLOR_PROPERTY = new Property(
            LabelControl.class, "antiColor", false,
            4098);

    public static final Property SELECTED_TYPE_PROPERTY = new Property(
            LabelControl.class, "selectedType", SelectionRole.values(), SelectionRole.None, 0);

    public static final Property MIRRORING_PROPERTY = new Property(
            LabelControl.class, "mirroring", false, 0);

    public static final Property MIRROR_INDEX_PROPERTY = new Property(
            LabelControl.class, "mirrorIndex", 0, 0);

    /** Data binding of templates before version 1.3; LabelPage drops it when it loads one. */
    public static final Property BINDING_PROPERTY = new Property(LabelControl.class, "binding", false, 0);

    /**
     * Markers owned by PropertyOwner rather than LabelControl. XOR_Y, MULTIPLE, INTERNAL, CREATE,
     * LOADED and ENVIRONMENT tag pendingProperty, and CHILD_INFO is what a child passes to its
     * parent's notifyChange.
     */
    public static final Property XOR_Y_PROPERTY = new Property(PropertyOwner.class, "__XorY", "", 0);

    public static final Property MULTIPLE_PROPERTY = new Property(PropertyOwner.class, "__Multiple", "", 0);

    public static final Property INTERNAL_PROPERTY = new Property(PropertyOwner.class, "__Internal", "", 0);

    public static final Property CHILD_INFO_PROPERTY = new Property(PropertyOwner.class, "__ChildInfo", "", 0);

    public static final Property CREATE_PROPERTY = new Property(PropertyOwner.class, "__Create", "", 0);

    public static final Property LOADED_PROPERTY = new Property(PropertyOwner.class, "__Loaded", "", 0);

    public static final Property ENVIRONMENT_PROPERTY = new Property(PropertyOwner.class, "__Environment", "", 0);

    public static final Property RESET_CACHE_PROPERTY = new Property(PropertyOwner.class, "__ResetCache", "", 0);

    /**
     * Border colors are resolved from resources once, when the class loads.
     */
    public static final int borderLabelColor = ResourceUtils.getColor(R.color.editor_border_label);
    public static final int borderSingleColor = ResourceUtils.getColor(R.color.editor_border_single);
    public static final int borderFirstColor = ResourceUtils.getColor(R.color.editor_border_first);
    public static final int borderOthersColor = ResourceUtils.getColor(R.color.editor_border_others);

    /**
     * Lazily loaded handle images, indexed by ResizeHandle ordinal and filled by getHandleBitmap.
     */
    public static final Bitmap[] handleBitmaps = new Bitmap[ResizeHandle.values().length];

    /**
     * Loads each handle image on first use while holding a lock on the array. A null load leaves
     * the slot empty, so the next call tries again.
     */
    public static Bitmap getHandleBitmap(ResizeHandle handle) {
        int index = handle.ordinal();
        synchronized (handleBitmaps) {
            if (handleBitmaps[index] == null) {
                switch (handle) {
                    case Horizontal:
                        handleBitmaps[index] = BitmapUtils.loadBitmap(R.drawable.modifier_horizontal);
                        break;
                    case Vertical:
                        handleBitmaps[index] = BitmapUtils.loadBitmap(R.drawable.modifier_vertical);
                        break;
                }
            }
            return handleBitmaps[index];
        }
    }

    /**
     * Values captured from the getters at creation. While pendingSnapshot refers to one,
     * getVisibility, getX, getY, getWidth, getEffectiveHeight and getSelectedType return these
     * instead of the stored properties.
     */
    public class Snapshot {
        public final Visibility visibility = getVisibility();
        public final float x = getX();
        public final float y = getY();
        public final float width = getWidth();
        public final float height = getEffectiveHeight();
        public final SelectionRole selectedType = getSelectedType();
    }

    /**
     * Converts an orientation value with Orientation.valueOf and tests the result. setOrientation
     * uses it on the difference of two orientation values.
     */
    public static boolean isUprightValue(int angle) {
        return isUpright(BitmapUtils.Orientation.valueOf(angle));
    }

    // 仅判断正负90度
    public static boolean isUpright(BitmapUtils.Orientation angle) {
        // Normal and Rotate180 give true; Right90, Left90 and any other orientation give false.
        switch (angle) {
            case Normal:
            case Rotate180:
                return true;
            case Right90:
            case Left90:
                return false;
            default:
                return false;
        }
    }

    /**
     * Reads the file and returns the name (empty when null) joined by SEPARATOR to its
     * Base64.DEFAULT text, which is the form saveImageProperty and loadImageProperty parse.
     * Returns null when reading or encoding fails.
     */
    public static String encodeDataUrl(String path, String name) {
        byte[] bytes = FileUtils.readBytesFromPath(path);
        if (bytes == null) return null;

        try {
            String encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
            if (encoded == null) return null;

            return StringUtils.nullToEmpty(name) + SEPARATOR + encoded;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /***** Fields *****/

    public final LabelViewSettings labelView;

    public ControlParent parent;

    /**
     * rawWidth and rawHeight act as lower bounds: getWidth and getEffectiveHeight return the
     * larger of these and the stored property. In this class only setRotatedSize sets them.
     */
    public float cachedX = 0;
    public float rawWidth = 0;
    public float rawHeight = 0;

    /**
     * Kind of change not yet applied. It starts as CREATE_PROPERTY so the first applyPendingChange
     * always runs, and setLoaded replaces it with LOADED_PROPERTY or CREATE_PROPERTY.
     */
    public Property pendingProperty = CREATE_PROPERTY;
    /**
     * Cached geometry and selection; null means the getters read live properties. Every change
     * notification and every mark call clears it.
     */
    public Snapshot pendingSnapshot = null;

    public LabelControl(LabelViewSettings labelView) {
        this.labelView = labelView;
    }

    /**
     * Builds a new instance through the converter's create with the same labelView, then copyFrom
     * copies this control's values into it. Any failure is printed and yields null.
     */
    public LabelControl copyControl() {
        try {
            LabelControl copy = (LabelControl) getConverter().create(labelView);
            copy.copyFrom(this);
            return copy;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isPrinting() {
        return validateOf(PRINTING_PROPERTY);
    }

    public boolean setPrinting(boolean value) {
        return setBooleanOf(PRINTING_PROPERTY, value);
    }

    public BitmapUtils.Orientation getOrientation() {
        return getEnumValueOf(BitmapUtils.Orientation.values(), ORIENTATION_PROPERTY);
    }

    public int getOrientationValue() {
        return getOrientation().value();
    }

    /**
     * Stores the new orientation and, when the change is a quarter turn, swaps the size and shifts
     * the position. Returns false without touching geometry when the property did not change.
     */
    public boolean setOrientation(BitmapUtils.Orientation value) {
        BitmapUtils.Orientation oldOrientation = getOrientation();
        if (!setPropertyValue(ORIENTATION_PROPERTY, value)) return false;

        // The difference of the new and old orientation values goes through isUprightValue. Any
        // result other than Normal or Rotate180 means width and height swap, so
        // adjustPositionToSize keeps the centre in place.
        if (!isUprightValue(getOrientation().value() - oldOrientation.value())) {
            // 垂直和水平方向互换后，调整坐标位置，使得中心点的位置不变
            adjustPositionToSize();
        }

        return true;
    }

    public boolean setOrientationValue(int orientation) {
        return setOrientation(BitmapUtils.Orientation.valueOf(orientation));
    }

    public boolean hasBinding() {
        return hasValueOf(BINDING_PROPERTY);
    }

    public boolean setBinding(boolean binding) {
        return setBooleanOf(BINDING_PROPERTY, binding);
    }

    public boolean isMirroring() {
        return validateOf(MIRRORING_PROPERTY);
    }

    public boolean setMirroring(boolean mirroring) {
        return setBooleanOf(MIRRORING_PROPERTY, mirroring);
    }

    public int getMirrorIndex() {
        return getIntOf(MIRROR_INDEX_PROPERTY);
    }

    public boolean setMirrorIndex(int offset) {
        return setIntValueOf(MIRROR_INDEX_PROPERTY, offset);
    }

    public boolean isAntiColor() {
        return validateOf(ANTI_COLOR_PROPERTY);
    }

    public boolean setAntiColor(boolean value) {
        return setBooleanOf(ANTI_COLOR_PROPERTY, value);
    }

    public int[] getCustomColors() {
        return getIntArray(DRAW_COLOR_PROPERTY);
    }

    public boolean setDrawColors(int[] colors) {
        return setIntArrayOf(DRAW_COLOR_PROPERTY, colors);
    }

    public boolean hasDrawColor(int color) {
        return setIntOf(DRAW_COLOR_PROPERTY, color);
    }

    public Visibility getVisibility() {
        if (pendingSnapshot != null) return pendingSnapshot.visibility;
        return getEnumValueOf(Visibility.values(), VISIBILITY_PROPERTY);
    }

    /**
     * Hiding a selected control first deselects it through the SelectionManager, so no hidden
     * control stays selected. Visible or null removes the stored value instead of writing it.
     */
    public boolean setVisibility(Visibility visibility) {
        if (visibility != null && visibility != Visibility.Visible) {
            SelectionManager mode = getSelection();
            if (mode != null && hasSelectedType()) mode.deselectControl(this);
            return setPropertyValue(VISIBILITY_PROPERTY, visibility);
        }
        return removeValueOf(VISIBILITY_PROPERTY);
    }

    public boolean isReadOnly() {
        return validateOf(LOCK_MOVEMENT_PROPERTY);
    }

    public boolean setLockMovement(boolean lockMovement) {
        return setBooleanOf(LOCK_MOVEMENT_PROPERTY, lockMovement);
    }

    public HorAlign getHorAlign() {
        return getEnumValueOf(HorAlign.values(), HOR_ALIGN_PROPERTY);
    }

    public boolean setHorAlign(LabelControl.HorAlign value) {
        return setPropertyValue(HOR_ALIGN_PROPERTY, value);
    }

    public VerAlign getVerAlign() {
        return getEnumValueOf(VerAlign.values(), VER_ALIGN_PROPERTY);
    }

    public boolean setVerAlign(LabelControl.VerAlign value) {
        return setPropertyValue(VER_ALIGN_PROPERTY, value);
    }

    public float getX() {
        if (pendingSnapshot != null) return pendingSnapshot.x;
        return getFloatOf(X_PROPERTY);
    }

    public boolean setX(float x) {
        return setFloatOf(X_PROPERTY, x);
    }

    public boolean setXDouble(double x) {
        return setDoubleOf(X_PROPERTY, x);
    }

    public float getY() {
        if (pendingSnapshot != null) return pendingSnapshot.y;
        return getFloatOf(Y_PROPERTY);
    }

    public boolean setY(float y) {
        return setFloatOf(Y_PROPERTY, y);
    }

    public boolean setYDouble(double y) {
        return setDoubleOf(Y_PROPERTY, y);
    }

    /**
     * Returns the snapshot value when one is held. Otherwise it returns the larger of rawWidth and
     * the width property; for example, rawWidth 25 and a property of 20 give 25.
     */
    public float getWidth() {
        if (pendingSnapshot != null) return pendingSnapshot.width;
        return Math.max(rawWidth, getFloatOf(WIDTH_PROPERTY));
    }

    public boolean setWidth(float width) {
        return setFloatOf(WIDTH_PROPERTY, width);
    }

    public float getEffectiveHeight() {
        if (pendingSnapshot != null) return pendingSnapshot.height;
        return Math.max(rawHeight, getFloatOf(HEIGHT_PROPERTY));
    }

    public boolean setHeightInternal(float height) {
        return setFloatOf(HEIGHT_PROPERTY, height);
    }

    public double getDefaultWidth() {
        return 20.0;
    }

    public double getDefaultHeight() {
        return 10.0;
    }

    public float getRawWidth() {
        return rawWidth;
    }

    public float getRawHeight() {
        return rawHeight;
    }

    // 设置旋转90度时的宽度和高度
    public boolean setRotatedSize(float newWidth, float newHeight) {
        // Child-locked controls, those whose parent type code has bit 8 set, refuse the size
        // change.
        if (isChildLocked()) return false;

        // Normal and Rotate180 store the sizes as given, while Right90 and Left90 store them
        // swapped. For example, newWidth 30 and newHeight 12 under Right90 give rawWidth 12 and
        // rawHeight 30. Returns false when both sizes already match within tolerance.
        if (isRotated90()) {
            if (LengthValue.isEqualFloatMm(rawWidth, newWidth) && PrecisionFloat.approxEqualFloat(rawHeight, newHeight, 3))
                return false;
            rawWidth = newWidth;
            rawHeight = newHeight;
        } else {
            if (LengthValue.isEqualFloatMm(rawWidth, newHeight) && PrecisionFloat.approxEqualFloat(rawHeight, newWidth, 3))
                return false;
            rawWidth = newHeight;
            rawHeight = newWidth;
        }
        // Records an internal change the same way as a property edit, so the next
        // applyPendingChange refreshes the snapshot.
        markInternal();

        return true;
    }

    // 标识组件特定属性的修改状态。
    public void markInternal() {
        // Merging rule shared with markEnvironmentChanged and notifyChange. The first mark is
        // kept, the same mark again changes nothing, and a different mark collapses to
        // MULTIPLE_PROPERTY.
        if (pendingProperty == null) pendingProperty = INTERNAL_PROPERTY;
        else if (pendingProperty != INTERNAL_PROPERTY) pendingProperty = MULTIPLE_PROPERTY;

        pendingSnapshot = null;
    }

    // 标识环境变量的修改状态。
    public void markEnvironmentChanged(Property property) {
        if (pendingProperty == null) pendingProperty = ENVIRONMENT_PROPERTY;
        else if (pendingProperty != ENVIRONMENT_PROPERTY) pendingProperty = MULTIPLE_PROPERTY;

        pendingSnapshot = null;
    }

    // 处理待处理的修改，执行后pendingProperty为null。没有待处理的修改时返回false。
    public boolean applyPendingChange() {
        // When nothing is pending, returns false and leaves the snapshot as it is.
        if (pendingProperty == null) return false;

        // Without a labelView the mark stays set, but the method still returns true.
        if (getHistory() != null) {
            clearPendingChange(pendingProperty);
            pendingProperty = null;

            // The base clearPendingChange always leaves a snapshot, so this line only acts if an
            // override leaves none.
            if (pendingSnapshot == null) pendingSnapshot = new Snapshot();
        }

        return true;
    }

    public boolean applyIfPending() {
        return applyPendingChange();
    }

    // 清除待处理的修改状态
    public void clearPendingChange(Property expect) {
        // The new Snapshot reads through the getters. If an older snapshot is still held, its
        // values carry over instead of the live properties.
        pendingProperty = null;
        pendingSnapshot = new Snapshot();
    }

    /**
     * Position and size in pixels, converted from millimetres by labelView. The width and height
     * use the display sizes, which follow orientation.
     */
    public float getScaledX() {
        return getHistory().mmToPixels(getX());
    }

    public float getScaledY() {
        return getHistory().mmToPixels(getY());
    }

    public float getScaledWidth() {
        return getHistory().mmToPixels(getDisplayWidth());
    }

    public float getScaledHeight() {
        return getHistory().mmToPixels(getDisplayHeight());
    }

    // 获取组件在标签上显示时的宽度。也即界面上标识的组件水平方向长度。
    public float getDisplayWidth() {
        // Under Normal or Rotate180 the display width is the width value; under Right90 or Left90
        // it is the effective height.
        return isRotated90() ? getWidth() : getEffectiveHeight();
    }

    // 设置组件在标签上显示时的宽度。也即界面上标识的组件水平方向长度。
    public boolean setDisplayWidth(float dispWidth) {
        return isRotated90() ? setWidth(dispWidth) : setHeightInternal(dispWidth);
    }

    // 设置组件在标签上显示时的宽度。也即界面上标识的组件水平方向长度。
    public boolean setWidthDouble(double dispWidth) {
        return setDisplayWidth((float) dispWidth);
    }

    // 获取组件在标签上显示时的高度。也即界面上标识的组件垂直方向高度。
    public float getDisplayHeight() {
        return isRotated90() ? getEffectiveHeight() : getWidth();
    }

    // 设置组件在标签上显示时的高度。也即界面上标识的组件垂直方向高度。
    public boolean setDisplayHeight(float dispHeight) {
        return isRotated90() ? setHeightInternal(dispHeight) : setWidth(dispHeight);
    }

    // 设置组件在标签上显示时的高度。也即界面上标识的组件垂直方向高度。
    public boolean setHeightDouble(double dispHeight) {
        return setDisplayHeight((float) dispHeight);
    }

    /**
     * These raw setters write the width or height property directly, bypassing the orientation
     * mapping used by setWidthDouble and setHeightDouble.
     */
    public boolean setWidthDoubleRaw(double dispWidth) {
        return setWidth((float) dispWidth);
    }

    public boolean setHeightDoubleRaw(double dispHeight) {
        return setHeightInternal((float) dispHeight);
    }

    /**
     * Delegates to isUpright, so it is true for Normal and Rotate180 and false for Right90 and
     * Left90. The display-size methods branch on this result.
     */
    public boolean isRotated90() {
        return isUpright(getOrientation());
    }

    // 标签坐标系，以左上角为原点，水平向右为X轴正方向，垂直向下为Y轴正方向
    public RectF getRectangle() {
        // Uses the stored width and effective height without any orientation mapping, in the
        // parent's frame. getAbsoluteRect maps this rectangle through the ancestors.
        float x0 = getX(), y0 = getY();
        float x1 = x0 + getWidth(), y1 = y0 + getEffectiveHeight();
        return new RectF(x0, y0, x1, y1);
    }

    public RectF getBoundsRect() {
        return new RectF(0, 0, getDisplayWidth(), getDisplayHeight());
    }

    // 标签坐标系，以左上角为原点，水平向右为X轴正方向，垂直向下为Y轴正方向
    public RectF getAbsoluteRect() {
        // Starts from the control's own rectangle. For each ancestor up the parent chain, it maps
        // the rectangle through that ancestor's orientation and then adds the ancestor's position.
        float x0 = getX(), y0 = getY();
        float width = getWidth(), height = getEffectiveHeight();
        for (LabelControl control = parent; control != null; control = control.parent) {
            switch (control.getOrientation()) {
                // Right90 example: with a parent width of 50, a child at (5, 2) sized 10 by 4
                // becomes x 50-4-2 = 44, y 5, size 4 by 10, before the parent's offset is added.
                case Right90: {
                    float newX = control.getWidth() - height - y0;
                    y0 = x0;
                    x0 = newX;
                    float temp = height;
                    height = width;
                    width = temp;
                    break;
                }
                // A half turn mirrors the position inside the parent: x becomes the parent width
                // minus the width minus x, and y works the same way with heights. The size stays
                // the same.
                case Rotate180:
                    x0 = control.getWidth() - width - x0;
                    y0 = control.getEffectiveHeight() - height - y0;
                    break;
                // Left90 mirrors Right90: the new y is the parent effective height minus the width
                // minus x, the new x is the old y, and the sizes swap.
                case Left90: {
                    float newY = control.getEffectiveHeight() - width - x0;
                    x0 = y0;
                    y0 = newY;
                    float temp = height;
                    height = width;
                    width = temp;
                    break;
                }
                default:
                    break;
            }

            x0 += control.getX();
            y0 += control.getY();
        }

        return new RectF(x0, y0, width + x0, height + y0);
    }

    public PointF getCenter() {
        float cx = getX() + getWidth() / 2;
        float cy = getY() + getEffectiveHeight() / 2;
        return new PointF(cx, cy);
    }

    // 将标签坐标系中绝对坐标转为组件上的相对坐标
    public PointF toLocalPoint(PointF absolute) {
        // Reads the stored x and y properties directly rather than the snapshot, then maps the
        // offset into the control's frame by orientation. For example, Left90 with width 20 turns
        // offset (5, 3) into (3, 15).
        float dx = absolute.x - getFloatOf(X_PROPERTY);
        float dy = absolute.y - getFloatOf(Y_PROPERTY);
        switch (getOrientation()) {
            case Rotate180:
                return new PointF(getWidth() - dx, getEffectiveHeight() - dy);
            case Left90:
                return new PointF(dy, getWidth() - dx);
            case Right90:
                return new PointF(getEffectiveHeight() - dy, dx);
            default:
                return new PointF(dx, dy);
        }
    }

    public float getArea() {
        float width = getWidth();
        float height = getEffectiveHeight();
        return width * height;
    }

    // 返回控件是否需要画边框
    public boolean hasBorder() {
        return getBorderFlags() != 0;
    }

    /**
     * The flags follow the selection role, so an unselected control gets 0 and draws no border.
     */
    public int getBorderFlags() {
        return getFlagsFor(getSelectedType());
    }

    // 获取边框颜色
    // isSelected       标识是否处于选中状态
    // return           边框颜色
    public int[] getBorderColors(boolean isSelected) {
        // A selected control's border is black when anti-colored and white otherwise.
        if (isSelected) {
            if (isAntiColor()) return new int[]{Color.BLACK};
            else return new int[]{Color.WHITE};
        }

        // An unselected, non-anti-colored control returns labelView's defaultIndex as its single
        // color. Otherwise custom colors win, then the page's current print array value unless it
        // is transparent, then defaultColor.
        if (!isAntiColor()) return new int[]{getHistory().defaultIndex};

        int[] colors = getCustomColors();
        if (colors != null && colors.length > 0) return colors;

        LabelPage labelPage = (LabelPage) getLabelFile();
        int mirrorValue = labelPage.getCurrentPrintArrayValue();
        if (mirrorValue != Color.TRANSPARENT) return new int[]{mirrorValue};
        else return new int[]{getHistory().defaultColor};
    }

    // 获取绘制颜色；参数不影响结果
    public int[] getFillColors(boolean forOutput) {
        // Anti-colored controls fill with defaultIndex. Otherwise the chain matches
        // getBorderColors: custom colors, then the page print array value unless transparent, then
        // defaultColor. getLabelFile must return a LabelPage here, or the cast throws.
        if (isAntiColor()) return new int[]{getHistory().defaultIndex};

        int[] colors = getCustomColors();
        if (colors != null && colors.length > 0) return colors;

        LabelPage labelPage = (LabelPage) getLabelFile();
        int mirrorValue = labelPage.getCurrentPrintArrayValue();
        if (mirrorValue != Color.TRANSPARENT) return new int[]{mirrorValue};
        else return new int[]{getHistory().defaultColor};
    }

    // 标签坐标系，以左上角为原点，水平向右为X轴正方向，垂直向下为Y轴正方向
    public HitResult hitTest(PointF point) {
        // Pending changes are applied first, so the absolute rectangle uses a fresh snapshot.
        applyPendingChange();

        RectF rectAbs = getAbsoluteRect();

        int flags = getBorderFlags();

        // Handles are tested before the body. A press on a handle square (HANDLE_SIZE after
        // docToViewFloat, centred on the middle of the right or bottom edge) therefore resizes
        // instead of moving, even where the square overlaps the body.
        if ((flags & FLAG_RESIZE_HORIZONTAL) != 0) {
            RectF rectHandle = new RectF(
                    rectAbs.right - labelView.docToViewFloat(HANDLE_SIZE) / 2,
                    rectAbs.top + rectAbs.height() / 2 - labelView.docToViewFloat(HANDLE_SIZE) / 2,
                    rectAbs.right + labelView.docToViewFloat(HANDLE_SIZE) / 2,
                    rectAbs.top + rectAbs.height() / 2 + labelView.docToViewFloat(HANDLE_SIZE) / 2);
            if (rectHandle.contains(point.x, point.y)) return new HitResult(HitArea.ResizeHorizontal, this);
        }

        if ((flags & FLAG_RESIZE_VERTICAL) != 0) {
            RectF rectHandle = new RectF(
                    rectAbs.left + rectAbs.width() / 2 - labelView.docToViewFloat(HANDLE_SIZE) / 2,
                    rectAbs.bottom - labelView.docToViewFloat(HANDLE_SIZE) / 2,
                    rectAbs.left + rectAbs.width() / 2 + labelView.docToViewFloat(HANDLE_SIZE) / 2,
                    rectAbs.bottom + labelView.docToViewFloat(HANDLE_SIZE) / 2);
            if (rectHandle.contains(point.x, point.y)) return new HitResult(HitArea.ResizeVertical, this);
        }

        // A rectangle thinner than the margin is padded equally on both sides up to the margin;
        // for example, margin 16 and width 6 give 5 on each side. Wider rectangles stay as they
        // are.
        float margin = labelView.docToViewFloat(HIT_MARGIN);
        if (rectAbs.width() < margin) {
            float pad = (margin - rectAbs.width()) / 2;
            rectAbs.left -= pad;
            rectAbs.right += pad;
        }

        if (rectAbs.height() < margin) {
            margin = (margin - rectAbs.height()) / 2;
            rectAbs.top -= margin;
            rectAbs.bottom += margin;
        }

        if (rectAbs.contains(point.x, point.y)) return new HitResult(HitArea.Inside, this);
        // This method never produces an Outside result; a miss returns null.
        return null;
    }

    // 标签坐标系，以左上角为原点，水平向右为X轴正方向，垂直向下为Y轴正方向
    public HitResult hitTestInset(PointF point, float inset) {
        // The rectangle shrinks by inset on every side before the test; a negative inset grows it
        // instead.
        applyPendingChange();

        RectF rectAbs = getAbsoluteRect();

        rectAbs.left += inset;
        rectAbs.top += inset;
        rectAbs.right -= inset;
        rectAbs.bottom -= inset;

        if (rectAbs.contains(point.x, point.y)) return new HitResult(HitArea.Inside, this);
        return null;
    }

    /**
     * Every role except None yields a border. The resize flags are added only when movement is not
     * locked.
     */
    public int getFlagsFor(SelectionRole type) {
        switch (type) {
            case None:
                return 0;
            default:
                return isReadOnly() ? FLAG_BORDER : FLAG_BORDER | FLAG_RESIZE_HORIZONTAL | FLAG_RESIZE_VERTICAL;
        }
    }

    /**
     * Moves or resizes the control by a drag delta, at most once per control per drag pass, as
     * tracked in moved. Returns the control that took the drag.
     */
    public LabelControl applyDrag(HitArea area, float dragDx, float dragDy, Map<LabelControl, Boolean> moved) {
        // For a body drag the parent gets the first chance, and a non-null answer from it ends the
        // call.
        if (area == HitArea.Inside && getParent() != null) {
            LabelControl top = getParent().applyDrag(this, area, dragDx, dragDy, moved);
            if (top != null) return top;
        }

        // If this control was already handled in this pass, returns without applying the delta
        // again.
        if (moved != null && moved.containsKey(this)) return this;

        // Locked controls ignore the delta but are still recorded in moved and returned.
        if (!isReadOnly()) {
            switch (area) {
                // The horizontal handle adds dragDx to the width property and the vertical handle
                // adds dragDy to the height property, whatever the orientation. All other areas
                // shift x and y.
                case ResizeHorizontal:
                    setWidth(this.getWidth() + dragDx);
                    break;
                case ResizeVertical:
                    setHeightInternal(this.getEffectiveHeight() + dragDy);
                    break;
                default:
                    setX(this.getX() + dragDx);
                    setY(this.getY() + dragDy);
                    break;
            }
        }

        if (moved != null) moved.put(this, true);

        return this;
    }

    // 校正组件的显示位置。 诸如翻转、旋转和缩放会引起组件同时需要调整坐标位置才能保证中心点的位置不变
    public void adjustPositionToSize() {
        // Reads the stored properties rather than the snapshot, and swaps width and height around
        // the same centre. For example, x=10, y=5, 20 by 10 becomes x=15, y=0, 10 by 20, both
        // centred at (20, 10).
        float oldX = getFloatOf(X_PROPERTY);
        float oldY = getFloatOf(Y_PROPERTY);
        float oldWidth = getFloatOf(WIDTH_PROPERTY);
        float oldHeight = getFloatOf(HEIGHT_PROPERTY);

        float dx = oldWidth / 2;
        float dy = oldHeight / 2;

        oldX = oldX + dx - dy;
        oldY = oldY + dy - dx;
        setFloatOf(X_PROPERTY, oldX);
        setFloatOf(Y_PROPERTY, oldY);

        setFloatOf(WIDTH_PROPERTY, oldHeight);
        setFloatOf(HEIGHT_PROPERTY, oldWidth);
    }

    @Override
    public void notifyChange(Property property, Object oldValue, Object newValue, Notifying.Action action) {
        // After the base notification, the change is folded into pendingProperty. Attribute-flag
        // properties all count as XOR_Y_PROPERTY, other read-write properties count as themselves,
        // and mixing kinds gives MULTIPLE_PROPERTY.
        super.notifyChange(property, oldValue, newValue, action);

        if (property.isAttributeFlag()) {
            if (pendingProperty == null) pendingProperty = XOR_Y_PROPERTY;
            else if (pendingProperty != XOR_Y_PROPERTY) pendingProperty = MULTIPLE_PROPERTY;
        } else if (property.isReadWrite()) {
            if (pendingProperty == null) pendingProperty = property;
            else if (pendingProperty != property) pendingProperty = MULTIPLE_PROPERTY;
        }

        // When the property carries a flag matching the parent's type code, the parent receives a
        // CHILD_INFO_PROPERTY notification with the same action.
        if (parent != null && property.hasFlag(parent.getTypeCode())) {
            parent.notifyChange(CHILD_INFO_PROPERTY, null, null, action);
        }

        // Dropping the snapshot makes the getters read live values until the next
        // applyPendingChange.
        pendingSnapshot = null;
    }

    /**
     * Fill paint for content, colored with the first entry of getFillColors.
     */
    public Paint configurePaint(Paint paint, DrawMode drawMode) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(false);
        paint.setSubpixelText(true);
        paint.setDither(true);
        paint.setColor(getFillColors(drawMode == DrawMode.Print || drawMode == DrawMode.Share)[0]);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    public Paint createBorderPaint(int borderFlags) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(false);
        paint.setSubpixelText(true);
        paint.setDither(true);

        // The color comes from the selection role. First uses the first-color only when the
        // selection mode is Multiple, and any role not listed keeps the Paint default.
        switch (getSelectedType()) {
            case Others:
                paint.setColor(borderOthersColor);
                break;
            case None:
                paint.setColor(borderSingleColor);
                break;
            case First:
                if (getSelection().getSelectionMode() == SelectionMode.Multiple)
                    paint.setColor(borderFirstColor);
                else paint.setColor(borderSingleColor);
                break;
        }
        paint.setStyle(Paint.Style.FILL);

        return paint;
    }

    /**
     * Bit tests on the parent's type code: 0xc covers bit 4, tested by isBorderLocked, and bit 8,
     * tested by isChildLocked. A control without a parent is never locked.
     */
    public boolean isMovementLocked() {
        return parent != null && (parent.getTypeCode() & 0xc) != 0;
    }

    public boolean isBorderLocked() {
        return parent != null && (parent.getTypeCode() & 4) != 0;
    }

    public boolean isChildLocked() {
        return parent != null && (parent.getTypeCode() & 8) != 0;
    }

    public boolean isParentFlag200() {
        return parent != null && (parent.getTypeCode() & 0x200) != 0;
    }

    public boolean isParentFlag100() {
        return parent != null && (parent.getTypeCode() & 0x100) != 0;
    }

    /**
     * Nothing is drawn when the border flags are 0, which is the case when the control is
     * unselected.
     */
    public void drawEditorDecorations(DrawContext c) {
        int flags = getBorderFlags();
        if (flags == 0) return;

        Paint paint = createBorderPaint(flags);
        if ((flags & FLAG_BORDER) != 0) {    // 如果可作为普通控件显示边框
            // 绘制组件矩形
            paint.setStrokeWidth(labelView.viewToPixels(2));
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(getHistory().getModifierBorderColor());
            paint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));

            RectF rect = getHistory().mmToPixelsRectF(getAbsoluteRect());
            c.canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, paint);
            c.canvas.drawLine(rect.left, rect.top, rect.right, rect.top, paint);
            c.canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, paint);
            c.canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
        }

        if (c.drawMode == DrawMode.Editor) {
            if (isReadOnly()) {
                // The lock icon is drawn into a 12-pixel square centred on the top-left corner.
                Bitmap bitmap = BitmapUtils.loadBitmap(R.drawable.label_editor_child_lock);
                RectF rect = getHistory().mmToPixelsRectF(getAbsoluteRect());
                c.canvas.drawBitmap(bitmap,
                        new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                        new Rect((int) (rect.left - 6), (int) (rect.top - 6), (int) (rect.left + 6), (int) (rect.top + 6)), paint);
            }

            // Handles appear only in Editor mode, while the outline is drawn in every mode.
            if ((flags & FLAG_RESIZE_HORIZONTAL) != 0) {
                drawHandle(c, ResizeHandle.Horizontal);
            }

            if ((flags & FLAG_RESIZE_VERTICAL) != 0) {
                drawHandle(c, ResizeHandle.Vertical);
            }
        }
    }

    /**
     * Builds a HANDLE_SIZE square in the absolute rectangle's units, centred on the middle of the
     * right or bottom edge. It then converts the square to pixels and draws the cached bitmap with
     * the context paint.
     */
    public void drawHandle(DrawContext c, ResizeHandle handle) {
        Bitmap bitmap = getHandleBitmap(handle);
        if (bitmap == null) return;

        LabelViewSettings helper = getHistory();
        RectF rect = getAbsoluteRect();
        switch (handle) {
            case Horizontal:
                // left and right are moved first. centerY still uses the untouched top and bottom,
                // so this order keeps the square centred vertically.
                rect.left = rect.right - helper.docToViewFloat(HANDLE_SIZE) / 2;
                rect.right = rect.left + helper.docToViewFloat(HANDLE_SIZE);
                rect.top = rect.centerY() - helper.docToViewFloat(HANDLE_SIZE) / 2;
                rect.bottom = rect.top + helper.docToViewFloat(HANDLE_SIZE);
                break;
            case Vertical:
                rect.top = rect.bottom - helper.docToViewFloat(HANDLE_SIZE) / 2;
                rect.bottom = rect.top + helper.docToViewFloat(HANDLE_SIZE);
                rect.left = rect.centerX() - helper.docToViewFloat(HANDLE_SIZE) / 2;
                rect.right = rect.left + helper.docToViewFloat(HANDLE_SIZE);
                break;
            default:
                return;
        }

        rect = helper.mmToPixelsRectF(rect);

        c.canvas.drawBitmap(bitmap,
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom), c.paint);
    }

    @Override
    public void writeOpenTag(XmlSerializer out, String tagName, Iterable<Property> properties) throws IOException {
        // Pending change marks are resolved before the tag is written.
        applyPendingChange();

        super.writeOpenTag(out, tagName, properties);
    }

    @Override
    public boolean isSerializable() {
        // Gone controls are left out of serialisation; Invisible ones are still written.
        return getVisibility() != Visibility.Gone;
    }

    @Override
    public boolean isSet(Property property) {
        // Attribute-flag properties read as unset under a border-locked parent, and element-flag
        // properties read as unset under a child-locked parent.
        if (property.isAttributeFlag() && isBorderLocked()) return false;
        if (property.isElementFlag() && isChildLocked()) return false;

        return super.isSet(property);
    }

    @Override
    public void setLoaded(boolean loaded) {
        // Replaces any pending mark, so the next applyPendingChange runs with LOADED_PROPERTY or
        // CREATE_PROPERTY.
        pendingProperty = loaded ? LOADED_PROPERTY : CREATE_PROPERTY;
    }

    @Override
    public String toString() {
        // Reads width and height from the stored properties, so the rawWidth and rawHeight lower
        // bounds do not show.
        return String.format("%s (%s, %s)-(%s, %s), %s", getClass().getSimpleName(), PrecisionFloat.formatFloat(getX(), 2),
                PrecisionFloat.formatFloat(getY(), 2), PrecisionFloat.formatFloat(getFloatOf(WIDTH_PROPERTY), 2),
                PrecisionFloat.formatFloat(getFloatOf(HEIGHT_PROPERTY), 2), getOrientation());
    }

    /***** Convenient Functions *****/

    public String getFileBaseName() {
        // Returns the session's file name without extension. prefixFileName and the image paths
        // use it as a prefix.
        EditorSession ep = getLabelFile();
        return FileUtils.getFileNameWithoutExtension(ep.getFileName());
    }

    public String prefixFileName(String name) {
        // Null or empty names come back unchanged.
        if (TextUtils.isEmpty(name)) return name;
        return getFileBaseName() + name;
    }

    /***** Editor2 functions *****/

    public SelectionRole getSelectedType() {
        if (pendingSnapshot != null) return pendingSnapshot.selectedType;
        return getEnumValueOf(SelectionRole.values(), SELECTED_TYPE_PROPERTY);
    }

    public boolean setSelectedType(SelectionRole selectedType) {
        // None and null remove the stored role, so the default None applies.
        if (selectedType == null || selectedType == SelectionRole.None)
            return removeValueOf(SELECTED_TYPE_PROPERTY);
        return setPropertyValue(SELECTED_TYPE_PROPERTY, selectedType);
    }

    public boolean hasSelectedType() {
        return getSelectedType() != SelectionRole.None;
    }

    public EditorSession getLabelFile() {
        return labelView.getListener();
    }

    public SelectionManager getSelection() {
        return labelView.getMode();
    }

    /**
     * Returns labelView itself; the neighbouring accessors each delegate to one labelView getter.
     */
    public LabelViewSettings getHistory() {
        return labelView;
    }

    public EditorHost getPrintOptions() {
        return labelView.getAdapter();
    }

    public EditorListener getCanvasSettings() {
        return labelView.getHelper();
    }

    public SelectionMode getPageMode() {
        return getSelection().getSelectionMode();
    }

    public int getPageIndex() {
        return getSelection().getCount();
    }

    public PropertyList getSelectedControls() {
        return getSelection().getSelectedControls();
    }

    /**
     * The base versions accept nothing, transform nothing and collect nothing.
     */
    public boolean isSelectableFlag(int flag) {
        return false;
    }

    public void collectTexts(Map<String, String> texts) {
    }

    public void collectChildProperties(Map<String, ChildGroup> children) {
    }

    public ControlParent getParent() {
        return parent;
    }

    /**
     * Unlike markInternal, this overwrites any earlier mark instead of merging it into
     * MULTIPLE_PROPERTY.
     */
    public void markInternalState() {
        pendingProperty = INTERNAL_PROPERTY;
    }

    /**
     * Subclasses draw here; the base version only resolves pending changes.
     */
    public void drawContent(DrawContext c) {
        applyPendingChange();
    }

    /**
     * Moves the canvas to the control's pixel position and rotates it by the control's orientation
     * before drawContent runs.
     */
    public Canvas applyTransform(Canvas canvas) {
        BitmapUtils.Orientation orientation = getOrientation();

        float scaledX = getScaledX();
        float scaledY = getScaledY();
        float scaledWidth = this.getScaledWidth();
        float scaledHeight = this.getScaledHeight();

        switch (orientation) {
            // The rotation centre and shift use the scaled sizes swapped. For example, x 10, y 20,
            // scaled width 40 and scaled height 100 rotate 90 degrees about (60, 40) and then
            // translate by (40, -10).
            case Right90:
                canvas.rotate(90, scaledHeight / 2 + scaledX, scaledWidth / 2 + scaledY);

                canvas.translate((scaledHeight - scaledWidth) / 2 + scaledX, (scaledWidth - scaledHeight) / 2 + scaledY);
                break;
            // The half turn rotates about the centre of the scaled box and then moves to the
            // position.
            case Rotate180:
                canvas.rotate(180, scaledWidth / 2 + scaledX, scaledHeight / 2 + scaledY);

                canvas.translate(scaledX, scaledY);
                break;
            // Uses the same centre and shift as Right90, with a 270 degree turn.
            case Left90:
                canvas.rotate(270, scaledHeight / 2 + scaledX, scaledWidth / 2 + scaledY);

                canvas.translate((scaledHeight - scaledWidth) / 2 + scaledX, (scaledWidth - scaledHeight) / 2 + scaledY);
                break;
            case Normal:
            default:
                canvas.translate(scaledX, scaledY);
                break;
        }

        return canvas;
    }

    /**
     * Creates a fresh Paint on each call, set up by configurePaint for the given mode.
     */
    public Paint createPaint(DrawMode drawMode) {
        Paint paint = new Paint();

        return configurePaint(paint, drawMode);
    }

    public void drawWithTransform(Canvas canvas, DrawMode drawMode) {
        applyPendingChange();

        // Saving before the transform and restoring in finally keeps the canvas state intact for
        // the next control, even when drawing throws. Exceptions are printed and swallowed.
        int newCount = canvas.save();

        try {
            canvas = applyTransform(canvas);

            DrawContext c = new DrawContext(canvas, drawMode);

            drawContent(c);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            canvas.restoreToCount(newCount);
        }
    }

    /**
     * Per-draw state: the canvas, a fill paint from createPaint, the mode, and the orientation and
     * scaled sizes captured when the context is built.
     */
    public class DrawContext {
        public final Canvas canvas;
        public final Paint paint;
        public final DrawMode drawMode;
        public final BitmapUtils.Orientation orientation;
        public final float scaledWidth;
        public final float scaledHeight;

        public DrawContext(Canvas canvas, DrawMode drawMode) {
            this(canvas, createPaint(drawMode), drawMode, getOrientation(), getScaledWidth(), getScaledHeight());
        }

        public DrawContext(Canvas canvas, Paint paint, DrawMode drawMode, BitmapUtils.Orientation orientation, float scaledWidth, float scaledHeight) {
            this.canvas = canvas;
            this.paint = paint;
            this.drawMode = drawMode;
            this.orientation = orientation;
            this.scaledWidth = scaledWidth;
            this.scaledHeight = scaledHeight;
        }
    }

    /**
     * Only editor decorations are drawn here, and only for controls with border flags, that is,
     * selected ones.
     */
    public void drawIfVisible(Canvas canvas, DrawMode drawMode) {
        applyPendingChange();

        if (!hasBorder()) return;

        DrawContext c = new DrawContext(canvas, drawMode);

        drawEditorDecorations(c);
    }

    public FileRef loadImageFromPath(String path) {
        return loadImage(path, null);
    }

    /**
     * A name set on the reference wins. Otherwise returns the session-prefixed path with a
     * trailing _dtmp removed, ignoring case.
     */
    public String getImageFileNameOrTemp(FileRef ref) {
        if (ref == null) return null;
        if (!TextUtils.isEmpty(ref.name)) return ref.name;
        String name = getImageFileName(ref);
        return StringUtils.removeSuffixIgnoreCase(name, "_dtmp");
    }

    public FileRef loadImageFile(String path) {
        return createImage(path, null, false);
    }

    /**
     * The print variants pass printing as true, which makes createImage check isImageFromAlbum
     * instead of isBackgroundFromAlbum.
     */
    public FileRef loadPrintImageFromUri(Uri uri) {
        return createImage(FileUtils.getPathFromUri(null, uri, true), null, true);
    }

    public FileRef loadImageFromUri(Uri uri) {
        return createImage(FileUtils.getPathFromUri(null, uri, true), null, false);
    }

    public FileRef loadPrintImage(String path) {
        return createImage(path, null, true);
    }

    /**
     * Resolves an image path into a session-relative file reference with its bitmap. On any
     * failure it returns null and recycles the bitmap.
     */
    public FileRef loadImage(String path, String name) {
        if (TextUtils.isEmpty(path)) return null;

        EditorSession ep = getLabelFile();
        if (ep == null) return null;

        Bitmap bitmap;

        String basePath = FileUtils.getParentPath(ep.getFileName());
        // A bare file name is taken relative to the session file's directory, preferring the _dtmp
        // variant. When that variant loads, the kept name gains the suffix.
        if (TextUtils.isEmpty(FileUtils.getParentPath(path))) {
            bitmap = BitmapUtils.loadBitmap(basePath + path + "_dtmp");
            if (bitmap == null) {
                bitmap = BitmapUtils.loadBitmap(basePath + path);
            } else {
                path = path + "_dtmp";
            }
        } else if (basePath.equalsIgnoreCase(FileUtils.getParentPath(path))) {
            String file = FileUtils.getFileName(path);

            bitmap = BitmapUtils.loadBitmap(path + "_dtmp");
            if (bitmap == null) {
                bitmap = BitmapUtils.loadBitmap(path);
            } else {
                file += "_dtmp";
            }

            path = file;
        } else {
            // Any other file must be non-empty and decodable. It is then brought into the
            // session's storage under a name produced by translate.
            long size = FileUtils.getFileSize(path);
            if (size <= 0) {
                bitmap = null;
                path = null;
            } else {
                bitmap = BitmapUtils.loadBitmap(path);

                if (bitmap != null) {
                    // Files of up to 30720 bytes are copied unchanged, under their extension with
                    // _dtmp removed and then appended once, so the suffix never doubles.
                    if (size <= 30720) {
                        String newPath = StringUtils.removeSuffixIgnoreCase(FileUtils.getExtension(path), "_dtmp") + "_dtmp";
                        newPath = ep.translate(newPath);
                        if (TextUtils.isEmpty(newPath) || !FileUtils.copyFileTo(path, newPath, true)) path = null;
                        else path = FileUtils.getFileName(newPath);
                    } else {
                        // Larger files are re-encoded as PNG to the translated ".png_dtmp" name.
                        String newPath = ".png_dtmp";
                        newPath = ep.translate(newPath);
                        if (TextUtils.isEmpty(newPath)) {
                            path = null;
                        } else {
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            int area = width * height;
                            // savedBitmap为将要保存的图片，resizedBitmap仅在缩放产生新图片时非空
                            Bitmap savedBitmap = bitmap;
                            Bitmap resizedBitmap = null;
                            // Above 640000 pixels the bitmap is scaled down by the square root of
                            // the area ratio, keeping the aspect. For example, 1600 by 1200 gives
                            // a ratio of about 1.732 and a size of 923 by 692.
                            if (area > 640000) {
                                double ratio = Math.sqrt(area / 640000.0);
                                Bitmap scaledBitmap = BitmapUtils.scaleBitmap(bitmap, (int) (width / ratio), (int) (height / ratio), Bitmap.Config.ARGB_8888);
                                if (scaledBitmap != null && scaledBitmap != bitmap) {
                                    resizedBitmap = scaledBitmap;
                                    savedBitmap = scaledBitmap;
                                }
                            }

                            // The re-encoded file is kept only if it is smaller than the source,
                            // and then the original bitmap is recycled in favour of the scaled
                            // one. Otherwise the scaled copy is recycled and the source bytes are
                            // copied instead.
                            if (BitmapUtils.saveBitmap(savedBitmap, newPath) && FileUtils.getFileSize(newPath) < size) {
                                if (resizedBitmap != null) {
                                    bitmap.recycle();
                                    bitmap = savedBitmap;
                                }
                                path = FileUtils.getFileName(newPath);
                            } else {
                                if (resizedBitmap != null) resizedBitmap.recycle();
                                if (!FileUtils.copyFileTo(path, newPath, true)) path = null;
                                else path = FileUtils.getFileName(newPath);
                            }
                        }
                    }
                } else {
                    path = null;
                }
            }
        }

        if (!TextUtils.isEmpty(path)) {
            // Drops as many leading characters as the session base name has, so getImageFileName
            // can add that prefix back.
            path = StringUtils.substringFrom(path, getFileBaseName().length());
            return new FileRef(name, path, bitmap);
        }

        // Failure path: the loaded bitmap is recycled because no reference will own it.
        if (bitmap != null) bitmap.recycle();

        return null;
    }

    /**
     * Copies a picture into the session's storage, flattening it onto white unless the album
     * setting for its kind says otherwise. Returns a reference with the stored name and a bitmap,
     * or null.
     */
    public FileRef createImage(String path, String name, boolean printing) {
        if (TextUtils.isEmpty(path)) return null;

        EditorSession ep = getLabelFile();
        if (ep == null) return null;

        long size = FileUtils.getFileSize(path);
        if (size <= 0) return null;

        String newPath;
        Bitmap newBitmap;
        Bitmap resizedBitmap = BitmapUtils.loadBitmap(path);
        if (resizedBitmap == null) return null;

        // printing chooses which setting applies: isImageFromAlbum for print images and
        // isBackgroundFromAlbum otherwise. When the chosen setting is false, transparent areas are
        // painted white in a new ARGB_8888 copy.
        if ((printing && !LabelViewSettings.instance.isImageFromAlbum()) || (!printing && !LabelViewSettings.instance.isBackgroundFromAlbum())) {
            // 以白色作为底色绘制图片
            newBitmap = Bitmap.createBitmap(resizedBitmap.getWidth(), resizedBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(resizedBitmap, 0, 0, null);
        } else {
            newBitmap = resizedBitmap;
        }

        int width = newBitmap.getWidth();
        int height = newBitmap.getHeight();

        // Sources of up to 61440 bytes are saved as the bitmap, flattened if that happened, under
        // their extension with a single _dtmp suffix.
        if (size <= 61440) {
            newPath = StringUtils.removeSuffixIgnoreCase(FileUtils.getExtension(path), "_dtmp") + "_dtmp";
            newPath = ep.translate(newPath);
            if (TextUtils.isEmpty(newPath)) return null;
            if (!BitmapUtils.saveBitmap(newBitmap, newPath)) return null;
        } else {
            newPath = ep.translate(".png_dtmp");
            // Larger sources that exceed 1440000 pixels are scaled to about that area. For
            // example, 2400 by 1800 gives a ratio of about 1.732 and a size of 1385 by 1039.
            int area = width * height;
            if (area > 1440000) {
                double ratio = Math.sqrt(area / 1.44E06);
                newBitmap = BitmapUtils.scaleBitmap(newBitmap, (int) (width / ratio), (int) (height / ratio), Bitmap.Config.ARGB_8888);
            }

            // Flattened images switch to a JPEG target, and compressBitmap is called with 61440.
            if ((printing && !LabelViewSettings.instance.isImageFromAlbum()) || (!printing && !LabelViewSettings.instance.isBackgroundFromAlbum())) {
                newPath = ep.translate(".jpg_dtmp");
                newBitmap = BitmapUtils.compressBitmap(newBitmap, 61440);
            }

            if (TextUtils.isEmpty(newPath)) return null;
            if (newBitmap == null) return null;

            // sourceBitmap keeps the originally loaded bitmap. When no new bitmap was made,
            // newBitmap is cleared so the fallback below does not recycle the source.
            Bitmap sourceBitmap = resizedBitmap;
            if (resizedBitmap == newBitmap) newBitmap = null;
            else resizedBitmap = newBitmap;

            // If saving fails or the result is not smaller than the source, the derived bitmap is
            // recycled, the source file is copied instead, and the loaded source bitmap is
            // returned.
            if (!BitmapUtils.saveBitmap(resizedBitmap, newPath) || FileUtils.getFileSize(newPath) >= size) {
                if (newBitmap != null) newBitmap.recycle();
                if (!FileUtils.copyFileTo(path, newPath, true)) return null;
                resizedBitmap = sourceBitmap;
            }
            newBitmap = resizedBitmap;
        }

        String fileName = FileUtils.getFileName(newPath);
        if (!TextUtils.isEmpty(fileName)) {
            // Removes the base-name prefix the same way as loadImage.
            fileName = StringUtils.substringFrom(fileName, getFileBaseName().length());
            return new FileRef(name, fileName, newBitmap);
        }

        resizedBitmap.recycle();

        return null;
    }

    public PageInfo getImageOptions() {
        return null;
    }

    // 是否接受指定的文件名
    public boolean acceptsFileName(String fullPath) {
        return false;
    }

    public boolean acceptsText(String text) {
        return false;
    }

    public String transformText(String fullPath) {
        return null;
    }

    // 获取图片引用的文件名
    public String getImageFileName(FileRef ref) {
        return prefixFileName(ref == null ? null : ref.path);
    }

    // 将属性中“文件名*****Base64数据”形式的内容写入到指定目录，同名但内容不同时在文件名后追加序号
    public boolean saveImageProperty(Property property, String newPath) {
        // Parses "name*****Base64" text, writes the decoded bytes into the directory newPath, and
        // replaces the property with the written file name. After a failed write the property
        // becomes null.
        Object value = getValueOf(property);
        if (!(value instanceof String)) return false;
        String text = (String) value;

        // Only the head is searched for SEPARATOR, but the payload is taken from the full text
        // after it.
        String head = StringUtils.substringSafe(text, 0, MAX_TEXT_LENGTH);

        String fileName;
        String dataUrl;
        int sepIndex = head.indexOf(SEPARATOR);
        if (sepIndex < 0) return false;
        // Directory parts and the names . and .. are rejected, so the file lands directly in
        // newPath.
        fileName = toBaseFileName(head.substring(0, sepIndex).trim());
        if (fileName == null) return false;
        dataUrl = text.substring(sepIndex + SEPARATOR.length());

        // Existing files are compared by hashing their Base64.DEFAULT text. A match therefore
        // requires the stored payload to be encoded exactly as encodeDataUrl writes it.
        String hashBefore = HashUtils.computeHash(dataUrl);

        try {
            String extension = FileUtils.getExtension(fileName);
            String nameWithoutExt = FileUtils.getFileNameWithoutExtension(fileName);

            boolean needWrite = false;
            // A missing target is written, and an existing one with the same hash is reused
            // without writing. Otherwise the next name is tried: the name without extension plus
            // (1) plus the extension, then (2), and so on.
            for (int i = 0; fileName != null; i++) {
                String oldPath = FileUtils.ensureTrailingSeparator(newPath) + fileName;
                if (!FileUtils.isExistingFilePath(oldPath)) {
                    needWrite = true;
                    break;
                }

                byte[] bytes = FileUtils.readBytesFromPath(oldPath);
                String hashAfter = HashUtils.computeHash(Base64.encodeToString(bytes, Base64.DEFAULT));

                if (StringUtils.equalsNullSafe(hashBefore, hashAfter)) break;

                fileName = nameWithoutExt + "(" + (i + 1) + ")" + extension;
                needWrite = true;
            }

            if (needWrite) {
                byte[] bytes = Base64.decode(dataUrl, Base64.DEFAULT);
                if (FileUtils.writeBytes(FileUtils.ensureTrailingSeparator(newPath) + fileName, bytes, true)) {
                    setPropertyValue(property, fileName);
                    return true;
                } else {
                    setPropertyValue(property, null);
                    return false;
                }
            } else setPropertyValue(property, fileName);

            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            setPropertyValue(property, null);
            return false;
        }
    }

    /**
     * Decodes "name*****Base64" text into a file named by the session's translate, adding _dtmp
     * when createFile is true. Stores the written name with that suffix removed; on failure the
     * property becomes null.
     */
    public boolean loadImageProperty(Property property, boolean createFile) {
        Object value = getValueOf(property);
        if (!(value instanceof String)) return false;
        String text = (String) value;

        String head = StringUtils.substringSafe(text, 0, MAX_TEXT_LENGTH);

        String fileName;
        String dataUrl;
        int sepIndex = head.indexOf(SEPARATOR);

        if (sepIndex < 0) return false;

        fileName = toBaseFileName(head.substring(0, sepIndex).trim());
        if (fileName == null) return false;
        dataUrl = text.substring(sepIndex + SEPARATOR.length());

        try {
            byte[] bytes = Base64.decode(dataUrl, Base64.DEFAULT);
            String newPath = getLabelFile().translate(fileName + (createFile ? "_dtmp" : ""));
            if (FileUtils.writeBytes(newPath, bytes, true)) {
                setPropertyValue(property, StringUtils.removeSuffix(FileUtils.getFileName(newPath), "_dtmp", true));
                return true;
            } else {
                setPropertyValue(property, null);
                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            setPropertyValue(property, null);
            return false;
        }
    }

    /**
     * Keeps only the last path component. Null or empty input comes back unchanged, and the names
     * . and .. give null.
     */
    private static String toBaseFileName(String name) {
        if (TextUtils.isEmpty(name)) return name;
        String base = FileUtils.getFileName(name);
        if (base == null || ".".equals(base) || "..".equals(base)) return null;
        return base;
    }

    /**
     * Writes the embedded image as a _dtmp file, then loads it again with loadImageFromPath,
     * prefixed by getLabelText. Stores the session base name plus the loaded reference path, or an
     * empty string when loading fails.
     */
    public boolean updateImageProperty(Property property) {
        loadImageProperty(property, true);
        Object value = getValueOf(property);
        // Returns false when the property is no longer text, for example after a failed write set
        // it to null.
        if (!(value instanceof String)) return false;

        String oldPath = (String) value;
        oldPath = getLabelFile().getLabelText() + oldPath;

        FileRef ref = loadImageFromPath(oldPath);
        String newPath = "";
        if (ref != null) newPath = FileUtils.getFileNameWithoutExtension(getLabelFile().getFileName()) + ref.path;
        setPropertyValue(property, newPath);
        // The bitmap is recycled right away because only the name is kept.
        if (ref != null) BitmapUtils.recycleBitmap(ref.bitmap);

        return true;
    }

}
