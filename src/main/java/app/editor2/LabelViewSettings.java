/*
 * Holds the label editor's view settings and defaults as Property values. Density, printer DPI and
 * zoom are also cached in float fields, and the pixel, millimetre and view conversions read those
 * fields. A static instance built with no parent is the shared root. Other objects built with a
 * parent copy its settings in copyFromParent and can follow later single changes through
 * onFieldEvent. The load methods read three JSON files on a WorkThread into the shared instance,
 * and the save methods snapshot the calling object's values and post the file writes to the main
 * handler. Any change to density, DPI or zoom reruns updateScale so pixelScale stays consistent
 * with the three cached values.
 */
package app.editor2;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.editor.ChangeSource;
import app.editor.Notifying;
import app.editor.Property;
import app.editor.PropertyHolder;
import app.editor.ValueConverter;
import app.editor.XmlDocuments;
import app.label.FontSizes;
import app.label.LengthValue;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.BitmapUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.ResourceValues;
import com.syrovia.common.WorkThread;
import com.syrovia.editor.label.control.Barcode2DItem;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelPage;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.ResourceUtils;
import params.ParamDefault;
import params.ParamLabelView;
import params.ParamPrintSetting;
import versioning.R;
import versioning.VersionedBean;

/**
 * Settings form a parent chain with the static instance at the root. Each child keeps its own copy
 * of its parent's values rather than reading through to it. A child therefore sees later parent
 * changes only when copyFromParent, syncAndNotify or onFieldEvent runs on it.
 */
public class LabelViewSettings extends PropertyHolder implements XmlDocuments.XmlFormat, ChangeSource.FieldListener, SettingsListener {
    // Grid size reported while the grid is switched off
    public static final float DEFAULT_GRID_SIZE = 0.5F;
    /**
     * Property descriptors shared by all objects, each pairing a setting name with its default.
     * Values are read and written per object through PropertyHolder helpers such as getFloatOf and
     * setBooleanOf.
     */
    public static final Property printerDpi;
    public static final Property density;
    public static final Property zoomRate;
    public static final Property displayDataColumnName;
    public static final Property dataColumnNameHighlight;
    public static final Property dataColumnNameHighlightColor;
    public static final Property modifierBorderColor;
    public static final Property tableCellSelectedColor;
    public static final Property pictureAdsorption;
    public static final Property supportGrid;
    public static final Property gridSize;
    public static final Property gridColor;
    public static final Property labelWidth;
    public static final Property labelHeight;
    public static final Property printOrientation;
    public static final Property gapType;
    public static final Property backgroundFromAlbum;
    public static final Property imageFromAlbum;
    public static final Property autoFontName;
    public static final Property fontName;
    public static final Property autoFontHeight;
    public static final Property fontHeight;
    public static final Property autoReturn;
    public static final Property autoHeight;
    public static final Property dateFormat;
    public static final Property timeFormat;
    public static final Property barcodeType;
    public static final Property eccLevel;
    public static final Property zoneSize;
    public static final Property imageTile;
    public static final Property colorMode;
    public static final Property threshold;
    public static final Property recordPrintHistory;
    public static final Property automaticPrintPage;
    public static final Property returnPreviousPrinted;
    /**
     * Process-wide static flags rather than per-object state; isPrintingOrPreview reports true
     * when either is set.
     */
    public static boolean isPrinting;
    public static boolean isPreview;
    public static String emptyText;
    /**
     * One SelectionManager in None mode, shared by every object constructed with single set to
     * false.
     */
    public static final SelectionManager defaultMode;
    /**
     * Root settings object with no parent. The one-argument constructor attaches new objects to
     * it, and every load method writes into it.
     */
    public static final LabelViewSettings instance;
    /**
     * Product kept by updateScale, density × 25.4 / DPI / zoom, which the docToView methods
     * multiply by.
     */
    public float pixelScale;
    public EditorSession listener;
    public EditorListener helper;
    public EditorHost adapter;
    /**
     * File names under AppDirs.configDir; the load and save methods build their paths from
     * literals with the same text.
     */
    public final String labelViewParamFile = "LabelView_Param.env";
    public final String defaultParamFile = "Default_Param.env";
    public final String printSettingParamFile = "Print_Setting_Param.env";
    public int index = 0;
    public boolean flag = false;
    public int defaultColor = -16777216;
    public int defaultIndex = -1;
    /**
     * Cached copies of the three scale inputs, seeded from the Property defaults; the conversion
     * methods read only these fields. These initializers call printerDpi, density and zoomRate, so
     * those descriptors must exist before any object is created.
     */
    public float dpiValue = printerDpi.getFloat(null);
    public float densityValue = density.getFloat(null);
    public float zoomValue = zoomRate.getFloat(null);
    /**
     * Either a private Single-mode manager or the shared defaultMode, fixed at construction.
     */
    public final SelectionManager mode;
    /**
     * Source of copied settings; null for the root instance and for detached objects.
     */
    public LabelViewSettings parent;

