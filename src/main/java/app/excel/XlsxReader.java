/*
 * Opens a workbook file as a zip archive and turns it into a Workbook of per-cell display text,
 * optionally with the pictures each sheet anchors. parse first reads the shared-string table, the
 * style tables and the sheet list, because readSheet needs all three to turn raw cell values into
 * text through a shared-string lookup, a built-in format id (formatValue) or a workbook-defined
 * format code (formatWithCode). readSheet also records each sheet's drawing part in its SheetInfo,
 * so it must run before loadImages, which copies pictures into the reader's image folder and
 * registers them on the sheet. Any exception or error during a parse makes parse return null, and
 * the archive is closed either way.
 */
package app.excel;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.syrovia.common.DateTimeUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.AppLogger;
import com.syrovia.common.StringUtils;
import com.syrovia.data.XmlNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParserException;

import text.TextBuilder;

/**
 * 读取xlsx文件内容及图片
 */
@SuppressLint({"SimpleDateFormat", "DefaultLocale", "UseSparseArrays"})
public class XlsxReader {
    // Joined around a part's file name to find its relationship part, e.g.
    // "xl/worksheets/sheet1.xml" becomes "xl/worksheets/_rels/sheet1.xml.rels" in readSheet;
    // loadImages reuses the suffix for drawings.
    public static final String relsFolder = "_rels/";
    public static final String relsSuffix = ".rels";

    public static final AppLogger LOG = AppLogger.get("DzXLSX");

    // Matched through Workbook.extensionMatches, so isExcelFile judges by the path alone and never
    // opens the file.
    public static final String[] supportedExtensions = {".xlsx", ".xlsm", ".xltx"};

    public static boolean isExcelFile(String path) {
        return Workbook.extensionMatches(path, supportedExtensions);
    }

    // One new reader per call; returns null for an empty path, a missing file, a directory or any
    // failure while reading.
    public static Workbook readFile(String path, String dstImagePath) {
        return new XlsxReader(dstImagePath).parsePath(path);
    }

    // Folder that extracted images are written to; parse(File) reads it through the plain name
    // path, since no parameter there shadows it, and skips image extraction when it is empty.
    public final String path;
    public XlsxReader() {
        this(null);
    }
    public XlsxReader(String dstImagePath) {
        path = FileUtils.ensureTrailingSeparator(dstImagePath);    // 图片输出路径
    }

    /**
     * 解析xlsx文件
     */
    public Workbook parsePath(String path) {

        // An empty or null path returns null before any file access.
        if (TextUtils.isEmpty(path)) return null;

        return parse(new File(path));
    }

