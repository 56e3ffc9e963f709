/*
 * Holds a spreadsheet parsed into sheets of 1-based text and image cells, and caches it as JSON
 * next to the source file. A sheet is built by addSheet, then onText and onImage for each cell,
 * then buildSheetMap(false), whose call to each sheet's endLoad derives per-column flags and
 * headers. saveWorkbook writes a summary line and a full line to the source path plus EXTENSION,
 * and readCache parses one of those lines and rebuilds only the sheet map. A cache is reused only
 * while its version, file name, modification time and size still match the source; otherwise
 * openWorkbook re-parses by format and rewrites the cache when there is content. Static helpers
 * convert cell keys and Excel addresses, detect formats and write files.
 */
package app.excel;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.common.AppLogger;
import com.syrovia.common.FileUtils;
import com.syrovia.common.BoolValue;
import com.syrovia.common.SortedArrayList;
import com.syrovia.common.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Excel 文档读取类<br/>
 *
 */
public class Workbook {
    public static final AppLogger LOG  = AppLogger.get("DzExcel");

    /**
     * Cache format version, stamped by setFileInfo and saveWorkbook and compared with VERSION in
     * matchesFile, so a cache written under another VERSION is ignored.
     */
    @JSONField public String        version;
    /**
     * fileName, lastModified and fileSize are the fingerprint of the source file that matchesFile
     * checks before a cache is reused.
     */
    @JSONField public String        fileName;
    @JSONField public FileFormat    format;
    @JSONField public long          lastModified;
    @JSONField public long          fileSize;
    /**
     * Optional display name; getDisplayName falls back to fileName when this is empty, and the
     * open methods rewrite the cache when a different non-null alias is passed.
     */
    @JSONField public String        alias;
    @JSONField public String        note;
    @JSONField public String        extra;
    /**
     * Sheets in the order they were added; getSheet uses 1-based positions into this list, and
     * saveWorkbook sets it to null for a moment to write the summary line.
     */
    @JSONField public List<Sheet>   sheets        = new ArrayList<>();
    /**
     * Lookup by upper-cased sheetId, rebuilt by buildSheetMap and kept out of the JSON; it stays
     * null until buildSheetMap runs, so getSheetById needs that call first.
     */
    @JSONField(serialize = false)
    public Map<String, Sheet>       sheetMap;

    /**
     * Excel 文档中的表单读取类<br/>
     *
     */
    public static class Sheet implements Serializable {
        /**
         * The bounds start inverted (starts at Integer.MAX_VALUE, ends at 0) so the first
         * non-empty cell sets all four; after that they are the 1-based, inclusive extremes of
         * every non-empty text or image cell.
         */
        @JSONField public int       rowStart    = Integer.MAX_VALUE, colStart = Integer.MAX_VALUE;
        @JSONField public int       rowEnd      = 0, colEnd = 0;
        /**
         * Column captions indexed from 0, so column 1 sits at index 0; endLoad fills them.
         */
        @JSONField public List<String> headers      = new ArrayList<>();
        /**
         * Row-major text grid in which cellTexts.get(r - 1).get(c - 1) holds cell (r, c); rows and
         * cells that were never stored are null.
         */
        @JSONField public List<List<String>> cellTexts   = new ArrayList<>();
        /**
         * Indexed by column minus one; an entry is true when a row after the header row has text
         * in that column. endLoad computes it, and a cache read restores it from JSON.
         */
        @JSONField public boolean[] colHasText    = new boolean[0];
        /**
         * Image value per cell, keyed by cellKey(row, col) with both indices 1-based.
         */
        @JSONField public Map<String, String>
                                    cellImages  = new HashMap<>();
        /**
         * Like colHasText, but marks columns with images below the header row.
         */
        @JSONField public boolean[] colHasImage   = new boolean[0];
        @JSONField public String    sheetName;
        @JSONField public String    sheetId;

        public Sheet() {}

        public Sheet(String sheetName, String sheetId) {
            this.sheetName = sheetName;
            this.sheetId = sheetId;
        }

        /**
         * 开始读取Excel文档中的表单
         */
        public void beginLoad() { }

