/*
 * Shows one label page in an Android view and converts touches on it into selection and movement
 * of the page's controls. setLabel builds or loads a LabelPage, moves this view's listeners from
 * the old page to the new one and resets the layout. layoutLabel picks the zoom rate and the pixel
 * origin (originX, originY) that drawLabel translates to before scaling. Touches go to a
 * GestureHandler in Full and Simple modes, and to an EventListener click report in Trigger mode.
 * Editing commands are forwarded to a LabelController that exists only in Full and Simple modes.
 * The pendingUpdates bits merge repeated layout and date-time refresh requests into one delayed
 * run each.
 */
package com.syrovia.editor.label.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.common.BitmapUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.editor.label.control.GroupItem;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.LabelControl.DrawMode;
import com.syrovia.editor.label.control.LabelControl.HitResult;
import com.syrovia.editor.label.control.LabelPage;

import controller.DefaultController;
import controller.LabelController;
import app.editor2.EditorHost;
import app.editor2.EditorListener;
import app.editor2.LabelViewSettings;
import app.editor2.SelectionManager;
import gesture.GestureHandler;
import labeleditor.R;
import menu.ControlMenu;
import app.editor.ChangeSource.ChangeSourceAll;
import app.editor.ChangeSource.ValueListener;
import app.editor.Notifying.Event;
import app.editor.Notifying.PropertyEvent;
import app.editor.PropertyHolder;
import app.editor.PropertyList;
import app.label.DateTimeTicker;
import app.label.LabelAligner;

import java.util.Date;
import java.util.HashMap;

/**
 * Implements ChangeSourceAll so it receives onValueEvent and onFieldEvent from the page and its
 * settings; setLabel registers it on each new page with onPropertyChanged(this) and unregisters it
 * from the old one.
 */
public class LabelView extends View implements ChangeSourceAll
{
    /**
     * The settings object is the page's getHistory() result and holds the zoom rate, grid options
     * and the mm/view conversions, so every caller needs a loaded page.
     */
    public final LabelViewSettings getLabelContext() {
        return getLabelControl().getHistory();
    }

    public final String getLabelFileName() {
        return getLabelControl().getFileName();
    }

    public final EditorListener getGlobalManager() {
        return globalManager;
    }

    /**
     * The XML attribute editMode is used as an index into values(), so the declaration order is
     * part of the layout format: 0 selects None, 4 selects Share.
     */
    public enum EditMode {
        None(DrawMode.Preview),
        Trigger(DrawMode.Trigger),
        Full(DrawMode.Editor),
        Simple(DrawMode.Simple),
        Share(DrawMode.Share),
        ;

        public final DrawMode drawResult;

        EditMode(DrawMode drawResult) {
            this.drawResult = drawResult;
        }
    }

    public final LabelPage getLabelControl() {
        return labelControl;
    }

    /** The shown page, as the print screens ask for it. */
    public final LabelPage getLabelPage() {
        return labelControl;
    }

    public final String getLabelTitle() {
        return getLabelControl().getLabelName();
    }

    public final String getLabelPath() {
        return getLabelControl().getLocalizedName();
    }

    public AlignmentType getAlignmentType() {
        // Cell alignment applies only to the Full editor with grid support on; drawLabel passes
        // this value to the page on every draw.
        if (editMode == EditMode.Full && getLabelContext().isSupportGrid()) {
            return AlignmentType.CellAlignment;
        }
        return AlignmentType.Freedom;
    }

    /**
     * 预览状态标签的对齐方式
     */
    public enum AlignmentMode {
        /**
         * layoutLabel reads this for vertical placement: Top pins originY to 0 without the top
         * margin, Bottom aligns the page's lower edge with the window's, and Center is the
         * default.
         */
        Top,
        Center,
        Bottom,
    }

    public enum AlignmentType {
        Freedom,
        CellAlignment,
    }

    public final PropertyList getSelectedControls() {
        return getSelectionManager().getSelectedControls();
    }

    public final SelectionManager getSelectionManager() {
        return getLabelContext().getMode();
    }

    /**
     * Given in dp; layoutLabel multiplies them by the display density to get the smallest area the
     * page is fitted into.
     */
    public static final float MIN_WIDTH = 20;
    public static final float MIN_HEIGHT = 20;

    public EventListener eventListener = null;
    public SelectListener selectListener = null;
    public static final float DEFAULT_SPACING = 10;
    /**
     * Lower bound used by canZoomOut and the clamp in zoomOut.
     */
    public static final float MIN_SCALE = 0.1f;

    /**
     * editMode and rotatePreview are read once from XML in the constructor and never change.
     */
    public final EditMode editMode;
    /**
     * Null unless editMode is Full or Simple, so every method below that forwards to it checks for
     * null first.
     */
    public final LabelController controller;
    /**
     * Created only in Full and Simple modes, the same modes in which onTouchEvent calls it.
     */
    public GestureHandler gestureHandler;

    public LabelPage labelControl;

    public final boolean rotatePreview;
    public AlignmentMode alignmentMode = AlignmentMode.Center;
    public float getScale() {
        return getLabelContext().getZoomRate();
    }