    public Workbook parse(File xlsxFile) {

        // A null, missing or directory argument gives null rather than an exception.
        if (xlsxFile == null || !xlsxFile.exists() || xlsxFile.isDirectory())
            return null;

        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(xlsxFile);

            // The three tables are read once per file and shared by every sheet: strs is indexed
            // by a cell's shared-string number, cellformats by its style index, formats by custom
            // format id.
            List<String> strs = readSharedStrings(zipFile);

            List<Integer> cellformats = new ArrayList<>();
            Map<Integer, String> formats = new HashMap<>();
            readStyles(zipFile, cellformats, formats);

            List<SheetInfo> sheetInfos = readSheetInfos(zipFile);

            Workbook workbook = new Workbook();
            workbook.setFilePath(xlsxFile.getPath(), Workbook.FileFormat.XLSX);
            for (int i = 0, n = sheetInfos.size(); i < n; ++i) {
                SheetInfo sheetInfo = sheetInfos.get(i);
                // The second argument is the sheet's 1-based position in workbook.xml as text,
                // e.g. "1" for the first sheet.
                Workbook.Sheet sheet = workbook.addSheet(sheetInfo.name, "" + (i + 1));
                readSheet(zipFile, strs, cellformats, formats, sheetInfo, sheet);
                // Must follow readSheet, which is where sheetInfo.drawing gets its drawing file
                // name.
                if (!TextUtils.isEmpty(path))
                    loadImages(zipFile, sheetInfo, sheet);
            }
            workbook.buildSheetMap(false);

            return workbook;
        } catch (Throwable e) {
            // Any Throwable lands here, so XML errors, missing parts, bad indexes and runtime
            // errors alike end in the null return below after the stack trace is printed.
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    // Builds the list in si order so that list position equals the index a cell of type "s"
    // stores. Each item's text is its direct t children plus the t children of each rich-text run
    // r, joined in document order with null content taken as empty; runs "Hel" and "lo" give
    // "Hello". A workbook without a shared-string part gives an empty list.
    public final List<String> readSharedStrings(ZipFile zipFile) throws IOException, XmlPullParserException {
        List<String> strs = new ArrayList<>();

        ZipEntry e = zipFile.getEntry(Constants.sharedStrings);
        if (e == null) return strs;

        InputStream is = zipFile.getInputStream(e);

        XmlNode sharedStringsNode = XmlNode.parse(is);

        List<XmlNode> sharedStringItems = sharedStringsNode.findChildren(Constants.si);
        for (XmlNode stringItem : sharedStringItems) {
            String content = "";
            for (XmlNode t : stringItem.getChildren()) {
                if (t.name.equalsIgnoreCase(Constants.t)) {
                    content += StringUtils.nullToEmpty(t.getContent());
                } else if (t.name.equalsIgnoreCase(Constants.r)) {
                    for (XmlNode tt : t.findChildren(Constants.t)) {
                        content += StringUtils.nullToEmpty(tt.getContent());
                    }
                }
            }
            // Added even when empty, so later indexes stay aligned.
            strs.add(content);
        }

        return strs;
    }

    /**
     * Excel中数据存的是到1900年的天数 + 时分秒部分
     * 所以可以这样 ： 用Excel日期的天数 - 1970年距离1900年的天数 => 距离1970年的天数 + 时分秒部分  就可以得到真正的日期数据
     * 1970 - 1900 有70年，其中有17个闰年 所以是 25,567 + 2 = 25,569
     */
    public static Date serialToDate(double serial) {
        // A value below 1 is a time of day alone; adding a day sends it to the branch for serials
        // up to 31, so 0.5 becomes 1.5 − 25568 = −25566.5 days, which is 1900-01-01 12:00, keeping
        // the clock time.
        if (serial < 1) {
            serial += 1;
        }

        double secs = 0;

        // Worked example: serial 44197.5 gives (44197.5 − 25569) × 86400 = 1,609,502,400 s.
        // That is multiplied by 1000, and the device time zone's offset at that moment is
        // subtracted for the Date.
        if (serial > 366) {
            /** 减25569天 把日期计算成 距离1970年1月1日 的时间(以秒为单位)，本地时区偏移在下方扣除 */
            secs = (serial - 25569) * 24 * 60 * 60;
        } else if (serial > 31 && serial <= 366) {
            // Same arithmetic as the branch above.
            serial = serial - 25569;
            secs = serial * 24 * 60 * 60;
        } else if (serial <= 31) {
            // One day less is subtracted for serials up to 31, so serial 1 gives −25567 days,
            // which is 1900-01-01.
            serial = serial - 25568;
            secs = serial * 24 * 60 * 60;
        }

        long millis = (long) (secs * 1000);
        // A Date counts milliseconds from the UTC epoch, so the zone offset at that instant is
        // removed; formatting the result in the device's default zone then shows the serial's own
        // wall-clock fields. In UTC+8 the offset is 28,800,000 ms.
        return new Date(millis - TimeZone.getDefault().getOffset(millis));
    }


    // Reads one worksheet part: loads its relationships into an Id-to-Target map, writes each cell
    // that has a v value to the sheet as text through sheet.onText, and finally stores the file
    // name of the sheet's drawing part in sheetInfo.drawing for loadImages.
    public final void readSheet(ZipFile zipFile,
                           List<String> strings,
                           List<Integer> cellformats,
                           Map<Integer, String> formats,
                           SheetInfo sheetInfo,
                           Workbook.Sheet sheet) throws IOException, XmlPullParserException {

        // Example: for target "xl/worksheets/sheet1.xml" the last '/' is at 13, so rel is
        // "xl/worksheets/_rels/sheet1.xml.rels".
        int index = sheetInfo.target.lastIndexOf('/');
        String rel = TextBuilder
                .of(sheetInfo.target.substring(0, index + 1)).append(relsFolder)
                .append(sheetInfo.target.substring(index + 1))
                .append(relsSuffix)
                .toString();
        Map<String, String> rels = new HashMap<>();
        ZipEntry relEntry = zipFile.getEntry(rel);
        // With no relationship part the map stays empty, which later skips the drawing lookup.
        if (relEntry != null) {
            InputStream relIs = zipFile.getInputStream(relEntry);
            XmlNode relsNode = XmlNode.parse(relIs);

            List<XmlNode> relItems = relsNode.findChildren(Constants.Relationship);
            for (XmlNode relItem : relItems) {
                rels.put(relItem.getValue(Constants.Id), relItem.getValue(Constants.Target));
            }
        }

        ZipEntry sheetEntry = zipFile.getEntry(sheetInfo.target);
        InputStream sheetIs = zipFile.getInputStream(sheetEntry);
        XmlNode sheetNode = XmlNode.parse(sheetIs);

        XmlNode sheetData = sheetNode.findChild(Constants.sheetData);
        // Every child of sheetData is taken as a row, and only its c children as cells.
        List<XmlNode> rows = sheetData.getChildren();
        for (XmlNode row : rows) {
            List<XmlNode> cells = row.findChildren(Constants.c);
            for (XmlNode cell : cells) {
                XmlNode v = cell.findChild(Constants.v);
                // A cell without a v child, such as a styled but empty cell, yields no text.
                if (v == null) {
                    continue;
                }

                String content = v.getContent();
                String dataType = cell.getValue(Constants.t);
                String s = cell.getValue(Constants.s);

                String value = "";
                // Type "s" (any case) means the value is an index into the shared strings, e.g.
                // "3" gives the fourth si text.
                if (Constants.s.equalsIgnoreCase(dataType)) {
                    int stringIndex = Integer.parseInt(content);
                    value = strings.get(stringIndex);
                } else if (!TextUtils.isEmpty(s)) {
                    int formatIndex = Integer.parseInt(s);
                    int format = cellformats.get(formatIndex);
                    if (format >= 164) {
                        value = formatWithCode(content, formats.get(format));
                    } else {
                        value = formatValue(content, format);
                    }
                } else {
                    // Cells with neither a shared-string type nor a style use the General rules
                    // (id 0); content that does not parse as a number comes back unchanged.
                    value = formatValue(content, 0);
                }

                // Cells whose r reference can't be parsed are dropped.
                int[] ref = Workbook.parseCellRef(cell.getValue(Constants.r));
                if (ref != null)
                    sheet.onText(ref[0], ref[1], value);
            }
        }

        // Only the first drawing child is used. Its relationship id is resolved through the
        // sheet's map and only the file name is kept, e.g. "../drawings/drawing1.xml" becomes
        // "drawing1.xml", because loadImages rebuilds the path under xl/drawings/.
        XmlNode drawing = sheetNode.findChild(Constants.drawing);
        if (drawing != null && !rels.isEmpty()) {
            String rId = drawing.getValue(Constants.id);
            String drawingTarget = rels.get(rId);
            if (!TextUtils.isEmpty(drawingTarget)) {
                int drawingIndex = drawingTarget.lastIndexOf('/');
                sheetInfo.drawing = drawingTarget.substring(drawingIndex + 1);
            }
        }
    }

    // Resolves the pictures of one sheet: maps the drawing's relationship ids to media targets,
    // then for each two-cell anchor reads its start column and row and the embed id of its first
    // blipFill. A picture whose id resolves to an existing xl/media entry is written once to the
    // image folder and registered at its start cell. Other anchor kinds are not read.
    public final void loadImages(ZipFile zipFile, SheetInfo sheetInfo, Workbook.Sheet sheet) throws XmlPullParserException, IOException {
        Map<String, String> rels = new HashMap<>();
        ZipEntry relEntry = zipFile.getEntry("xl/drawings/_rels/" + sheetInfo.drawing + relsSuffix);
        // A drawing without a relationship part has no resolvable pictures, so nothing is loaded.
        if (relEntry == null) return;

        InputStream relIs = zipFile.getInputStream(relEntry);
        XmlNode relsNode = XmlNode.parse(relIs);

        List<XmlNode> relItems = relsNode.findChildren(Constants.Relationship);
        for (XmlNode relItem : relItems) {
            rels.put(relItem.getValue(Constants.Id), relItem.getValue(Constants.Target));
        }

        ZipEntry drawingEntry = zipFile.getEntry("xl/drawings/" + sheetInfo.drawing);
        if (drawingEntry != null) {
            InputStream drawingIs = zipFile.getInputStream(drawingEntry);
            XmlNode drawingNode = XmlNode.parse(drawingIs);

            List<XmlNode> anchors = drawingNode.findChildren("twoCellAnchor");
            for (XmlNode anchorNode : anchors) {
                ImageAnchor anchor = new ImageAnchor();
                XmlNode fromNode = anchorNode.findChild("from");
                for (XmlNode node : fromNode.getChildren()) {
                    if (node.name.equalsIgnoreCase("col")) {
                        anchor.col = Integer.parseInt(node.text);
                    } else if (node.name.equalsIgnoreCase("row")) {
                        anchor.row = Integer.parseInt(node.text);
                    }
                }
                XmlNode picNode = anchorNode.findChild("pic");
                for (XmlNode picChild : picNode.getChildren()) {
                    if (!picChild.name.equalsIgnoreCase("blipFill")) continue;
                    XmlNode blipNode = picChild.findChild("blip");
                    if (blipNode != null) {
                        anchor.imageId = blipNode.getValue("embed");
                    }
                    // Only the first blipFill child is examined.
                    break;
                }

                if (rels.containsKey(anchor.imageId)) {
                    String imageTarget = rels.get(anchor.imageId);
                    // Only the file name of the target is used, so "../media/image1.png" is looked
                    // up as "xl/media/image1.png".
                    String imageName = imageTarget.substring(imageTarget.lastIndexOf('/') + 1);
                    ZipEntry imageEntry = zipFile.getEntry("xl/media/" + imageName);
                    if (imageEntry != null) {
                        FileUtils.ensureDirectoryExists(path);
                        // The entry's CRC leads the name, so "image1.png" of another workbook in
                        // the same folder does not collide with this one.
                        String filePath = TextBuilder.of(path).append(Long.toHexString(imageEntry.getCrc()))
                                .append("_").append(imageName).toString();
                        // A file already on disk is reused without rewriting; when the copy fails
                        // the image is not recorded.
                        boolean b = FileUtils.isExistingFilePath(filePath) || Workbook.saveStream(zipFile.getInputStream(imageEntry), filePath);
                        if (b) {
                            // Drawing coordinates are zero-based, so col 0 and row 2 give
                            // onImage(3, 1, ...) with row first; only the file name is passed, not
                            // the folder.
                            sheet.onImage(anchor.row + 1, anchor.col + 1, FileUtils.getFileName(filePath));
                        }
                    }
                }
            }
        }
    }

    // Lists the sheets in workbook.xml order, which is the order parse adds them. Workbook
    // relationships are first mapped from Id to the target prefixed with "xl/", e.g.
    // "worksheets/sheet1.xml" becomes "xl/worksheets/sheet1.xml", and each child of sheets takes
    // its target from that map.
    public final List<SheetInfo> readSheetInfos(ZipFile zipFile) throws IOException, XmlPullParserException {
        List<SheetInfo> sheetInfos = new ArrayList<>();

        // Both workbook.xml.rels and workbook.xml are required; ZipFile.getInputStream throws on a
        // missing (null) entry, and parse then returns null.
        InputStream relIs = zipFile.getInputStream(zipFile.getEntry(Constants.workbookRels));
        XmlNode relsNode = XmlNode.parse(relIs);

        Map<String, String> rels = new HashMap<>();
        List<XmlNode> relItems = relsNode.getChildren();
        for (XmlNode relItem : relItems) {
            if (relItem.name.equalsIgnoreCase(Constants.Relationship)) {
                rels.put(relItem.getValue(Constants.Id), "xl/" + relItem.getValue(Constants.Target));
            }
        }

        InputStream sheetIs = zipFile.getInputStream(zipFile.getEntry(Constants.workbook));
        XmlNode sheetsNode = XmlNode.parse(sheetIs);

        XmlNode sheetsChild = sheetsNode.findChild(Constants.sheets);
        List<XmlNode> items = sheetsChild.getChildren();
        for (XmlNode item : items) {
            SheetInfo sheetInfo = new SheetInfo();
            sheetInfo.name = item.getValue(Constants.name);
            sheetInfo.relId = item.getValue(Constants.relId);
            sheetInfo.target = rels.get(item.getValue(Constants.id));
            sheetInfos.add(sheetInfo);
        }

        return sheetInfos;
    }

    // Fills both outputs in place: formats maps each numFmtId in numFmts to its format code, and
    // cellformats gets the numFmtId of each xf under cellXfs in order, so a cell's style index is
    // a position in that list. Only direct children of the style root are looked at, and without a
    // styles part both stay empty.
    public final void readStyles(ZipFile zipFile,
                            List<Integer> cellformats,
                            Map<Integer, String> formats) throws IOException, XmlPullParserException {
        ZipEntry styleEntry = zipFile.getEntry(Constants.styles);
        if (styleEntry == null) return;

        InputStream styleIs = zipFile.getInputStream(styleEntry);
        XmlNode stylesNode = XmlNode.parse(styleIs);

        List<XmlNode> styleChildren = stylesNode.getChildren();
        for (XmlNode child : styleChildren) {
            if (child.name.equalsIgnoreCase(Constants.numFmts)) {
                List<XmlNode> numfmts = child.getChildren();
                for (XmlNode numfmt : numfmts) {
                    if (numfmt.name.equalsIgnoreCase(Constants.numFmt)) {
                        int numfmtId = Integer.parseInt(numfmt.getValue(Constants.numFmtId));
                        String formatCode = numfmt.getValue(Constants.formatCode);
                        formats.put(numfmtId, formatCode);
                    }
                }
            } else if (child.name.equalsIgnoreCase(Constants.cellXfs)) {
                List<XmlNode> xfs = child.getChildren();
                for (XmlNode xf : xfs) {
                    if (xf.name.equalsIgnoreCase(Constants.xf)) {
                        int numfmt = Integer.parseInt(xf.getValue(Constants.numFmtId));
                        cellformats.add(numfmt);
                    }
                }
            }
        }
    }

    // Reads the LCID between the first "[$-" and the next "]", e.g. "[$-804]yyyy" gives "804" and
    // Locale.CHINA; "809" gives a language-only English locale. Unlisted ids such as "F800", a
    // code without "[$-" and an empty or null code all fall back to the device locale.
    public static Locale localeFromFormat(String formatCode) {
        if (formatCode == null || formatCode.isEmpty()) return Locale.getDefault();

        int startIndex = formatCode.indexOf("[$-");
        String lcid = "";
        if (startIndex >= 0) {
            String sub = formatCode.substring(startIndex);
            int endIndex = sub.indexOf("]");
            // Requires at least one character after "[$-"; "[$-]" leaves lcid empty.
            if (endIndex > 3) {
                lcid = sub.substring(3, endIndex);
            }
        }

        if (lcid.equals("804")) {
            // LCID : 中文
            return Locale.CHINA;
        } else if (lcid.equals("409")) {
            // LCID : 美国
            return Locale.US;
        } else if (lcid.equals("809")) {
            // LCID : 英国
            return Locale.ENGLISH;
        } else {
            return Locale.getDefault();
        }
    }


    // Excel format codes use m for both months and minutes, while SimpleDateFormat needs M for
    // months. The code is split on single spaces; a piece with any h, H, s or S keeps m as
    // minutes, and any other piece has every m turned into M. Example: "yyyy/m/d h:mm" becomes
    // "yyyy/M/d h:mm".
    public static String normalizeTimeFormat(String formatString) {
        if (TextUtils.isEmpty(formatString)) return formatString;

        String[] fragments = formatString.split(" ");
        String[] result = new String[fragments.length];
        for (int i = 0; i < result.length; i++) {
            String fragment = fragments[i];
            if (fragment.contains("H") || fragment.contains("h") || fragment.contains("S") || fragment.contains("s"))
                result[i] = fragment;
            else
                result[i] = fragment.replace("m", "M");
        }
        return TextUtils.join(" ", result);
    }

    // Turns a numeric format section into a String.format pattern: a comma adds the grouping flag,
    // and the count of consecutive '0' right after the first '.' sets the precision. Examples:
    // "0.00" gives "%.2f", ",0.00" gives "%,.2f", and "0" with no point gives "%.0f".
    public static String toDecimalPattern(String formatCode) {
        String zero = ".";

        if (formatCode.indexOf(',') >= 0) {
            String decimalPattern = formatCode.replace(",", "");
            zero = ",.";
        }

        int index = formatCode.indexOf('.');
        if (index >= 0) {
            int decimals = 0;
            while (index + 1 + decimals < formatCode.length() && formatCode.charAt(index + 1 + decimals) == '0') decimals++;
            zero = TextBuilder.of(zero).append(decimals).toString();
        } else {
            zero += "0";
        }

        return TextBuilder.of("%").append(zero).append("f").toString();
    }

    // Formats a numeric cell by its workbook-defined code. After cutting any bracket prefix and
    // every '#', a code that still holds a '0' is numeric and uses its first ';' section; any
    // other code is treated as a date or time and rendered through SimpleDateFormat. Empty input
    // or code, and content that is not a number, come back unchanged.
    public static String formatWithCode(String content, String formatCode) {

        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(formatCode)) return content;

        double d = 0;
        try {
            d = Double.parseDouble(content);
        } catch (Exception e) {
            e.printStackTrace();
            return content;
        }

        // Taken before the bracketed prefix is cut off below.
        Locale locale = localeFromFormat(formatCode);

        // These two bracket codes are replaced by fixed patterns, since stripping their bracket
        // would leave nothing usable.
        if (formatCode.contains("[$-F800]")) {
            formatCode = "yyyy年M月d日";
        } else if (formatCode.contains("[$-F400]")) {
            formatCode = "H:mm:ss";
        }

        // Drops everything up to the last ']', e.g. "[$-804]yyyy" becomes "yyyy"; a ']' at index 0
        // is left in place.
        int fi = formatCode.lastIndexOf(']');
        if (fi > 0) formatCode = formatCode.substring(fi + 1);

        formatCode = formatCode.replace("#", "");

        // Example: "0.00%" with 0.1234 gives pattern "%.2f%%" and "12.34%"; "#,##0.00" with 1234.5
        // gives "%,.2f" and "1,234.50" where the default locale groups with commas. "_ " padding
        // is removed first.
        if (formatCode.indexOf('0') >= 0) {
            String fragment = formatCode.replace("_ ", "");
            String[] fragments = fragment.split(";");
            if (fragments[0].indexOf('%') >= 0) {
                fragments[0] = fragments[0].replace("%", "");
                String decimalPattern = toDecimalPattern(fragments[0]) + "%%";
                return String.format(decimalPattern, d * 100);
            }
            String decimalPattern = toDecimalPattern(fragments[0]);
            return String.format(decimalPattern, d);
        }

        // No '0' remained, so the value is read as a serial date.
        Date date = serialToDate(d);

        // Backslash escapes keep their character, ";@" is dropped, and both AM/PM spellings become
        // the am/pm letter a.
        formatCode = formatCode.replace("\\", "");
        formatCode = formatCode.replace(";@", "");
        formatCode = formatCode.replace("AM/PM", "a");
        formatCode = formatCode.replace("上午/下午", "a");
        // Without an am/pm marker hours are 24-hour, so "h:mm" becomes "H:mm". Any 'a' anywhere in
        // the code counts as a marker.
        if (!formatCode.contains("a")) {
            formatCode = formatCode.replace('h', 'H');
        }

        formatCode = normalizeTimeFormat(formatCode);

        // 引号内为原样输出的文字，其余部分按日期格式处理
        StringBuffer sb = new StringBuffer();
        // Splitting on '"' puts quoted literal text at odd positions and date patterns at even
        // ones. Example: yyyy"年"m"月" normalizes to yyyy"年"M"月" and prints "2021年1月" for serial
        // 44197.
        String[] fragments = formatCode.split("\"");
        for (int j = 0; j < fragments.length; ++j) {
            String fragment = fragments[j];
            if (j % 2 == 0) {
                // Empty pieces, such as the one before a leading quote, are skipped.
                if (!fragment.isEmpty())
                    sb.append(new SimpleDateFormat(fragment, locale).format(date));
            } else {
                sb.append(fragment);
            }
        }

        return sb.toString();
    }