        /**
         * 结束读取Excel文档中的表单
         */
        public void endLoad(boolean isReadCache) {
            // A cache read already carries colHasText, colHasImage and headers, so nothing is
            // recomputed; a colEnd of 0 means no non-empty cell was recorded.
            if (isReadCache || colEnd <= 0) return;

            // The loop reads cellTexts.get(rowIndex), which is 1-based row rowIndex + 1, so it
            // scans rows rowStart + 1 through rowEnd and leaves out the header row rowStart.
            // Example: rowStart 2 and rowEnd 5 scan rows 3, 4 and 5.
            colHasText = new boolean[colEnd];
            for (int rowIndex = rowStart; rowIndex < rowEnd; rowIndex++) {
                List<String> row = cellTexts.size() > rowIndex ? cellTexts.get(rowIndex) : null;
                if (row != null) {
                    // A row can be shorter than colEnd because onText pads it only up to the last
                    // column it wrote; the scan starts at colStart - 1, the 0-based index of the
                    // first used column.
                    int count = Math.min(colEnd, row.size());
                    for (int colIndex=colStart - 1; colIndex < count; colIndex ++) {
                        if (!TextUtils.isEmpty(row.get(colIndex))) {
                            colHasText[colIndex] = true;
                        }
                    }
                }
            }

            colHasImage = new boolean[colEnd];
            // Keys have two parts, "row_col", so parseIndices puts the row in slot 1 and the
            // column in slot 2; only rows below rowStart count, as in the text scan.
            for (String cellKey : cellImages.keySet()) {
                int[] indices = Workbook.parseIndices(cellKey);
                if (indices != null && indices[1] > rowStart) {
                    colHasImage[indices[2] - 1] = true;
                }
            }

            // Exactly colEnd captions are set, one for each column from 1 to colEnd.
            headers = new SortedArrayList<String>().setSize(colEnd);
            // The header row is the first row with content, row rowStart, which is stored at index
            // rowStart - 1.
            List<String> headerRow = cellTexts.size() > rowStart - 1 ? cellTexts.get(rowStart - 1) : null;
            // Each caption defaults to "". A non-empty header cell is used as it is, and an empty
            // one becomes the column letter only when the column has text or images below.
            // Example: an empty header over data in column 3 gives "C". Columns past the end of
            // the header row stay "".
            for (int colIndex=0; colIndex<colEnd; colIndex++) {
                headers.set(colIndex, "");
                if (headerRow != null && colIndex < headerRow.size()) {
                    String text = headerRow.get(colIndex);
                    if (TextUtils.isEmpty(text)) {
                        if (colHasText[colIndex] || colHasImage[colIndex]) {
                            headers.set(colIndex, Workbook.columnName(colIndex + 1));
                        }
                    } else {
                        headers.set(colIndex, text);
                    }
                }
            }
        }

        /**
         * 返回是否加载了Excel文档中的表单
         *
         * @return boolean
         */
        @JSONField(serialize = false)
        public boolean hasContent() {
            // The inverted starting bounds keep this false until onText or onImage records a
            // non-empty cell.
            return rowStart <= rowEnd;
        }

        /**
         * 返回表单中是否含有图片
         *
         * @return boolean
         */
        @JSONField(serialize = false)
        public boolean hasImage() {
            return !cellImages.isEmpty();
        }

        /**
         * 返回指定列是否包含文本
         *
         * @param col int
         * @return boolean
         */
        @JSONField(serialize = false)
        public boolean hasText(int col) {
            // col is 1-based; out-of-range columns give false, and so does every column before
            // endLoad has sized the array.
            return col > 0 && col <= colHasText.length && colHasText[col - 1];
        }

        /**
         * 返回指定列是否包含图片
         *
         * @param col int
         * @return boolean
         */
        @JSONField(serialize = false)
        public boolean hasImage(int col) {
            return col > 0 && col <= colHasImage.length && colHasImage[col - 1];
        }

        /**
         * 返回Excel文档中第一个含有文本内容的列索引
         *
         * @return int
         */
        @JSONField(serialize = false)
        public int getFirstTextCol() {
            // Scans 1-based columns from colStart to colEnd and returns -1 when no column has text
            // below the header.
            for (int colIndex = colStart; colIndex <= colEnd; colIndex++) {
                if (hasText(colIndex)) {
                    return colIndex;
                }
            }
            return -1;
        }

