/*
 * Each template is written to one cache file and loaded by path, values are bound with column
 * names that drop the template's brackets, and the page is rendered for print. read pads the
 * picture with white and lets zxing look for only the one format asked for, so a QR code and a
 * barcode on the same label never get in each other's way. The data-file test builds a real .xls
 * with jxl and moves through the pages that it yields.
 */
package com.syrovia.editor.label.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import app.editor2.LabelViewSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * A label template with a QR code and a Code 128 barcode bound to variables renders for print and
 * zxing reads both values back from the picture, PDF417 and Data Matrix elements the same; an .xls
 * data file bound to a template fills its text and barcode row by row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelBarcodeDataTest {

    /**
     * A 70 × 40 mm label, so 560 × 320 dots at 8 dots a millimetre. Text is the third element,
     * which makes it child 2. A Qrcode with no type reads back as QR, and a Barcode as Code 128.
     */
    private static final String TEMPLATE = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>\n"
            + "<LPAPI>\n"
            + "  <labelName>条码</labelName>\n"
            + "  <labelWidth>70</labelWidth>\n"
            + "  <labelHeight>40</labelHeight>\n"
            + "  <Page>\n"
            + "    <Qrcode><x>2</x><y>2</y><width>24</width><height>24</height>"
            + "<contentType>Excel</contentType><dataColumnName>[网址]</dataColumnName></Qrcode>\n"
            + "    <Barcode><x>30</x><y>2</y><width>38</width><height>16</height>"
            + "<contentType>Excel</contentType><dataColumnName>[编号]</dataColumnName></Barcode>\n"
            + "    <Text><x>30</x><y>24</y><width>38</width><height>8</height><fontHeight>5</fontHeight>"
            + "<contentType>Excel</contentType><dataColumnName>[名称]</dataColumnName></Text>\n"
            + "  </Page>\n"
            + "</LPAPI>\n";

    /**
     * The two Qrcode elements differ only by type. The Data Matrix box at 48, 14 with size 20 × 20
     * sets the crop used later.
     */
    private static final String TEMPLATE_2D = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>\n"
            + "<LPAPI><labelName>二维码</labelName><labelWidth>70</labelWidth><labelHeight>40</labelHeight><Page>\n"
            + "    <Qrcode><type>PDF417</type><x>2</x><y>2</y><width>40</width><height>20</height>"
            + "<contentType>Excel</contentType><dataColumnName>[编号]</dataColumnName></Qrcode>\n"
            + "    <Qrcode><type>DataMatrix</type><x>48</x><y>14</y><width>20</width><height>20</height>"
            + "<contentType>Excel</contentType><dataColumnName>[名称]</dataColumnName></Qrcode>\n"
            + "</Page></LPAPI>\n";

    private static LabelPage loadTemplate() throws Exception {
        return load(TEMPLATE);
    }

    private static LabelPage load(String template) throws Exception {
        // Both templates use the same file name, so each load overwrites the one before.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "barcodes.wdfx");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(template.getBytes(StandardCharsets.UTF_8));
        }
        return LabelPage.loadFromPath(file.getPath(), new LabelViewSettings(false));
    }

    @Test
    public void qrCodeAndCode128TakeVariablesAndReadBack() throws Exception {
        LabelPage page = loadTemplate();
        Map<String, String> values = new HashMap<>();
        values.put("网址", "https://codes.example/wf?id=HW08-2024-0012");
        values.put("编号", "HW08-2024-0012");
        values.put("名称", "废矿物油");
        page.clearDataMap();
        page.setDataMap(values);
        Bitmap bitmap = page.renderBitmap(true);

        // Each read scans the whole label, but the format hint keeps the QR code and the Code 128
        // apart.
        assertEquals(values.get("网址"), read(bitmap, BarcodeFormat.QR_CODE));
        assertEquals(values.get("编号"), read(bitmap, BarcodeFormat.CODE_128));
    }

    @Test
    public void pdf417AndDataMatrixElementsReadBack() throws Exception {
        LabelPage page = load(TEMPLATE_2D);
        Map<String, String> values = new HashMap<>();
        values.put("编号", "HW08-2024-0012 废矿物油 200kg");
        values.put("名称", "废活性炭");
        page.clearDataMap();
        page.setDataMap(values);
        Bitmap bitmap = page.renderBitmap(true);

        // This value mixes spaces, Chinese characters and digits, and PDF417 must return it
        // exactly.
        assertEquals(values.get("编号"), read(bitmap, BarcodeFormat.PDF_417));
        // zxing's Data Matrix detector looks for one symbol: it reads the element's box (48..68 mm
        // by 14..34 mm, 8 dots a millimetre).
        assertEquals(values.get("名称"), read(Bitmap.createBitmap(bitmap, 384, 112, 159, 160), BarcodeFormat.DATA_MATRIX));
    }

    @Test
    public void dataFileFillsTheLabelRowByRow() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "危废清单.xls");
        // Row 0 holds the headers that the brackets in the template name. Rows 1 to 3 are data.
        String[][] rows = {{"编号", "名称"}, {"HW08-001", "废矿物油"}, {"HW49-002", "废活性炭"}, {"HW12-003", "废油漆桶"}};
        WritableWorkbook out = jxl.Workbook.createWorkbook(file);
        WritableSheet sheet = out.createSheet("清单", 0);
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < 2; c++) {
                // jxl's Label takes the column first and then the row.
                sheet.addCell(new Label(c, r, rows[r][c]));
            }
        }
        // The workbook has to be written and closed before setDataFile opens the file.
        out.write();
        out.close();

        LabelPage page = loadTemplate();
        // It is a one-element array so the anonymous callback can set it. Asserting straight after
        // setDataFile requires the callback to run before that call returns.
        final boolean[] opened = {false};
        page.setDataFile(file.getPath(), new LabelPage.ResultCallback() {
            @Override
            public void onResult(boolean result) {
                opened[0] = result;
            }
        });
        assertTrue(opened[0]);
        // Three pages for three data rows, since the header row does not count.
        assertEquals(3, page.getPageCount());
        DataTextControl text = (DataTextControl) page.getChild(2);
        // Page numbers here start at 1, so page n shows rows[n].
        for (int row = 1; row <= 3; row++) {
            page.setCurrentPage(row);
            assertEquals(rows[row][1], text.getDisplayText());
            assertEquals(rows[row][0], read(page.renderBitmap(true), BarcodeFormat.CODE_128));
        }
    }

    /**
     * The code of format in bitmap, read with a white border of 16 pixels around the picture.
     */
    private static String read(Bitmap bitmap, BarcodeFormat format) throws Exception {
        // A 16-pixel white border on every side gives zxing a margin even where a code touches the
        // label edge. A 560 × 320 picture becomes 592 × 352.
        int border = 16;
        int width = bitmap.getWidth() + 2 * border, height = bitmap.getHeight() + 2 * border;
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, 0xFFFFFFFF);
        // The offset border * width + border, with a stride of the padded width, puts the
        // picture's top-left pixel at (16, 16).
        bitmap.getPixels(pixels, border * width + border, width, 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Only the requested format is tried, and TRY_HARDER spends more time searching. If
        // nothing is found, decode throws and the test fails.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(format));
        hints.put(DecodeHintType.TRY_HARDER, true);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        return new MultiFormatReader().decode(image, hints).getText();
    }
}