    // Renders a numeric cell by a built-in numFmtId. Each listed id returns its own text directly;
    // only ids 0 and 49 fall through to trimZeros. An id with no case, or content that is not a
    // number, returns the content unchanged.
    public static String formatValue(String content, int cellformat) {
        if (TextUtils.isEmpty(content)) return content;

        double d = 0;
        try {
            d = Double.parseDouble(content);
        } catch (Exception e) {
            e.printStackTrace();
            return content;
        }

        switch (cellformat) {
            case 0:
            case 49: {
                // Under ids 0 and 49, only content of at least 12 characters is reshaped, by the
                // length of its integer part: 12 or more digits give five-decimal scientific
                // notation, "12345678901234" becoming "1.23457E+13"; 10 or 11 round to a whole
                // number; fewer keep integer and decimal digits to ten in total,
                // "3.14159265358979" becoming "3.141592654".
                if (content.length() >= 12) {
                    if (content.indexOf(".") > 0) {
                        content = content.split("\\.")[0];
                    }
                    if (content.length() >= 12) {
                        String temp = String.format("%.5e", d);
                        content = temp.replace("e", "E");
                    } else if (content.length() >= 10) {
                        DecimalFormat format = new DecimalFormat("0");
                        content = format.format(d);
                    } else {
                        int maxSize = 9 - content.length();
                        StringBuilder sb = new StringBuilder();
                        sb.append("0.");
                        for(int j = 0; j <= maxSize; j++){
                            sb.append("0");
                        }
                        DecimalFormat format = new DecimalFormat(sb.toString());
                        content = format.format(d);
                    }
                }
                break;
            }
            // This rounds to a whole number: "2.7" gives "3".
            case 1:
                String[] split = content.split("\\.");
                if (split.length > 0) {
                    content = String.format(Locale.US, "%.0f", d);
                }
                return content;
            case 2:
                // Two decimals only when the content has a '.': "3.14159" gives "3.14", while "5"
                // stays "5". The fraction is reformatted from "0." plus the rounded digits.
                split = content.split("\\.");
                if (split.length > 1) {
                    split = String.format(Locale.US, "%.2f", d).split("\\.");
                    double v = Double.parseDouble("0." + split[1]);
                    String format = String.format("%.2f", v).substring(1);
                    content = TextBuilder.of(split[0]).append(format).toString();
                }
                return content;
            case 3:
                // Truncates to the integer part without rounding and inserts a comma every three
                // digits from the right, leaving a leading minus out of the count: "-1234567.8"
                // becomes "-1,234,567".
                split = content.split("\\.");
                if (split.length > 0) {
                    content = split[0];
                    if (content.length() > 3) {
                        LinkedList<String> fragments = new LinkedList<>();
                        while (content.length() > (content.startsWith("-") ? 4 : 3)) {
                            int i = content.length() - 3;
                            fragments.addFirst(content.substring(i));
                            content = content.substring(0, i);
                        }
                        for (String frag : fragments) {
                            content = TextBuilder.of(content).append(",").append(frag).toString();
                        }
                    }
                }
                return content;
            case 4:
                // Same grouping plus two rounded decimals, but only when the content has a '.':
                // "1234.567" gives "1,234.57" while "1234" stays "1234".
                split = content.split("\\.");
                if (split.length > 1) {
                    split = String.format(Locale.US, "%.2f", d).split("\\.");
                    double v = Double.parseDouble("0." + split[1]);
                    String format = String.format("%.2f", v).substring(1);
                    content = split[0];
                    if (content.length() > 3) {
                        LinkedList<String> fragments = new LinkedList<>();
                        while (content.length() > (content.startsWith("-") ? 4 : 3)) {
                            int i = content.length() - 3;
                            fragments.addFirst(content.substring(i));
                            content = content.substring(0, i);
                        }
                        for (String frag : fragments) {
                            content = TextBuilder.of(content).append(",").append(frag).toString();
                        }
                    }

                    content = content + format;
                }
                return content;
            case 9:
                // 0.256 gives "26%" here and "25.60%" under id 10.
                content = String.format("%.0f%%", d * 100);
                return content;
            case 10:
                content = String.format("%.2f%%", d * 100);
                return content;
            case 14:
                // Every date and time id from here on converts through serialToDate first.
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "yyyy/M/d");
                return content;
            case 15:
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "d-MMM-yy");
                return content;
            case 16:
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "d-MMM");
                return content;
            case 17:
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "MMM-yy");
                return content;
            case 18: {
                Date date = serialToDate(d);

                // US locale so the marker prints as AM or PM.
                SimpleDateFormat sdf = new SimpleDateFormat("h:mma", Locale.US);
                content = sdf.format(date);
            }
                return content;
            case 19: {
                Date date = serialToDate(d);

                SimpleDateFormat sdf = new SimpleDateFormat("h:mm:ssa", Locale.US);
                content = sdf.format(date);
            }
                return content;
            case 20:
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "H:mm");
                return content;
            case 21:
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "H:mm:ss");
                return content;
            case 22:
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "M/d/yy H:mm");
                return content;
            case 27:
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "yyyy年M月");
                return content;
            case 28:
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "M月d日");
                return content;
            case 29:
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "M月d日");
                return content;
            case 30:
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "M-d-yy");
                return content;
            case 31:
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "yyyy年M月d日");
                return content;
            case 32:
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "H时mm分");
                return content;
            case 33:
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "H时mm分ss秒");
                return content;
            case 34:
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "ah时mm分");
                return content;
            case 35:
            {
                Date date = serialToDate(d);
                // Uses the device locale for the am/pm text.
                SimpleDateFormat sdf = new SimpleDateFormat("ah时mm分ss秒");
                content = sdf.format(date);
            }
                return content;
            case 36:
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "yyyy年M月");
                return content;
            case 41:
                // Grouping separator follows the device locale, e.g. 1234567.8 gives "1,234,568"
                // under US rules.
                content = String.format("%,.0f", d);
                return content;
            case 43:
                content = String.format("%,.2f", d);
                return content;
            case 45:
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "mm:ss");
                return content;
            case 46:
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "[H]:mm:ss");
                return content;
            case 47:
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "mmss.0");
                return content;
            case 50:
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "yyyy年M月");
                return content;
            case 51:
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "M月d日");
                return content;
            case 52:
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "yyyy年M月");
                return content;
            case 53:
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "M月d日");
                return content;
            case 54:
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "M月d日");
                return content;
            case 55:
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "ah时mm分");
                return content;
            case 56:
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "ah时mm分ss秒");
                return content;
            case 57:
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "yyyy年M月");
                return content;
            case 58:
                content = DateTimeUtils.formatDateWithPattern(serialToDate(d), "M月d日");
                return content;
            default:
                return content;
        }

        // Reached only from ids 0 and 49, e.g. "2.500" becomes "2.5".
        return trimZeros(content);
    }

    // Removes trailing zeros after a decimal point, and the point too when nothing follows it:
    // "2.500" gives "2.5" and "3.000" gives "3". Content without a '.' past index 0, such as "100"
    // or ".5", is returned as is, and null passes through.
    public static String trimZeros(String content){
        if(content == null){
            return content;
        }
        if(content.indexOf(".") > 0){
            int end = content.length();
            for(int i = content.length() - 1; i >= 0; i--){
                char c = content.charAt(i);
                if(c == '.'){
                    end--;
                    break;
                } else if(c == '0'){
                    end--;
                    // 有包含小数点的，但是小数点后全是0，则认为没有小数部分，也要去除
                    if(i == 0){
                        end--;
                    }
                } else{
                    break;
                }
            }
            content = content.substring(0, end);
        }
        return content;
    }

    // Per-sheet data handed from readSheetInfos to readSheet and loadImages: display name,
    // relationship id, zip path of the sheet part, and the drawing file name that readSheet sets.
    public class SheetInfo {
        public String name;
        public String relId;
        public String target;
        public String drawing;
    }

    // Start cell of a picture as stored in the drawing, zero-based, and the relationship id of its
    // embedded image.
    public class ImageAnchor {
        public int row;
        public int col;
        public String imageId;
    }

    // XML element and attribute names matched through XmlNode, plus fixed zip paths of the
    // workbook parts.
    private static class Constants {
        static final String
                t = "t",
                id = "id",
                si = "si",
                name = "name",
                relId = "r:id",
                sheets = "sheets",
                Id = "Id",
                Relationship = "Relationship",
                Target = "Target",
                sharedStrings = "xl/sharedStrings.xml",
                styles = "xl/styles.xml",
                workbook = "xl/workbook.xml",
                workbookRels = "xl/_rels/workbook.xml.rels"
        ;

        static final String r = "r";
        static final String c = "c";
        static final String v = "v";
        static final String s = "s";

        static final String numFmts = "numFmts";
        static final String numFmt = "numFmt";
        static final String numFmtId = "numFmtId";
        static final String formatCode = "formatCode";

        static final String cellXfs = "cellXfs";
        static final String xf = "xf";

        static final String drawing = "drawing";
        static final String sheetData = "sheetData";
    }

}