        /**
         * 返回Excel文档中第一个含有图片的列索引
         *
         * @return int
         */
        @JSONField(serialize = false)
        public int getFirstImageCol() {
            // Same scan as getFirstTextCol, but over colHasImage.
            for (int colIndex = colStart; colIndex <= colEnd; colIndex++) {
                if (hasImage(colIndex)) {
                    return colIndex;
                }
            }
            return -1;
        }

        /**
         * 获取指定行数和列数的内容
         *
         * @param rowIndex 相对行索引 >= 0 && < getRowCount()
         * @param colIndex 绝对列索引
         * @return String
         */
        @JSONField(serialize = false)
        public String getText(int rowIndex, int colIndex) {
            // The row is relative to rowStart, so relative 0 is row rowStart itself; e.g. rowStart
            // 2 and rowIndex 1 read absolute row 3, which is cellTexts index 2.
            rowIndex += rowStart;

            if (rowIndex > 0 && rowIndex <= cellTexts.size()) {
                List<String> row = cellTexts.get(rowIndex - 1);
                if (row != null && colIndex > 0 && colIndex <= row.size()) {
                    // A null cell inside a stored row returns ""; null is returned only when the
                    // row or column lies outside what was stored.
                    return StringUtils.nullToEmpty(row.get(colIndex - 1));
                }
            }

            return null;
        }

        /**
         * 获取指定行数和列数的图片
         *
         * @param rowIndex 相对行索引 >= 0 && < getRowCount()
         * @param colIndex 绝对列索引
         * @return String
         */
        @JSONField(serialize = false)
        public String getImage(int rowIndex, int colIndex) {
            // Uses the same relative-to-absolute row mapping as getText; returns null when the
            // cell has no image.
            rowIndex += rowStart;
            String key = cellKey(rowIndex, colIndex);
            return cellImages.get(key);
        }

        public void onText(int rowIndex, int colIndex, String value) {
            // Rows and columns are 1-based; zero or negative indices throw
            // InvalidParameterException.
            if (rowIndex <= 0 || colIndex <= 0) {
                throw new InvalidParameterException();
            }

            // Empty values never grow the grid: null rows and cells are added as padding only when
            // a non-empty value has to be stored past the current size.
            if (cellTexts.size() < rowIndex) {
                if (TextUtils.isEmpty(value)) {
                    return;
                }
                while (cellTexts.size() < rowIndex) {
                    cellTexts.add(null);
                }
            }

            List<String> row = cellTexts.get(rowIndex - 1);
            if (row == null) {
                if (TextUtils.isEmpty(value)) {
                    return;
                }
                cellTexts.set(rowIndex - 1, row = new ArrayList<>());
            }

            if (row.size() < colIndex) {
                if (TextUtils.isEmpty(value)) {
                    return;
                }
                while (row.size() < colIndex) {
                    row.add(null);
                }
            }

            // An empty value can overwrite an existing cell, but it does not shrink the bounds
            // below.
            row.set(colIndex - 1, value);

            // Only non-empty text widens the bounds; e.g. a first value at (3, 2) sets rowStart
            // and rowEnd to 3 and colStart and colEnd to 2.
            if (!TextUtils.isEmpty(value)) {
                if (rowStart > rowIndex) {
                    rowStart = rowIndex;
                }
                if (colStart > colIndex) {
                    colStart = colIndex;
                }
                if (rowEnd < rowIndex) {
                    rowEnd = rowIndex;
                }
                if (colEnd < colIndex) {
                    colEnd = colIndex;
                }
            }
        }