    /**
     * Created by scheduleUpdate(false) while the view is attached and the page reports a refresh
     * is needed; released and set to null otherwise.
     */
    public DateTimeTicker timeListener;

    // 组件变化监听器
    public ValueListener controlListener;
    /**
     * editorManager and globalManager are handed to each new settings object in setLabel, and
     * their setters also push them into the current page.
     */
    public EditorHost editorManager;
    public final EditorHost getEditorManager() {
        return editorManager;
    }
    public EditorListener globalManager;

    // 拖动时累计的偏移量
    public float offsetX = 0;
    public float offsetY = 0;
    /**
     * touchDistance is the vertical gap between ACTION_DOWN and ACTION_UP; the Trigger branch of
     * onTouchEvent reports a click only when it is below 5 pixels.
     */
    public float touchDownY = 0;
    public float touchDistance = 0;

    /**
     * Truncates toward zero onto a grid of 1/(10/steps), using integer division for 10/steps:
     * steps 1, 2, 5 and 10 give grids of 0.1, 0.2, 0.5 and 1. For example, roundToScale(1.405, 2)
     * computes 1.405*5 = 7.025, truncates it to 7 and returns 1.4.
     */
    public static double roundToScale(double scale, int steps) {
        return (double)((long)(scale * (10 / steps))) / (10 / steps);
    }

    public LabelView(Context context) {
        this(context, null);
    }