    static {
        // The DPI default comes from ResourceValues.getFloatOr with 203 as its second argument;
        // density and zoom default to 3 and 1.
        printerDpi = new Property(LabelViewSettings.class, "PrinterDPI", ResourceValues.getFloatOr(R.dimen.DzCommon_printer_default_dpi, 203.0f), 65);
        density = new Property(LabelViewSettings.class, "Density", 3.0d, 65);
        zoomRate = new Property(LabelViewSettings.class, "ZoomRate", 1.0d, 65);
        displayDataColumnName = new Property(LabelViewSettings.class, "displayDataColumnName", false, 65);
        dataColumnNameHighlight = new Property(LabelViewSettings.class, "dataColumnNameHighlight", false, 65);
        Integer color = ResourceUtils.getColor(R.color.iOS_positiveButtonColor);
        ValueConverter.IntConverter intConverter = ValueConverter.INT;
        dataColumnNameHighlightColor = new Property(LabelViewSettings.class, "dataColumnNameHighlightColor", color, 65, intConverter);
        modifierBorderColor = new Property(LabelViewSettings.class, "modifierBorderColor", ResourceUtils.getColor(R.color.iOS_positiveButtonColor), 65, intConverter);
        tableCellSelectedColor = new Property(LabelViewSettings.class, "tableCellSelectedColor", ResourceUtils.getColor(R.color.cell_background_selected), 65, intConverter);
        pictureAdsorption = new Property(LabelViewSettings.class, "pictureAdsorption", true, 65);
        supportGrid = new Property(LabelViewSettings.class, "supportGrid", false, 65);
        gridSize = new Property(LabelViewSettings.class, "gridSize", 1, 65);
        gridColor = new Property(LabelViewSettings.class, "gridColor", ResourceUtils.getColor(R.color.iOS_gridColor), 65, intConverter);
        labelWidth = new Property(LabelViewSettings.class, "labelWidth;width", 40.0d, 65);
        labelHeight = new Property(LabelViewSettings.class, "labelHeight;height", 30.0d, 65);
        printOrientation = new Property(LabelViewSettings.class, "printOrientation;orientation;direction", BitmapUtils.Orientation.values(), BitmapUtils.Orientation.Normal, 65);
        gapType = new Property(LabelViewSettings.class, "gapType", LabelPage.GapType.values(), LabelPage.GapType.Gap, 65);
        backgroundFromAlbum = new Property(LabelViewSettings.class, "backgroundFromAlbum", true, 65);
        imageFromAlbum = new Property(LabelViewSettings.class, "imageFromAlbum", true, 65);
        autoFontName = new Property(LabelViewSettings.class, "autoFontName", true, 65);
        fontName = new Property(LabelViewSettings.class, "fontName", "黑体", 65);
        autoFontHeight = new Property(LabelViewSettings.class, "autoFontHeight", true, 65);
        // The font height default is 7 passed through FontSizes.toMillimetres.
        fontHeight = new Property(LabelViewSettings.class, "fontHeight", FontSizes.toMillimetres(7.0d), 65);
        autoReturn = new Property(LabelViewSettings.class, "autoReturn", TextControl.AutoReturnMode.values(), TextControl.AutoReturnMode.None, 65);
        autoHeight = new Property(LabelViewSettings.class, "autoHeight", true, 65);
        dateFormat = new Property(LabelViewSettings.class, "dateFormat", "yyyy-MM-dd", 65);
        timeFormat = new Property(LabelViewSettings.class, "timeFormat", "HH:mm:ss", 65);
        barcodeType = new Property(LabelViewSettings.class, "type;barcodeType", BarcodeControl.BarcodeType.values(), BarcodeControl.BarcodeType.CODE128, 65);
        eccLevel = new Property(LabelViewSettings.class, "eccLevel", Barcode2DItem.EccLevel.values(), Barcode2DItem.EccLevel.Low, 65);
        zoneSize = new Property(LabelViewSettings.class, "zoneSize", Barcode2DItem.ZoneSize.values(), Barcode2DItem.ZoneSize.None, 65);
        imageTile = new Property(LabelViewSettings.class, "tile;imageTile", false, 65);
        colorMode = new Property(LabelViewSettings.class, "colorMode", ImageControl.ColorMode.values(), ImageControl.ColorMode.HalfTone, 65);
        threshold = new Property(LabelViewSettings.class, "threshold", 128, 65);
        recordPrintHistory = new Property(LabelViewSettings.class, "recordPrintHistory", true, 65);
        automaticPrintPage = new Property(LabelViewSettings.class, "automaticPrintPage", true, 65);
        returnPreviousPrinted = new Property(LabelViewSettings.class, "returnPreviousPrinted", false, 65);
        isPrinting = false;
        isPreview = false;
        emptyText = "";
        // defaultMode and every Property must be assigned before instance is built here. The
        // constructor reads defaultMode, and the field initializers read printerDpi, density and
        // zoomRate, which would still be null earlier in this block.
        defaultMode = new SelectionManager(SelectionManager.SelectionMode.None);
        instance = new LabelViewSettings(false, null);
    }

    /**
     * Builds an object attached to the shared instance, so it starts with a copy of the root's
     * settings.
     */
    public LabelViewSettings(boolean single) {
        this(single, instance);
    }

    public LabelViewSettings(boolean single, LabelViewSettings parent) {
        // With single set, the object gets its own manager in Single mode. Otherwise it shares
        // defaultMode, so a mode change on that one manager is seen by all such objects.
        if (single) {
            this.mode = new SelectionManager(SelectionManager.SelectionMode.Single);
        } else {
            this.mode = defaultMode;
        }
        this.parent = parent;
        if (parent != null) {
            copyFromParent();
        }
        // Runs even without a parent so pixelScale starts from the default DPI, density and zoom.
        // With DPI 203, density 3 and zoom 1 it is 3 × 25.4 / 203 ≈ 0.375.
        updateScale();
    }

    /**
     * Returns true and replaces the parent unless the new parent is this object itself.
     * Reassigning the current parent still runs the notification and copy. A null value detaches
     * the object and leaves its settings as they were.
     */
    public boolean setParent(LabelViewSettings value, boolean fromThis) {
        if (this == value) {
            return false;
        }
        LabelViewSettings labelViewSettings = this.parent;
        // The old parent's notifyParentChanged reports to that parent's own parent, calling
        // onPropertyBefore with the old parent as argument.
        if (labelViewSettings != null) {
            labelViewSettings.notifyParentChanged();
        }
        this.parent = value;
        if (value != null) {
            // With fromThis, this object copies from the new parent and then notifies that
            // parent. Otherwise it only copies. In both cases it is this object that is
            // refreshed, not the new parent.
            if (fromThis) {
                syncAndNotify();
            } else {
                copyFromParent();
            }
        }
        return true;
    }

    /**
     * Calls onPropertyBefore on the parent with this object. Nothing happens on the root, since it
     * has no parent.
     */
    public void notifyParentChanged() {
        PropertyHolder parent = this.parent;
        if (parent != null) {
            parent.onPropertyBefore(this);
        }
    }

    /**
     * Copies first so the parent's onPropertyChanged sees this object already updated; with no
     * parent it does nothing at all.
     */
    public void syncAndNotify() {
        if (this.parent != null) {
            copyFromParent();
            this.parent.onPropertyChanged(this);
        }
    }