        public void onImage(int rowIndex, int colIndex, String value) {
            // Same 1-based precondition as onText.
            if (rowIndex <= 0 || colIndex <= 0) {
                throw new InvalidParameterException();
            }

            String key = cellKey(rowIndex, colIndex);
            // An empty value removes the cell's image and leaves the bounds unchanged; a non-empty
            // one is stored and widens the bounds just as in onText.
            if (TextUtils.isEmpty(value)) {
                if (cellImages.containsKey(key)) {
                    cellImages.remove(key);
                }
            } else {
                cellImages.put(key, value);
                if (rowStart > rowIndex) {
                    rowStart = rowIndex;
                }
                if (colStart > colIndex) {
                    colStart = colIndex;
                }
                if (rowEnd < rowIndex) {
                    rowEnd = rowIndex;
                }
                if (colEnd < colIndex) {
                    colEnd = colIndex;
                }
            }
        }

        @JSONField(serialize = false)
        public int getRowCount() {
            // Counts the relative rows 0 up to rowEnd - rowStart - 1 that getText accepts; e.g.
            // rowStart 2 and rowEnd 5 give 3. A sheet with no content gives a large negative
            // value.
            return rowEnd - rowStart;
        }

    }

    /**
     * Excel 文档类型
     *
     */
    public enum FileFormat {
        /**
         * Each format carries a drawable resource id in iconID; NONE carries 0.
         */
        NONE(0),
        XLSX(R.drawable.icon_xlsx),
        XLS(R.drawable.icon_xls),
        CSV(R.drawable.icon_csv),
        NETDATA(R.drawable.icon_netdata);

        public final int iconID;
        FileFormat(int _v) { iconID = _v; }
    }

    public void setFileInfo(File file, FileFormat format) {
        // These four values are what matchesFile later compares with the file on disk to decide
        // whether a cache is current.
        version = VERSION;
        fileName = file.getName();
        this.format = format;
        lastModified = file.lastModified();
        fileSize = file.length();
    }

    public void setFilePath(String filePath, FileFormat format) {
        setFileInfo(new File(filePath), format);
    }

    public void buildSheetMap(boolean isReadCache) {
        // Rebuilt from scratch on each call. Pass false after parsing so each sheet's endLoad
        // derives flags and headers, and true after a cache read, where those were already loaded.
        // Sheets whose ids differ only in case share one key, and the later sheet wins.
        sheetMap = new HashMap<>();
        for (Sheet sheet : sheets) {
            sheet.endLoad(isReadCache);
            sheetMap.put(StringUtils.toUpperOrEmpty(sheet.sheetId), sheet);
        }
    }

    /**
     * 返回Excel文档中的第一个含有内容的表单
     *
     * @return Sheet
     */
    @JSONField(serialize = false)
    public Sheet getFirstContentSheet() {
        // Falls back to the first sheet even when it is empty, and returns null only when there
        // are no sheets.
        for (Sheet sheet : sheets) {
            if (sheet.hasContent()) {
                return sheet;
            }
        }

        return sheets.isEmpty() ? null : sheets.get(0);
    }

    /**
     * 获取表单对象
     *
     * @param index int 索引 从1开始
     * @return Sheet
     */
    @JSONField(serialize = false)
    public Sheet getSheet(int index) {
        // The index is 1-based; an index out of range gives null.
        return index > 0 && index <= sheets.size() ? sheets.get(index - 1) : null;
    }

    /**
     * 获取表单对象
     *
     * @param sheetId String 表单ID (Uppercase)
     * @return Sheet
     */
    @JSONField(serialize = false)
    public Sheet getSheetById(String sheetId) {
        // Throws NullPointerException when buildSheetMap has not run, because sheetMap starts out
        // null.
        return sheetMap.get(StringUtils.toUpperOrEmpty(sheetId));
    }

    @JSONField(serialize = false)
    public String getDisplayName() {
        return TextUtils.isEmpty(alias) ? fileName : alias;
    }

    @JSONField(serialize = false)
    public boolean hasAnyContent() {
        for (Sheet sheet : sheets) {
            if (sheet.hasContent()) {
                return true;
            }
        }

        return false;
    }

    @JSONField(serialize = false)
    public boolean matchesFile(File contentFile) {
        // A cache is current only when the version, the file name (compared without case), the
        // modification time and the byte length all match; any exception during the checks counts
        // as a mismatch.
        try {
            if (StringUtils.compareIgnoreCaseNullSafe(version, Workbook.VERSION) != 0)
                return false;
            if (!StringUtils.equalsIgnoreCase(fileName, contentFile.getName()))
                return false;
            if (lastModified != contentFile.lastModified())
                return false;
            if (fileSize != contentFile.length())
                return false;
        } catch (Throwable _e) {
            return false;
        }

        return true;
    }