    public LabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the mode attributes, creates the gesture handler and controller for the editing modes,
     * then calls loadLabelFile(null), which takes the null branch of setLabel and creates a blank
     * page.
     */
    public LabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LabelView);
        // A value outside 0 to 4 throws ArrayIndexOutOfBoundsException; a missing attribute gives
        // 0, which is None.
        editMode = EditMode.values()[ta.getInteger(R.styleable.LabelView_editMode, 0)];
        rotatePreview = ta.getBoolean(R.styleable.LabelView_rotatePreview, false);
        ta.recycle();

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        if (editMode == EditMode.Full || editMode == EditMode.Simple) {
            controller = new DefaultController();

            gestureHandler = new GestureHandler(context, false) {
                // Per-gesture state: the control hit on the last down, whether it was already the
                // First selection, whether a lock toast was already shown, and the finger position
                // in mm.
                public HitResult hitResult = null;
                public boolean wasFirst = false;
                public boolean warned = false;

                public PointF lastPoint = null;

                @Override
                public void onDown(MotionEvent e) {
                    // 手势开始立即执行
                    if (controller != null) {
                        controller.beginGesture(this);
                    }
                    super.onDown(e);
                    // Both flags are reset on every down, so each gesture can warn at most once
                    // and toggles based on the new hit only.
                    wasFirst = false;
                    warned = false;

                    // Converts view pixels to page-relative pixels by subtracting the origin, then
                    // to mm, because hitTest and isPointBeyondEdge work in mm.
                    lastPoint = viewToLabel(e.getX(), e.getY());
                    lastPoint = getLabelContext().viewToMmPointF(lastPoint);
                    hitResult = getLabelControl().hitTest(lastPoint);
                    // A hit on the page itself counts as empty space. wasFirst is read before
                    // selectControl, so it records the control's role from before this tap, which
                    // onTapUp needs.
                    if (hitResult != null && hitResult.control != null && hitResult.control != getLabelControl()) {
                        wasFirst = hitResult.control.getSelectedType() == SelectionManager.SelectionRole.First;
                        getSelectionManager().selectControl(hitResult.control);
                        playSoundEffect(SoundEffectConstants.CLICK);
                    } else {
                        // On empty space the listener is told first and the selection cleared;
                        // hitResult becomes null, so a later drag moves nothing and a long press
                        // deselects nothing.
                        if (selectListener != null) selectListener.onSelect();
                        getSelectionManager().clearSelection();
                        hitResult = null;
                    }
                }

                @Override
                public void onUp(MotionEvent e) {
                    super.onUp(e);
                    hitResult = null;
                    // 手势结束也立即执行
                    if (controller != null) {
                        controller.endGesture(this);
                    }
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                    // In multiple-selection mode with more than one control selected, a long press
                    // deselects the pressed control; in every other case it opens the control menu
                    // for the current selection.
                    if (getSelectionManager().getSelectionMode() == SelectionManager.SelectionMode.Multiple) {
                        if (getSelectionManager().getSelectedControls().getList().size() > 1) {
                            if (hitResult != null)
                                getSelectionManager().deselectControl(hitResult.control);
                        } else {
                            ControlMenu.Companion.show(getSelectedControls());
                        }
                    } else {
                        ControlMenu.Companion.show(getSelectedControls());
                    }
                }

                @Override
                public void onDrag(MotionEvent e, float dx, float dy) {
                    super.onDrag(e, dx, dy);
                    // Simple mode supports selection only; movement happens only in the Full
                    // editor.
                    if (editMode != EditMode.Full) return;
                    if (hitResult != null) {
                        if (!getLabelControl().isReadOnly()) {
                            // lastPoint follows the finger in mm. If the new position falls beyond
                            // a flag label's tail edge, the whole step is skipped, but lastPoint
                            // keeps the new position, so later steps stay blocked until the finger
                            // comes back.
                            lastPoint.x -= (getLabelContext().viewToMm(dx));
                            lastPoint.y -= (getLabelContext().viewToMm(dy));
                            if (isPointBeyondEdge(lastPoint))
                                return;
                            // The handler's deltas are negated and converted to mm to get the
                            // movement applied to controls; when hitResult.dirty is set, the
                            // handler's original sign is used instead.
                            dx = -getLabelContext().viewToMm(dx);
                            dy = -getLabelContext().viewToMm(dy);

                            if (hitResult.dirty) {
                                dx = -dx;
                                dy = -dy;
                            }
                            boolean prevented = false;
                            // One map is shared by every selected control's applyDrag during this
                            // event.
                            HashMap<LabelControl, Boolean> forbiddenMap = new HashMap<>();
                            // Grid size and the grid switch come from the static
                            // LabelViewSettings.instance, not from this page's getLabelContext().
                            LabelViewSettings settings = LabelViewSettings.instance;
                            float gridSize = settings.getGridSize();
                            offsetX += dx;
                            offsetY += dy;

                            // Grid mode first snaps each writable selected control to the nearest
                            // grid multiple, then moves in whole grid steps. With gridSize 2 and x
                            // = 3.1, round(1.55) = 2 gives x = 4.
                            if (settings.isSupportGrid()) {
                                for (Object obj : getSelectedControls()) {
                                    if (obj instanceof LabelControl && !((LabelControl) obj).isReadOnly()) {
                                        LabelControl lc = (LabelControl) obj;
                                        lc.setX(Math.round(lc.getX() / gridSize) * gridSize);
                                        lc.setY(Math.round(lc.getY() / gridSize) * gridSize);
                                    }
                                }

                                // Each event moves at most one grid step per axis, in the
                                // direction of the accumulated offset. With gridSize 2 and offsetX
                                // 2.3, dx is 2 and offsetX drops to 0.3; an offsetY of 1.5 gives
                                // dy = 0 and is kept.
                                dx = Math.abs(offsetX) >= gridSize ? offsetX >= 0 ? gridSize : -gridSize : 0;
                                dy = Math.abs(offsetY) >= gridSize ? offsetY >= 0 ? gridSize : -gridSize : 0;
                                if (Math.abs(offsetX) >= gridSize || Math.abs(offsetY) >= gridSize) {
                                    for (Object obj : getSelectedControls()) {
                                        if (obj instanceof LabelControl) {
                                            // A returned control that is read-only means a lock
                                            // stopped part of the move, which triggers the toast
                                            // below.
                                            LabelControl control = ((LabelControl) obj).applyDrag(hitResult.area, dx, dy, forbiddenMap);
                                            if (control != null && control.isReadOnly())
                                                prevented = true;
                                        }
                                    }
                                    if (Math.abs(offsetX) >= gridSize) {
                                        if (offsetX >= 0) {
                                            offsetX -= gridSize;
                                        } else {
                                            offsetX += gridSize;
                                        }
                                    }
                                    if (Math.abs(offsetY) >= gridSize) {
                                        if (offsetY >= 0) {
                                            offsetY -= gridSize;
                                        } else {
                                            offsetY += gridSize;
                                        }
                                    }
                                }
                            } else {
                                // Free mode applies the raw mm delta at once; offsetX and offsetY
                                // still grow here but are only zeroed in onDragEnd.
                                for (Object obj : getSelectedControls()) {
                                    if (obj instanceof LabelControl) {
                                        LabelControl control = ((LabelControl) obj).applyDrag(hitResult.area, dx, dy, forbiddenMap);
                                        if (control != null && control.isReadOnly())
                                            prevented = true;
                                    }
                                }
                            }

                            // warned limits each lock toast to one per gesture; onDown resets it.
                            if (prevented && !warned) {
                                warned = true;
                                ToastUtils.showResId(R.string.DzLabelEditor_lockMovement_is_locked_object);
                            }
                        } else if (!warned) {
                            warned = true;
                            ToastUtils.showResId(R.string.DzLabelEditor_lockMovement_is_locked);
                        }
                    }
                }

                @Override
                public void onFling(MotionEvent e, float vx, float vy) {
                    super.onFling(e, vx, vy);
                }

                @Override
                public void onFlingEnd(MotionEvent e, float vx, float vy) {
                    super.onFlingEnd(e, vx, vy);
                }

                @Override
                public void onDragEnd(MotionEvent e, float dx, float dy) {
                    super.onDragEnd(e, dx, dy);
                    // The offsets are cleared on every drag end in any mode so the next drag
                    // starts from zero; in the Full editor with picture adsorption on,
                    // LabelAligner then aligns all controls on the page.
                    offsetX = 0;
                    offsetY = 0;
                    if (editMode != EditMode.Full) return;
                    if (getLabelContext().isPictureAdsorption()) {
                        LabelAligner aligner = new LabelAligner(getLabelControl());
                        aligner.alignAll();
                    }
                }

                @Override
                public void onTapUp(MotionEvent e, boolean isFromGesture) {
                    super.onTapUp(e, isFromGesture);
                    // Because wasFirst was taken before onDown selected the control, the first tap
                    // only selects it and a tap on a control that was already First deselects it.
                    if (hitResult != null && wasFirst && getSelectionManager().getSelectionMode() == SelectionManager.SelectionMode.Multiple) {
                        // 当模式为多选的时候，再次点击取消选中
                        getSelectionManager().deselectControl(hitResult.control);
                    }
                }
            };
            // Any selection event repaints the view; setLabel registers this listener on each
            // page's selection.
            controlListener = new ValueListener() {
                @Override
                public void onValueEvent(Event e) {
                    invalidate();
                }
            };
        } else {
            controller = null;
        }

        loadLabelFile(null);
    }

    /**
     * Bit set of FLAG_TIME_CHANGE and FLAG_SETTING_CHANGE. Each bit stays set while its 10 ms
     * runnable is posted, so repeated requests in that time produce one run.
     */
    public int pendingUpdates = 0;
    /**
     * When true, layoutLabel derives the zoom from the window size. setScale clears it and
     * resetLayout sets it again.
     */
    public boolean fitToWindow = true;

    /**
     * A null or PropertyHolder argument creates a new page; anything else is cast to a String
     * path, and other types throw ClassCastException. If page creation fails it returns false and
     * the current page stays in place.
     */
    public boolean setLabel(Object o, LabelViewSettings options) {
        LabelPage page;
        if (options == null) {
            // Without options, settings are created with true only for the two editing modes.
            options = new LabelViewSettings(editMode == EditMode.Full || editMode == EditMode.Simple);
        }
        options.setHelper(globalManager);
        options.setAdapter(editorManager);
        if (o == null || o instanceof PropertyHolder) { //首次进入功能(模板创建)
            page = LabelPage.createNewPage((PropertyHolder)o, options);
        } else { //通过模板文件加载
            page = LabelPage.loadFromPath((String) o, options);
        }
        if (page == null) {
            return false;
        }
        // The field is switched to the new page before the old page's listeners are removed, so
        // getLabelControl() already returns the new page during that cleanup.
        LabelPage oldLabel = this.labelControl;
        labelControl = page;

        if (oldLabel != null) {
            oldLabel.onPropertyBefore(this);
            oldLabel.getHistory().onPropertyBefore(this);
            oldLabel.getHistory().notifyParentChanged();

            oldLabel.getSelection().onBeforeAction(controlListener);

            oldLabel.onPropertyBefore(controller);    //移除监听器
        }

        page.onPropertyChanged(this);
        page.getHistory().onPropertyChanged(this);
        if (controlListener != null) {
            page.getSelection().onAction(controlListener);
        }

        // Settings are synced here only while attached; otherwise onAttachedToWindow syncs them.
        if (getWindowToken() != null)
            page.getHistory().syncAndNotify();

        page.onPropertyChanged(controller);   //添加监听器
        // The controller starts each new page in the None state.
        if (controller != null) controller.setState(LabelController.State.None);

        // resetLayout turns fitToWindow back on, so each new page is first fitted to the window.
        resetLayout();
        scheduleUpdate(false);

        // Passing the current listener again makes setEventListener report the page change: the
        // listener first receives a change from the current page to null and then from null to it.
        setEventListener(eventListener);

        return true;
    }

    /**
     * 根据标签文件的全路径，填充标签。
     */
    public boolean loadLabelFile(String file) {
        return setLabel(file, null);
    }

    /**
     * 根据标签文件的全路径，填充标签。
     */
    public boolean loadLabelFileWithOptions(String file, LabelViewSettings options) {
        return setLabel(file, options);
    }


    /**
     * 加载标签数据
     */
    public boolean loadLabelData(PropertyHolder obj) {
        return setLabel(obj, null);
    }

    /**
     * 加载标签数据
     */
    public boolean loadLabelDataWithOptions(PropertyHolder obj, LabelViewSettings options) {
        return setLabel(obj, options);
    }

    public boolean setLabelName(String name) {
        return getLabelControl().saveToFile(name, false);
    }

    public boolean saveLabel() {
        return getLabelControl().saveCurrentFile(false);
    }

    /**
     * 设置预览启用状态
     */
    public boolean setPreviewEnabled(boolean enabled) {
        // False in the non-editing modes, where there is no controller.
        return controller != null && controller.setPreviewEnabled(enabled);
    }

    /**
     * 设置控制器状态
     */
    public boolean setControllerState(LabelController.State state) {
        return controller != null && controller.setState(state);
    }

    /** refreshLabel, as the template manager calls it. */
    public void refresh(boolean force) {
        refreshLabel(force);
    }

    /**
     * force recalculates zoom and origin first; in every case the page is marked changed and a
     * redraw is requested.
     */
    public void refreshLabel(boolean force) {
        if (force)
            refreshLayout();
        getLabelControl().markChanged();
        invalidate();
    }

    public void resetLayout() {
        fitToWindow = true;
        refreshLayout();
    }

    public AlignmentMode getAlignmentMode() {
        return alignmentMode;
    }

    public void setAlignmentMode(AlignmentMode mode) {
        alignmentMode = mode;
    }

    /**
     * Applied to the current page's settings immediately; setLabel applies it again to each later
     * page.
     */
    public final void setEditorManager(EditorHost manager) {
        editorManager = manager;
        if (labelControl != null) {
            getLabelContext().setAdapter(manager);
        }
    }

    public final void setGlobalManager(EditorListener manager) {
        this.globalManager = manager;
        if (labelControl != null) {
            getLabelContext().setHelper(manager);
        }
    }

    public void setSelectListener(SelectListener listener) {
        selectListener = listener;
    }

    public boolean setScaleFloat(float scale) {
        return setScale(scale);
    }

    /**
     * If the settings reject the value, it returns false and the layout is unchanged. On success
     * fitToWindow is turned off, so later layouts keep this zoom and place the page around the
     * focus point.
     */
    public boolean setScale(double value) {
        if (!getLabelContext().setZoomRate(value))
            return false;
        fitToWindow = false;    //上面如果设置成功,就将fitToWindow设为false
        refreshLayout();
        return true;
    }

    /**
     * Renders the page off screen at its scaled size. flags is a record offset from the shown
     * page (data row, serial number step) that applies only to this render; it is cleared
     * afterwards and controls refreshed again, so the on-screen view returns to its normal state. Returns null when the bitmap can't be created or drawing
     * throws.
     */
    public Bitmap createBitmap(DrawMode drawResult, int flags) {
        // scheduleUpdate(true) only posts a delayed refresh of the date-time ticker; the drawing
        // below does not wait for it.
        if (timeListener != null)
            scheduleUpdate(true);

        Bitmap bitmap;
        LabelViewSettings settings = getLabelContext();
        LabelPage label = getLabelControl();

        Canvas canvas;
        // Settings are copied from the parent and pending changes applied before the size is read,
        // so the bitmap matches the current content.
        settings.copyFromParent();
        label.applyPendingChange();

        // Rounded to the nearest pixel: a scaled width of 99.6 gives 100. A size that createBitmap
        // rejects lands in the catch and returns null.
        int w = (int) (0.5 + label.getScaledWidth());
        int h = (int) (0.5 + label.getScaledHeight());
        try {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            canvas = new Canvas(bitmap);
            // A nonzero flags value is stored in settings.index and the page marked changed so
            // controls redraw for that record; the finally block resets the index to 0 and, for
            // nonzero flags, marks the page changed again.
            if (flags != 0) {
                settings.index = flags;
                label.markChanged();
            }

            label.drawWithTransform(canvas, drawResult);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            if (bitmap != null)
                bitmap.recycle();
            return null;
        } finally {
            settings.index = 0;
            if (flags != 0) {
                label.markChanged();
            }
        }
    }

    /**
     * Computes the zoom rate (when fitting) and originX/originY from a total size that has the
     * margins removed. When an axis cannot be centered, the new origin keeps a focus point (the
     * selection center, or else the view center) at the same screen position.
     */
    public void layoutLabel(int totalW, int totalH) {
        DisplayMetrics m = getResources().getDisplayMetrics();

        ViewGroup.LayoutParams params = getLayoutParams();
        int left = 0, top = 0;
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) params;
            left = layoutParams.leftMargin;
            top = layoutParams.topMargin;
            int right = layoutParams.rightMargin;
            int bottom = layoutParams.bottomMargin;

            totalW -= (left + right);
            totalH -= (top + bottom);
        }

        int windowWidth = totalW;
        int windowHeight = totalH;
        // Minimum fit area in pixels: 20 dp at density 2 gives 40.
        int minWidth = (int) (MIN_WIDTH * m.density);
        int minHeight = (int) (MIN_HEIGHT * m.density);

        float labelWidth = getLabelControl().getScaledWidth();
        float labelHeight = getLabelControl().getScaledHeight();
        float windowX = windowWidth, windowY = windowHeight;
        PointF focus, focusOld;

        // focusOld holds the focus in mm and focus its current view position, both taken before
        // the zoom changes below.
        if (getSelectionManager().getCount() > 0) {
            focusOld = getSelectionManager().getCenter();
            focus = getLabelContext().mmToViewPointF(focusOld);
            focus = labelToViewPoint(focus);
        } else {
            focus = viewToLabel(getWidth() / 2.0F, getHeight() / 2.0F);
            focusOld = getLabelContext().viewToMmPointF(focus);
            focus = labelToViewPoint(focus);
        }
        // Quarter-turn rotations with rotatePreview swap the page's width and height in the fit
        // calculation.
        boolean rotated = rotatePreview && (getLabelControl().getRotationType() == BitmapUtils.Orientation.Right90 || getLabelControl().getRotationType() == BitmapUtils.Orientation.Left90);
        // FIXED covers the horizontal axis and NONZERO_FIXED the vertical axis. A window smaller
        // than the minimum on an axis uses the minimum and clears that axis's bit, so that axis is
        // positioned by the focus instead of centered.
        if (fitToWindow) {
            windowX = windowWidth;
            windowY = windowHeight;
            fitX = FIXED | NONZERO_FIXED;
            if (windowX < minWidth) {
                fitX &= ~FIXED;
                windowX = minWidth;
            }

            if (windowY < minHeight) {
                fitX &= ~NONZERO_FIXED;
                windowY = minHeight;
            }

            if (rotated) {
                if (windowX / windowY <= labelHeight / labelWidth) {
                    windowY = windowX * labelWidth / labelHeight;
                } else {
                    windowX = windowY * labelHeight / labelWidth;
                }
                float scale = windowX / labelHeight;
                getLabelContext().setZoomRate(scale);
            } else {
                // The longer window side is cut down to the page's aspect ratio. For a 400x300
                // window and a 200x100 page, 1.33 <= 2, so windowY becomes 400*100/200 = 200 and
                // the zoom rate is set to 400/200 = 2.
                if (windowX / windowY <= labelWidth / labelHeight) {
                    windowY = windowX * labelHeight / labelWidth;
                } else {
                    windowX = windowY * labelWidth / labelHeight;
                }
                float scaleX = windowX / labelWidth;
                getLabelContext().setZoomRate(scaleX);
            }
        } else {
            // With a fixed zoom the page size follows from the zoom, and an axis bit is set only
            // when the page fits on that axis.
            if (rotated) {
                windowX = getScale() * labelHeight;
                windowY = getScale() * labelWidth;
            } else {
                windowX = getScale() * labelWidth;
                windowY = getScale() * labelHeight;
            }

            fitX = 0;
            if (windowX <= windowWidth) {
                fitX |= FIXED;
            }

            if (windowY <= windowHeight) {
                fitX |= NONZERO_FIXED;
            }
        }

        // An axis that fits is centered within the margins; in rotated layouts windowY is used as
        // the horizontal extent and windowX as the vertical one.
        if ((fitX & FIXED) != 0) {
            if (rotated) {
                originX = left + (int) ((windowWidth - windowY) / 2);
            } else {
                originX = left + (int) ((windowWidth - windowX) / 2);
            }
        } else {
            // old origin + (old view position of the focus − its position at the new zoom).
            // Example: with origin 0 and a focus at 10 mm that was at 20 px, a new zoom placing it
            // at 30 px gives origin −10, so it stays at 20 px.
            originX = (int) (focus.x - labelToViewPoint(getLabelContext().mmToViewPointF(focusOld)).x + originX);
        }

        if (getAlignmentMode() == AlignmentMode.Top) {
            originY = 0;
        } else if (getAlignmentMode() == AlignmentMode.Bottom) {
            if ((fitX & NONZERO_FIXED) != 0) {
                if (rotated) {
                    originY = top + (int) (windowHeight - windowX);
                } else {
                    // Places the page's bottom edge on the window's: windowHeight 300 and page
                    // height 200 give originY = top + 100.
                    originY = top + (int) (windowHeight - windowY);
                }
            } else {
                originY = (int) (focus.y - labelToViewPoint(getLabelContext().mmToViewPointF(focusOld)).y + originY);
            }
        } else {
            if ((fitX & NONZERO_FIXED) != 0) {
                if (rotated) {
                    originY = top + (int) ((windowHeight - windowX) / 2);
                } else {
                    // Centered vertically: windowHeight 300 and page height 200 give originY = top
                    // + 50.
                    originY = top + (int) ((windowHeight - windowY) / 2);
                }
            } else {
                originY = (int) (focus.y - labelToViewPoint(getLabelContext().mmToViewPointF(focusOld)).y + originY);
            }
        }

        invalidate();
    }

    /**
     * Translation comes before scaling, so originX/originY are in view pixels. Exceptions are
     * swallowed so one failing control doesn't break onDraw. The canvas and the record index are
     * restored either way.
     */
    public void drawLabel(Canvas canvas, int flags) {
        LabelViewSettings settings = getLabelContext();
        LabelPage page = getLabelControl();
        // 在这里绘制模板的内容
        int saveCount = canvas.save();
        try {
            if (flags != 0) {
                settings.index = flags;
                page.markChanged();
            }

            // Translate and scale.
            canvas.translate(originX, originY);
            canvas.scale(settings.getZoomRate(), settings.getZoomRate());
            // Outside the Full editor, rotatePreview is passed to the page through setModified on
            // every draw.
            if (editMode != EditMode.Full) {
                page.setModified(rotatePreview);
            }

            page.setViewMode(getAlignmentType());
            // Draw the picture.
            page.drawWithTransform(canvas, editMode.drawResult);
            // The extra drawIfVisible pass runs only in the editing modes.
            if (editMode == EditMode.Full || editMode == EditMode.Simple)
                page.drawIfVisible(canvas, editMode.drawResult);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            settings.index = 0;
            if (flags != 0) {
                page.markChanged();
            }
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The controller's beforeDraw and afterDraw calls surround every frame in the editing
        // modes.
        if (controller != null) {
            controller.beforeDraw();
        }
        drawLabel(canvas, 0);
        if (controller != null) {
            controller.afterDraw();
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Posts a date-time refresh, syncs the settings that setLabel skips while detached, and
        // refits using the current size.
        super.onAttachedToWindow();
        scheduleUpdate(true);
        getLabelContext().syncAndNotify();
        refreshLayout();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // When the posted update runs while the view is detached, scheduleUpdate(false) finds no
        // window token and releases the ticker.
        getLabelContext().notifyParentChanged();
        scheduleUpdate(true);
        getLabelControl().markInternalState();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change lays out again with the new width and height, which recomputes the fit
        // or the focus-based origin.
        layoutLabel(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The vertical distance is recorded for every event before mode dispatch, so the Trigger
        // branch below sees the value for this ACTION_UP.
        float y = event.getY();
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP) {
                touchDistance = Math.abs(y - touchDownY);
            }
        } else {
            touchDownY = y;
        }
        switch (editMode) {
            case None:
            case Share:
                break;
            case Simple:
            case Full:
                if (gestureHandler.onTouchEvent(event)) {
                    return true;
                }
                break;
            // Trigger mode: on release with a listener set, the click sound always plays, but the
            // hit test in mm is reported only when the vertical travel was under 5 pixels.
            default:
                if (eventListener != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    PointF point = viewToLabel(event.getX(), event.getY());
                    PointF mm = getLabelContext().viewToMmPointF(point);
                    // 移动距离较小时才视为点击
                    if (touchDistance < 5.0F) {
                        eventListener.onControlClicked(this, getLabelControl().hitTest(mm));
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * View-pixel position of the page's top-left corner. The label coordinates used below are view
     * pixels relative to this corner, not mm.
     */
    public int originX = 0;
    public int originY = 0;
    private static final int FIXED = 1 << 0;
    private static final int NONZERO_FIXED = 1 << 1;
    public int fitX = FIXED | NONZERO_FIXED;

    public PointF labelToViewDouble(double x, double y) {
        return labelToViewPoint(new PointF((float) x, (float) y));
    }

    public PointF labelToView(float x, float y) {
        return labelToViewPoint(new PointF(x, y));
    }

    /**
     * Adds only the origin and applies no zoom, so the input must already be in page-relative view
     * pixels, as layoutLabel ensures by calling mmToViewPointF first.
     */
    public PointF labelToViewPoint(PointF mm) {
        return new PointF(originX + mm.x, originY + mm.y);
    }

    public PointF viewToLabelDouble(double x, double y) {
        return viewToLabelPoint(new PointF((float) x, (float) y));
    }

    public PointF viewToLabel(float x, float y) {
        return viewToLabelPoint(new PointF(x, y));
    }

    /**
     * Subtracts the origin: with origin (30, 50), view point (100, 80) becomes (70, 30).
     */
    public PointF viewToLabelPoint(PointF xy) {
        return new PointF(xy.x - originX, xy.y - originY);
    }

    /**
     * 检查坐标点是否超出边缘
     */
    public final boolean isPointBeyondEdge(PointF xy) {
        LabelPage label = getLabelControl();
        if (label == null)
            return false;
        if (label.isFlagLabel()) {
            if (xy == null)
                return false;
            float x = xy.x;
            float y = xy.y;
            RectF tailRegion = label.getTailRegion();
            if (tailRegion != null) {
                LabelPage.TailDirection tail = label.getTailDirection();
                if (tail == LabelPage.TailDirection.Left && x < tailRegion.right) {
                    return true;
                } else if (tail == LabelPage.TailDirection.Up && y < tailRegion.bottom) {
                    return true;
                } else if (tail == LabelPage.TailDirection.Right && x > tailRegion.left) {
                    return true;
                } else if (tail == LabelPage.TailDirection.Down && y > tailRegion.top) {
                    return true;
                }
            }
        }
        return false;
    }

    public void dispatchCommand(Event e) {
        // The controller is used as a PropertyHolder here; with no controller the event is
        // dropped.
        PropertyHolder holder = this.controller;
        if (holder != null) {
            holder.dispatcher.dispatch(e);
        }
    }

    public void updateObject(Object target, Object value) {
        if (controller != null) {
            controller.update(target, value);
        }
    }

    @Override
    public void onValueEvent(Event e) {
        // An ItemList event on an attached page that still needs refreshing requests a deferred
        // ticker update, unless one is already pending.
        if ((pendingUpdates & FLAG_TIME_CHANGE) == 0 && (e.source instanceof GroupItem.ItemList)
                && (getWindowToken() != null)
                && getLabelControl().propagateRefresh(false))
            scheduleUpdate(true);

        // Read-only events mark the page changed and read-write events request a redraw; both can
        // apply to one event.
        if (e.isReadOnly())
            getLabelControl().markChanged();
        if (e.isReadWrite()) {
            invalidate();
        }
    }

    @Override
    public void onFieldEvent(PropertyEvent e) {
        // Setting changes on this page, or read-only events, trigger one refreshLayout 10 ms
        // later; the flag blocks further posts until that runs.
        if ((pendingUpdates & FLAG_SETTING_CHANGE) == 0 && (e.target == getLabelControl() || e.isReadOnly())) {
            pendingUpdates |= FLAG_SETTING_CHANGE;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    pendingUpdates &= ~FLAG_SETTING_CHANGE;
                    refreshLayout();
                }
            }, 10);
        }

        // An event carrying flag 128 whose target is a DateTimeListener brings the ticker back
        // into step through a deferred update.
        if (e.hasFlag(128) && e.target instanceof DateTimeTicker.DateTimeListener) {
            scheduleUpdate(true);
        }

        if (e.isReadOnly())
            getLabelControl().markChanged();
        if (e.isReadWrite()) {
            invalidate();
        }
    }

    private static final int FLAG_TIME_CHANGE = 1 << 0;
    private static final int FLAG_SETTING_CHANGE = 1 << 1;

    /**
     * With immediate true, it posts one scheduleUpdate(false) 10 ms later, merged by
     * FLAG_TIME_CHANGE. With false, it creates or refreshes the ticker while the view is attached
     * and the page needs refreshing; otherwise it releases the ticker and drops it.
     */
    public void scheduleUpdate(boolean immediate) {
        if (immediate) {
            if ((pendingUpdates & FLAG_TIME_CHANGE) == 0) {
                pendingUpdates |= FLAG_TIME_CHANGE;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pendingUpdates &= ~FLAG_TIME_CHANGE;
                        scheduleUpdate(false);
                    }
                }, 10);
            }
        } else if (getWindowToken() != null && getLabelControl().propagateRefresh(false)) {
            if (timeListener == null) {
                timeListener = new DateTimeTicker() {
                    @Override
                    public void onTimeChanged(Date date, boolean changDate, boolean changTime) {
                        // Each tick is forwarded to the page, which passes the new date and time
                        // to its controls.
                        getLabelControl().propagateDateTimeChanged(date, changDate, changTime);
                    }
                };
            } else
                timeListener.refresh(true);
        } else {
            if (timeListener != null) timeListener.release();
            timeListener = null;
        }
    }

    public void setEventListener(EventListener value) {
        // The old listener is told the page is going away and the new one that it arrives; both
        // calls use the page current at the time of the call.
        if (eventListener != null)
            eventListener.onControlChanged(this, getLabelControl(), null);
        eventListener = value;
        if (value != null)
            value.onControlChanged(this, null, getLabelControl());
    }

    public void refreshLayout() {
        layoutLabel(getWidth(), getHeight());
    }

    public void pasteObject(Object value) {
        if (controller != null) {
            controller.paste(value);
        }
    }

    public void beginGesture(Object value) {
        if (controller != null) {
            controller.beginGesture(value);
        }
    }

    public void endGesture(Object value) {
        if (controller != null) {
            controller.endGesture(value);
        }
    }

    public boolean canUndo() {
        return controller != null && controller.canUndo();
    }

    public void undo() {
        if (controller != null) {
            controller.undo();
        }
    }

    public boolean canRedo() {
        return controller != null && controller.canRedo();
    }

    public void redo() {
        if (controller != null) {
            controller.redo();
        }
    }

    public boolean canCopy() {
        return controller != null && controller.canCopy();
    }

    public boolean canPaste() {
        return controller != null && controller.canPaste();
    }

    public boolean canZoomIn() {
        // Upper zoom limit of 10, with a 0.001 tolerance for float error.
        return getLabelContext().getZoomRate() + 0.001 <= 10;
    }

    /**
     * 是否还能缩小
     */
    public boolean canZoomOut() {
        // canZoomOut and zoomOut share the 0.001 tolerance, so a zoom of exactly MIN_SCALE cannot
        // be reduced further.
        return getLabelContext().getZoomRate() >= MIN_SCALE + 0.001;
    }

    public boolean zoomIn() {
        if (!canZoomIn())
            return false;
        double scale = getScale();
        // Step size grows with zoom: 0.1 below 1, 0.2 below 2, 0.5 below 5, then 1. The extra
        // 0.005 keeps the truncation from landing one step short: 1.3 + 0.205 = 1.505 rounds to
        // 1.4, and 0.95 + 0.105 = 1.055 rounds to 1.0.
        if (scale < 1) {
            scale = roundToScale(scale + 0.105, 1);
        } else if (scale < 2) {
            scale = roundToScale(scale + 0.205, 2);
        } else if (scale < 5) {
            scale = roundToScale(scale + 0.505, 5);
        } else {
            scale = roundToScale(scale + 1.005, 10);
        }
        scale = scale > 10 ? 10 : scale;
        return setScale(scale);
    }

    public boolean zoomOut() {
        if (!canZoomOut())
            return false;
        double scale = getScale();
        // Takes 0.005 off and truncates to the band's grid, moving down to the next grid value:
        // 1.4 gives 1.395*5 = 6.975, truncated to 6, so 1.2; 5 on the 1.0 grid gives 4.
        if (scale >= 5) {
            scale = roundToScale(scale - 0.005, 10);
        } else if (scale >= 2) {
            scale = roundToScale(scale - 0.005, 5);
        } else if (scale >= 1) {
            scale = roundToScale(scale - 0.005, 2);
        } else {
            scale = roundToScale(scale - 0.005, 1);
        }
        scale = scale < MIN_SCALE ? MIN_SCALE : scale;
        return setScale(scale);
    }

    public boolean canDelete() {
        return controller != null && controller.canDelete();
    }

    /**
     * onControlChanged is called from setEventListener when a listener or page is swapped;
     * onControlClicked is called only for Trigger-mode taps.
     */
    public interface EventListener {
        void onControlChanged(LabelView view, LabelPage oldControl, LabelPage newControl);

        void onControlClicked(LabelView view, HitResult hitResult);
    }

    /**
     * Called from onDown when a touch hits no control, just before the selection is cleared.
     */
    public interface SelectListener {
        void onSelect();
    }
}
