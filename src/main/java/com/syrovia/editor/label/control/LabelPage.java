/*
 * Root object of a label template: it holds the page's print settings as Property values, owns the
 * child controls through ControlParent, and reads, writes and migrates the XML template file.
 * loadPage and loadFromPath parse the XML with XmlDocuments and then call applyIfPending. That
 * step resolves the image properties and opens the bound data file, whose workbook is stored in
 * DATA_SHEET_PROP as a LabelDataSource. Text fields go through formatText and expandVariables,
 * which fill bracketed names from the current data row or from the variables map. getImageOptions
 * caches page numbering until notifyChange resets it. drawContent paints the base, border, tail
 * region, grid and children, then draws the children again for the mirror modes, and saveToFile
 * writes everything back.
 */
package com.syrovia.editor.label.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;

import com.syrovia.common.BitmapUtils;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.EnumUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.IdGenerator;
import com.syrovia.common.AppLogger;
import com.syrovia.common.StringUtils;
import com.syrovia.common.WeakReferenceCache;
import com.syrovia.data.XmlNode;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.ResourceUtils;

import document.FileRef;
import document.PageInfo;
import document.PrintParams;
import app.editor.ElementRegistry;
import app.editor.Notifying;
import app.editor.Property;
import app.editor.PropertyHolder;
import app.editor.PropertyList;
import app.editor.XmlDocuments;
import app.editor2.AppDirs;
import app.editor2.EditorSession;
import app.editor2.LabelViewSettings;
import app.editor2.SelectionManager;
import app.excel.LabelDataSource;
import app.excel.NetDataLoader;
import app.excel.Workbook;
import app.label.FontSizes;
import app.label.FontUtils;
import resource.R;

import java.io.IOException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 打印模板页面对象（根节点）
 */
public class LabelPage extends ControlParent implements EditorSession {

    /**
     * Root element tag; the constructor passes the same literal to ControlParent.
     */
    public static final String PAGE_TAG = "Page";

    public static final float ONE = 1.0f;
    public static final float ZERO = 0.0f;

    /**
     * Extension of template files. createNewFileName appends it, and scheduleFileDelete checks it,
     * ignoring case, before it removes the companion files of a template that no longer exists.
     */
    public static final String WDFX_EXTENSION = ".wdfx";

    /**
     * openLabelData and openLabelDataAsync add this suffix to a data file path to name the folder
     * for the workbook's images. That folder is handed to Workbook and kept in the
     * LabelDataSource.
     */
    public static final String IMAGES_SUFFIX = ".images";

    /**
     * 匹配 GUID 字符串的正则表达式
     */
    public static final String GUID_PATTERN = "[A-F0-9]{8}-[A-F0-9]{4}-[A-F0-9]{4}-[A-F0-9]{4}-[A-F0-9]{12}";

    public static final AppLogger LOG = AppLogger.get("DzLabelEditor.Control");

    /**
     * Page properties, each with its XML element name or names, a default and flags passed through
     * to Property. Several names are listed with semicolons, as in labelName;name. loadFileInfo
     * tests child element names against them with matchesName. The version default "1.4" is what
     * setLoaded writes back after migrating an older file.
     */
    public static final Property VERSION_PROP = new Property(LabelPage.class, "version", "1.4", 4098);
    public static final Property BORDER_PROP = new Property(LabelPage.class, "border", (Object) null, 4098);
    public static final Property TEMPLATE_ID_PROP = new Property(LabelPage.class, "templateID", "", 4098);
    public static final Property LABEL_NAME_PROP = new Property(LabelPage.class, "labelName;name", "", 4098);
    public static final Property INTL_NAME_PROP = new Property(LabelPage.class, "internationalName", "", 4098);
    /**
     * Width and height are in millimetres, since drawStretchedBitmap converts them with
     * mmToPixels. Their defaults of 40 and 30 are also the fallbacks of getDefaultWidth and
     * getDefaultHeight.
     */
    public static final Property WIDTH_PROP = new Property(LabelPage.class, LabelControl.WIDTH_PROPERTY, "labelWidth;width", 40.0);
    public static final Property HEIGHT_PROP = new Property(LabelPage.class, LabelControl.HEIGHT_PROPERTY, "labelHeight;height", 30.0);
    public static final Property GAP_TYPE_PROP = new Property(LabelPage.class, "gapType", GapType.values(), GapType.Gap, 4130);
    public static final Property GAP_LENGTH_PROP = new Property(LabelPage.class, "gapLength", 3.0, 4098);
    public static final Property ORIENTATION_PROP = new Property(LabelPage.class, LabelControl.ORIENTATION_PROPERTY, "printOrientation;orientation;direction", 0);
    /**
     * setLoaded also uses the default of 255 when an old file's darkness or speed lies outside its
     * 1-based range.
     */
    public static final Property DARKNESS_PROP = new Property(LabelPage.class, "printDarkness;printStrength", 255, 4098);
    public static final Property SPEED_PROP = new Property(LabelPage.class, "printSpeed", 255, 4098);
    public static final Property HOR_OFFSET_PROP = new Property(LabelPage.class, "printHorOffset;horizontalOffset", 0.0, 4098);
    public static final Property VER_OFFSET_PROP = new Property(LabelPage.class, "printVerOffset;verticalOffset", 0.0, 4098);
    public static final Property HOR_FLIP_PROP = new Property(LabelPage.class, "horFlip", false, 4097);
    public static final Property REPEAT_REMIND_PROP = new Property(LabelPage.class, "repeatRemind", false, 4097);
    public static final Property FLAG_LABEL_PROP = new Property(LabelPage.class, "isFlagLabel", false, 4130);
    public static final Property TAIL_DIRECTION_PROP = new Property(LabelPage.class, "tailDirection", TailDirection.values(), TailDirection.Right, 4098);
    public static final Property TAIL_LENGTH_PROP = new Property(LabelPage.class, "tailLength", 0.0, 4098);
    public static final Property MIRROR_MODE_PROP = new Property(LabelPage.class, "mirrorMode", MirrorMode.values(), MirrorMode.None, 4098);
    public static final Property MIRROR_ROW_COUNT_PROP = new Property(LabelPage.class, "mirrorRowCount", 0, 4131);
    public static final Property MIRROR_COL_COUNT_PROP = new Property(LabelPage.class, "mirrorColCount", 0, 4130);
    public static final Property MIRROR_ROW_GAP_PROP = new Property(LabelPage.class, "mirrorRowGap", 0.0, 4098);
    public static final Property MIRROR_COL_GAP_PROP = new Property(LabelPage.class, "mirrorColGap", 0.0, 4098);
    public static final Property MULTIROW_PROP = new Property(LabelPage.class, "multirowPrint", false, 4098);
    public static final Property BACKGROUND_PROP = new Property(LabelPage.class, "background", (Object) null, 4098);
    /**
     * The data file property keeps only the file name, which openLabelData resolves against a data
     * folder. The data sheet property holds the sheet id text as read from XML until setDataSource
     * or applyIfPending replaces it with a LabelDataSource.
     */
    public static final Property DATA_FILE_PROP = new Property(LabelPage.class, "dataFile", (Object) null, 4194);
    public static final Property DATA_SHEET_PROP = new Property(LabelPage.class, "dataSheet", (Object) null, 4162);
    /**
     * 1-based page number within the data rows, and the base of the data row in formatText.
     */
    public static final Property CURRENT_PAGE_PROP = new Property(LabelPage.class, "currPageNo;currentPageNumber", 1, 4162);
    /**
     * Read only so that setLoaded can remove it from files older than 1.3.
     */
    public static final Property LABEL_TYPE_EXTRA_PROP = new Property(LabelPage.class, 66, LabelControl.BINDING_PROPERTY);
    public static final Property LABEL_TYPE_PROP = new Property(LabelPage.class, "labelType", LabelType.values(), LabelType.Normal, 4098);

    /**
     * Compared by identity in getImageOptions, so no other PageInfo may be used as the "not computed"
     * marker.
     */
    public static final PageInfo EMPTY_PAGE_INFO = new PageInfo(null, 0, 0, 0);
    /**
     * Lazy cache for getImageOptions. Its default is the EMPTY_PAGE_INFO marker, and resetPageInfo
     * puts that marker back.
     */
    public static final Property PAGE_INFO_PROP = new Property(LabelPage.class, "pageInfo", EMPTY_PAGE_INFO, 1);

    /**
     * Identity-compared in loadFileInfo and loadTemplateId to reject files whose root is not a
     * page, and returned by getConverter.
     */
    public static final ElementRegistry.CreatorEntry PAGE_CLASS_KEY;

    /**
     * Keys are upper-cased. Values are null, String, Bitmap or Drawable, because putVariable and
     * setVariables filter everything else. A null map means no variables, which hasVariables
     * reports.
     */
    public Map<String, Object> variables;
    /**
     * Read by drawContent: the grid is drawn only in CellAlignment mode.
     */
    public LabelView.AlignmentType viewMode;
    /**
     * Set only through setModified. drawContent rotates the canvas by the print direction when it
     * is true.
     */
    public boolean modified = false;
    /**
     * Index of the print-array strip being drawn. drawContent sets it for each strip and resets it
     * to 0 at the end, and getCurrentPrintArrayValue reads it.
     */
    public int currentCopy = 0;
    /**
     * Full path of the template. getLabelText derives the folder from it, and listDataFiles and
     * translate derive the base name from it.
     */
    public String filePath = null;

    static {
        // 强制加载各控件类，以保证序列化和反序列化正常进行
        BarcodeControl.FACTORY_INFO.element.getTagName();
        ImageControl.M0.element.getTagName();
        LineItem.factory.element.getTagName();
        LogoItem.factory.element.getTagName();
        Barcode2DItem.factory.element.getTagName();
        RectangleControl.registry.element.getTagName();
        TableControl.TABLE_FACTORY.element.getTagName();
        TextControl2.registry.element.getTagName();
        ArcText.CREATOR.element.getTagName();
        DateTimeControl.typeDescriptor.element.getTagName();

        // 强制加载配置对象
        LabelViewSettings.printerDpi.getClass();
        SelectionManager.selectionModeProperty.getClass();

        ElementRegistry.dumpRegistry();

        //
        // 页面生成类型与标签名字的对应关系
        //
        PAGE_CLASS_KEY = new ElementRegistry.CreatorEntry(LabelPage.class, new XmlDocuments.XmlTagged() {
            @Override
            public Object getValue(XmlDocuments.XmlFormat format) {
                // XmlDocuments passes in its format object, which becomes the new page's settings,
                // so each parsed page is bound to the settings the caller gave to loadPage or
                // loadFromPath.
                return new LabelPage((LabelViewSettings) format);
            }

            @Override
            public String getTagName() {
                // Root tag names recognised as a page, in the same semicolon-separated form as the
                // property names.
                return "LPAPI;LabelPrintAPI";
            }
        });
    }