    @JSONField(serialize = false)
    public boolean matchesPath(String contentPath) {
        return matchesFile(new File(contentPath));
    }

    public Sheet addSheet(String sheetName, String sheetId) {
        Sheet sheet = new Sheet(sheetName, sheetId);
        sheets.add(sheet);
        sheet.beginLoad();
        return sheet;
    }

    /**
     * Changing VERSION makes matchesFile reject every cache written under the old value, which
     * forces a re-parse.
     */
    public static final String VERSION = "1.1";
    /**
     * Cache files sit next to their source: the path "a.xlsx" caches to "a.xlsx.dzedc".
     */
    public static final String EXTENSION = ".dzedc";

    /**
     * 返回单元格的标识
     *
     * @param rowIndex 行索引
     * @param colIndex 列索引
     * @return String
     */
    public static String cellKey(int rowIndex, int colIndex) {
        // Row comes first: cellKey(3, 2) is "3_2"; Sheet.cellImages uses these keys, and
        // parseIndices reads them back.
        return rowIndex + "_" + colIndex;
    }

    /**
     * 返回由三部分组成的单元格标识
     *
     * @param index 第一部分索引
     * @param rowIndex 行索引
     * @param colIndex 列索引
     * @return String
     */
    public static String threePartKey(int index, int rowIndex, int colIndex) {
        // parseIndices recognizes this form by its three parts, e.g. "1_3_2".
        return index + "_" + rowIndex + "_" + colIndex;
    }

    /**
     * 返回单元格地址
     *
     * @param rowIndex 行索引
     * @param colIndex 列索引
     * @return String
     */
    public static String cellAddress(int rowIndex, int colIndex) {
        // e.g. cellAddress(3, 28) gives "AB3".
        return columnName(colIndex) + rowIndex;
    }

    /**
     * 返回列名
     *
     * @param colIndex 列索引
     * @return String
     */
    public static String columnName(int colIndex) {
        // Only columns from 1 up are accepted; 0 or less throws.
        if (colIndex <= 0)
            throw new InvalidParameterException();

        int a = 'A';
        String col = "";
        // Bijective base 26 with no zero digit: subtracting 1 before each step makes 26 give "Z"
        // and 27 give "AA". Trace of 28: 27 % 26 = 1 gives 'B' and 27 / 26 = 1; the next step
        // gives 'A', so the result is "AB".
        do {
            colIndex -= 1;
            col = (char) ((colIndex) % 26 + a) + col;
            colIndex /= 26;
        } while (colIndex > 0);

        return col;
    }

    public static int[] parseIndices(String key) {
        if (TextUtils.isEmpty(key))
            return null;

        // Slot 0 holds the leading index of a three-part key and stays 0 for a two-part key; any
        // other part count returns null, and non-numeric parts throw NumberFormatException.
        int[] result = new int[3];
        String[] parts = key.split("_");
        if (parts.length == 2) {
            result[1] = Integer.parseInt(parts[0]);
            result[2] = Integer.parseInt(parts[1]);
            return result;
        } else if (parts.length == 3) {
            result[0] = Integer.parseInt(parts[0]);
            result[1] = Integer.parseInt(parts[1]);
            result[2] = Integer.parseInt(parts[2]);
            return result;
        }

        return null;
    }

