/*
 * Reads an .xls or .xlt file with the jxl library into the app's Workbook model. readWorkbook
 * opens the file and adds one Workbook.Sheet per jxl sheet, numbered from "1". It copies each
 * cell's text through writeCells and, when an image folder is set, saves each sheet's pictures
 * through writeImages. Row and column numbers handed to the model are 1-based. If jxl fails
 * partway, the sheets already copied are kept and the workbook is still returned.
 */
package app.excel;

import android.text.TextUtils;

import com.syrovia.common.FileUtils;
import com.syrovia.common.AppLogger;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;

import jxl.Cell;
import jxl.Image;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.biff.FormattingRecords;
import jxl.biff.drawing.Drawing;
import jxl.read.biff.CellValue;
import jxl.read.biff.WorkbookParser;

public class XlsLoader {
    public static final AppLogger TAG = AppLogger.get("DzXLS");

    /**
     * 支持的后缀
     */
    public static final String[] EXTENSIONS = {".xls", ".xlt"};

    /**
     * 检查文件是否为XlsFormat类型
     *
     * @param filePath 文件路径
     */
    public static boolean isXlsFile(String filePath) {
        return Workbook.extensionMatches(filePath, EXTENSIONS);
    }

    /**
     * 加载XlsFormat文件
     *
     * @param filePath   文件路径
     * @param folderPath 图片保存路径
     * @return 文档对象
     */
    public static Workbook loadFile(String filePath, String folderPath) {
        XlsLoader dzXls = new XlsLoader(folderPath);
        return dzXls.readPath(filePath);
    }

    /**
     * 构造函数
     *
     * @param    folderPath 图片路径
     */
    public XlsLoader(String folderPath) {
        this.dir = FileUtils.ensureTrailingSeparator(folderPath);
    }

    /**
     * 根据文件路径加载Excel文件
     *
     * @param filePath 文件路径
     * @return 工作文档
     */
    public Workbook readPath(String filePath) {

        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        return readWorkbook(new File(filePath));
    }

    /**
     * 加载文件内容，根据文件路径
     *
     * @param file 文件信息
     */
    public Workbook readWorkbook(File file) {

        jxl.Workbook wk = null;
        // A missing path, a nonexistent file or a directory yields null rather than an empty
        // workbook.
        if (file == null || !file.exists() || file.isDirectory()) {
            return null;
        }

        Workbook wb = new Workbook();
        wb.setFilePath(file.getPath(), Workbook.FileFormat.XLS);

        try {

            wk = jxl.Workbook.getWorkbook(file);
            Sheet[] sheets = wk.getSheets();
            // The cast assumes getWorkbook returns a WorkbookParser, whose formatting records
            // writeCells uses to find cells with no number format.
            FormattingRecords formatingInfo = ((WorkbookParser)wk).getFormattingRecords();

            int n = sheets.length;
            for (int i = 0; i < n; ++i) {

                Sheet s = sheets[i];
                String sName = s.getName();
                Workbook.Sheet ws = wb.addSheet(sName, "" + (i + 1));
                writeCells(s, ws, formatingInfo);

                // Images are exported only when dir is non-empty.
                if (!TextUtils.isEmpty(dir)) {
                    writeImages(s, ws);
                }
            }

        } catch (Throwable ignored) {
            ignored.printStackTrace();
        } finally {
            try {
                // buildSheetMap runs in finally so the partial workbook is indexed even after a
                // read error, and the jxl workbook is closed; errors here are dropped.
                wb.buildSheetMap(false);
                if (wk != null) {
                    wk.close();
                }
            } catch (Throwable ignored) {
            }
        }

        return wb;
    }

    /**
     * 加载Excel文件图片，根据文件目录，根据文件路径
     *
     * @param sheet 工作页
     * @param s     文档页签
     */
    public void writeImages(Sheet sheet, Workbook.Sheet s) {

        int length = sheet.getNumberOfImages();
        if (length <= 0) {
            return;
        }

        FileUtils.ensureDirectoryExists(dir);
        for (int i = 0; i < length; i++) {

            Image si = sheet.getDrawing(i);
            double cc = si.getColumn();
            double rc = si.getRow();

            byte[] data = si.getImageData();
            // The name joins the drawing's object id with the hex hash of its bytes, e.g. id 3
            // gives "image_3_<hash>.png", so identical bytes under the same id always map to the
            // same file.
            String name = "image_" + ((Drawing)si).getObjectId() + "_"
                    + Integer.toHexString(Arrays.hashCode(data)) + ".png";
            String filePath = dir + name;
            // A file already at this name is reused instead of rewritten, so the same image data
            // under the same id in another workbook shares it.
            boolean bOk = FileUtils.isExistingFilePath(filePath);
            if (!bOk) {
                bOk = Workbook.writeFile(data, filePath);
            }

            if (bOk) {
                // jxl positions are 0-based and fractional; the integer part plus one gives the
                // 1-based anchor cell, so row 2.4 becomes row 3. Only the file name, not the full
                // path, is stored.
                s.onImage((int)rc + 1, (int)cc + 1, FileUtils.getFileName(filePath));
            }
        }
    }

    /**
     * 加载Excel文件列数据，根据文件目录，根据文件路径
     *
     * @param sheet      工作页
     * @param s          文档页签
     * @param formatingInfo Excel格式信息
     */
    public void writeCells(Sheet sheet, Workbook.Sheet s, FormattingRecords formatingInfo) {

        int wcols = sheet.getColumns();
        int wrows = sheet.getRows();
        String text;
        String numText;
        for (int row = 0; row < wrows; ++row) {
            // Each non-null cell in the used range is visited row by row and passed on with
            // 1-based coordinates.
            for (int col = 0; col < wcols; ++col) {

                Cell lc = sheet.getCell(col, row);

                if (lc == null) {
                    continue;
                }

                text = lc.getContents();
                if (lc instanceof NumberCell) {
                    NumberCell lnc = (NumberCell)lc;

                    if (lc instanceof CellValue && formatingInfo != null) {
                        CellValue ns = (CellValue)lc;
                        // A number cell whose format record has no number format replaces jxl's
                        // display text with the plain decimal of its value, so 1.0E7 becomes
                        // "10000000" before XlsxReader.formatValue; all other cells keep
                        // getContents.
                        if (formatingInfo.getNumberFormat(ns.getXFIndex()) == null) {
                            double value = lnc.getValue();
                            numText = XlsxReader.formatValue(BigDecimal.valueOf(value).toPlainString(), 0);
                            text = numText;
                        }
                    }

                }

                s.onText(row + 1, col + 1, text);
            }
        }
    }

    /**
     * 图片文件保存位置
     */
    public final String dir;

}