    /**
     * Copies every setting except zoomRate, so zoom stays per object. Values go through the
     * regular setters, so DPI and density pass through the same equality check and updateScale
     * call as a direct change.
     */
    public void copyFromParent() {
        LabelViewSettings labelViewSettings = this.parent;
        if (labelViewSettings == null) {
            return;
        }
        // One try covers all the setters. If one throws, the trace is printed and every setting
        // after it keeps its earlier value.
        try {
            setPrinterDpi(labelViewSettings.getPrinterDpi());
            setDensity(this.parent.getDensity());
            setDisplayDataColumnName(this.parent.isDisplayDataColumnName());
            setDataColumnNameHighlight(this.parent.isDataColumnNameHighlight());
            setDataColumnNameHighlightColor(this.parent.getDataColumnNameHighlightColor());
            setPictureAdsorption(this.parent.isPictureAdsorption());
            setSupportGrid(this.parent.isSupportGrid());
            setGridSize(this.parent.getGridSize());
            setGridColor(this.parent.getGridColor());
            setModifierBorderColor(this.parent.getModifierBorderColor());
            setTableCellSelectedColor(this.parent.getTableCellSelectedColor());
            setLabelWidth(this.parent.getLabelWidth());
            setLabelHeight(this.parent.getLabelHeight());
            setPrintOrientation(this.parent.getPrintOrientation());
            setGapType(this.parent.getGapType());
            setBackgroundFromAlbum(this.parent.isBackgroundFromAlbum());
            setImageFromAlbum(this.parent.isImageFromAlbum());
            setAutoFontName(this.parent.isAutoFontName());
            setFontName(this.parent.getFontName());
            setAutoFontHeight(this.parent.isAutoFontHeight());
            setFontHeight(this.parent.getFontHeight());
            setAutoReturn(this.parent.getAutoReturn());
            setAutoHeight(this.parent.isAutoHeight());
            setDateFormat(this.parent.getDateFormat());
            setTimeFormat(this.parent.getTimeFormat());
            setBarcodeType(this.parent.getBarcodeType());
            setEccLevel(this.parent.getEccLevel());
            setZoneSize(this.parent.getZoneSize());
            setImageTile(this.parent.isImageTile());
            setColorMode(this.parent.getColorMode());
            setThreshold(this.parent.getThreshold());
            setRecordPrintHistory(this.parent.isRecordPrintHistory());
            setAutomaticPrintPage(this.parent.isAutomaticPrintPage());
            setReturnPreviousPrinted(this.parent.isReturnPreviousPrinted());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public EditorSession getListener() {
        return this.listener;
    }

    public void setListener(EditorSession value) {
        this.listener = value;
    }

    public float getDensity() {
        return this.densityValue;
    }

    /**
     * Returns false without changing anything when LengthValue.isEqualFloatMm judges the value
     * equal to the cache. Otherwise it updates the cache, recomputes pixelScale and returns what
     * storing the Property returns. Because the cache is written first, conversions use the new
     * value even if setFloatOf returns false.
     */
    public boolean setDensity(float value) {
        if (LengthValue.isEqualFloatMm(this.densityValue, value)) {
            return false;
        }
        this.densityValue = value;
        updateScale();
        return setFloatOf(density, value);
    }

    /**
     * The double overloads narrow to float, so the equality check and the stored value always work
     * on the float.
     */
    public boolean setDensity(double value) {
        return setDensity((float) value);
    }

    public float getPrinterDpi() {
        return this.dpiValue;
    }

    /**
     * Same pattern as setDensity. Moving from 203 to 300 DPI with density 3 and zoom 1 drops
     * pixelScale from ≈0.375 to 76.2 / 300 = 0.254.
     */
    public boolean setPrinterDpi(float value) {
        if (LengthValue.isEqualFloatMm(this.dpiValue, value)) {
            return false;
        }
        this.dpiValue = value;
        updateScale();
        return setFloatOf(printerDpi, value);
    }

    public boolean setPrinterDpi(double value) {
        return setPrinterDpi((float) value);
    }

    public float getZoomRate() {
        return this.zoomValue;
    }

    /**
     * Zoom divides pixelScale: zoom 2 with density 3 and DPI 203 gives ≈0.375 / 2 ≈ 0.188.
     */
    public boolean setZoomRate(float value) {
        if (LengthValue.isEqualFloatMm(this.zoomValue, value)) {
            return false;
        }
        this.zoomValue = value;
        updateScale();
        return setFloatOf(zoomRate, value);
    }

    public boolean setZoomRate(double value) {
        return setZoomRate((float) value);
    }

    /**
     * Printer pixels to millimetres as value × 25.4 / DPI, computed in double and then narrowed.
     * At 203 DPI, 203 pixels give 25.4 mm and 8 pixels give about 1.0 mm. A DPI of zero yields
     * infinity or NaN rather than an exception.
     */
    public float pixelsToMm(float value) {
        return (float) ((((double) value) * 25.4d) / ((double) this.dpiValue));
    }

    public float pixelsToMm(double value) {
        return (float) ((value * 25.4d) / ((double) this.dpiValue));
    }

    public float pixelsToMm(int value) {
        return (float) ((((double) value) * 25.4d) / ((double) this.dpiValue));
    }

    /**
     * Each coordinate is converted separately into a new PointF; the input object is not modified.
     */
    public PointF pixelsToMmPoint(Point point) {
        return new PointF(pixelsToMm(point.x), pixelsToMm(point.y));
    }

    public PointF pixelsToMmPointF(PointF point) {
        return new PointF(pixelsToMm(point.x), pixelsToMm(point.y));
    }

    /**
     * Converts the four edges independently, so width and height scale by the same factor as
     * single values.
     */
    public RectF pixelsToMmRect(Rect rect) {
        return new RectF(pixelsToMm(rect.left), pixelsToMm(rect.top), pixelsToMm(rect.right), pixelsToMm(rect.bottom));
    }

    public RectF pixelsToMmRectF(RectF rect) {
        return new RectF(pixelsToMm(rect.left), pixelsToMm(rect.top), pixelsToMm(rect.right), pixelsToMm(rect.bottom));
    }

    /**
     * Inverse of pixelsToMm, computed as value × DPI / 25.4. A 40 mm label width at 203 DPI gives
     * 40 × 203 / 25.4 ≈ 319.7 pixels.
     */
    public float mmToPixels(float value) {
        return (float) (value * this.dpiValue / 25.4d);
    }

    public float mmToPixels(double value) {
        return (float) (value * this.dpiValue / 25.4d);
    }

    /**
     * The int input is multiplied by the float DPI, so the product is float arithmetic and cannot
     * overflow as an int.
     */
    public float mmToPixels(int value) {
        return (float) (value * this.dpiValue / 25.4d);
    }

    public PointF mmToPixelsPoint(Point point) {
        return new PointF(mmToPixels(point.x), mmToPixels(point.y));
    }

    public PointF mmToPixelsPointF(PointF point) {
        return new PointF(mmToPixels(point.x), mmToPixels(point.y));
    }

    public RectF mmToPixelsRect(Rect rect) {
        return new RectF(mmToPixels(rect.left), mmToPixels(rect.top), mmToPixels(rect.right), mmToPixels(rect.bottom));
    }

    public RectF mmToPixelsRectF(RectF rect) {
        return new RectF(mmToPixels(rect.left), mmToPixels(rect.top), mmToPixels(rect.right), mmToPixels(rect.bottom));
    }

    /**
     * Removes the zoom before converting: at zoom 2 and 203 DPI, 406 view units become 203 pixels
     * and then 25.4 mm. Unlike viewToPixels, this path never applies density.
     */
    public float viewToMm(double value) {
        return pixelsToMm(value / this.zoomValue);
    }

    public float viewToMm(float value) {
        return pixelsToMm(value / this.zoomValue);
    }

    public float viewToMm(int value) {
        return pixelsToMm(value / this.zoomValue);
    }

    /**
     * Multiplies by density and divides by zoom: 10 view units at density 3 and zoom 1 give 30
     * pixels, or 15 at zoom 2.
     */
    public float viewToPixels(float value) {
        return value * this.densityValue / this.zoomValue;
    }

    public float viewToPixels(double value) {
        return (float) (value * this.densityValue / this.zoomValue);
    }

    public float viewToPixels(int value) {
        return value * this.densityValue / this.zoomValue;
    }

    public PointF viewToMmPoint(Point point) {
        return new PointF(viewToMm(point.x), viewToMm(point.y));
    }

    public PointF viewToMmPointF(PointF point) {
        return new PointF(viewToMm(point.x), viewToMm(point.y));
    }

    public RectF viewToMmRect(Rect rect) {
        return new RectF(viewToMm(rect.left), viewToMm(rect.top), viewToMm(rect.right), viewToMm(rect.bottom));
    }

    public RectF viewToMmRectF(RectF rect) {
        return new RectF(viewToMm(rect.left), viewToMm(rect.top), viewToMm(rect.right), viewToMm(rect.bottom));
    }

    public PointF viewToPixelsPoint(Point point) {
        return new PointF(viewToPixels(point.x), viewToPixels(point.y));
    }

    public PointF viewToPixelsPointF(PointF point) {
        return new PointF(viewToPixels(point.x), viewToPixels(point.y));
    }

    public RectF viewToPixelsRect(Rect rect) {
        return new RectF(viewToPixels(rect.left), viewToPixels(rect.top), viewToPixels(rect.right), viewToPixels(rect.bottom));
    }

    public RectF viewToPixelsRectF(RectF rect) {
        return new RectF(viewToPixels(rect.left), viewToPixels(rect.top), viewToPixels(rect.right), viewToPixels(rect.bottom));
    }

    /**
     * Converts to pixels, then multiplies by zoom, which undoes viewToMm: 25.4 mm at 203 DPI and
     * zoom 2 gives 406.
     */
    public float mmToView(double value) {
        return mmToPixels(value) * this.zoomValue;
    }

    public float mmToViewFloat(float value) {
        return mmToPixels(value) * this.zoomValue;
    }

    public float mmToViewInt(int value) {
        return mmToPixels(value) * this.zoomValue;
    }

    /**
     * Point and Rect inputs go through the int overload, and PointF and RectF inputs through the
     * float one.
     */
    public PointF mmToViewPoint(Point point) {
        return new PointF(mmToViewInt(point.x), mmToViewInt(point.y));
    }

    public PointF mmToViewPointF(PointF point) {
        return new PointF(mmToViewFloat(point.x), mmToViewFloat(point.y));
    }

    public RectF mmToViewRect(Rect rect) {
        return new RectF(mmToViewInt(rect.left), mmToViewInt(rect.top), mmToViewInt(rect.right), mmToViewInt(rect.bottom));
    }

    public RectF mmToViewRectF(RectF rect) {
        return new RectF(mmToViewFloat(rect.left), mmToViewFloat(rect.top), mmToViewFloat(rect.right), mmToViewFloat(rect.bottom));
    }

    /**
     * Multiplies by the cached pixelScale, so results are only as current as the last updateScale
     * call. With density 3, DPI 203 and zoom 1, an input of 100 gives about 37.5.
     */
    public float docToView(double value) {
        return (float) (value * this.pixelScale);
    }

    public float docToViewFloat(float value) {
        return value * this.pixelScale;
    }

    public float docToViewInt(int value) {
        return value * this.pixelScale;
    }

    public PointF docToViewPoint(Point point) {
        return new PointF(docToViewInt(point.x), docToViewInt(point.y));
    }

    public PointF docToViewPointF(PointF point) {
        return new PointF(docToViewFloat(point.x), docToViewFloat(point.y));
    }

    public RectF docToViewRect(Rect rect) {
        return new RectF(docToViewInt(rect.left), docToViewInt(rect.top), docToViewInt(rect.right), docToViewInt(rect.bottom));
    }

    public RectF docToViewRectF(RectF rect) {
        return new RectF(docToViewFloat(rect.left), docToViewFloat(rect.top), docToViewFloat(rect.right), docToViewFloat(rect.bottom));
    }

    /**
     * Both static checks read the process-wide flags, so every settings object gets the same
     * answer.
     */
    public static boolean isPreview() {
        return isPreview;
    }

    public static boolean isPrintingOrPreview() {
        return isPrinting || isPreview;
    }

    /**
     * Depends on the mode currently held by this object's manager; a freshly built defaultMode
     * reports None, so this is false for shared-mode objects until that changes.
     */
    public boolean isModeNotNone() {
        return this.mode.getSelectionMode() != SelectionManager.SelectionMode.None;
    }

    public SelectionManager getMode() {
        return this.mode;
    }

    public void setHelper(EditorListener value) {
        this.helper = value;
    }

    public EditorListener getHelper() {
        return this.helper;
    }

    public void setAdapter(EditorHost value) {
        this.adapter = value;
    }

    public EditorHost getAdapter() {
        return this.adapter;
    }

    /**
     * Boolean settings are read through validateOf and written through setBooleanOf; each setter
     * returns whatever the PropertyHolder helper returns.
     */
    public boolean isDisplayDataColumnName() {
        return validateOf(displayDataColumnName);
    }

    public boolean setDisplayDataColumnName(boolean value) {
        return setBooleanOf(displayDataColumnName, value);
    }

    public boolean isDataColumnNameHighlight() {
        return validateOf(dataColumnNameHighlight);
    }

    public boolean setDataColumnNameHighlight(boolean value) {
        return setBooleanOf(dataColumnNameHighlight, value);
    }

    /**
     * Color settings come back from getIntArray with the color as the first element. A null or
     * empty array yields the fallback -16777216, the same value every color getter here uses.
     */
    public int getDataColumnNameHighlightColor() {
        int[] colors = getIntArray(dataColumnNameHighlightColor);
        if (colors != null && colors.length > 0) {
            return colors[0];
        }
        return -16777216;
    }

    public boolean setDataColumnNameHighlightColor(int value) {
        return setIntOf(dataColumnNameHighlightColor, value);
    }

    public int getModifierBorderColor() {
        int[] colors = getIntArray(modifierBorderColor);
        if (colors != null && colors.length > 0) {
            return colors[0];
        }
        return -16777216;
    }

    public boolean setModifierBorderColor(int value) {
        return setIntOf(modifierBorderColor, value);
    }

    public int getTableCellSelectedColor() {
        int[] colors = getIntArray(tableCellSelectedColor);
        if (colors != null && colors.length > 0) {
            return colors[0];
        }
        return -16777216;
    }

    public boolean setTableCellSelectedColor(int value) {
        return setIntOf(tableCellSelectedColor, value);
    }

    public boolean isPictureAdsorption() {
        return validateOf(pictureAdsorption);
    }

    public boolean setPictureAdsorption(boolean value) {
        return setBooleanOf(pictureAdsorption, value);
    }

    public boolean isSupportGrid() {
        return validateOf(supportGrid);
    }

    public boolean setSupportGrid(boolean value) {
        return setBooleanOf(supportGrid, value);
    }

    /**
     * Reads this object's own grid size even when its grid is switched off.
     */
    public float getGridSize() {
        return getFloatOf(gridSize);
    }

    // Grid size of the shared settings while their grid is on, otherwise the default
    public float getEffectiveGridSize() {
        // Reads the shared instance, not this object, so a child's own grid settings never affect
        // the result. With the root grid on and size 2, this returns 2 even if this object's grid
        // is off.
        LabelViewSettings settings = LabelViewSettings.instance;
        if (settings.isSupportGrid()) {
            return settings.getGridSize();
        }
        return DEFAULT_GRID_SIZE;
    }

    public boolean setGridSize(float value) {
        return setFloatOf(gridSize, value);
    }

    public int getGridColor() {
        int[] colors = getIntArray(gridColor);
        if (colors != null && colors.length > 0) {
            return colors[0];
        }
        return -16777216;
    }

    public boolean setGridColor(int value) {
        return setIntOf(gridColor, value);
    }

    public float getLabelWidth() {
        return getFloatOf(labelWidth);
    }

    /**
     * Both overloads write the same Property, the double one through setDoubleOf and the float one
     * through setFloatOf.
     */
    public boolean setLabelWidth(double value) {
        return setDoubleOf(labelWidth, value);
    }

    public boolean setLabelWidth(float value) {
        return setFloatOf(labelWidth, value);
    }

    public float getLabelHeight() {
        return getFloatOf(labelHeight);
    }

    public boolean setLabelHeight(double value) {
        return setDoubleOf(labelHeight, value);
    }

    public boolean setLabelHeight(float value) {
        return setFloatOf(labelHeight, value);
    }

    /**
     * Enum settings are read with getEnumValueOf against the enum's values() array, and the
     * setters pass the constant to setPropertyValue.
     */
    public BitmapUtils.Orientation getPrintOrientation() {
        return getEnumValueOf(BitmapUtils.Orientation.values(), printOrientation);
    }

    public boolean setPrintOrientation(BitmapUtils.Orientation value) {
        return setPropertyValue(printOrientation, value);
    }

    /**
     * Passes the raw int to setPropertyValue, which decides how it maps onto the orientation
     * Property.
     */
    public boolean setPrintOrientation(int value) {
        return setPropertyValue(printOrientation, value);
    }

    public LabelPage.GapType getGapType() {
        return getEnumValueOf(LabelPage.GapType.values(), gapType);
    }

    public boolean setGapType(LabelPage.GapType value) {
        return setPropertyValue(gapType, value);
    }

    public boolean isBackgroundFromAlbum() {
        return validateOf(backgroundFromAlbum);
    }

    public boolean setBackgroundFromAlbum(boolean value) {
        return setBooleanOf(backgroundFromAlbum, value);
    }

    public boolean isImageFromAlbum() {
        return validateOf(imageFromAlbum);
    }

    public boolean setImageFromAlbum(boolean value) {
        return setBooleanOf(imageFromAlbum, value);
    }

    public boolean isAutoFontName() {
        return validateOf(autoFontName);
    }

    public boolean setAutoFontName(boolean value) {
        return setBooleanOf(autoFontName, value);
    }

    /**
     * Text settings are read with getRefText and written with setStringOf.
     */
    public String getFontName() {
        return getRefText(fontName);
    }

    public boolean setFontName(String value) {
        return setStringOf(fontName, value);
    }

    public boolean isAutoFontHeight() {
        return validateOf(autoFontHeight);
    }

    public boolean setAutoFontHeight(boolean value) {
        return setBooleanOf(autoFontHeight, value);
    }

    public float getFontHeight() {
        return getFloatOf(fontHeight);
    }

    public boolean setFontHeight(float value) {
        return setFloatOf(fontHeight, value);
    }

    public TextControl.AutoReturnMode getAutoReturn() {
        return getEnumValueOf(TextControl.AutoReturnMode.values(), autoReturn);
    }

    public boolean setAutoReturn(TextControl.AutoReturnMode value) {
        return setPropertyValue(autoReturn, value);
    }

    public boolean isAutoHeight() {
        return validateOf(autoHeight);
    }

    public boolean setAutoHeight(boolean value) {
        return setBooleanOf(autoHeight, value);
    }

    public String getDateFormat() {
        return getRefText(dateFormat);
    }

    public boolean setDateFormat(String value) {
        return setStringOf(dateFormat, value);
    }

    public String getTimeFormat() {
        return getRefText(timeFormat);
    }

    public boolean setTimeFormat(String value) {
        return setStringOf(timeFormat, value);
    }

    /**
     * Never returns null or AUTO, since either becomes CODE128, so callers and saveDefaultParams
     * always get a concrete type. The stored Property keeps whatever was set.
     */
    public BarcodeControl.BarcodeType getBarcodeType() {
        BarcodeControl.BarcodeType result = getEnumValueOf(BarcodeControl.BarcodeType.values(), barcodeType);
        if (result == null || result == BarcodeControl.BarcodeType.AUTO) {
            return BarcodeControl.BarcodeType.CODE128;
        }
        return result;
    }

    public boolean setBarcodeType(BarcodeControl.BarcodeType value) {
        return setPropertyValue(barcodeType, value);
    }

    public Barcode2DItem.EccLevel getEccLevel() {
        return getEnumValueOf(Barcode2DItem.EccLevel.values(), eccLevel);
    }

    public boolean setEccLevel(Barcode2DItem.EccLevel value) {
        return setPropertyValue(eccLevel, value);
    }

    public Barcode2DItem.ZoneSize getZoneSize() {
        return getEnumValueOf(Barcode2DItem.ZoneSize.values(), zoneSize);
    }

    public boolean setZoneSize(Barcode2DItem.ZoneSize value) {
        return setPropertyValue(zoneSize, value);
    }

    public boolean isImageTile() {
        return validateOf(imageTile);
    }

    public boolean setImageTile(boolean value) {
        return setBooleanOf(imageTile, value);
    }

    public ImageControl.ColorMode getColorMode() {
        return getEnumValueOf(ImageControl.ColorMode.values(), colorMode);
    }

    public boolean setColorMode(ImageControl.ColorMode value) {
        return setPropertyValue(colorMode, value);
    }

    public int getThreshold() {
        return getIntOf(threshold);
    }

    /**
     * Writes through setIntValueOf, while the color setters use setIntOf.
     */
    public boolean setThreshold(int value) {
        return setIntValueOf(threshold, value);
    }

    public boolean isRecordPrintHistory() {
        return validateOf(recordPrintHistory);
    }

    public boolean setRecordPrintHistory(boolean value) {
        return setBooleanOf(recordPrintHistory, value);
    }

    public boolean isAutomaticPrintPage() {
        return validateOf(automaticPrintPage);
    }

    public boolean setAutomaticPrintPage(boolean value) {
        return setBooleanOf(automaticPrintPage, value);
    }

    public boolean isReturnPreviousPrinted() {
        return validateOf(returnPreviousPrinted);
    }

    public boolean setReturnPreviousPrinted(boolean value) {
        return setBooleanOf(returnPreviousPrinted, value);
    }

    @Override // app.editor.ChangeSource.FieldListener
    public void onFieldEvent(Notifying.PropertyEvent event) {
        Property p = event.property;
        if (p == printerDpi) {
            setPrinterDpi(this.parent.getPrinterDpi());
        } else if (p == density) {
            setDensity(this.parent.getDensity());
        } else if (p == displayDataColumnName) {
            setDisplayDataColumnName(this.parent.isDisplayDataColumnName());
        } else if (p == dataColumnNameHighlight) {
            setDataColumnNameHighlight(this.parent.isDataColumnNameHighlight());
        } else if (p == dataColumnNameHighlightColor) {
            setDataColumnNameHighlightColor(this.parent.getDataColumnNameHighlightColor());
        } else if (p == modifierBorderColor) {
            setModifierBorderColor(this.parent.getModifierBorderColor());
        } else if (p == tableCellSelectedColor) {
            setTableCellSelectedColor(this.parent.getTableCellSelectedColor());
        } else if (p == pictureAdsorption) {
            setPictureAdsorption(this.parent.isPictureAdsorption());
        } else if (p == supportGrid) {
            setSupportGrid(this.parent.isSupportGrid());
        } else if (p == gridSize) {
            setGridSize(this.parent.getGridSize());
        } else if (p == gridColor) {
            setGridColor(this.parent.getGridColor());
        } else if (p == labelWidth) {
            setLabelWidth(this.parent.getLabelWidth());
        } else if (p == labelHeight) {
            setLabelHeight(this.parent.getLabelHeight());
        } else if (p == printOrientation) {
            setPrintOrientation(this.parent.getPrintOrientation());
        } else if (p == gapType) {
            setGapType(this.parent.getGapType());
        } else if (p == backgroundFromAlbum) {
            setBackgroundFromAlbum(this.parent.isBackgroundFromAlbum());
        } else if (p == imageFromAlbum) {
            setImageFromAlbum(this.parent.isImageFromAlbum());
        } else if (p == autoFontName) {
            setAutoFontName(this.parent.isAutoFontName());
        } else if (p == fontName) {
            setFontName(this.parent.getFontName());
        } else if (p == autoFontHeight) {
            setAutoFontHeight(this.parent.isAutoFontHeight());
        } else if (p == fontHeight) {
            setFontHeight(this.parent.getFontHeight());
        } else if (p == autoReturn) {
            setAutoReturn(this.parent.getAutoReturn());
        } else if (p == autoHeight) {
            setAutoHeight(this.parent.isAutoHeight());
        } else if (p == dateFormat) {
            setDateFormat(this.parent.getDateFormat());
        } else if (p == timeFormat) {
            setTimeFormat(this.parent.getTimeFormat());
        } else if (p == barcodeType) {
            setBarcodeType(this.parent.getBarcodeType());
        } else if (p == eccLevel) {
            setEccLevel(this.parent.getEccLevel());
        } else if (p == zoneSize) {
            setZoneSize(this.parent.getZoneSize());
        } else if (p == imageTile) {
            setImageTile(this.parent.isImageTile());
        } else if (p == colorMode) {
            setColorMode(this.parent.getColorMode());
        } else if (p == threshold) {
            setThreshold(this.parent.getThreshold());
        } else if (p == recordPrintHistory) {
            setRecordPrintHistory(this.parent.isRecordPrintHistory());
        } else if (p == automaticPrintPage) {
            setAutomaticPrintPage(this.parent.isAutomaticPrintPage());
        } else if (p == returnPreviousPrinted) {
            setReturnPreviousPrinted(this.parent.isReturnPreviousPrinted());
        }
    }

    /**
     * Reads on a WorkThread so file access stays off the caller's thread. It writes into the
     * shared instance whichever object calls it. A missing file or null parse leaves settings
     * unchanged, and any exception skips the remaining setters and is printed.
     */
    public void loadLabelViewParams() {
        new WorkThread() {
            @Override // com.syrovia.common.WorkThread
            public void loop() {
                try {
                    // Path is AppDirs.configDir joined with the same name held in
                    // labelViewParamFile.
                    String filePath = AppDirs.configDir + "LabelView_Param.env";
                    if (!FileUtils.isExistingFilePath(filePath)) {
                        return;
                    }
                    ParamLabelView paramLabelView = VersionedBean.fromJson(FileUtils.readTextFromPath(filePath), ParamLabelView.class);
                    if (paramLabelView == null) {
                        return;
                    }
                    // Restores exactly the nine display settings that saveLabelViewParams writes,
                    // through setters that return false for values already present.
                    LabelViewSettings.instance.setDisplayDataColumnName(paramLabelView.displayDataColumnName);
                    LabelViewSettings.instance.setDataColumnNameHighlight(paramLabelView.dataColumnNameHighlight);
                    LabelViewSettings.instance.setDataColumnNameHighlightColor(paramLabelView.dataColumnNameHighlightColor);
                    LabelViewSettings.instance.setPictureAdsorption(paramLabelView.pictureAdsorption);
                    LabelViewSettings.instance.setSupportGrid(paramLabelView.supportGrid);
                    LabelViewSettings.instance.setGridSize(paramLabelView.gridSize);
                    LabelViewSettings.instance.setGridColor(paramLabelView.gridColor);
                    LabelViewSettings.instance.setModifierBorderColor(paramLabelView.modifierBorderColor);
                    LabelViewSettings.instance.setTableCellSelectedColor(paramLabelView.tableCellSelectedColor);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }.start(4);
    }

    /**
     * Captures the nine values from this object on the calling thread, then posts the write to the
     * main handler with a 100 ms delay. The file therefore holds values as of the call, even if
     * they change before the write runs.
     */
    public void saveLabelViewParams() {
        try {
            final ParamLabelView paramLabelView = new ParamLabelView();
            paramLabelView.displayDataColumnName = isDisplayDataColumnName();
            paramLabelView.dataColumnNameHighlight = isDataColumnNameHighlight();
            paramLabelView.dataColumnNameHighlightColor = getDataColumnNameHighlightColor();
            paramLabelView.pictureAdsorption = isPictureAdsorption();
            paramLabelView.supportGrid = isSupportGrid();
            paramLabelView.gridSize = getGridSize();
            paramLabelView.gridColor = getGridColor();
            paramLabelView.modifierBorderColor = getModifierBorderColor();
            paramLabelView.tableCellSelectedColor = getTableCellSelectedColor();
            // The lock covers only posting the Runnable; the file write itself runs later on the
            // main thread outside it.
            synchronized (BaseApplication.LOCK) {
                HandlerUtils.getMainHandler().postDelayed(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        // The string written here is what loadLabelViewParams later parses with
                        // VersionedBean.fromJson.
                        String json = paramLabelView.toString();
                        FileUtils.writeString(AppDirs.configDir + "LabelView_Param.env", json);
                    }
                }, 100L);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Same flow as loadLabelViewParams for the three print flags, read from the print-setting file
     * into the shared instance.
     */
    public void loadPrintSettingParams() {
        new WorkThread() {
            @Override // com.syrovia.common.WorkThread
            public void loop() {
                try {
                    String filePath = AppDirs.configDir + "Print_Setting_Param.env";
                    if (!FileUtils.isExistingFilePath(filePath)) {
                        return;
                    }
                    ParamPrintSetting paramPrintSetting = VersionedBean.fromJson(FileUtils.readTextFromPath(filePath), ParamPrintSetting.class);
                    if (paramPrintSetting == null) {
                        return;
                    }
                    LabelViewSettings.instance.setRecordPrintHistory(paramPrintSetting.recordPrintHistory);
                    LabelViewSettings.instance.setAutomaticPrintPage(paramPrintSetting.automaticPrintPage);
                    LabelViewSettings.instance.setReturnPreviousPrinted(paramPrintSetting.returnPreviousPrinted);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }.start(4);
    }

    /**
     * Snapshots the three print flags from this object now and writes them 100 ms later on the
     * main handler, as saveLabelViewParams does.
     */
    public void savePrintSettingParams() {
        try {
            final ParamPrintSetting paramPrintSetting = new ParamPrintSetting();
            paramPrintSetting.recordPrintHistory = isRecordPrintHistory();
            paramPrintSetting.automaticPrintPage = isAutomaticPrintPage();
            paramPrintSetting.returnPreviousPrinted = isReturnPreviousPrinted();
            synchronized (BaseApplication.LOCK) {
                HandlerUtils.getMainHandler().postDelayed(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        String json = paramPrintSetting.toString();
                        FileUtils.writeString(AppDirs.configDir + "Print_Setting_Param.env", json);
                    }
                }, 100L);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Enum settings are stored as ordinals and indexed back into values(). An ordinal outside the
     * enum's range throws, the catch prints it, and every setter after that point is skipped while
     * earlier ones have already applied.
     */
    public void loadDefaultParams() {
        new WorkThread() {
            @Override // com.syrovia.common.WorkThread
            public void loop() {
                try {
                    String filePath = AppDirs.configDir + "Default_Param.env";
                    if (!FileUtils.isExistingFilePath(filePath)) {
                        return;
                    }
                    ParamDefault paramDefault = VersionedBean.fromJson(FileUtils.readTextFromPath(filePath), ParamDefault.class);
                    if (paramDefault == null) {
                        return;
                    }
                    LabelViewSettings.instance.setLabelWidth(paramDefault.labelWidth);
                    LabelViewSettings.instance.setLabelHeight(paramDefault.labelHeight);
                    // For example, a saved printOrientation equal to values().length throws here:
                    // width and height are already set, while gapType through threshold keep their
                    // previous values.
                    LabelViewSettings.instance.setPrintOrientation(BitmapUtils.Orientation.values()[paramDefault.printOrientation]);
                    LabelViewSettings.instance.setGapType(LabelPage.GapType.values()[paramDefault.gapType]);
                    LabelViewSettings.instance.setBackgroundFromAlbum(paramDefault.backgroundFromAlbum);
                    LabelViewSettings.instance.setImageFromAlbum(paramDefault.imageFromAlbum);
                    LabelViewSettings.instance.setAutoFontName(paramDefault.autoFontName);
                    LabelViewSettings.instance.setFontName(paramDefault.fontName);
                    LabelViewSettings.instance.setAutoFontHeight(paramDefault.autoFontHeight);
                    LabelViewSettings.instance.setFontHeight(paramDefault.fontHeight);
                    LabelViewSettings.instance.setAutoReturn(TextControl.AutoReturnMode.values()[paramDefault.autoReturn]);
                    LabelViewSettings.instance.setAutoHeight(paramDefault.autoHeight);
                    LabelViewSettings.instance.setDateFormat(paramDefault.dateFormat);
                    LabelViewSettings.instance.setTimeFormat(paramDefault.timeFormat);
                    LabelViewSettings.instance.setBarcodeType(BarcodeControl.BarcodeType.values()[paramDefault.barcodeType]);
                    LabelViewSettings.instance.setEccLevel(Barcode2DItem.EccLevel.values()[paramDefault.eccLevel]);
                    LabelViewSettings.instance.setZoneSize(Barcode2DItem.ZoneSize.values()[paramDefault.zoneSize]);
                    LabelViewSettings.instance.setImageTile(paramDefault.imageTile);
                    LabelViewSettings.instance.setColorMode(ImageControl.ColorMode.values()[paramDefault.colorMode]);
                    LabelViewSettings.instance.setThreshold(paramDefault.threshold);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }.start(4);
    }

    /**
     * Saves enums with ordinal(), which loadDefaultParams indexes back, so reordering any of these
     * enums changes what existing files mean. A null result from an enum getter throws on
     * ordinal(), and then nothing is posted.
     */
    public void saveDefaultParams() {
        try {
            final ParamDefault paramDefault = new ParamDefault();
            paramDefault.labelWidth = getLabelWidth();
            paramDefault.labelHeight = getLabelHeight();
            paramDefault.printOrientation = getPrintOrientation().ordinal();
            paramDefault.gapType = getGapType().ordinal();
            paramDefault.backgroundFromAlbum = isBackgroundFromAlbum();
            paramDefault.imageFromAlbum = isImageFromAlbum();
            paramDefault.autoFontName = isAutoFontName();
            paramDefault.fontName = getFontName();
            paramDefault.autoFontHeight = isAutoFontHeight();
            paramDefault.fontHeight = getFontHeight();
            paramDefault.autoReturn = getAutoReturn().ordinal();
            paramDefault.autoHeight = isAutoHeight();
            paramDefault.dateFormat = getDateFormat();
            paramDefault.timeFormat = getTimeFormat();
            // getBarcodeType maps AUTO to CODE128, so AUTO's ordinal is never saved.
            paramDefault.barcodeType = getBarcodeType().ordinal();
            paramDefault.eccLevel = getEccLevel().ordinal();
            paramDefault.zoneSize = getZoneSize().ordinal();
            paramDefault.imageTile = isImageTile();
            paramDefault.colorMode = getColorMode().ordinal();
            paramDefault.threshold = getThreshold();
            synchronized (BaseApplication.LOCK) {
                HandlerUtils.getMainHandler().postDelayed(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        String json = paramDefault.toString();
                        FileUtils.writeString(AppDirs.configDir + "Default_Param.env", json);
                    }
                }, 100L);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Restores the nine display settings to the same values their Property definitions use as
     * defaults, then persists them through saveLabelViewParams. Label size, text, barcode, image
     * and print settings are left untouched.
     */
    public void resetParams() {
        try {
            setDisplayDataColumnName(false);
            setDataColumnNameHighlight(false);
            int positiveButtonColor = R.color.iOS_positiveButtonColor;
            setDataColumnNameHighlightColor(ResourceUtils.getColor(positiveButtonColor));
            setPictureAdsorption(true);
            setSupportGrid(false);
            setGridSize(1.0f);
            setGridColor(ResourceUtils.getColor(R.color.iOS_gridColor));
            setModifierBorderColor(ResourceUtils.getColor(positiveButtonColor));
            setTableCellSelectedColor(ResourceUtils.getColor(R.color.cell_background_selected));
            saveLabelViewParams();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Called by the constructor and the three scale setters. With density 3, DPI 203 and zoom 1: 3
     * × 25.4 = 76.2, divided by 203 gives ≈0.3754, divided by 1 stays ≈0.3754. A DPI or zoom of
     * zero gives infinity rather than an exception.
     */
    public void updateScale() {
        this.pixelScale = (float) ((((((double) this.densityValue) * 25.4d) / ((double) this.dpiValue)) / ((double) this.zoomValue)));
    }
}