    /**
     * Parses a template from XML text. It returns null on parse or I/O errors and when the root is
     * not a page. Unlike loadFromPath it leaves filePath null, so any path derived from the file
     * name is empty while applyIfPending runs.
     */
    public static LabelPage loadPage(String xml, LabelViewSettings history) {
        XmlDocuments.XmlSerializable result = null;
        try {
            result = XmlDocuments.fromXml(xml, history);
            if (!(result instanceof LabelPage)) {
                return null;
            }
            ((LabelPage) result).applyIfPending();
            return (LabelPage) result;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Groups controls by upper-cased name, so "price" and "Price" share one ChildGroup. The group
     * keeps the spelling of the first control added, and later controls are appended to it. A null
     * name maps to the empty key through toUpperOrEmpty.
     */
    public static void addControlEntry(Map<String, LabelControl.ChildGroup> groups, LabelControl control, String name) {
        String key = StringUtils.toUpperOrEmpty(name);
        if (groups.containsKey(key)) {
            groups.get(key).add(control);
        } else {
            groups.put(key, new LabelControl.ChildGroup(name, control));
        }
    }

    /**
     * 延时删除文件。
     * @param fileName 文件名称
     */
    public static void scheduleFileDelete(final String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        // The work runs 100 ms later on the main thread. If the template still exists, it is
        // loaded and only its unreferenced companion files are deleted. If it is gone and ends in
        // .wdfx, every sibling whose name starts with the base name and a dot is deleted, and the
        // cache entry keyed by folder plus base name is evicted. Example: with d/abc.wdfx missing,
        // d/abc.1.png is removed.
        HandlerUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (FileUtils.isExistingFilePath(fileName)) {
                    LabelPage page = loadFromPath(fileName, LabelViewSettings.instance);
                    if (page != null) {
                        page.deleteUnusedImages();
                    }

                } else if (WDFX_EXTENSION.equalsIgnoreCase(FileUtils.getExtension(fileName))) {
                    FileUtils.deleteMatchingFiles(FileUtils.getParentPath(fileName)
                            , FileUtils.getFileNameWithoutExtension(fileName) + ".*");
                    WeakReferenceCache.getInstance().remove(FileUtils.getParentPath(fileName) + FileUtils.getFileNameWithoutExtension(fileName));

                }
            }
        }, 100);
    }

    /**
     * Same as loadPage but reads a file, and records its path on the page before applyIfPending
     * runs. Null on parse or I/O failure or when the root is not a page.
     */
    public static LabelPage loadFromPath(final String filePath, LabelViewSettings history) {
        XmlDocuments.XmlSerializable result = null;
        try {
            result = XmlDocuments.loadFile(filePath, history);
            if (!(result instanceof LabelPage)) {
                return null;
            }
            ((LabelPage) result).setFilePath(filePath);
            ((LabelPage) result).applyIfPending();
            return (LabelPage) result;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for an empty folder or path, a failed move or copy, or a workbook that cannot
     * be opened. cacheOnly is passed to Workbook.openWorkbook unchanged, and the folder is created
     * if missing.
     */
    public static LabelDataSource openLabelData(String dataDir, String filePath, String sheetName, boolean cacheOnly) {
        if (StringUtils.isEmpty(dataDir) || StringUtils.isEmpty(filePath)) {
            return null;
        }
        dataDir = FileUtils.ensureTrailingSeparator(dataDir);
        FileUtils.ensureDirectoryExists(dataDir);
        String extractedFileName = null;
        String filePathParent = FileUtils.getParentPath(filePath);
        // 需要把文件拷贝到数据目录
        if (!TextUtils.isEmpty(filePathParent) && !StringUtils.equalsIgnoreCase(filePathParent, dataDir)) {
            // A file outside dataDir is brought in. If its path starts with dataDir (a subfolder,
            // since the parent differs), it is moved and replaces any file of the same name;
            // otherwise it is copied with overwrite. Example: with dataDir /x/data/,
            // /x/data/in/a.xlsx is moved to /x/data/a.xlsx, and /sd/a.xlsx is copied there.
            extractedFileName = dataDir + FileUtils.getFileName(filePath);
            if (StringUtils.startsWithIgnoreCase(filePath, dataDir)) {
                FileUtils.deleteFile(extractedFileName);
                if (!FileUtils.moveFile(filePath, extractedFileName)) {
                    return null;
                }

            } else {
                if (!FileUtils.copyFileTo(filePath, extractedFileName, true)) {
                    return null;
                }
            }
            filePath = extractedFileName;

        } else if (TextUtils.isEmpty(filePathParent)) {
            // A bare file name is taken to be inside dataDir already.
            filePath = dataDir + filePath;
        }

        final String imagesDir = FileUtils.ensureTrailingSeparator(FileUtils.buildPath(filePath, null, IMAGES_SUFFIX));
        Workbook wb = Workbook.openWorkbook(filePath, imagesDir, null, cacheOnly);
        if (wb == null) {
            // Only a file that this call moved or copied is deleted on failure; a file that was
            // already in dataDir stays.
            if (extractedFileName != null) {
                FileUtils.deleteFile(filePath);
            }
            return null;
        }
        // An unknown or null sheet id falls back to the first sheet with content. The result then
        // carries that sheet's id. If the workbook has no usable sheet, it carries the requested
        // id and a null sheet, which hasSource(true) reports as no data.
        Workbook.Sheet sheet = wb.getSheetById(sheetName);
        if (sheet == null) {
            sheet = wb.getFirstContentSheet();
        }
        if (sheet != null) {
            sheetName = sheet.sheetId;
        }
        return new LabelDataSource(FileUtils.getFileName(filePath), wb, sheet, sheetName, imagesDir);
    }

    public static LabelDataSource openLabelDataInDir(String dataDir, String filePath, boolean cacheOnly) {
        return openLabelData(dataDir, filePath, null, cacheOnly);
    }

    /**
     * Uses AppDirs.dataDir, the same folder that openLabelDataAsync and writeProperty use for data
     * files.
     */
    public static LabelDataSource openLabelDataDefault(String filePath, boolean cacheOnly) {
        return openLabelData(AppDirs.dataDir, filePath, null, cacheOnly);
    }

    /**
     * Asynchronous form of openLabelData that always uses AppDirs.dataDir. Each path shown calls
     * the callback once, if a callback is given. It passes null for an empty path, a failed move
     * or copy, or a failed load. Here the file is moved rather than copied when its path lies
     * under AppDirs.appDir.
     */
    public static void openLabelDataAsync(String filePath, final String sheetName, final boolean cacheOnly, final LoadCallback callback) {
        if (TextUtils.isEmpty(filePath)) {
            if (callback != null) {
                callback.onLoaded(null);
            }
            return;
        }

        // Final copies are needed because the anonymous callback captures them; filePath itself is
        // reassigned above.
        final String filePathFinal;
        final String fileNameToDelete;
        String filePathParent = FileUtils.getParentPath(filePath);
        // 需要把文件拷贝到数据目录
        if (!TextUtils.isEmpty(filePathParent) && !StringUtils.equalsIgnoreCase(filePathParent, AppDirs.dataDir)) {
            String destPath = AppDirs.dataDir + FileUtils.getFileName(filePath);
            if (StringUtils.startsWithIgnoreCase(filePath, AppDirs.appDir)) {
                FileUtils.deleteFile(destPath);
                if (!FileUtils.moveFile(filePath, destPath)) {
                    if (callback != null) {
                        callback.onLoaded(null);
                    }
                    return;
                }

            } else {
                if (!FileUtils.copyFileTo(filePath, destPath, true)) {
                    if (callback != null) {
                        callback.onLoaded(null);
                    }
                    return;
                }

            }
            filePathFinal = destPath;
            // Recorded so that a copy made here can be deleted if the workbook fails to load; it
            // stays null when the file was already in place.
            fileNameToDelete = destPath;

        } else {
            if (TextUtils.isEmpty(filePathParent)) {
                filePath = AppDirs.dataDir + filePath;
            }
            filePathFinal = filePath;
            fileNameToDelete = null;
        }

        final String imagesDir = FileUtils.ensureTrailingSeparator(FileUtils.buildPath(filePathFinal, null, IMAGES_SUFFIX));
        Workbook.loadWorkbookAsync(filePathFinal, imagesDir, null, cacheOnly, new NetDataLoader.DocumentCallback() {
            @Override
            public void onDocument(Workbook document) {
                if (document == null) {
                    if (fileNameToDelete != null) {
                        FileUtils.deleteFile(filePathFinal);
                    }

                    if (callback != null) {
                        callback.onLoaded(null);
                    }
                    return;
                }

                Workbook.Sheet sheet = document.getSheetById(sheetName);
                if (sheet == null) {
                    sheet = document.getFirstContentSheet();
                }

                // As in openLabelData, a missing sheet keeps the requested id and gives a data
                // source whose sheet is null.
                String sheetId = (sheet != null ? sheet.sheetId : sheetName);
                LabelDataSource dataSource = new LabelDataSource(FileUtils.getFileName(filePathFinal), document, sheet, sheetId, imagesDir);
                if (callback != null) {
                    callback.onLoaded(dataSource);
                }
            }
        });
    }

    /**
     * 读取标签参数信息
     */
    public static FileInfo loadFileInfo(String fileName) {
        // Reads header values without building a page. Only direct, non-container children of the
        // root are examined. Fields that are absent keep the defaults from FileInfo(String). Any
        // Throwable gives null.
        try {
            XmlNode root = XmlNode.parseFile(fileName);
            if (root == null) {
                return null;
            }

            // The root tag must resolve to this class's own creator entry; a template of any other
            // registered element type gives null.
            if (ElementRegistry.findCreatorByTag(root.name) != PAGE_CLASS_KEY) {
                return null;
            }

            FileInfo info = new FileInfo(fileName);
            AbstractCollection children = root.children;
            if (children != null) {
                for (XmlNode child : (AbstractCollection<XmlNode>) children) {
                    if (child.type == XmlNode.NodeType.Container) {
                        continue;
                    }

                    // For each child the tests run in this order and the first match wins. Width,
                    // height, orientation and gap type are matched by the LabelViewSettings
                    // properties, the other fields by this class's properties.
                    if (LABEL_NAME_PROP.matchesName(child.name)) {
                        info.labelName = child.text;

                    } else if (INTL_NAME_PROP.matchesName(child.name)) {
                        info.internationalName = child.text;

                    } else if (LabelViewSettings.labelWidth.matchesName(child.name)) {
                        info.labelWidth = LabelViewSettings.labelWidth.getFloat(child.text);

                    } else if (LabelViewSettings.labelHeight.matchesName(child.name)) {
                        info.labelHeight = LabelViewSettings.labelHeight.getFloat(child.text);

                    } else if (LabelViewSettings.printOrientation.matchesName(child.name)) {
                        info.orientation = LabelViewSettings.printOrientation.getEnumFrom(BitmapUtils.Orientation.values(), child.text);

                    } else if (LabelViewSettings.gapType.matchesName(child.name)) {
                        info.gapType = LabelViewSettings.gapType.getEnumFrom(GapType.values(), child.text);

                    } else if (DARKNESS_PROP.matchesName(child.name)) {
                        info.printDarkness = DARKNESS_PROP.getInt(child.text);

                    } else if (LABEL_TYPE_PROP.matchesName(child.name)) {
                        info.labelType = LABEL_TYPE_PROP.getEnumFrom(LabelType.values(), child.text);

                    } else if (TEMPLATE_ID_PROP.matchesName(child.name)) {
                        // Unlike loadTemplateId, which returns the element text as it is, this
                        // passes the text through getAltString.
                        info.template = TEMPLATE_ID_PROP.getAltString(child.text);

                    } else if (DATA_FILE_PROP.matchesName(child.name)) {
                        info.dataFile = child.text;

                    }
                }
            }

            return info;

        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads only the template id: the raw text of the first direct, non-container child whose name
     * matches. Null when the file cannot be parsed, is not a page, has no such child, or any error
     * occurs.
     */
    public static String loadTemplateId(String fileName) {
        try {
            XmlNode root = XmlNode.parseFile(fileName);
            if (root == null) {
                return null;
            }

            if (ElementRegistry.findCreatorByTag(root.name) != PAGE_CLASS_KEY) {
                return null;
            }

            AbstractCollection children = root.children;
            if (children != null) {
                for (XmlNode child : (AbstractCollection<XmlNode>) children) {
                    if (child.type == XmlNode.NodeType.Container) {
                        continue;
                    }

                    if (TEMPLATE_ID_PROP.matchesName(child.name)) {
                        return child.text;
                    }
                }
            }

            return null;

        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 创建新打印模板（page document）
     */
    public static LabelPage createNewPage(PropertyHolder propertyValuesRepo, LabelViewSettings history) {
        // With a holder, every value is copied from it. Otherwise the size comes from
        // getDefaultWidth and getDefaultHeight, and the gap type and orientation from the shared
        // settings. Either way the page gets a new path in AppDirs.localDir, so saveCurrentFile
        // writes to a new file rather than the holder's.
        LabelPage doc = new LabelPage(history);
        if (propertyValuesRepo != null) {
            doc.copyFrom(propertyValuesRepo);

        } else {
            doc.setWidthDouble(doc.getDefaultWidth());
            doc.setHeightDouble(doc.getDefaultHeight());

            LabelViewSettings settings = LabelViewSettings.instance;
            doc.setGapType(settings.getGapType());
            doc.setOrientation(settings.getPrintOrientation());
        }
        doc.setFilePath(createNewFileName());
        return doc;
    }

    /**
     * Local folder, then a generated id, then .wdfx. The id later becomes the template id, because
     * saveToFile stores the base name of the path being replaced.
     */
    public static String createNewFileName() {
        return AppDirs.localDir + IdGenerator.generate() + WDFX_EXTENSION;
    }

    /**
     * Registers the new page as the listener of the settings it is given, so applySettings,
     * createNewPage and the parsers each bind their own settings to the page they build.
     */
    public LabelPage(LabelViewSettings history) {
        super(history, "Page", 2);

        history.setListener(this);
    }

    public void setViewMode(LabelView.AlignmentType viewMode) {
        this.viewMode = viewMode;
    }

    public LabelView.AlignmentType getViewMode() {
        return viewMode;
    }

    /**
     * Snapshot of the mirror layout and label size for printing. drawMirrors reads the mirror
     * mode, counts and steps from it through getLabelFile().getDocument(). Property changes made
     * after the call do not reach a snapshot already taken.
     */
    @Override
    public PrintParams getDocument() {
        PrintParams params = new PrintParams();
        params.mirrorMode = getMirrorMode();
        params.rowCount = getMirrorRowCount();
        params.colCount = getMirrorColCount();
        params.rowGap = getMirrorRowGap();
        params.colGap = getMirrorColGap();
        params.multirow = isMultirowPrint();
        params.width = getWidth2();
        params.height = getHeight();
        return params;
    }

    /**
     * Ratio test against 1.6: a 40 × 20 label gives 2.0 and is wide, while 40 × 30 gives 1.33 and
     * is neither wide nor tall.
     */
    public boolean isWideLabel() {
        return getWidth2() / getHeight() > 1.6;
    }

    public boolean isTallLabel() {
        return getHeight() / getWidth2() > 1.6;
    }

    /**
     * 获取当前数据文件版本号。
     *
     * @return 返回数据文件版本号。
     */
    public String getVersion() {
        return getRefText(VERSION_PROP);
    }

    /**
     * 判断当前数据文件版本号是否比指定版本号低。
     *
     * @return 如果当前数据文件版本号比指定版本号低，则返回 true；否则返回 false。
     */
    public boolean isVersionBefore(String version) {
        // Files with no stored version are treated as current. Otherwise the versions are compared
        // as strings, ignoring case, so "1.3" against "1.4" is true and "1.4" against "1.4" is
        // false. setLoaded relies on this before it stamps the new version.
        if (!hasProperty(VERSION_PROP)) {
            return false;
        }

        return getVersion().compareToIgnoreCase(version) < 0;
    }

    /**
     * Writes to the page's current path. With reprinting set, writeProperty embeds the data and
     * image files instead of writing their names.
     */
    public boolean saveCurrentFile(boolean reprinting) {
        return saveToFile(filePath, reprinting);
    }

    /**
     * Writes the page back to its own path without embedding files.
     */
    public boolean reloadFile() {
        return saveToFile(filePath, false);
    }

    /** A downloaded template is kept when it saves back to its file, as reloadFile checks. */
    public boolean isValid() {
        return reloadFile();
    }

    /**
     * A copy of the page's values (print parameters, size, data file) under other settings; the
     * print screens read the print parameters back from it.
     */
    public static LabelPage applySettings(LabelPage page, LabelViewSettings settings) {
        LabelPage copy = new LabelPage(settings);
        copy.copyFrom(page);
        copy.setFilePath(page.getFileName());
        return copy;
    }

    // The names the template manager uses for the controls and the data file.
    public PropertyList getControls() {
        return getItemList();
    }

    public boolean hasImages(boolean opened) {
        return hasSource(opened);
    }

    public LabelDataSource getLabelInfo() {
        return getRenderer();
    }

    /**
     * For flag labels the tail strip is cut off on its side, which leaves the editable area. A
     * tail as long as that label side or longer leaves the rectangle whole. Example: 40 × 30 with
     * a 10 mm tail to the Right gives x 0..30; with the tail Up it gives y 10..30. getTailRegion
     * returns the strip that is cut off.
     */
    @Override
    public RectF getBoundsRect() {
        RectF r = new RectF(0, 0, getWidth2(), getHeight());
        if (isFlagLabel()) {
            float tailLength = getTailLength(); // 旗帜的飘带长度
            switch (getTailDirection()) {
                case Left:
                    if (tailLength < r.right) {
                        r.left = tailLength;
                    }
                    break;
                case Right:
                    if (tailLength < r.right) {
                        r.right -= tailLength;
                    }
                    break;
                case Up:
                    if (tailLength < r.bottom) {
                        r.top = tailLength;
                    }
                    break;
                case Down:
                    if (tailLength < r.bottom) {
                        r.bottom -= tailLength;
                    }
                    break;
            }
        }
        return r;
    }

    /**
     * True after any putVariable, addVariables or non-null setVariables, even when the map is
     * empty. Only a null map passed to setVariables makes it false.
     */
    @Override
    public boolean hasVariables() {
        return (variables != null);
    }

    /**
     * With opened set, this requires a loaded data source with a sheet. Without it, only a stored
     * data file name is checked, which setDataFile stores before the workbook finishes loading.
     */
    @Override
    public boolean hasSource(boolean opened) {
        if (opened) {
            LabelDataSource dataSource = getRenderer();
            return (dataSource != null && dataSource.sheet != null);

        } else {
            return !TextUtils.isEmpty(getDataFile());
        }
    }

    /**
     * Position, alignment, printing and repeat-remind are reported as unset for the page even when
     * a value is stored, so code that asks isSet treats them as absent.
     */
    @Override
    public boolean isSet(Property prop) {
        // 页面不使用以下属性
        if (prop == LabelControl.X_PROPERTY
                || prop == LabelControl.Y_PROPERTY
                || prop == LabelControl.HOR_ALIGN_PROPERTY
                || prop == LabelControl.VER_ALIGN_PROPERTY
                || prop == LabelControl.PRINTING_PROPERTY
                || prop == REPEAT_REMIND_PROP) {
            return false;
        }

        return super.isSet(prop);
    }

    /*
     * Label data file
     */
    public String getDataFile() {
        return getRefText(DATA_FILE_PROP);
    }

    /**
     * Synchronous form of setDataFile. An empty name clears the file, the sheet and the page
     * number, and returns false only if clearing the file property fails. A non-empty name stores
     * just the file name and opens the workbook from AppDirs.dataDir with cacheOnly set. It
     * returns true even when that load gives null.
     */
    public boolean setDataFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            if (!setStringOf(DATA_FILE_PROP, null)) {
                return false;
            }

            removeValueOf(DATA_SHEET_PROP);
            removeValueOf(CURRENT_PAGE_PROP);

        } else {
            setStringOf(DATA_FILE_PROP, FileUtils.getFileName(fileName));

            setDataSource(LabelPage.openLabelDataDefault(fileName, true));
        }

        return true;
    }

    public interface ResultCallback {
        void onResult(boolean result);
    }

    /**
     * Network data files, as NetDataLoader.isNetDataFile decides, load asynchronously and report
     * through the callback later; others load at once. The file name is stored before loading, so
     * hasSource(false) is already true while a load is pending or after it fails. The callback's
     * result is setDataSource's.
     */
    public void setDataFile(String newFilePath, final ResultCallback callback) {
        if (TextUtils.isEmpty(newFilePath)) {
            if (!setStringOf(DATA_FILE_PROP, null)) {
                if (callback != null) {
                    callback.onResult(false);
                }
                return;
            }

            removeValueOf(DATA_SHEET_PROP);
            removeValueOf(CURRENT_PAGE_PROP);

            if (callback != null) {
                callback.onResult(true);
            }
        } else {
            setStringOf(DATA_FILE_PROP, FileUtils.getFileName(newFilePath));

            if (!NetDataLoader.isNetDataFile(newFilePath)) {
                LabelDataSource dataSource = LabelPage.openLabelDataDefault(newFilePath, true);
                if (callback != null) {
                    callback.onResult(setDataSource(dataSource));
                }
            } else {
                // 网络数据文件异步加载
                LabelPage.openLabelDataAsync(newFilePath, null, true, new LabelPage.LoadCallback() {
                    @Override
                    public void onLoaded(LabelDataSource dataSource) {
                        if (callback != null) {
                            callback.onResult(LabelPage.this.setDataSource(dataSource));
                        }
                    }
                });
            }
        }
    }

    /**
     * A null source, or one without a sheet, removes the current page number; a usable source
     * restarts at page 1. Either change passes through notifyChange, which resets the cached
     * PageInfo. Returns false only when the source itself could not be stored.
     */
    public boolean setDataSource(LabelDataSource dataSource) {
        if (!setPropertyValue(DATA_SHEET_PROP, dataSource)) {
            return false;
        }

        if (dataSource == null || dataSource.sheet == null) {
            removeValueOf(CURRENT_PAGE_PROP);
        } else {
            dataSource.sheet.getRowCount();
            setCurrentPage(1);
        }
        return true;
    }

    public boolean hasDataSheet() {
        LabelDataSource dataSource = getRenderer();
        return dataSource != null && dataSource.sheet != null;
    }

    /**
     * Only a LabelDataSource counts. A sheet id still stored as text, or null, reads as no data.
     */
    @Override
    public LabelDataSource getRenderer() {
        Property dataSheetProp = DATA_SHEET_PROP;
        if (getValueOf(dataSheetProp) instanceof LabelDataSource) {
            return (LabelDataSource) getValueOf(dataSheetProp);
        }
        return null;
    }

    /*
     * Page No
     */
    public int getCurrentPage() {
        return getIntOf(CURRENT_PAGE_PROP);
    }

    public boolean setCurrentPage(int pageNo) {
        return setIntValueOf(CURRENT_PAGE_PROP, pageNo);
    }

    /**
     * Returns the full path, not just the name.
     */
    @Override
    public String getFileName() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Folder of the template. drawContent and writeProperty put it in front of the stored
     * background and border names to get file paths.
     */
    @Override
    public String getLabelText() {
        return FileUtils.getParentPath(filePath);
    }

    /**
     * One page per data row, or per block of rows when syntropy mirroring puts several rows on one
     * label. Example: 2 mirror rows × 3 columns give a stride of 6, so 25 rows print on ceil(25 /
     * 6) = 5 pages. A zero stride falls back to one page per row, and without a loaded sheet there
     * is 1 page.
     */
    public int getPageCount() {
        if (!hasSource(true)) {
            return 1;
        }

        LabelDataSource svc = getRenderer();
        if (svc == null) {
            return 1;
        }
        if (isSyntropyMirror()) {
            double stride = getRowStride();
            if (stride > 0.0) {
                return (int) Math.ceil(svc.sheet.getRowCount() / stride);
            }
        }
        return svc.sheet.getRowCount();
    }

    /**
     * Rows consumed per page: mirror rows × columns in syntropy mode, else 1. Example: 2 × 3 gives
     * 6.
     */
    public int getRowStride() {
        if (isSyntropyMirror()) {
            return getMirrorRowCount() * getMirrorColCount();
        } else {
            return 1;
        }
    }

    /**
     * Computed once and cached until resetPageInfo. With no data file the children's maximum image
     * options are used. With a data file not yet loaded the page is 1 of 1. A loaded source with
     * content gives its current page and page count, each at least 1. A loaded source without a
     * sheet stores null, which is not the marker, so null is returned until the next reset.
     * Example: page 3 of a 12-row sheet gives PageInfo(this, 3, 12, 0).
     */
    @Override
    public PageInfo getImageOptions() {
        Property pageInfoProp = PAGE_INFO_PROP;
        PageInfo pageInfo = (PageInfo) getValueOf(pageInfoProp);
        if (pageInfo == EMPTY_PAGE_INFO) {
            if (hasSource(false)) {
                LabelDataSource dataSource = getRenderer();
                if (dataSource != null) {
                    Workbook.Sheet sheet = dataSource.sheet;
                    if (sheet != null) {
                        boolean hasContent = sheet.hasContent();
                        int current = hasContent && getCurrentPage() > 1 ? getCurrentPage() : 1;
                        int count = hasContent && getPageCount() > 1 ? getPageCount() : 1;
                        pageInfo = new PageInfo(this, current, count, 0);
                    } else {
                        pageInfo = null;
                    }
                } else {
                    pageInfo = new PageInfo(this, 1, 1, 0);
                }
            } else {
                pageInfo = findMaxImageOptions(true);
            }
            setPropertyValue(pageInfoProp, pageInfo);
        }
        return pageInfo;
    }

    @Override
    public void resetPageInfo() {
        setPropertyValue(PAGE_INFO_PROP, EMPTY_PAGE_INFO);
    }

    /**
     * Returns a 1-based column number, or 0 when nothing matches. The row argument is tried first
     * as a column number, and used only if that column's header equals key, ignoring case;
     * otherwise headers are scanned and the first match wins. Example: with headers Name and
     * Price, (2, "price") gives 2 directly, (5, "Name") scans and gives 1, and (1, "Qty") gives 0.
     */
    @Override
    public int indexOfName(int row, String key) {
        LabelDataSource svc = getRenderer();
        Workbook.Sheet sheet = (svc != null ? svc.sheet : null);
        if (sheet != null) {
            // 先按列序号匹配
            if ((row > 0 && row <= sheet.headers.size())
                    && StringUtils.compareIgnoreCaseNullSafe(sheet.headers.get(row - 1), key) == 0) {
                return row;
            } else {
                if (!TextUtils.isEmpty(key)) {
                    for (int i = 0, sz = sheet.headers.size(); i < sz; i++) {
                        if (StringUtils.compareIgnoreCaseNullSafe(sheet.headers.get(i), key) == 0) {
                            return (i + 1);
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Resolves one name. With a loaded sheet and a row that is not negative, the value comes from
     * the data row; else from the variables map; else from expanding brackets inside the key. The
     * data row is the current page plus the settings' index. Syntropy mirroring turns page and
     * mirror slot into a row within the block. Example: page 2, index 0, stride 6 and mirrorIndex
     * 3 give (2 - 1) * 6 + 3 + 1 = 10.
     */
    @Override
    public String formatText(int row, String key, int mirrorIndex) {
        final LabelDataSource svc = (row < 0 ? null : getRenderer());
        if (svc != null && svc.sheet != null) {
            int dataRow = getCurrentPage() + getHistory().index;
            if (isSyntropyMirror()) {
                dataRow--;
                dataRow = getRowStride() * dataRow + mirrorIndex + 1;
            }

            int column = indexOfName(row, key);
            String value;
            if (svc.sheet.hasImage(column)) {
                value = svc.sheet.getImage(dataRow, indexOfName(row, key));
            } else {
                value = svc.sheet.getText(dataRow, indexOfName(row, key));
            }
            // An empty cell falls back to expanding brackets in the key itself, and a still-null
            // result becomes empty text. A data-bound lookup therefore never returns null.
            return StringUtils.nullToEmpty(value == null ? expandVariables(0, key, mirrorIndex) : value);
        }

        if (variables != null) {
            String name = StringUtils.toUpperOrEmpty(key);
            boolean containsKey = variables.containsKey(name);
            String empty = "";
            // A name missing from the map is expanded as bracketed text with row -1, which keeps
            // nested lookups off the data sheet. For a negative row the null of a plain name is
            // passed back; for other rows it becomes empty text. A name whose stored value is a
            // Bitmap, Drawable or null also reads as empty text.
            if (!containsKey) {
                String expanded = expandVariables(-1, key, mirrorIndex);
                return (row >= 0 ? (expanded != null ? expanded : empty) : expanded);
            }
            Object value = variables.get(name);
            return (value instanceof String ? (String) value : empty);
        }
        // With no data and no variables, a plain name gives null, so expandVariables keeps it as
        // written.
        return expandVariables(0, key, mirrorIndex);
    }

    /**
     * For data-bound controls this returns the images folder plus the cell's image name, or empty
     * text when the cell has none. Otherwise it returns the raw variable object, so Bitmap and
     * Drawable values reach image controls. A missing name, or no variables at all, gives null; a
     * stored null gives empty text.
     */
    @Override
    public Object getVariableObject(int row, String key) {
        final LabelDataSource svc = (row < 0 ? null : getRenderer());
        Object empty = "";
        if (svc != null && svc.sheet != null) {
            int dataRow = getCurrentPage() + getHistory().index;
            String image = svc.sheet.getImage(dataRow, indexOfName(row, key));
            if (TextUtils.isEmpty(image)) {
                return "";
            }
            return svc.imagesDir + image;
        }
        if (variables != null) {
            String name = StringUtils.toUpperOrEmpty(key);
            if (!variables.containsKey(name)) {
                return null;
            }
            Object value = variables.get(name);
            return value != null ? value : empty;
        }
        return null;
    }

    /**
     * 展开字符串中以 [ ]、［ ］或【 】括起的引用，引用内可用逗号或换行分隔多个名称。
     */
    public String expandVariables(int row, String value, int mirrorIndex) {
        // Returns null when there is nothing to expand, so callers can tell expanded text from
        // plain text. Literal backslash-n pairs become newlines first. Each round takes the
        // earliest opening bracket of any kind and the first closing bracket of that kind after
        // it, keeps the text before it, and replaces each name inside by formatText's result. A
        // name stays as written when that result is null.
        if (TextUtils.isEmpty(value)) {
            return null;
        } else if (value.indexOf('[') < 0
                && value.indexOf('\uff3b') < 0
                && value.indexOf('\u3010') < 0) {
            return null;
        }

        String text = value.replace("\\n", "\n");
        int i = 0;
        String retVal = null;
        while (i < text.length()) {
            List<Integer> is = new ArrayList<>();
            int asciiLeft = text.indexOf('[', i);
            if (asciiLeft >= 0) {
                is.add(asciiLeft);
            }
            int fullLeft = text.indexOf('\uff3b', i);
            if (fullLeft >= 0) {
                is.add(fullLeft);
            }
            int cjkLeft = text.indexOf('\u3010', i);
            if (cjkLeft >= 0) {
                is.add(cjkLeft);
            }
            if (is.size() <= 0) {
                // Reached only after at least one expansion, because the first round always sees a
                // bracket; the text after the last bracket is appended unchanged.
                return retVal + text.substring(i);
            }

            int indexOfLeft = Collections.min(is);
            int cjkRight = -1;
            int indexOfRight = (asciiLeft < 0 ? -1 : text.indexOf(']', asciiLeft + 1));
            int fullRight = (fullLeft < 0 ? -1 : text.indexOf('\uff3d', fullLeft + 1));
            if (cjkLeft >= 0) {
                cjkRight = text.indexOf('\u3011', cjkLeft + 1);
            }
            // When the earliest opening bracket is not ASCII, the closing index switches to the
            // full-width or lenticular one; the ASCII closing index was found only after the ASCII
            // opening bracket.
            if (indexOfLeft != asciiLeft) {
                indexOfRight = (indexOfLeft == fullLeft ? fullRight : cjkRight);
            }

            if (indexOfLeft >= 0 && indexOfRight >= 0) {
                if (retVal == null) {
                    retVal = "";
                }
                retVal = retVal + text.substring(i, indexOfLeft);
                String reference = text.substring(indexOfLeft + 1, indexOfRight).replace('\uff0c', ',');
                int next;
                for (int j = 0; j < reference.length(); j = next) {
                    next = reference.indexOf(',', j);
                    int lineEnd = reference.indexOf('\n', j);
                    String s;
                    // Example: [Name,Price\nQty] with Name=A, Price=5 and Qty=2 gives "A5", a
                    // newline, then "2". A comma split moves next past the comma, and the comma is
                    // dropped. A newline split sets next to lineEnd + 1, which equals the
                    // incremented lineEnd and so appends the newline. Full-width commas were
                    // turned into ASCII ones above.
                    if (next >= 0 && (next < lineEnd || lineEnd < 0)) {
                        s = reference.substring(j, next);
                        next++;
                    } else if (lineEnd >= 0) {
                        s = reference.substring(j, lineEnd);
                        next = lineEnd + 1;
                    } else {
                        s = reference.substring(j);
                        // Setting next beyond the end stops the loop, and it can never equal
                        // lineEnd + 1 (which is 0 when there is no newline), so no newline follows
                        // the last piece.
                        next = reference.length() + 2;
                    }

                    String s2 = formatText(row, s.trim(), mirrorIndex);
                    if (s2 != null) {
                        s = s2;
                    }
                    retVal = retVal + s;
                    if (next == ++lineEnd) {
                        retVal = retVal + "\n";
                    }
                }
                i = indexOfRight + 1;
                continue;
            }

            // An opening bracket with no closing bracket ends the scan: the result is null if
            // nothing was expanded yet, otherwise the expansion so far plus the rest as written.
            if (retVal == null) {
                return null;
            }
            return retVal + text.substring(i);
        }
        return retVal;
    }

    /**
     * 将括号内形如 id=xxx、value=xxx 的引用替换为对应控件的引用文本。
     */
    @Override
    public String resolveReferences(String value) {
        // Uses the same bracket scan as expandVariables, but each name goes through
        // resolveReference, and text without brackets comes back unchanged instead of null. An
        // exception stops the scan and returns what was built so far, which is null if nothing was
        // appended yet.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        if (value.indexOf('[') < 0 && value.indexOf('\uff3b') < 0 && value.indexOf('\u3010') < 0) {
            return value;
        }

        String text = value.replace("\\n", "\n");
        String retVal = null;
        int i = 0;
        while (i < text.length()) {
            List<Integer> is = new ArrayList<>();
            int asciiLeft = text.indexOf('[', i);
            if (asciiLeft >= 0) {
                is.add(asciiLeft);
            }
            int fullLeft = text.indexOf('\uff3b', i);
            if (fullLeft >= 0) {
                is.add(fullLeft);
            }
            int cjkLeft = text.indexOf('\u3010', i);
            if (cjkLeft >= 0) {
                is.add(cjkLeft);
            }
            if (is.size() <= 0) {
                return retVal + text.substring(i);
            }

            try {
                int indexOfLeft = Collections.min(is);
                int cjkRight = -1;
                int indexOfRight = (asciiLeft < 0 ? -1 : text.indexOf(']', asciiLeft + 1));
                int fullRight = (fullLeft < 0 ? -1 : text.indexOf('\uff3d', fullLeft + 1));
                if (cjkLeft >= 0) {
                    cjkRight = text.indexOf('\u3011', cjkLeft + 1);
                }
                if (indexOfLeft != asciiLeft) {
                    indexOfRight = (indexOfLeft == fullLeft ? fullRight : cjkRight);
                }

                if (indexOfLeft >= 0 && indexOfRight >= 0) {
                    if (retVal == null) {
                        retVal = "";
                    }
                    retVal = retVal + text.substring(i, indexOfLeft);
                    String reference = text.substring(indexOfLeft + 1, indexOfRight).replace('\uff0c', ',');
                    int next;
                    for (int j = 0; j < reference.length(); j = next) {
                        next = reference.indexOf(',', j);
                        int lineEnd = reference.indexOf('\n', j);
                        String s;
                        if (next >= 0 && (next < lineEnd || lineEnd < 0)) {
                            s = reference.substring(j, next);
                            next++;
                        } else if (lineEnd >= 0) {
                            s = reference.substring(j, lineEnd);
                            next = lineEnd + 1;
                        } else {
                            s = reference.substring(j);
                            next = reference.length() + 2;
                        }

                        String resolved = resolveReference(s);
                        if (resolved != null) {
                            s = resolved;
                        }
                        retVal = retVal + s;
                        if (next == ++lineEnd) {
                            retVal = retVal + "\n";
                        }
                    }
                    i = indexOfRight + 1;
                    continue;
                }

                if (retVal == null) {
                    return null;
                }
                return retVal + text.substring(i);
            } catch (Throwable e) {
                e.printStackTrace();
                return retVal;
            }
        }
        return retVal;
    }

    /**
     * Handles one name from inside a bracket, such as id=abc or value=abc. The first child control
     * whose acceptsText accepts the part after '=' decides the result, using its transformText: id
     * gives [text], value gives [] followed by the text, and any other kind gives []. No accepting
     * control, or an empty part after '=', returns the name unchanged. A name without '=' gets its
     * brackets back, unless the page has no children.
     */
    public String resolveReference(String value) {
        List<Object> list = getItemList().getList();
        if (list != null && list.size() > 0) {
            String[] parts = StringUtils.splitByAnyChar(value, "=");
            if (parts != null && parts.length > 1) {
                String kind = parts[0];
                String ref = parts[1];
                if (StringUtils.isEmpty(ref)) {
                    return value;
                }
                for (LabelControl control : (List<LabelControl>) (List) list) {
                    if (control.acceptsText(ref)) {
                        String refText = control.transformText(ref);
                        if (StringUtils.equalsNullSafe(kind, "id")) {
                            return "[" + refText + "]";
                        }
                        if (StringUtils.equalsNullSafe(kind, "value")) {
                            return "[]" + refText;
                        }
                        return "[]";
                    }
                }
                return value;
            }
            value = "[" + value + "]";
        }
        return value;
    }

    public int getMirrorColCount() {
        return getIntOf(MIRROR_COL_COUNT_PROP);
    }

    public int getMirrorRowCount() {
        return getIntOf(MIRROR_ROW_COUNT_PROP);
    }

    public float getMirrorRowGap() {
        return getFloatOf(MIRROR_ROW_GAP_PROP);
    }

    public float getMirrorColGap() {
        return getFloatOf(MIRROR_COL_GAP_PROP);
    }

    public MirrorMode getMirrorMode() {
        return getEnumValueOf(MirrorMode.values(), MIRROR_MODE_PROP);
    }

    public boolean setMirrorMode(MirrorMode mode) {
        return setPropertyValue(MIRROR_MODE_PROP, mode);
    }

    public boolean setMirrorRowCount(int pc) {
        return setPropertyValue(MIRROR_ROW_COUNT_PROP, pc);
    }

    public boolean setMirrorColCount(int pc) {
        return setPropertyValue(MIRROR_COL_COUNT_PROP, pc);
    }

    public boolean setMirrorRowGap(float pc) {
        return setPropertyValue(MIRROR_ROW_GAP_PROP, pc);
    }

    public boolean setMirrorColGap(float pc) {
        return setPropertyValue(MIRROR_COL_GAP_PROP, pc);
    }

    /**
     * An int array stored under the draw-color property. Its length sets how many strips
     * getMirrorRects cuts the preview into, and the entry at currentCopy is the one handed out
     * while that strip is drawn.
     */
    public int[] getPrintArray() {
        return getIntArray(LabelControl.DRAW_COLOR_PROPERTY);
    }

    public boolean setPrintArray(int[] printArray) {
        return setIntArrayOf(LabelControl.DRAW_COLOR_PROPERTY, printArray);
    }

    /**
     * A missing array or an index past its end gives 0. Example: for {3, 7} while strip 1 is drawn
     * this gives 7; after drawContent resets currentCopy it gives 3.
     */
    public int getCurrentPrintArrayValue() {
        int[] array = getPrintArray();
        if (array != null) {
            int length = array.length;
            int copy = this.currentCopy;
            if (length > copy) {
                return array[copy];
            }
        }
        return 0;
    }

    /**
     * Needs both the Syntropy mode and multi-row printing. It governs paging in getPageCount and
     * formatText, while drawMirrors checks only the mode from getDocument.
     */
    public boolean isSyntropyMirror() {
        return getMirrorMode() == MirrorMode.Syntropy && isMultirowPrint();
    }

    /**
     * Cuts the scaled preview into equal strips, one per print-array entry, ordered by print
     * direction: left to right normally, right to left at 180°, top to bottom for Left90 and
     * bottom to top for Right90. Sizes are truncated to whole pixels. Example: a 300 px wide
     * preview with three entries gives x ranges 0–100, 100–200 and 200–300. Null when there is no
     * array.
     */
    public List<Rect> getMirrorRects(double scaledDisplayWidth, double scaledDisplayHeight) {
        int[] array = getPrintArray();
        if (array != null && array.length > 0) {
            int count = getPrintArray().length;
            int regionWidth = (int) (scaledDisplayWidth / count);
            int regionHeight = (int) (scaledDisplayHeight / count);
            List<Rect> rectList = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                Rect rect = null;
                if (getRotationType() == BitmapUtils.Orientation.Right90) {
                    rect = new Rect(0, (int) (scaledDisplayHeight - (i + 1) * regionHeight), (int) scaledDisplayWidth, (int) (scaledDisplayHeight - regionHeight * i));
                } else if (getRotationType() == BitmapUtils.Orientation.Rotate180) {
                    rect = new Rect((int) (scaledDisplayWidth - (i + 1) * regionWidth), 0, (int) (scaledDisplayWidth - regionWidth * i), (int) scaledDisplayHeight);
                } else if (getRotationType() == BitmapUtils.Orientation.Left90) {
                    rect = new Rect(0, regionHeight * i, (int) scaledDisplayWidth, (i + 1) * regionHeight);
                } else {
                    rect = new Rect(regionWidth * i, 0, (i + 1) * regionWidth, (int) scaledDisplayHeight);
                }
                rectList.add(rect);
            }

            return rectList;
        }

        return null;
    }

    /**
     * Receives null whenever opening or loading fails.
     */
    public interface LoadCallback {
        void onLoaded(LabelDataSource dataSource);
    }

    public boolean isMultirowPrint() {
        return validateOf(MULTIROW_PROP);
    }

    public boolean setMultirowPrint(boolean value) {
        return setPropertyValue(MULTIROW_PROP, value);
    }

    /**
     * Holds the stored relative name: the template's base name followed by the file reference
     * path. drawContent puts the template folder in front to get the file.
     */
    public String getBackgroundPath() {
        return (String) getValueOf(BACKGROUND_PROP);
    }

    public String getBorderPath() {
        return (String) getValueOf(BORDER_PROP);
    }

    /**
     * Records the name only, without loading any file. An empty name is refused and leaves the
     * border as it was.
     */
    public boolean setBorderName(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return false;
        }

        setBorderRef(FileRef.create(null, null, fileName));
        return true;
    }

    public boolean setBackgroundPath(String fileName) {
        return setBackgroundFile(fileName, false);
    }

    /**
     * If the image cannot be loaded from the URI, this returns false and leaves the background as
     * it was.
     */
    public boolean setBackgroundUri(Uri uriPath) {
        FileRef fr = loadImageFromUri(uriPath);
        if (fr == null) {
            return false;
        }

        setBackgroundRef(fr);
        return true;
    }

    /**
     * With nameOnly set, the name is wrapped in a FileRef as it is. Otherwise the image file is
     * loaded first, and a load failure leaves the background as it was.
     */
    public boolean setBackgroundFile(String fileName, boolean nameOnly) {
        if (StringUtils.isEmpty(fileName)) {
            return false;
        }

        FileRef fr = nameOnly ? FileRef.create(null, null, fileName) : loadImageFile(fileName);
        if (fr == null) {
            return false;
        }

        setBackgroundRef(fr);
        return true;
    }

    /**
     * Stores the template's base name followed by the reference path. This is the form
     * listDataFiles matches and deleteUnusedImages keeps while the name is referenced. A null
     * reference stores empty text.
     */
    public boolean setBackgroundRef(FileRef fr) {
        final String value = (fr == null) ? "" : (FileUtils.getFileNameWithoutExtension(getFileName()) + fr.path);
        return setPropertyValue(BACKGROUND_PROP, value);
    }

    public boolean setBorderRef(FileRef fr) {
        final String value = (fr == null) ? "" : (FileUtils.getFileNameWithoutExtension(getFileName()) + fr.path);
        return setPropertyValue(BORDER_PROP, value);
    }

    public float getWidth2() {
        return getFloatOf(WIDTH_PROP);
    }

    public float getHeight() {
        return getFloatOf(HEIGHT_PROP);
    }

    public boolean setWidth(double pc) {
        return setDoubleOf(WIDTH_PROP, pc);
    }

    public boolean setHeight(double pc) {
        return setDoubleOf(HEIGHT_PROP, pc);
    }

    public boolean setWidthF(float pc) {
        return setFloatOf(WIDTH_PROP, pc);
    }

    public boolean setHeightF(float pc) {
        return setFloatOf(HEIGHT_PROP, pc);
    }

    /**
     * Uses the shared settings' label height when it is positive, else 30. createNewPage uses it
     * when no holder is given, and getDefaultWidth works the same with 40.
     */
    @Override
    public double getDefaultHeight() {
        LabelViewSettings settings = LabelViewSettings.instance;
        return settings.getLabelHeight() > 0.0f ? settings.getLabelHeight() : 30.0;
    }

    @Override
    public double getDefaultWidth() {
        LabelViewSettings settings = LabelViewSettings.instance;
        return settings.getLabelWidth() > 0.0f ? settings.getLabelWidth() : 40.0;
    }

    /**
     * Takes the side that isUpright selects for the print rotation, plus one gap length for every
     * gap type except None. Example: a 40 × 30 label with an upright rotation and a 3 mm gap gives
     * 30 + 3 = 33.
     */
    public float getEffectiveWidth() {
        float width = LabelControl.isUpright(getRotationType()) ? getHeight() : getWidth2();
        switch (getGapType()) {
            case None:
                break;
            case Gap:
            case Hole:
            case Black:
                width += getGapLength();
                break;
        }
        return width;
    }

    /**
     * The other side from the one getEffectiveWidth picks, with no gap added.
     */
    public float getContentWidth() {
        return LabelControl.isUpright(getRotationType())
                ? getWidth2() : getHeight();
    }

    public GapType getGapType() {
        return getEnumValueOf(GapType.values(), GAP_TYPE_PROP);
    }

    public boolean setGapType(GapType gap) {
        return setPropertyValue(GAP_TYPE_PROP, gap);
    }

    public boolean setGapLength(double pc) {
        return setDoubleOf(GAP_LENGTH_PROP, pc);
    }

    public boolean setGapLengthF(float pc) {
        return setFloatOf(GAP_LENGTH_PROP, pc);
    }

    public float getGapLength() {
        return getFloatOf(GAP_LENGTH_PROP);
    }

    /**
     * Always Normal, so code that rotates by getOrientation treats the page as unrotated. The
     * stored print direction is reached only through getRotationType and setRotationType, which
     * call the inherited accessors directly.
     */
    @Override
    public BitmapUtils.Orientation getOrientation() {
        return BitmapUtils.Orientation.Normal;
    }

    public BitmapUtils.Orientation getRotationType() {
        return super.getOrientation();
    }

    public boolean setRotationType(BitmapUtils.Orientation rotationType) {
        return super.setOrientation(rotationType);
    }

    public int getPrintDarkness() {
        return getIntOf(DARKNESS_PROP);
    }

    public boolean setDarkness(int pc) {
        return setIntValueOf(DARKNESS_PROP, pc);
    }

    /**
     * A zero flag returns true at once. With data loaded, the flag acts as a page step: the
     * current page moves by it, clamped to 1..getPageCount, and true is returned when
     * setCurrentPage reports success. Example: on page 4 of 5, a step of +3 is clamped to 5.
     * Otherwise the inherited result is returned.
     */
    @Override
    public boolean isSelectableFlag(int flag) {
        if (flag == 0) {
            return true;
        }

        boolean checking = super.isSelectableFlag(flag);
        if (hasSource(true)) {
            getRenderer();
            int page = getCurrentPage() + flag;
            if (page < 1) {
                page = 1;
            } else if (page > getPageCount()) {
                page = getPageCount();
            }
            if (setCurrentPage(page)) {
                return true;
            }
        }
        return checking;
    }

    // The names the print screens use for the print parameters.
    public int getPrintDensity() {
        return getPrintDarkness();
    }

    public boolean setPrintDensity(int density) {
        return setDarkness(density);
    }

    public boolean setPrintSpeed(int speed) {
        return setSpeed(speed);
    }

    public float getHorizontalOffset() {
        return getHorOffset();
    }

    public boolean setHorizontalOffset(float offset) {
        return setHorOffsetF(offset);
    }

    public BitmapUtils.Orientation getPrintDirection() {
        return getRotationType();
    }

    public int getPrintSpeed() {
        return getIntOf(SPEED_PROP);
    }

    public boolean setSpeed(int pc) {
        return setIntValueOf(SPEED_PROP, pc);
    }

    public float getHorOffset() {
        return getFloatOf(HOR_OFFSET_PROP);
    }

    public boolean setHorOffset(double pc) {
        return setDoubleOf(HOR_OFFSET_PROP, pc);
    }

    public boolean setHorOffsetF(float pc) {
        return setFloatOf(HOR_OFFSET_PROP, pc);
    }

    /**
     * Millimetres converted with mmToPixels and rounded half up; for example 23.6 px becomes 24.
     */
    public int getHorOffsetPixels() {
        return (int) (getHistory().mmToPixels(getHorOffset()) + 0.5);
    }

    public float getVerticalOffset() {
        return getFloatOf(VER_OFFSET_PROP);
    }

    public boolean setVerticalOffset(double pc) {
        return setDoubleOf(VER_OFFSET_PROP, pc);
    }

    public boolean setVerticalOffsetF(float pc) {
        return setFloatOf(VER_OFFSET_PROP, pc);
    }

    public int getVerticalOffsetPixels() {
        return (int) (getHistory().mmToPixels(getVerticalOffset()) + 0.5);
    }

    public boolean isFlagLabel() {
        return validateOf(FLAG_LABEL_PROP);
    }

    public boolean setFlagLabel(boolean value) {
        return setBooleanOf(FLAG_LABEL_PROP, value);
    }

    public boolean isHorFlip() {
        return validateOf(HOR_FLIP_PROP);
    }

    public boolean setHorFlip(boolean value) {
        return setBooleanOf(HOR_FLIP_PROP, value);
    }

    public boolean isRepeatRemind() {
        return validateOf(REPEAT_REMIND_PROP);
    }

    public boolean setRepeatRemind(boolean value) {
        return setBooleanOf(REPEAT_REMIND_PROP, value);
    }

    /**
     * Null clears the whole selection through refreshLayout instead of selecting nothing.
     */
    public void setSelectedControl(LabelControl value) {
        if (value == null) {
            refreshLayout();
        } else {
            getSelection().selectControl(value);
        }
    }

    /**
     * 删除选中的控件，并在删除后选中其父控件的最后一个子控件或父控件本身。
     */
    public void deleteSelectedControl() {
        SelectionManager selection = getSelection();
        if (selection == null) {
            return;
        }
        LabelControl selected = selection.getPrimary();
        if (selected == null) {
            return;
        }
        // The parent is read before deletion, while the control is still attached; a control
        // without a parent falls back to the page.
        ControlParent parent = selected.getParent();
        if (parent == null) {
            parent = this;
        }
        selection.deleteSelected();
        if (selection.isSelectionEmpty()) {
            LabelControl next = parent.getLastChild();
            if (next != null) {
                selection.selectControl(next);
            } else if (parent != this) {
                // The page itself is never selected, so deleting the last control of the page
                // leaves nothing selected.
                selection.selectControl(parent);
            }
        }
    }

    public boolean setPageIndex(int mode) {
        return super.setOrientationValue(mode);
    }

    public TailDirection getTailDirection() {
        return getEnumValueOf(TailDirection.values(), TAIL_DIRECTION_PROP);
    }

    public boolean setTailDirection(TailDirection dir) {
        return setPropertyValue(TAIL_DIRECTION_PROP, dir);
    }

    public float getTailLength() {
        return getFloatOf(TAIL_LENGTH_PROP);
    }

    public boolean setTailLength(double pc) {
        return setDoubleOf(TAIL_LENGTH_PROP, pc);
    }

    public boolean setTailLengthF(float pc) {
        return setFloatOf(TAIL_LENGTH_PROP, pc);
    }

    /**
     * The strip taken by the tail, which is the part getBoundsRect cuts off. Example: 40 × 30 with
     * a 10 mm tail to the Right gives x 30..40. A tail as long as the label or longer makes the
     * whole label the region. Null for labels that are not flag labels.
     */
    public RectF getTailRegion() {
        if (isFlagLabel()) {
            RectF r = new RectF(0, 0, getWidth2(), getHeight());
            float tailLength = getTailLength(); // 旗帜的飘带长度
            switch (getTailDirection()) {
                case Up:
                    if (tailLength < r.bottom) {
                        r.bottom = tailLength;
                    }
                    break;
                case Down:
                    if (tailLength < r.bottom) {
                        r.top = r.bottom - tailLength;
                    }
                    break;
                case Left:
                    if (tailLength < r.right) {
                        r.right = tailLength;
                    }
                    break;
                case Right:
                    if (tailLength < r.right) {
                        r.left = r.right - tailLength;
                    }
                    break;
                default:
                    break;
            }
            return r;
        } else {
            return null;
        }
    }

    /**
     * The settings flag is set only for this serialization, so writeProperty embeds data and image
     * files when reprinting. The finally block clears it even on failure, so later saves write
     * plain names. Null on an I/O error.
     */
    public String toXmlString(boolean reprinting) {
        LabelViewSettings history = getHistory();
        history.flag = reprinting;
        try {
            return XmlDocuments.toXml(this);

        } catch (IOException e) {
            e.printStackTrace();
            return null;

        } finally {
            history.flag = false;
        }
    }

    /**
     * The template id is set to the base name of the current path before writing, even if the
     * write then fails. A page named by createNewFileName therefore keeps its generated id when
     * saved under another name. filePath points at the target while writing, and the old path is
     * restored unless the save succeeded.
     */
    public boolean saveToFile(String fileName, boolean reprinting) {
        boolean res = false;
        final LabelViewSettings history = getHistory();
        history.flag = reprinting;
        final String oldFileName = filePath;

        setTemplateId(FileUtils.getFileNameWithoutExtension(oldFileName));

        try {
            filePath = fileName;
            res = XmlDocuments.saveFile(this, fileName);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            history.flag = false;
            // 保存失败时恢复原文件路径
            filePath = res ? fileName : oldFileName;
        }
        return res;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public String getTemplateId() {
        return getRefText(TEMPLATE_ID_PROP);
    }

    public boolean setTemplateId(String templateId) {
        return setStringOf(TEMPLATE_ID_PROP, templateId);
    }

    /**
     * 获取当前语言下的标签名字，从 internationalName 属性中得到。
     */
    public String getLocalizedName() {
        return getLocalizedValue(getRefText(INTL_NAME_PROP));
    }

    /**
     * 设置当前语言下的标签名字，保存到 internationalName 属性中。
     */
    public boolean setLocalizedName(String value) {
        return setStringOf(INTL_NAME_PROP, buildLocalizedValue(getInternationalName(), value));
    }

    public String getInternationalName() {
        return getRefText(INTL_NAME_PROP);
    }

    public String getLabelName() {
        return getRefText(LABEL_NAME_PROP);
    }

    public boolean setLabelName(String value) {
        return setStringOf(LABEL_NAME_PROP, value);
    }

    public LabelType getLabelType() {
        return getEnumValueOf(LabelType.values(), LABEL_TYPE_PROP);
    }

    public boolean setLabelType(LabelType labelType) {
        return setPropertyValue(LABEL_TYPE_PROP, labelType);
    }

    /**
     * Entries are separated by |=| and have the form lang=value. The first entry whose text
     * contains the current language id supplies the part after '='. Example: en=Box|=|fr=Boite
     * with language fr gives Boite. No matching entry, or an empty string, falls back to
     * labelName.
     */
    public String getLocalizedValue(String intlValue) {
        if (TextUtils.isEmpty(intlValue)) {
            return getRefText(LABEL_NAME_PROP);
        }
        String langID = BaseApplication.getLanguage().langID;

        for (String intlValueEntry : intlValue.split("[|]=[|]")) {
            if (StringUtils.containsSafe(intlValueEntry, langID)) {
                return StringUtils.splitByAnyChar(intlValueEntry, "=")[1];
            }
        }

        return getRefText(LABEL_NAME_PROP);
    }

    /**
     * Replaces every entry that contains the language id with lang=newValue, or appends one when
     * no entry does; empty entries are dropped when joining. Example: old value en=Box, language
     * fr and new value Boite give en=Box|=|fr=Boite. A null new value stores lang= with nothing
     * after it.
     */
    public String buildLocalizedValue(String oldValue, String newValue) {
        String langID = BaseApplication.getLanguage().langID;
        String eles[] = StringUtils.isEmpty(oldValue)
                ? new String[0] : oldValue.split("[|]=[|]");
        if (newValue == null) {
            newValue = "";
        }
        if (StringUtils.containsSafe(oldValue, langID)) {
            for (int i = 0, sz = eles.length; i < sz; i++) {
                if (StringUtils.containsSafe(eles[i], langID)) {
                    eles[i] = langID + "=" + newValue;
                }
            }
            return StringUtils.joinNonEmpty("|=|", eles);
        } else {
            String[] newEles = new String[eles.length + 1];
            for (int i = 0, sz = eles.length; i < sz; i++) {
                newEles[i] = eles[i];
            }
            newEles[eles.length] = langID + "=" + newValue;
            return StringUtils.joinNonEmpty("|=|", newEles);
        }
    }

    /**
     * Companion files in the template's folder named base.*.*, such as abc.1.png next to abc.wdfx.
     * Callers put the folder in front of the names themselves.
     */
    public ArrayList<String> listDataFiles() {
        return FileUtils.listFilesMatching(FileUtils.getParentPath(filePath),
                FileUtils.getFileNameWithoutExtension(filePath) + ".*.*");
    }

    /**
     * Returns a free companion path for a new file with the given extension. Numbers from 1 up are
     * tried until base.N is not the name, minus its extension and ignoring case, of an existing
     * companion. Example: abc.wdfx with abc.1.png and abc.2.jpg present and extension png gives
     * the path built from .3.png. A missing leading dot is added; null gives null.
     */
    @Override
    public String translate(String extension) {
        if (extension == null) {
            return null;
        } else if (extension.length() > 0 && extension.charAt(0) != '.') {
            extension = "." + extension;
        }

        ArrayList<String> fileNames = listDataFiles();

        HashMap<String, Object> hashSet = new HashMap<String, Object>();
        if (fileNames != null && fileNames.size() > 0) {
            for (String fileName : fileNames) {
                hashSet.put(StringUtils.toUpperOrEmpty(FileUtils.getFileNameWithoutExtension(fileName)), null);
            }
        }

        String fileName = StringUtils.toUpperOrEmpty(FileUtils.getFileNameWithoutExtension(filePath));
        for (int i = 1; ; i++) {
            String destFile = fileName + "." + i;
            if (hashSet.containsKey(destFile)) {
                continue;
            }

            destFile = "." + i + extension;
            destFile = FileUtils.buildPath(filePath, null, destFile);
            return destFile;
        }
    }

    /**
     * Applies default values to a newly created control, chosen by its tag name: the control's own
     * default size first, then type-specific values, several taken from the shared settings. Names
     * other than the listed tags are ignored. A failed cast or setter is caught and printed, and
     * values set before it stay in place.
     */
    public final void initControlType(final String typeName, LabelControl toInit) {
        if (StringUtils.isEmpty(typeName) || toInit == null) {
            return;
        }
        try {
            LabelViewSettings history = LabelViewSettings.instance;
            switch (typeName) {
                case "Rectangle":
                    RectangleControl rectangle = ((RectangleControl) toInit);
                    rectangle.setWidthDouble(rectangle.getDefaultWidth());
                    rectangle.setHeightDouble(rectangle.getDefaultHeight());

                    rectangle.setLineWidth(rectangle.getCornerWidthDefault());
                    rectangle.setCornerWidth(rectangle.getCornerWidthLimit());
                    break;
                case "Text":
                    TextControl2 text = ((TextControl2) toInit);
                    text.setWidthDouble(text.getDefaultWidth());
                    text.setHeightDouble(text.getDefaultHeight());

                    text.setFontName(text.getDefaultFontName());
                    text.setFontHeight(text.getDefaultHeight2());

                    text.setAutoReturn(history.getAutoReturn());
                    text.setAutoHeight(history.isAutoHeight());
                    break;
                case "Barcode":
                    BarcodeControl barcode = ((BarcodeControl) toInit);
                    barcode.setWidthDouble(barcode.getDefaultWidth());
                    barcode.setHeightDouble(barcode.getDefaultHeight());
                    barcode.setFontName(barcode.getDefaultFontName());
                    barcode.setFontHeight(barcode.getDefaultHeight2());
                    barcode.setBarcodeType(LabelViewSettings.instance.getBarcodeType());
                    break;
                case "Qrcode":
                    Barcode2DItem barcode2d = ((Barcode2DItem) toInit);
                    barcode2d.setWidthDouble(barcode2d.getDefaultWidth());
                    barcode2d.setHeightDouble(barcode2d.getDefaultHeight());
                    LabelViewSettings settings = LabelViewSettings.instance;
                    barcode2d.setZoneSize(settings.getZoneSize());
                    barcode2d.setEccLevel(settings.getEccLevel());
                    break;
                case "Line":
                    LineItem line = ((LineItem) toInit);
                    line.setWidthDouble(line.getDefaultWidth());
                    line.setHeightDouble(line.getDefaultHeight());

                    line.setRotatedSize(0.25f, 0.25f);
                    break;
                case "Table":
                    TableControl table = ((TableControl) toInit);
                    table.setWidthDouble(table.getDefaultWidth());
                    table.setHeightDouble(table.getDefaultHeight());
                    table.fitToWidth(table.getDefaultCellSize());

                    table.setRowCount(table.getDimensionCount());
                    table.setColumnCount(table.getCellTypeCount());
                    break;
                case "Image":
                    ImageControl image = ((ImageControl) toInit);
                    image.setWidthDouble(image.getDefaultWidth());
                    image.setHeightDouble(image.getDefaultHeight());
                    LabelViewSettings settings1 = LabelViewSettings.instance;
                    image.setTile(settings1.isImageTile());
                    image.trySetColorMode(settings1.getColorMode());
                    image.trySetThreshold(settings1.getThreshold());
                    break;
                case "Time":
                    DateTimeControl time = ((DateTimeControl) toInit);
                    time.setWidthDouble(time.getDefaultWidth());
                    time.setHeightDouble(time.getDefaultHeight());

                    time.setFontName(time.getDefaultFontName());
                    time.setFontHeight(time.getDefaultHeight2());

                    time.setAutoReturn(history.getAutoReturn());
                    time.setAutoHeight(history.isAutoHeight());
                    time.setDateFormat(history.getDateFormat());
                    time.setTimeFormat(history.getTimeFormat());
                    break;
                case "ArcText":
                    ArcText arcText = ((ArcText) toInit);
                    arcText.setWidthDouble(arcText.getDefaultWidth());
                    arcText.setHeightDouble(arcText.getDefaultHeight());

                    arcText.setFontName(arcText.getDefaultFontName());
                    arcText.setFontHeight(arcText.getDefaultHeight2());

                    arcText.setAutoReturn(history.getAutoReturn());
                    arcText.setAutoHeight(false);
                    arcText.setAutoHeight(arcText.isAutoHeight());
                    break;
                case "Logo":
                    LogoItem logo = ((LogoItem) toInit);
                    logo.setWidthDouble(logo.getDefaultWidth());
                    logo.setHeightDouble(logo.getDefaultHeight());
                    LabelViewSettings settings2 = LabelViewSettings.instance;
                    logo.setTile(settings2.isImageTile());
                    // Logos always start in original colour mode, instead of the shared
                    // colour-mode setting that images use.
                    logo.trySetColorMode(ImageControl.ColorMode.Original);
                    logo.trySetThreshold(settings2.getThreshold());
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 按标签名称创建子控件，并按默认设置初始化。
     */
    public LabelControl createChildControl(String typeName) {
        if (TextUtils.isEmpty(typeName)) {
            return null;
        }
        try {
            Object obj = ElementRegistry.createByTag(getHistory(), typeName);
            if (!(obj instanceof LabelControl)) {
                return null;
            }
            LabelControl child = (LabelControl) obj;
            // resetAll runs first, so the values set by initControlType are the ones left in
            // place. Any failure in creation or setup gives null.
            child.resetAll();
            initControlType(typeName, child);
            return child;

        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Like createChildControl but by class, and without initControlType, so only the reset
     * defaults apply. Any failure gives null.
     */
    public <T extends LabelControl> T createControl(Class<T> ctrlClass) {
        try {
            Object obj = ElementRegistry.createInstance(getHistory(), ctrlClass);
            if (obj == null) {
                return null;
            }
            LabelControl control = (LabelControl) obj;
            control.resetAll();
            return (T) control;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * A path is a list of child indices separated by dots, starting at the page. "" is the page,
     * "2" its third child, and "0.1" the second child of the first child. A negative, out-of-range
     * or non-numeric part, or a step into a control that is not a ControlParent, gives null.
     * getControlPath builds the same form.
     */
    public LabelControl findControlByPath(String path) {
        if (path == null) {
            return null;
        }
        if (path.isEmpty()) {
            return this;
        }
        String[] indexes = StringUtils.splitByChar(path, '.');
        if (indexes != null && indexes.length > 0) {
            try {
                int length = indexes.length;
                LabelControl control = this;
                for (int i = 0; i < length; i++) {
                    int index = Integer.parseInt(indexes[i]);
                    if (!(control instanceof ControlParent)) {
                        return null;
                    }
                    PropertyList children = ((ControlParent) control).getItemList();
                    if (index < 0 || index >= children.size()) {
                        return null;
                    }
                    Object child = children.get(index);
                    if (!(child instanceof LabelControl)) {
                        return null;
                    }
                    control = (LabelControl) child;
                }
                return control;
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Walks up through the parents and puts each index and a dot in front, then drops the trailing
     * dot at the top. Example: the second child of the page's first child gives "1.", then "0.1.",
     * then "0.1". Null when a control is missing from its parent's list; a control with no parent
     * gives "" like the page.
     */
    public String getControlPath(LabelControl control) {
        if (control == null) {
            return null;
        }
        String path = "";
        if (control == this) {
            return "";
        }
        while (true) {
            ControlParent parent = control.getParent();
            if (parent == null) {
                return !path.isEmpty() ? path.substring(0, path.length() - 1) : path;
            }
            int index = parent.getItemList().indexOf(control);
            if (index < 0) {
                return null;
            }
            path = index + "." + path;
            control = parent;
        }
    }

    /**
     * Only null, String, Bitmap or Drawable values are stored; others are ignored without notice.
     * Keys are upper-cased, so formatText finds them whatever their case. The map is created on
     * first use, and the environment is marked as changed after a store.
     */
    public LabelPage putVariable(String name, Object value) {
        if (value == null || value instanceof String || value instanceof Bitmap || value instanceof Drawable) {
            if (variables == null) {
                variables = new HashMap<>();
            }
            variables.put(StringUtils.toUpperOrEmpty(name), value);
            markChanged();
        }
        return this;
    }

    /**
     * Merges into the current map, skipping null values and replacing entries with the same
     * upper-cased key. A null map changes nothing, but still marks a change when variables exist.
     */
    public LabelPage addVariables(Map<String, String> map) {
        if (map == null) {
            if (variables == null) {
                return this;
            }
        } else {
            if (variables == null) {
                variables = new HashMap<>(map.size());
            }
            HashMap<String, Object> added = new HashMap<>();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = StringUtils.toUpperOrEmpty(entry.getKey());
                Object value = entry.getValue();
                if ((value == null || value instanceof String || value instanceof Bitmap || value instanceof Drawable)
                        && value != null) {
                    added.put(key, value);
                }
            }
            if (added.size() > 0) {
                variables.putAll(added);
            }
        }
        markChanged();
        return this;
    }

    /**
     * Replaces the whole map. Unlike addVariables, null values are kept, and formatText reads them
     * as empty text. A null map drops the map, so hasVariables becomes false and formatText goes
     * back to bracket expansion.
     */
    public LabelPage setVariables(Map<String, String> map) {
        if (map == null) {
            if (variables == null) {
                return this;
            }
            variables = null;
        } else {
            variables = new HashMap<>(map.size());
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = StringUtils.toUpperOrEmpty(entry.getKey());
                Object value = entry.getValue();
                if (value == null || value instanceof String || value instanceof Bitmap || value instanceof Drawable) {
                    variables.put(key, value);
                }
            }
        }
        markChanged();
        return this;
    }

    public LabelPage clearVariables() {
        return setVariables(null);
    }

    // The names the print screens use for the variables.
    public LabelPage setDataMap(Map<String, String> map) {
        return setVariables(map);
    }

    public LabelPage clearDataMap() {
        return clearVariables();
    }

    public LabelPage putVariables(Map<String, String> map) {
        return addVariables(map);
    }

    public LabelPage resetVariables() {
        return clearVariables();
    }

    /**
     * After the inherited handling, any change to the data file, the data sheet or the current
     * page clears the cached PageInfo, so getImageOptions recomputes page numbering on its next
     * call.
     */
    @Override
    public void notifyChange(Property prop, Object oldValue, Object newValue, Notifying.Action action) {
        super.notifyChange(prop, oldValue, newValue, action);

        if (prop == DATA_FILE_PROP || prop == DATA_SHEET_PROP || prop == CURRENT_PAGE_PROP) {
            resetPageInfo();
        }
    }

    /**
     * Signals that lookup inputs changed by marking the environment property, which is what the
     * variable setters call.
     */
    public void markChanged() {
        markEnvironmentChanged(LabelControl.ENVIRONMENT_PROPERTY);
    }

    /**
     * Clears the selection before the inherited reset.
     */
    @Override
    public void onReset() {
        refreshLayout();
        super.onReset();
    }

    /**
     * Migrates values read from older files, then stamps the current version. The checks must come
     * before that final write, because isVersionBefore reads the stored version. Example: in a 1.0
     * file, darkness 8 becomes 7 and speed 3 becomes 2, while darkness 0 or 20 becomes 255. A 1.2
     * file also turns off mirroring on labels that are not flag labels and drops the extra
     * label-type value. The version is written even when loaded is false.
     */
    @Override
    public void setLoaded(boolean loaded) {
        super.setLoaded(loaded);
        if (loaded) {
            if (isVersionBefore("1.1")) {
                // 旧版本的打印浓度和速度按 1 起始存储
                if (hasProperty(DARKNESS_PROP)) {
                    int darkness = getPrintDarkness();
                    if (darkness >= 1 && darkness <= 15) {
                        setDarkness(darkness - 1);
                    } else {
                        setDarkness(255);
                    }
                }
                if (hasProperty(SPEED_PROP)) {
                    int speed = getPrintSpeed();
                    if (speed >= 1 && speed <= 5) {
                        setSpeed(speed - 1);
                    } else {
                        setSpeed(255);
                    }
                }
            }
            if (isVersionBefore("1.4")) {
                if (!isFlagLabel()) {
                    setMirrorMode(MirrorMode.None);
                }
                if (isVersionBefore("1.3")) {
                    if (hasBinding()) {
                        setBinding(true);
                    }
                    removeValueOf(LABEL_TYPE_EXTRA_PROP);
                }
            }
        }
        Property versionProp = VERSION_PROP;
        setPropertyValue(versionProp, versionProp.value);
    }

    /**
     * Runs updateImageProperty on the background and border and saveImageProperty on the data file
     * with AppDirs.dataDir. It then opens the data: network files asynchronously, storing the
     * source when it arrives, and others at once with cacheOnly set. Without a data file the sheet
     * value is cleared. The inherited step repeats while it reports changes, at most five times.
     * The result says whether anything changed; a later asynchronous load is not counted.
     */
    @Override
    public boolean applyIfPending() {
        boolean changed = updateImageProperty(BACKGROUND_PROP);
        if (updateImageProperty(BORDER_PROP)) {
            changed = true;
        }
        Property dataFileProp = DATA_FILE_PROP;
        String dataDir = AppDirs.dataDir;
        if (saveImageProperty(dataFileProp, dataDir)) {
            changed = true;
        }
        int count = 0;
        if (hasSource(false)) {
            String dataFile = getDataFile();
            if (NetDataLoader.isNetDataFile(dataFile)) {
                openLabelDataAsync(dataFile, getRefText(DATA_SHEET_PROP), true, new LoadCallback() {
                    @Override
                    public void onLoaded(LabelDataSource dataSource) {
                        LabelPage.this.setPropertyValue(DATA_SHEET_PROP, dataSource);
                    }
                });
            } else {
                Property dataSheetProp = DATA_SHEET_PROP;
                setPropertyValue(dataSheetProp, openLabelData(dataDir, dataFile, getRefText(dataSheetProp), true));
            }
        } else {
            setPropertyValue(DATA_SHEET_PROP, null);
        }
        while (count < 5 && super.applyIfPending()) {
            count++;
            changed = true;
        }
        return changed;
    }

    /**
     * 删除当前模板目录中没有用到的关联文件。
     */
    public void deleteUnusedImages() {
        HashMap<String, String> usedFiles = new HashMap<>();
        // Names are compared upper-cased, matching the keys collectTexts writes. Every companion
        // file that is not referenced is deleted, together with its cache entry keyed by folder
        // plus base name.
        collectTexts(usedFiles);
        ArrayList<String> fileNames = listDataFiles();
        if (fileNames != null && fileNames.size() > 0) {
            String dir = FileUtils.getParentPath(filePath);
            for (String fileName : fileNames) {
                if (!usedFiles.containsKey(StringUtils.toUpperOrEmpty(fileName))) {
                    FileUtils.deleteFile(dir + fileName);
                    WeakReferenceCache.getInstance().remove(dir + FileUtils.getFileNameWithoutExtension(fileName));
                }
            }
        }
    }

    /**
     * Adds the background and border names, with upper-cased keys, to those the children report,
     * so deleteUnusedImages keeps those files. Values that are not Strings, such as a null
     * default, are skipped.
     */
    @Override
    public void collectTexts(Map<String, String> textCollector) {
        super.collectTexts(textCollector);

        if (getValueOf(BACKGROUND_PROP) instanceof String) {
            String backgroundFileName = getBackgroundPath();
            if (!TextUtils.isEmpty(backgroundFileName)) {
                textCollector.put(StringUtils.toUpperOrEmpty(backgroundFileName), backgroundFileName);
            }
        }
        if (getValueOf(BORDER_PROP) instanceof String) {
            String borderFileName = getBorderPath();
            if (!TextUtils.isEmpty(borderFileName)) {
                textCollector.put(StringUtils.toUpperOrEmpty(borderFileName), borderFileName);
            }
        }
    }

    /**
     * Three kinds of property get custom output. The data file is written as its name, or with the
     * settings flag set as a data URL built from the file in AppDirs.dataDir; an empty name writes
     * an empty element. The data sheet is written as the loaded source's sheet id, or empty text
     * when nothing is loaded. Background and border lose a trailing _dtmp, and are embedded the
     * same way when the flag is set.
     */
    @Override
    public void writeProperty(XmlSerializer serializer, Property prop, String prefix) throws IOException {
        Property backgroundProp = BACKGROUND_PROP;
        if (prop != backgroundProp && prop != BORDER_PROP) {
            Property dataFileProp = DATA_FILE_PROP;
            String text = "";
            if (prop == dataFileProp) {
                String dataFile = getDataFile();
                if (!TextUtils.isEmpty(dataFile)) {
                    if (getHistory().flag) {
                        text = LabelControl.encodeDataUrl(AppDirs.dataDir + dataFile, dataFile);
                    } else {
                        text = dataFile;
                    }
                }
                XmlDocuments.writeTextElement(serializer, prop.name, text, prefix);
            } else if (prop == DATA_SHEET_PROP) {
                LabelDataSource dataSource = getRenderer();
                String sheetId = dataSource != null ? dataSource.sheetId : text;
                XmlDocuments.writeTextElement(serializer, prop.name, sheetId, prefix);
            } else {
                super.writeProperty(serializer, prop, prefix);
            }
        } else {
            String fileName;
            if (prop == backgroundProp) {
                fileName = getBackgroundPath();
            } else {
                fileName = getBorderPath();
            }
            if (getHistory().flag) {
                String value = LabelControl.encodeDataUrl(getLabelFile().getLabelText() + fileName,
                        FileUtils.getExtension(StringUtils.removeSuffixIgnoreCase(fileName, "_dtmp")));
                XmlDocuments.writeTextElement(serializer, prop.name, value, prefix);
            } else {
                String value = StringUtils.removeSuffixIgnoreCase(fileName, "_dtmp");
                XmlDocuments.writeTextElement(serializer, prop.name, value, prefix);
            }
        }
    }

    @Override
    public ElementRegistry.CreatorEntry getConverter() {
        return PAGE_CLASS_KEY;
    }

    @Override
    public LabelControl applyDrag(HitArea area, float x, float y, Map<LabelControl, Boolean> selectionSet) {
        // The page itself is never dragged.
        return null;
    }

    /**
     * With LT2RB mirroring, when nothing but the page was hit, the point is reflected through the
     * centre of getBoundsRect and tested again, matching the 180° copy that drawRotated paints.
     * Example: bounds of 40 × 30 map (35, 25) to (5, 5). The caller's PointF is changed in place.
     * A hit on the copy is reported as Inside that control.
     */
    @Override
    public HitResult hitTest(PointF point) {
        HitResult hitResult = super.hitTest(point);
        if ((hitResult == null || hitResult.control == this) && getMirrorMode() == MirrorMode.LT2RB) {
            RectF bounds = getBoundsRect();
            point.x = bounds.centerX() * 2.0f - point.x;
            point.y = bounds.centerY() * 2.0f - point.y;
            HitResult result2 = super.hitTest(point);
            if (result2 != null && result2.control != this) {
                hitResult = new HitResult(HitArea.Inside, result2.control, true);
            }
        }

        return hitResult;
    }

    /**
     * Only clears the selection.
     */
    public void refreshLayout() {
        getSelection().clearSelection();
    }

    @Override
    public LabelControl getRoot() {
        return this;
    }

    /**
     * Insertion-ordered, so groups come out in the order their names are first added.
     */
    public Map<String, ChildGroup> getControlGroups() {
        LinkedHashMap<String, ChildGroup> groups = new LinkedHashMap<>();
        collectChildProperties(groups);
        return groups;
    }

    /**
     * Files a control under the names it uses. With a loaded sheet, a name matching a column is
     * filed under that column's header; without a sheet, a name present among the variables is
     * filed under itself. Otherwise a name without '[' is filed whole, and bracketed text is filed
     * under each name inside each [ ] pair, split at commas and newlines. Only ASCII brackets
     * count here. Example: "[Name, Price]" files the control under NAME and PRICE.
     */
    @Override
    public void insertControl(LabelControl control, int row, String typeName, Map<String, ChildGroup> groups) {
        final LabelDataSource dataSource = (row < 0 ? null : getRenderer());
        if (dataSource != null && dataSource.sheet != null) {
            int dataIndex = indexOfName(row, typeName);
            if (dataIndex > 0) {
                addControlEntry(groups, control, dataSource.sheet.headers.get(dataIndex - 1));
                return;
            }
        } else if (variables != null) {
            if (variables.containsKey(StringUtils.toUpperOrEmpty(typeName))) {
                addControlEntry(groups, control, typeName);
                return;
            }
        }

        if (TextUtils.isEmpty(typeName)) {
            return;
        }
        // 不包含 [ 时整体作为一个名称
        if (typeName.indexOf('[') < 0) {
            addControlEntry(groups, control, typeName);
            return;
        }

        int indexOfRight;
        for (int i = 0; i < typeName.length(); i = indexOfRight + 1) {
            int indexOfLeft = typeName.indexOf('[', i);
            indexOfRight = (indexOfLeft < 0 ? -1 : typeName.indexOf(']', indexOfLeft + 1));
            if (indexOfLeft < 0 || indexOfRight < 0) {
                break;
            }
            String reference = typeName.substring(indexOfLeft + 1, indexOfRight).replace('\uff0c', ',');
            // 引用中可能用逗号或换行分隔多个名称
            int next;
            for (int refIndex = 0; refIndex < reference.length(); refIndex = next) {
                next = reference.indexOf(',', refIndex);
                int lineEnd = reference.indexOf('\n', refIndex);
                String refText;
                if (next >= 0 && (next < lineEnd || lineEnd < 0)) {
                    refText = reference.substring(refIndex, next);
                    next++;	// 越过逗号
                } else if (lineEnd >= 0) {
                    refText = reference.substring(refIndex, lineEnd);
                    next = lineEnd + 1;	// 越过换行符
                } else {
                    refText = reference.substring(refIndex);
                    // Past the end of the reference, which stops the inner loop.
                    next = reference.length() + 2;
                }
                addControlEntry(groups, control, refText.trim());
            }
        }
    }

    /**
     * Draws in layers. First the base: plain white when printing, otherwise a background image
     * scaled to the label, or a filled rounded rectangle with an outline whose colour depends on
     * the selection. Then the border image, the greyed tail region in the editor, and the grid
     * when editing with cell alignment. Last come the children with their mirror copies.
     * currentCopy is 0 again on return.
     */
    @Override
    public void drawContent(DrawContext drawContext) {
        float scaledWidth = drawContext.scaledWidth;
        float scaledHeight = drawContext.scaledHeight;
        Paint paint = drawContext.paint;

        // 打印时不绘制背景和边框
        if (drawContext.drawMode == DrawMode.Print) {
            drawContext.canvas.drawColor(Color.WHITE);

        } else {
            if (isModified()) {
                drawContext.canvas.rotate(getRotationType().value(), drawContext.scaledWidth / 2.0f, drawContext.scaledHeight / 2.0f);
            }

            String backgroundFile = getLabelFile().getLabelText() + getBackgroundPath();
            Bitmap bitmap;
            if (FileUtils.isExistingFilePath(backgroundFile)) {
                bitmap = BitmapUtils.loadBitmap(backgroundFile);
            } else {
                bitmap = null;
            }

            LabelViewSettings history = getHistory();
            float rx = history.mmToPixels(0.0f);
            RectF rr = new RectF(0, 0, getScaledWidth(), getScaledHeight());
            if (bitmap == null) {	// 没有背景图片，画底色和边框
                paint.setColor(history.defaultIndex);
                paint.setStyle(Paint.Style.FILL);
                drawContext.canvas.drawRoundRect(rr, rx, rx, paint);

                if (getSelection().getCount() == 0 && getPageMode() != SelectionManager.SelectionMode.None) {
                    paint.setColor(LabelControl.borderSingleColor);

                } else {
                    paint.setColor(LabelControl.borderLabelColor);
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1);
                drawContext.canvas.drawRoundRect(rr, rx, rx, paint);

            } else {// 按标签大小缩放绘制背景图片
                Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                Rect dstRect = new Rect(0, 0, (int) getScaledWidth(), (int) getScaledHeight());
                drawContext.canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

                // The background is loaded from disk on every draw and recycled right after use.
                bitmap.recycle();

            }
        }

        String borderFile = getLabelFile().getLabelText() + getBorderPath();
        Bitmap bitmap = null;
        if (FileUtils.isExistingFilePath(borderFile)) {
            bitmap = BitmapUtils.loadBitmap(borderFile);
            if (bitmap != null) {
                int width0 = bitmap.getWidth();
                int height0 = bitmap.getHeight();
                // The middle band of the border image, from 33% to 67% of each side, is the part
                // drawStretchedBitmap repeats; the corners outside it keep their proportions.
                int x1 = (int) (width0 * 0.33);
                int y1 = (int) (height0 * 0.33);
                int x2 = (int) (width0 * 0.67);
                int y2 = (int) (height0 * 0.67);
                float minWith = width0 / 20.0f;
                float minHeight = height0 / 20.0f;
                float labelWidth = getWidth2();
                float labelHeight = getHeight();
                // When the label is at least a twentieth of the image in both directions, the
                // scale is mmToPixels(1) / 20; otherwise the smaller of the two size ratios is
                // used. drawStretchedBitmap still limits it to the scale that fits the image in
                // the label.
                double viewportZoom = labelWidth >= minWith && labelHeight >= minHeight ?
                        getHistory().mmToPixels(1) / 20.0f : Math.min((double) (minWith / labelWidth), (double) (minHeight / labelHeight));
                drawStretchedBitmap(drawContext.canvas, bitmap, x1, y1, x2, y2, viewportZoom, true);
            }
        }

        if (isFlagLabel()) {
            if (drawContext.drawMode == DrawMode.Editor) {
                drawTailRegion(drawContext);
            }
        }

        // 编辑模式下显示背景网格
        final LabelViewSettings history = LabelViewSettings.instance;
        if (history.isSupportGrid()) {
            if (getViewMode() == LabelView.AlignmentType.CellAlignment && drawContext.drawMode == DrawMode.Editor) {
                // Lines fall at every grid step, starting one step in and never on the label
                // edges. For flag labels the tail length is taken off the width. Example: a 20 px
                // step over 100 px draws vertical lines at 20, 40, 60 and 80.
                float rectSize = getHistory().mmToPixels(history.getGridSize());

                float contentWidth = isFlagLabel() ? getScaledWidth() - getHistory().mmToPixels(getTailLength()) : getScaledWidth();
                float contentHeight = getScaledHeight();

                int gridColor = history.getGridColor();
                Paint gridPaint = new Paint();
                gridPaint.setColor(gridColor);
                for (int i = 1; i < contentWidth / rectSize; i++) {
                    drawContext.canvas.drawLine(i * rectSize, 0, i * rectSize, contentHeight, gridPaint);
                }
                for (int j = 1; j < contentHeight / rectSize; j++) {
                    drawContext.canvas.drawLine(0, j * rectSize, contentWidth, j * rectSize, gridPaint);
                }
            }
        }

        List<Rect> tempRects = getMirrorRects(scaledWidth, scaledHeight);
        // Outside printing, each print-array entry gets its own clipped strip, and currentCopy
        // tells the children which entry they are drawing. Printing, and pages without an array,
        // draw the children once.
        if (!(drawContext.drawMode == DrawMode.Print) && tempRects != null && tempRects.size() > 0) {
            for (int i = 0; i < tempRects.size(); i++) {
                currentCopy = i;

                drawContext.canvas.save();
                drawContext.canvas.clipRect(tempRects.get(i));

                super.drawContent(drawContext);
                drawRotated(drawContext);
                drawMirrors(drawContext);

                drawContext.canvas.restore();
            }

        } else {
            super.drawContent(drawContext);
            drawRotated(drawContext);
            drawMirrors(drawContext);
        }

        currentCopy = 0;
    }

    /**
     * With LT2RB mirroring, draws the children a second time, rotated 180° about the centre of the
     * bounds in pixels. hitTest maps points on this copy back to the original.
     */
    public final void drawRotated(DrawContext drawContext) {
        if (getMirrorMode() == MirrorMode.LT2RB) {
            RectF bounds = getBoundsRect();
            final RectF rectF = getHistory().mmToPixelsRectF(bounds);

            drawContext.canvas.rotate(180.0f, rectF.centerX(), rectF.centerY());
            super.drawChildren(drawContext);
        }
    }

    /**
     * 旗帜飘带区域不能选中和编辑，界面显示为灰色
     */
    public final void drawTailRegion(DrawContext drawContext) {
        if (isFlagLabel()) {
            RectF region = getTailRegion();

            if (region != null) {
                Paint paint = new Paint();
                // A translucent black fill covers the tail. The notice text is sized to a sixth of
                // the region's height and laid out in a box of 60% × 40% of the region, starting
                // 20% in and 30% down.
                paint.setColor(Color.argb(64, 0, 0, 0));
                RectF viewRegion = getHistory().mmToPixelsRectF(region);
                drawContext.canvas.drawRect(viewRegion, paint);

                TextPaint tp = new TextPaint();
                tp.setColor(Color.WHITE);
                tp.setTextSize(viewRegion.height() / 6.0f);

                final String text = ResourceUtils.getString(R.string.DzLabelEditor_tail_region_cannot_edit);

                FontUtils info = new FontUtils(tp, text, FontSizes.toMillimetres(3.0),
                        0, 0, TextControl.AutoReturnMode.Char,
                        LabelControl.HorAlign.Center, LabelControl.VerAlign.Center,
                        viewRegion.width() * 0.6f, viewRegion.height() * 0.4f);
                info.draw(drawContext.canvas, tp, viewRegion.left + viewRegion.width() * 0.2f,
                        viewRegion.top + viewRegion.height() * 0.3f);
            }
        }
    }

    /**
     * Renders the whole page off screen. Date-time controls are refreshed first when
     * propagateRefresh reports it. The settings are then copied from their parent and pending
     * changes applied. A bitmap of the scaled size, rounded to whole pixels, is drawn in Print or
     * Preview mode. Null when the bitmap cannot be created or drawing throws; in the second case
     * the partly drawn bitmap is recycled.
     */
    public Bitmap renderBitmap(boolean print) {
        if (propagateRefresh(false)) {
            propagateDateTimeChanged(new Date(), true, true);
        }

        LabelViewSettings history = getHistory();
        history.copyFromParent();
        applyPendingChange();

        int width = (int) (getScaledWidth() + 0.5);
        int height = (int) (getScaledHeight() + 0.5);

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        boolean success = false;
        try {
            Canvas canvas = new Canvas(bitmap);
            DrawContext drawContext = new DrawContext(canvas, print ? DrawMode.Print : DrawMode.Preview);
            drawContent(drawContext);
            success = true;

            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        } finally {
            if (!success) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                bitmap = null;
            }
        }
    }

    /**
     * In syntropy mode, draws the children again in each cell of the rows × columns grid, shifted
     * by the column and row steps from the print parameters, converted with mmToPixels. Cell (0,
     * 0) is skipped because the children were just drawn there. Example: 2 rows × 3 columns add
     * five copies.
     */
    public final void drawMirrors(DrawContext drawContext) {
        PrintParams document = getLabelFile().getDocument();
        if (document == null || document.getMirrorMode() != MirrorMode.Syntropy) {
            return;
        }

        int rowCount = document.getRowCount();
        int colCount = document.getColCount();
        double colStride = document.getColumnStep();
        double rowStride = document.getRowStep();

        for (int i = 0; i < rowCount; i++) {
            double top = i * rowStride;
            for (int j = 0; j < colCount; j++) {
                if (j == 0 && i == 0) {
                    continue;
                }

                drawContext.canvas.save();
                drawContext.canvas.translate(getHistory().mmToPixels(j * colStride), getHistory().mmToPixels(top));
                super.drawChildren(drawContext);
                drawContext.canvas.restore();
            }
        }
    }

    /**
     * Nine-slice drawing of a frame image across the label. The four corners outside the inner
     * rectangle are scaled, and when tiled is set the edge strips between them are repeated; the
     * middle is not drawn. The scale is the given one, or 1 when it is not positive, but never
     * more than the scale that fits the whole image in the label.
     */
    public final void drawStretchedBitmap(Canvas canvas, Bitmap bitmap, int innerLeft, int innerTop, int innerRight, int innerBottom, double scale, boolean tiled) {
        if (bitmap == null) {
            return;
        }

        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        double viewWidth = getHistory().mmToPixels(getWidth2());
        double viewHeight = getHistory().mmToPixels(getHeight());
        double bitmapWidth = originalWidth;
        double bitmapHeight = originalHeight;
        double destScale = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
        if (!(scale > 0.0)) {
            scale = 1.0;
        }
        if (!(scale > destScale)) {
            destScale = scale;
        }

        int scaledWidth = (int) Math.floor(bitmapWidth * destScale);
        int scaledHeight = (int) Math.floor(bitmapHeight * destScale);

        int srcLeft = (int) Math.floor(innerLeft);
        int srcTop = (int) Math.floor(innerTop);
        int srcRight = (int) Math.ceil(innerRight);
        int srcBottom = (int) Math.ceil(innerBottom);
        int centerWidth = srcRight - srcLeft;
        int centerHeight = srcBottom - srcTop;

        int scaledLeft = (int) Math.floor(srcLeft * destScale);
        int scaledTop = (int) Math.floor(srcTop * destScale);
        int scaledRight = (int) Math.ceil(srcRight * destScale);
        int scaledBottom = (int) Math.ceil(srcBottom * destScale);
        int stretchedWidth = scaledRight - scaledLeft;
        int stretchHeight = scaledBottom - scaledTop;

        // The right and bottom corners are anchored to the label's far edges, so the space between
        // the corners grows with the label.
        int stretchedLeft = (int) (viewWidth - (scaledWidth - scaledRight));
        int stretchedTop = (int) (viewHeight - (scaledHeight - scaledBottom));

        Paint paint = new Paint();

        // 1：绘制四个角
        // 左上
        Rect src = new Rect(0, 0, srcLeft, srcTop);
        RectF dest = new RectF(0, 0, scaledLeft, scaledTop);
        canvas.drawBitmap(bitmap, src, dest, paint);

        // 右上
        src = new Rect(srcRight, 0, originalWidth, srcTop);
        dest = new RectF(stretchedLeft, 0, (int) viewWidth, scaledTop);
        canvas.drawBitmap(bitmap, src, dest, paint);

        // 左下
        src = new Rect(0, srcBottom, srcLeft, originalHeight);
        dest = new RectF(0, stretchedTop, scaledLeft, (int) viewHeight);
        canvas.drawBitmap(bitmap, src, dest, paint);

        // 右下
        src = new Rect(srcRight, srcBottom, originalWidth, originalHeight);
        dest = new RectF(stretchedLeft, stretchedTop, (int) viewWidth, (int) viewHeight);
        canvas.drawBitmap(bitmap, src, dest, paint);

        // 中间，上下、左右边平铺
        if (tiled) {
            // x 轴平铺
            for (int left = scaledLeft; left < stretchedLeft; left += stretchedWidth) {
                // Example: a 300 px image with inner edges at 99 and 201, drawn at scale 0.5 on a
                // 320 px label, gives corner edges at 49 and 271 and a 52 px tile. Tiles start at
                // 49, 101, 153, 205 and 257. The last is only 14 px wide, so it takes 14 * 102 /
                // 52 = 27 source pixels from 99.
                int remaining = stretchedLeft - left;
                int right;
                int destRight;
                if (remaining < stretchedWidth) {	// 剩下的不够一段，则缩放剩下的部分
                    right = remaining * centerWidth / stretchedWidth + srcLeft;
                    destRight = stretchedLeft;
                } else {
                    destRight = left + stretchedWidth;
                    right = srcLeft + centerWidth;
                }

                // 上边
                src = new Rect(srcLeft, 0, right, srcTop);
                dest = new RectF(left, 0, destRight, scaledTop);
                canvas.drawBitmap(bitmap, src, dest, paint);

                // 下边
                src = new Rect(srcLeft, srcBottom, right, originalHeight);
                dest = new RectF(left, stretchedTop, destRight, (int) viewHeight);
                canvas.drawBitmap(bitmap, src, dest, paint);
            }

            // y 轴平铺
            for (int top = scaledTop; top < stretchedTop; top += stretchHeight) {
                // Same tiling down the left and right edges, with the last partial tile cut in
                // proportion in the same way.
                int remaining = stretchedTop - top;
                int bottom;
                int destBottom;
                if (remaining < stretchHeight) {	// 剩下的不够一段，则缩放剩下的部分
                    bottom = centerHeight * remaining / stretchHeight + srcTop;
                    destBottom = stretchedTop;
                } else {
                    destBottom = top + stretchHeight;
                    bottom = srcTop + centerHeight;
                }

                // 左边
                src = new Rect(0, srcTop, srcLeft, bottom);
                dest = new RectF(0, top, scaledLeft, destBottom);
                canvas.drawBitmap(bitmap, src, dest, paint);

                // 右边
                src = new Rect(srcRight, srcTop, originalWidth, bottom);
                dest = new RectF(stretchedLeft, top, (int) viewWidth, destBottom);
                canvas.drawBitmap(bitmap, src, dest, paint);
            }
        }
    }

    /**
     * A template's header: what the template list shows and the print screens size the preview
     * by, read from the file (loadFileInfo) or from a loaded page.
     */
    public static class FileInfo {
        public String template;
        public String fileName;
        public String internationalName;
        public String labelName;

        public float labelWidth;
        public float labelHeight;

        public BitmapUtils.Orientation orientation;

        public GapType gapType;
        public int printDarkness;
        public LabelType labelType;

        public String dataFile;
        /**
         * Filled only from a loaded page; loadFileInfo leaves it null.
         */
        public String version;

        public FileInfo() {
            this((String) null);
        }

        public FileInfo(String fileName) {
            this.fileName = fileName;
            // Defaults come from the property defaults; template and labelName stay null.
            this.internationalName = INTL_NAME_PROP.getAltString(null);

            this.labelWidth = LabelViewSettings.labelWidth.getFloat(null);
            this.labelHeight = LabelViewSettings.labelHeight.getFloat(null);

            this.orientation = LabelViewSettings.printOrientation.getEnumFrom(BitmapUtils.Orientation.values(), null);
            this.gapType = LabelViewSettings.gapType.getEnumFrom(GapType.values(), null);
            this.printDarkness = DARKNESS_PROP.getInt(null);
            this.labelType = LABEL_TYPE_PROP.getEnumFrom(LabelType.values(), null);
        }

        /**
         * Copies the header of a loaded page. The orientation here is the stored print direction,
         * not the page's getOrientation, which is always Normal.
         */
        public FileInfo(LabelPage labelFile) {
            this.template = labelFile.getTemplateId();
            this.fileName = labelFile.getFileName();
            this.internationalName = labelFile.getInternationalName();
            this.labelName = labelFile.getLabelName();
            this.labelWidth = labelFile.getWidth2();
            this.labelHeight = labelFile.getHeight();
            this.orientation = labelFile.getRotationType();
            this.gapType = labelFile.getGapType();
            this.printDarkness = labelFile.getPrintDarkness();
            this.labelType = labelFile.getLabelType();
            this.dataFile = labelFile.getDataFile();
            this.version = labelFile.getVersion();
        }
    }

    /**
     * 旗帜标签方向。
     */
    public enum TailDirection {
        /**
         * 向上。
         */
        Up,
        /**
         * 向下。
         */
        Down,
        /**
         * 向左。
         */
        Left,
        /**
         * 向右。
         */
        Right;

    }

    /**
     * 镜像模式。
     */
    public enum MirrorMode {
        /**
         * 没有镜像。
         */
        None,
        /**
         * 往右下镜像。
         */
        LT2RB,
        /**
         * 顺向镜像。
         */
        Syntropy;

    }

    /**
     * 标签类型值
     */
    public enum LabelType implements EnumUtils.ValueEnum {
        /**
         * value() gives the stored code. Sub-types are written as a parent code times 100 plus an
         * offset, except JiaQian_store_money_qrcode, which is 4 * 1000 + 1.
         */
        Normal(0),
        Line(1),
        Asset(2),
        Dianli(3),
        Dianli_other(3*100),
        Dianli_biaoxiang(3*100+1),
        Dianli_dianneng(3*100+2),
        Dianli_kongkai(3*100+3),
        JiaQian(4),
        JiaQian_store_money_qrcode(4*1000 + 1),
        JiaQian_store_tobacco(4*100+1),
        JiaQian_store_medicine(4*100+2),
        SchoolTable(5),
        Name(6),
        ;

        private final int mValue;

        LabelType(int value) {
            mValue = value;
        }

        @Override
        public int value() {
            return mValue;
        }

    }

    /**
     * 间隙类型
     */
    public enum GapType implements EnumUtils.ValueEnum {
        /**
         * Every type except None adds the gap length in getEffectiveWidth.
         */
        None(0),
        Hole(1),
        Gap(2),
        Black(3),
        ;

        private final int mValue;

        GapType(int value) {
            mValue = value;
        }

        @Override
        public int value() {
            return mValue;
        }

    }

}