    /**
     * 把Excel格式的单元格地址解析成索引 = {rowIndex, colIndex}
     *
     * @param excelAddr 单元格地址，如"A1"
     * @return int[]
     */
    public static int[] parseCellRef(String excelAddr) {
        // Returns {0, 0} for empty input, for an address with no digits, and for one that begins
        // with a digit.
        int[] result = new int[2];
        if (TextUtils.isEmpty(excelAddr))
            return result;

        int startIndex = 0;
        // 提取行号部分的起始下标
        for (int i = 0; i < excelAddr.length(); i++) {
            char c = excelAddr.charAt(i);
            if (c >= '0' && c <= '9') {
                startIndex = i;
                break;
            }
        }

        // startIndex stays 0 when no digit is found, so this one test covers both that case and a
        // leading digit.
        if (startIndex <= 0) {
            return result;
        }

        String rowIndexStr = excelAddr.substring(startIndex);
        excelAddr = excelAddr.substring(0, startIndex);
        int colIndex = 0;
        for (int i = 0; i < excelAddr.length(); i++) {
            // Letters are read as base-26 digits with 'A' (code 65) as 1; e.g. "AB" gives 1 * 26 +
            // 2 = 28, so "AB12" returns {12, 28}. Uppercase letters are expected.
            colIndex = colIndex * 26 + (excelAddr.charAt(i) - 64);
        }

        // Everything after the first digit must be a digit, or parseInt throws
        // NumberFormatException.
        result[0] = Integer.parseInt(rowIndexStr);
        result[1] = colIndex;
        return result;
    }

    /**
     * 获取指定格式的文件类型
     *
     * @param filePath 文件路径
     * @return FileFormat
     */
    public static FileFormat detectFormat(String filePath) {
        // The checks run in the order XLSX, XLS, CSV, and the first match wins; NETDATA is never
        // returned here.
        if (XlsxReader.isExcelFile(filePath)) {
            return FileFormat.XLSX;
        }
        if (XlsLoader.isXlsFile(filePath)) {
            return FileFormat.XLS;
        }
        if (CsvSupport.isCsvFile(filePath)) {
            return FileFormat.CSV;
        }
        return FileFormat.NONE;
    }

    /**
     * 返回是否包含指定类型的文件
     *
     * @param folder 文件夹路径
     * @return boolean
     */
    public static boolean hasSupportedEntry(String folder) {
        // The filter always rejects, so the listing collects nothing and serves only to visit each
        // path; once a supported file is found, later paths skip detectFormat. BoolValue is a
        // mutable holder that the anonymous class can set.
        final BoolValue result = new BoolValue();
        FileUtils.listFilesFiltered(folder, new StringUtils.StringFilter() {
            @Override
            public boolean isNeeded(String filePath) {
                if (!result.value) {
                    result.value = isSupportedFormat(filePath);
                }
                return false;
            }
        });

        return result.value;
    }

    /**
     * 返回指定扩展名数组中是否包含指定文件的扩展名
     *
     * @param filePath 文件路径
     * @param extensions 扩展名数组
     * @return boolean
     */
    public static boolean extensionMatches(String filePath, String[] extensions) {
        // The comparison ignores case; a path without an extension never matches.
        String ext = FileUtils.getExtension(filePath);
        if (TextUtils.isEmpty(ext))
            return false;

        for (String element : extensions) {
            if (ext.equalsIgnoreCase(element)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 返回指定文件类型是否支持读取
     *
     * @param path 文件路径
     * @return boolean
     */
    public static boolean isSupportedFormat(String path) {
        return detectFormat(path) != FileFormat.NONE;
    }

    /**
     * 返回指定文件夹中获取支持读取的文件列表
     *
     * @param folder 文件夹路径
     * @return SortedArrayList<String>
     */
    public static SortedArrayList<String> listSupportedEntries(String folder) {
        // Keeps the paths whose format detectFormat recognizes.
        return FileUtils.listFilesFiltered(folder, new StringUtils.StringFilter() {
            @Override
            public boolean isNeeded(String filePath) {
                return isSupportedFormat(filePath);
            }
        });
    }

    /**
     * 把输入流的内容保存到指定路径
     *
     * @param inputStream InputStream 文件流
     * @param toPath String 目标文件路径
     * @return boolean
     */
    public static boolean saveStream(InputStream inputStream, String toPath) {
        // The stream is read to its end but not closed here, so the caller keeps ownership of it.
        if (inputStream == null) {
            return false;
        }

        // The whole content is buffered in memory in 4 KB reads before anything is written, so a
        // read failure leaves the target file untouched.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] data = new byte[1024 * 4];

        try {
            int length;
            while((length = inputStream.read(data, 0, data.length)) > 0) {
                bos.write(data, 0, length);
            }

            return writeFile(bos.toByteArray(), toPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    // 把文件写入到指定位置
    public static boolean writeFile(byte[] datas, String toPath){
        // Returns false for a null or empty path, for null data, when the file cannot be created
        // and on any write error; an existing file is overwritten.
        if(TextUtils.isEmpty(toPath) || datas == null) {
            return false;
        }

        File file = new File(toPath);
        // 创建文件
        if (!file.exists()) {
            try {
                // createNewFile throws IOException when the parent directory is missing, and that
                // case ends in false.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                LOG.errorFormat("", "savePictureWE(%s) failed for createNewFile()", toPath);
                return false;
            }
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(datas);
            fileOutputStream.flush();
            // This close lets a failure on close report false; the finally block closes again and
            // ignores errors, covering the paths that throw earlier.
            fileOutputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            LOG.errorFormat("", "savePictureWE(%s) failed for IOException", toPath);
        } catch (Throwable e) {
            LOG.errorFormat("", "savePictureWE(%s) failed for Throwable", toPath);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        return false;
    }

    /**
     * 保存Excel文档内容到缓存文件中
     *
     * @param excel 文档内容对象
     * @param excelPath 原始Excel文档的路径
     * @return boolean
     */
    public static boolean saveWorkbook(Workbook excel, String excelPath) {
        if (excel == null || TextUtils.isEmpty(excelPath)) {
            return false;
        }

        // The version is stamped before writing so that the cache matches VERSION on the next
        // read.
        excel.version = Workbook.VERSION;
        excelPath = excelPath + Workbook.EXTENSION;
        List<Workbook.Sheet> sheets = excel.sheets;
        excel.sheets = null;
        String content = JSON.toJSONString(excel, false);
        excel.sheets = sheets;
        content += "\n" + JSON.toJSONString(excel, false);
        return FileUtils.writeString(excelPath, content);
    }

    /**
     * 从缓存文件中读取文档内容对象<br/>
     * 根据原始文档路径获取对应的缓存文档路径
     *
     * @param excelPath 原始Excel文档的路径
     * @return Workbook
     */
    public static Workbook readCache(String excelPath, boolean fullContent) {
        try {
            ArrayList<String> lines = FileUtils.readLinesFiltered(excelPath + Workbook.EXTENSION, false);
            if (lines == null || lines.isEmpty())
                return null;

            // Full content comes from the second line when it is present; otherwise, or when
            // fullContent is false, the summary line is parsed, and it carries no sheet content.
            String line = fullContent && lines.size() >= 2 ? lines.get(1) : lines.get(0);
            Workbook workbook = JSON.parseObject(line, Workbook.class);
            if (workbook == null)
                return null;

            // A cache without a format gets one from detectFormat applied to the stored file name.
            if (workbook.format == null) {
                workbook.format = detectFormat(workbook.fileName);
            }
            // Passing true skips endLoad, because the column flags and headers were restored from
            // JSON; only sheetMap is rebuilt.
            workbook.buildSheetMap(true);
            return workbook;
        } catch (Throwable _ex) {
            // Any read or parse failure is logged and yields null, which the callers treat as a
            // cache miss.
            LOG.error(_ex.getMessage());
            _ex.printStackTrace();
        }

        return null;
    }

    /**
     * 读取Excel文档内容
     *
     * @param excelPath 文档路径
     * @return Workbook
     */
    public static Workbook openWorkbook(String excelPath, final String url) {
        // Never reads the cache, since externalLoad is false, but still writes one when the parsed
        // workbook has content.
        return openWorkbook(excelPath, url, null, false);
    }

    /**
     * 读取Excel文档内容
     *
     * @param excelPath 文档路径
     * @return Workbook
     */
    public static Workbook openWorkbookCached(String excelPath, boolean externalLoad) {
        return openWorkbook(excelPath, null, null, externalLoad);
    }

    /**
     * 读取Excel文档内容
     *
     * @param excelPath 文档路径
     * @return Workbook
     */
    public static Workbook openWorkbook(String excelPath, final String url, String alias, boolean externalLoad) {
        if (TextUtils.isEmpty(excelPath)) {
            return null;
        }

        // The full cache is consulted only when externalLoad is set, and it is kept only if
        // matchesPath confirms that the source is unchanged.
        Workbook workbook = externalLoad ? readCache(excelPath, true) : null;
        if (workbook == null || !workbook.matchesPath(excelPath)) {
            workbook = null;
            // The parsers are tried in turn: XLSX, then XLS, then CSV as the fallback for any
            // existing file that neither of them loaded.
            if (XlsxReader.isExcelFile(excelPath)) {
                workbook = XlsxReader.readFile(excelPath, url);
            } else if (XlsLoader.isXlsFile(excelPath)) {
                workbook = XlsLoader.loadFile(excelPath, url);
            }

            if (workbook == null && FileUtils.isExistingFilePath(excelPath)) {
                workbook = CsvSupport.loadFile(excelPath, url);
            }

            if (workbook == null) {
                return null;
            }

            // The passed alias replaces the stored one even when it is null, and the cache is
            // written only when some sheet has content.
            workbook.alias = alias;
            if (workbook.hasAnyContent()) {
                Workbook.saveWorkbook(workbook, excelPath);
            }

            return workbook;
        } else if (alias != null && !StringUtils.equalsNullSafe(workbook.alias, alias)) {
            workbook.alias = alias;
            Workbook.saveWorkbook(workbook, excelPath);
        }

        return workbook;
    }

    /**
     * 从缓存中获取文档内容
     *
     * @param excelPath 文档路径
     * @return Workbook
     */
    public static Workbook openCachedOrLoad(final String excelPath) {
        if (TextUtils.isEmpty(excelPath)) {
            return null;
        }

        // Only the summary line is read, so a hit returns file metadata without sheet content; a
        // missing or stale cache falls through to a full open that reads the cache or parses the
        // file.
        Workbook workbook = Workbook.readCache(excelPath, false);
        if (workbook == null || !workbook.matchesPath(excelPath)) {
            workbook = openWorkbookCached(excelPath, true);
        }

        return workbook;
    }

    /**
     * 异步读取指定的Excel文档内容
     *
     * @param excelPath String 原始文档路径
     * @param alias String 文档名称 为空时默认使用文件名
     * @param externalLoad boolean 是否先读取缓存
     * @param callback DocumentCallback 获取数据后回调此函数
     */
    public static void loadWorkbookAsync(final String excelPath, final String url,
            final String alias, final boolean externalLoad, final NetDataLoader.DocumentCallback callback) {
        // An empty path reports null through callback at once.
        if (TextUtils.isEmpty(excelPath)) {
            if (callback != null) {
                callback.onDocument(null);
            }
            return;
        }

        // A current full cache is handed to callback on the calling thread, and the stored alias
        // is updated first when a different non-null one is given.
        Workbook workbook = externalLoad ? readCache(excelPath, true) : null;
        if (workbook == null || !workbook.matchesPath(excelPath)) {
            workbook = null;
        } else {
            if (alias != null && !StringUtils.equalsNullSafe(workbook.alias, alias)) {
                workbook.alias = alias;
                Workbook.saveWorkbook(workbook, excelPath);
            }
            if (callback != null) {
                callback.onDocument(workbook);
                return;
            }
        }

        // From here on, only paths that NetDataLoader recognizes are loaded, with the result
        // arriving through the inner callback; for any other path the method returns without
        // calling callback.
        if (NetDataLoader.isNetDataFile(excelPath)) {
            NetDataLoader.load(excelPath, url, new NetDataLoader.DocumentCallback() {
                @Override
                public void onDocument(Workbook workbook) {
                    // A null result is passed straight on; otherwise the alias, even if null,
                    // replaces the stored one, the cache is written when there is content, and the
                    // workbook is delivered.
                    if (workbook == null) {
                        if (callback != null) {
                            callback.onDocument(null);
                        }
                        return;
                    }
                    workbook.alias = alias;
                    if (workbook.hasAnyContent()) {
                        saveWorkbook(workbook, excelPath);
                    }
                    if (callback != null) {
                        callback.onDocument(workbook);
                    }
                }
            });
        }
    }
}
